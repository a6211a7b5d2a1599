package com.rensalio.mediaplayer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.SubMenu;

import java.util.HashSet;
import java.util.Set;

import util.MusicServiceHelper;

/**
 * Playlist, queue and song helpers over the device's media library and the music service.
 */
public class PlaylistUtils {

    private static final Uri PLAYLISTS = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /** The ids of the genre's songs. */
    public static long[] getSongListForGenre(Context context, long genreId) {
        // Only rows with is_music != 0 are kept, so ringtones and other non-music audio in the
        // genre are left out.
        Cursor cursor = query(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                new String[] {MediaStore.Audio.Genres.Members.AUDIO_ID}, "is_music != 0", null,
                MediaStore.Audio.Genres.Members.DEFAULT_SORT_ORDER);
        long[] ids = getSongListForCursor(cursor);
        // The cursor is closed here, so callers get only the ids.
        cursor.close();
        return ids;
    }

    /** The song ids of the cursor's rows, from its audio_id column or else its _id column. */
    public static long[] getSongListForCursor(Cursor cursor) {
        // Playlist and genre member cursors carry audio_id, while plain media cursors have only
        // _id. When both columns exist, audio_id wins.
        int column = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        if (column < 0) {
            column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        }
        long[] ids = new long[cursor.getCount()];
        // Rewinds before reading, so every row is read whatever the cursor's position was. ids has
        // exactly one slot per row.
        cursor.moveToPosition(-1);
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getLong(column);
        }
        return ids;
    }

    /** The first name made from the template (e.g. "Playlist %d") that no playlist has yet. */
    public static String makePlaylistName(ContentResolver resolver, String template) {
        Cursor cursor = resolver.query(PLAYLISTS, new String[] {MediaStore.Audio.Playlists.NAME},
                null, null, null);
        // Names are collected once into a set, so each candidate is a set lookup rather than
        // another query.
        Set<String> names = new HashSet<String>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        int num = 1;
        // The template must take one integer. With "Playlist 1" and "Playlist 2" taken, "Playlist
        // %d" gives "Playlist 3".
        String name = String.format(template, num);
        while (names.contains(name)) {
            name = String.format(template, ++num);
        }
        return name;
    }

    /** Fills an "add to" menu: queue (128), new playlist (129) and each playlist (130). */
    public static void makePlaylistMenu(ContentResolver resolver, SubMenu sub) {
        sub.clear();
        // Menu handlers match on ids 128 to 130. Every playlist shares 130 and is told apart by
        // the "playlist" extra of its intent.
        sub.add(1, 128, 0, R.string.queue);
        sub.add(1, 129, 0, R.string.new_playlist);
        Cursor cursor = resolver.query(PLAYLISTS,
                new String[] {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                MediaStore.Audio.Playlists.NAME + " != ''", null, MediaStore.Audio.Playlists.NAME);
        while (cursor.moveToNext()) {
            Intent intent = new Intent();
            intent.putExtra("playlist", cursor.getLong(0));
            sub.add(1, 130, 0, cursor.getString(1)).setIntent(intent);
        }
        cursor.close();
    }

    /** Creates an empty playlist and returns its id. */
    public static long createPlaylist(ContentResolver resolver, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // parseId reads the trailing id segment of the returned uri. If the insert returns null,
        // this throws.
        return ContentUris.parseId(resolver.insert(PLAYLISTS, values));
    }

    /** Appends the songs to the playlist, in order. */
    public static void addSongsToPlaylist(ContentResolver resolver, long playlistId, long[] ids) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cursor = resolver.query(uri,
                new String[] {MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null);
        // The existing member count becomes the first new play order: with 3 members, three new
        // songs get 3, 4 and 5.
        int base = cursor.getCount();
        cursor.close();
        ContentValues[] values = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = new ContentValues();
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[i]);
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
        }
        // One bulkInsert call adds all rows. An empty ids array adds nothing.
        resolver.bulkInsert(uri, values);
    }

    /** Makes the songs the service's queue and plays the one at the position. */
    public static void playSongs(Context context, long[] ids, int position) {
        // With no bound service this silently does nothing. A RemoteException is also dropped.
        if (MusicServiceHelper.service != null) {
            try {
                MusicServiceHelper.service.open(ids, position);
            } catch (RemoteException e) {
            }
        }
    }

    /** Adds the songs to the end of the service's queue. */
    public static void addToCurrentPlaylist(Context context, long[] ids) {
        if (MusicServiceHelper.service != null) {
            try {
                MusicServiceHelper.service.enqueue(ids);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Makes the song the phone's ringtone; where the app may not yet write system settings, it
     * opens the system's screen that grants that.
     */
    public static void setRingtone(Context context, long id) {
        // From Android M on, setting the ringtone needs the user's write-settings grant. Here the
        // grant screen opens and nothing is set, so the user must choose the song again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            context.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())));
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
    }

    /** Offers the song to the apps that can send it. */
    public static void sendFile(Context context, long id) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("audio/*")
                .putExtra(Intent.EXTRA_STREAM,
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
        context.startActivity(Intent.createChooser(send, null));
    }
}
