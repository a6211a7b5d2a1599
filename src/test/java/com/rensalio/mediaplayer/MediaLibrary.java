/*
 * Fills the media provider used in tests with rows for songs, videos and genres, and returns the
 * ids parsed from each inserted URI. Song and video rows go through values(), which also registers
 * a media info of DURATION with ShadowMediaPlayer for the same path, so a player given that file
 * can prepare it. A genre is inserted first, and its members are then added one by one under the
 * new genre id. Callers run install first, so the provider exists when the add methods insert into
 * it.
 */
package com.rensalio.mediaplayer;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Test harness: registers the media library stand-in and adds songs, videos and genres to it,
 * giving Robolectric's media player each file's media info (DURATION ms) so it can be played.
 */
public class MediaLibrary {

    /**
     * Milliseconds: 200000 is 200 seconds, written both as the row's duration column and as the
     * player's media info.
     */
    public static final int DURATION = 200000;

    /**
     * Registers the stand-in and adds the songs titled, "/music/TITLE.mp3" by "Artist TITLE" on
     * "Album TITLE"; returns their ids.
     */
    public static long[] install(String... titles) {
        // With no titles this only registers the provider, which lets a caller add rows later
        // through addSong or addGenre.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        long[] ids = new long[titles.length];
        for (int i = 0; i < titles.length; i++) {
            ids[i] = addSong("/music/" + titles[i] + ".mp3", titles[i], "Artist " + titles[i],
                    "Album " + titles[i]);
        }
        return ids;
    }

    public static long addSong(String path, String title, String artist, String album) {
        ContentValues values = values(path, title);
        values.put("artist", artist);
        values.put("album", album);
        return insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static long addVideo(String path, String title) {
        return insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values(path, title));
    }

    public static long addGenre(String name, long... songIds) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        long id = insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values);
        // Each song id becomes a separate member row under the genre's own members URI, so a genre
        // given no song ids is kept with no members.
        for (long songId : songIds) {
            values = new ContentValues();
            values.put("audio_id", songId);
            insert(MediaStore.Audio.Genres.Members.getContentUri("external", id), values);
        }
        return id;
    }

    private static ContentValues values(String path, String title) {
        // The second MediaInfo argument is a zero preparation delay, so preparing the file
        // completes without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("title", title);
        values.put("duration", DURATION);
        return values;
    }

    private static long insert(Uri uri, ContentValues values) {
        // parseId reads the trailing numeric segment of the returned content URI as the row id.
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(uri, values));
    }
}
