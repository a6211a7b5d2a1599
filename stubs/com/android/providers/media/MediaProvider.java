/*
 * Serves MediaStore-style audio, album, artist, genre, playlist and video uris from one SQLite
 * database: each uri is matched to a row of URIS naming the table it reads and writes, and a
 * number in the uri is added to the selection. Insert and update turn album and artist names into
 * ids, and each write notifies the uri's observers.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the device's media library (MediaStore's provider, authority "media"), which does
 * not exist under Robolectric. An SQLite database with MediaStore's column names answers the audio
 * media, albums, artists, genres, playlists (with their members), video media and album art uris
 * of every volume. Rows come from insert, as a media scan would make them; albums and artists are
 * made from the songs' names, also when an update renames them.
 */
public class MediaProvider extends ContentProvider {

    /** Per uri: path, table read, table written, the clause the uri's number fills, default order. */
    private static final String[][] URIS = {
            {"audio/media", "audio", "audio_meta", null, null},
            {"audio/media/#", "audio", "audio_meta", "_id = ?", null},
            {"audio/albums", "album_info", "albums", null, null},
            {"audio/albums/#", "album_info", "albums", "_id = ?", null},
            {"audio/artists", "artist_info", "artists", null, null},
            {"audio/genres", "audio_genres", "audio_genres", null, null},
            {"audio/genres/#/members", "audio JOIN audio_genres_map ON audio._id = audio_id",
                    "audio_genres_map", "genre_id = ?", null},
            {"audio/playlists", "audio_playlists", "audio_playlists", null, null},
            {"audio/playlists/#/members", "audio JOIN audio_playlists_map ON audio._id = audio_id",
                    "audio_playlists_map", "playlist_id = ?", "play_order"},
            {"video/media", "video", "video", null, null},
            {"audio/albumart/#", "albums", "albums", "_id = ?", null},
    };
    private static final int ALBUMART = URIS.length - 1;

    private static final String[] SCHEMA = {
            "CREATE TABLE audio_meta (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                    + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER,"
                    + " is_music INTEGER DEFAULT 1)",
            "CREATE VIEW audio AS SELECT *, lower(title) AS title_key, lower(album) AS album_key"
                    + " FROM audio_meta",
            "CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, album_art TEXT)",
            "CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT)",
            "CREATE VIEW album_info AS SELECT albums._id AS _id, albums.album AS album, album_art"
                    + " FROM albums JOIN audio_meta ON album_id = albums._id GROUP BY albums._id",
            "CREATE VIEW artist_info AS SELECT artist_id AS _id, artist FROM audio_meta"
                    + " GROUP BY artist_id",
            "CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)",
            "CREATE TABLE audio_genres_map (audio_id INTEGER, genre_id INTEGER)",
            "CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)",
            "CREATE TABLE audio_playlists_map (audio_id INTEGER, playlist_id INTEGER,"
                    + " play_order INTEGER)",
            "CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                    + " duration INTEGER)",
    };

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        for (int i = 0; i < URIS.length; i++) {
            // The "*" segment matches any volume name, so here every volume shares one set of
            // tables, unlike MediaStore's provider, which keeps separate internal and external
            // databases.
            matcher.addURI("media", "*/" + URIS[i][0], i);
        }
        // A null database name makes SQLiteOpenHelper keep the database in memory, so rows last
        // only as long as this provider, unlike the device's media database, which is kept on
        // disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private String[] uriFor(Uri uri) {
        int match = matcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return URIS[match];
    }

    /** The selection narrowed to the uri's number, which goes first in the arguments. */
    private static String where(String[] entry, String selection) {
        if (entry[3] == null) {
            return selection;
        }
        return selection == null ? entry[3] : entry[3] + " AND (" + selection + ")";
    }

    private static String[] args(String[] entry, Uri uri, String[] selectionArgs) {
        if (entry[3] == null) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getPathSegments().get(3);
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String[] entry = uriFor(uri);
        Cursor cursor = helper.getReadableDatabase().query(entry[1], projection,
                where(entry, selection), args(entry, uri, selectionArgs), null, null,
                sortOrder == null ? entry[4] : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** Songs get album and artist ids by name; members get the uri's playlist or genre. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] entry = uriFor(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        values = new ContentValues(values);
        if ("audio_meta".equals(entry[2])) {
            namesToIds(db, values);
        } else if (entry[3] != null) {
            values.put(entry[3].substring(0, entry[3].indexOf(' ')),
                    Long.parseLong(uri.getPathSegments().get(3)));
        }
        long id = db.insert(entry[2], null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    private static void namesToIds(SQLiteDatabase db, ContentValues values) {
        values.put("album_id", idFor(db, "albums", "album", values.getAsString("album")));
        values.put("artist_id", idFor(db, "artists", "artist", values.getAsString("artist")));
    }

    private static long idFor(SQLiteDatabase db, String table, String column, String name) {
        Cursor cursor = db.query(table, new String[] {"_id"}, column + " IS ?",
                new String[] {name}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(column, name);
        return db.insert(table, null, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] entry = uriFor(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        if ("audio_meta".equals(entry[2]) && values.containsKey("album")) {
            values = new ContentValues(values);
            namesToIds(db, values);
        }
        int count = db.update(entry[2], values, where(entry, selection),
                args(entry, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] entry = uriFor(uri);
        int count = helper.getWritableDatabase().delete(entry[2], where(entry, selection),
                args(entry, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** Album art: the file stored in the album's album_art column. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (matcher.match(uri) != ALBUMART) {
            throw new FileNotFoundException(uri.toString());
        }
        Cursor cursor = query(uri, new String[] {"album_art"}, null, null, null);
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every uri gets a null type here, whereas MediaStore's provider answers MIME types such
        // as vnd.android.cursor.dir/audio for its content uris.
        return null;
    }
}
