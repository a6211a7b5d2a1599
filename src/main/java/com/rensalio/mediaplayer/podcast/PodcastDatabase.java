package com.rensalio.mediaplayer.podcast;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensalio.mediaplayer.podcast.provider.SubscriptionProvider;
import com.rensalio.mediaplayer.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * SQLite store of the podcast subscriptions and their episodes.
 */
public class PodcastDatabase extends SQLiteOpenHelper {

    // Columns of a subscription
    public static final String COLUMN_URL         = "url";
    public static final String COLUMN_TITLE       = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_IMAGE       = "icon";
    /** The time of the last refresh, "yyyy-MM-dd HH:mm:ss". */
    public static final String COLUMN_LAST_UPDATE = "lastUpdate";

    // Columns of an episode; fileSize is the size of the downloaded file, 0 until it is downloaded
    public static final String COLUMN_EPISODE_URL   = "url";
    public static final String COLUMN_EPISODE_TITLE = "title";
    public static final String COLUMN_LENGTH        = "length";
    public static final String COLUMN_FILE_SIZE     = "fileSize";

    private final Context context;

    public PodcastDatabase(Context context) {
        // Schema version 1, stored in the file podcasts.db.
        super(context, "podcasts.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because url is UNIQUE there is one row per feed, and saveFeed finds that row's id by
        // url.
        db.execSQL("CREATE TABLE subscriptions (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, "
                + "title TEXT, description TEXT, icon BLOB, lastUpdate TEXT)");
        // UNIQUE (subscriptionId, url) lets saveFeed skip the episodes it already holds; fileSize
        // starts at 0, which means not downloaded.
        db.execSQL("CREATE TABLE podcasts (_id INTEGER PRIMARY KEY AUTOINCREMENT, subscriptionId INTEGER, "
                + "title TEXT, description TEXT, url TEXT, type TEXT, length INTEGER, "
                + "fileSize INTEGER DEFAULT 0, show_date TEXT, duration TEXT, UNIQUE (subscriptionId, url))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        // Opening the database for writing creates the tables on first use.
        getWritableDatabase();
    }

    /** The subscription's row, already moved to it. */
    public Cursor getPodcast(long subscriptionId) {
        Cursor cursor = getReadableDatabase().query("subscriptions", null, "_id = ?",
                new String[] {String.valueOf(subscriptionId)}, null, null, null);
        // The cursor is moved so that callers can read its columns at once; with no such
        // subscription it has no row.
        cursor.moveToFirst();
        return cursor;
    }

    /** The subscription's episodes, newest first. */
    public Cursor getEpisodes(long subscriptionId) {
        return getReadableDatabase().query("podcasts", null, "subscriptionId = ?",
                new String[] {String.valueOf(subscriptionId)}, null, null, "show_date DESC");
    }

    /** One episode with the title of its subscription as subscriptionTitle. */
    public Cursor getEpisode(long episodeId) {
        // The inner join means that an episode whose subscription row is gone returns no row.
        return getReadableDatabase().rawQuery("SELECT p.*, s.title AS subscriptionTitle FROM podcasts p "
                + "JOIN subscriptions s ON s._id = p.subscriptionId WHERE p._id = ?",
                new String[] {String.valueOf(episodeId)});
    }

    /** The id of the subscription's newest episode, -1 when it has none. */
    public long getEpisodeId(long subscriptionId) {
        Cursor cursor = getEpisodes(subscriptionId);
        // Newest by show_date, the same order that getEpisodes uses.
        long episodeId = cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("_id")) : -1;
        cursor.close();
        return episodeId;
    }

    /** The episode's title, null when there is no such episode. */
    public String getEpisodeText(long episodeId) {
        Cursor cursor = getEpisode(episodeId);
        String text = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(COLUMN_EPISODE_TITLE)) : null;
        cursor.close();
        return text;
    }

    /**
     * Stores a feed's channel (keyed by its url) with the time of this refresh and adds the items
     * it does not hold yet; items are told apart by their enclosure url.
     */
    public void saveFeed(ContentValues channel, List<ContentValues> episodes) {
        SQLiteDatabase db = getWritableDatabase();
        String[] url = {channel.getAsString(COLUMN_URL)};
        // Changes the caller's channel values in place, stamping them with the local time in the
        // lastUpdate format.
        channel.put(COLUMN_LAST_UPDATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // Update comes first and insert only when no row has this url, so a feed keeps its _id
        // across refreshes.
        if (db.update("subscriptions", channel, "url = ?", url) == 0) {
            db.insert("subscriptions", null, channel);
        }
        // The id is read back by url, because update does not return it.
        long subscriptionId = DatabaseUtils.longForQuery(db, "SELECT _id FROM subscriptions WHERE url = ?", url);
        for (ContentValues episode : episodes) {
            // Each episode's values are changed in place so that they carry the subscription id.
            episode.put("subscriptionId", subscriptionId);
            // Rows that clash on (subscriptionId, url) are skipped, so a known episode keeps its
            // stored fields, fileSize included.
            db.insertWithOnConflict("podcasts", null, episode, SQLiteDatabase.CONFLICT_IGNORE);
        }
        // Observers of the subscription list hear about every save.
        context.getContentResolver().notifyChange(SubscriptionProvider.CONTENT_URI, null);
    }

    /** Records the size of the downloaded file of the episodes with this enclosure url. */
    public void setFileSize(String url, long fileSize) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_FILE_SIZE, fileSize);
        // Every episode with this url gets the size, including those in other subscriptions.
        getWritableDatabase().update("podcasts", values, "url = ?", new String[] {url});
        context.getContentResolver().notifyChange(SubscriptionProvider.CONTENT_URI, null);
    }

    public void deletePodcast(long subscriptionId) {
        String[] id = {String.valueOf(subscriptionId)};
        // The episodes are deleted first, then the subscription row, in separate statements.
        getWritableDatabase().delete("podcasts", "subscriptionId = ?", id);
        getWritableDatabase().delete("subscriptions", "_id = ?", id);
        context.getContentResolver().notifyChange(SubscriptionProvider.CONTENT_URI, null);
    }

    public void deleteEpisode(long episodeId) {
        getWritableDatabase().delete("podcasts", "_id = ?", new String[] {String.valueOf(episodeId)});
        // Observers are told about the change, so open lists can reload.
        context.getContentResolver().notifyChange(SubscriptionProvider.CONTENT_URI, null);
    }

    /** Stores the refresh status: 0 while a feed is read, 2 once it is done. */
    public void setRefreshStatus(int status) {
        // Stored as a long in the preferences under the key refresh_status.
        PreferenceUtils.putLong("refresh_status", status);
    }
}
