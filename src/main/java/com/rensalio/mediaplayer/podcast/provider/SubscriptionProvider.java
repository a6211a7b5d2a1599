/*
 * Serves podcast subscriptions read-only from the PodcastDatabase opened in onCreate. query
 * returns either one subscription's episodes or the subscriptions table. follow makes each
 * returned cursor watch CONTENT_URI, so a change PodcastDatabase reports there refreshes it.
 */
package com.rensalio.mediaplayer.podcast.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.rensalio.mediaplayer.podcast.PodcastDatabase;

/**
 * Read-only provider of the podcast subscriptions, whose cursors (and PodcastContentProvider's)
 * follow changes of CONTENT_URI; {@code CONTENT_URI/#/podcasts} lists one subscription's
 * episodes, newest first.
 */
public class SubscriptionProvider extends ContentProvider {

    public static final Uri CONTENT_URI =
            Uri.parse("content://com.rensalio.mediaplayer.podcast.subscriptions/subscriptions");

    /**
     * Package-private so PodcastContentProvider, which extends this class, reads episodes through
     * the same database.
     */
    PodcastDatabase database;

    @Override
    public boolean onCreate() {
        database = new PodcastDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if ("podcasts".equals(uri.getLastPathSegment())) {
            // For .../subscriptions/12/podcasts the path segments are subscriptions, 12 and
            // podcasts, so segment 1 gives subscription id 12.
            return follow(database.getEpisodes(Long.parseLong(uri.getPathSegments().get(1))));
        }
        // Any other uri reads the whole subscriptions table, with the caller's projection,
        // selection and order passed straight through.
        return follow(database.getReadableDatabase().query("subscriptions", projection, selection,
                selectionArgs, null, null, sortOrder));
    }

    /** The cursor, told of the changes PodcastDatabase notifies on CONTENT_URI. */
    Cursor follow(Cursor cursor) {
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes change nothing: insert gives no uri, and delete and update report zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
