package com.rensalio.mediaplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.SubMenu;

import com.rensalio.mediaplayer.service.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import util.MusicServiceHelper;

@RunWith(RobolectricTestRunner.class)
public class PlaylistUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final long[] ids = MediaLibrary.install("A", "B", "C");
    private final long a = ids[0], b = ids[1], c = ids[2];

    private static Uri song(long id) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Test
    public void newPlaylistsGetTheFirstFreeNameAndHoldTheAddedSongsInOrder() {
        PlaylistUtils.createPlaylist(resolver, "Playlist 1");
        long playlist = PlaylistUtils.createPlaylist(resolver, "Playlist 3");
        assertEquals("Playlist 2", PlaylistUtils.makePlaylistName(resolver, app.getString(R.string.untitled_file_name)));
        PlaylistUtils.addSongsToPlaylist(resolver, playlist, new long[] {c, a});
        PlaylistUtils.addSongsToPlaylist(resolver, playlist, new long[] {b});
        assertArrayEquals(new long[] {c, a, b}, PlaylistUtils.getSongListForCursor(PlaylistUtils.query(app,
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlist),
                new String[] {"audio_id"}, null, null, null)));
    }

    @Test
    public void songListsForGenreAndCursorHoldTheirIds() {
        assertArrayEquals(new long[] {a, c},
                PlaylistUtils.getSongListForGenre(app, MediaLibrary.addGenre("Rock", c, a)));
        assertArrayEquals(new long[] {a, b, c}, PlaylistUtils.getSongListForCursor(resolver.query(
                MediaStore.Audio.Media.getContentUriForPath("/music"),
                new String[] {"audio._id AS _id", "_data"},
                "is_music != 0 AND _data like ? ", new String[] {"/music/%"}, "_data ASC")));
    }

    @Test
    public void playlistMenuListsQueueNewPlaylistAndEachPlaylist() {
        long playlist = PlaylistUtils.createPlaylist(resolver, "Road");
        SubMenu sub = new RoboMenu(app).addSubMenu("Add to");
        PlaylistUtils.makePlaylistMenu(resolver, sub);
        assertEquals(128, sub.getItem(0).getItemId());
        assertEquals(129, sub.getItem(1).getItemId());
        assertEquals(130, sub.getItem(2).getItemId());
        assertEquals("Road", sub.getItem(2).getTitle().toString());
        assertEquals(playlist, sub.getItem(2).getIntent().getLongExtra("playlist", 0));
    }

    @Test
    public void playSongsAndAddToCurrentPlaylistReachTheServiceQueue() throws Exception {
        IBinder binder = Robolectric.buildService(MediaPlayerService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), binder);
        MusicServiceHelper.bindToService(app, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        ShadowLooper.idleMainLooper();
        PlaylistUtils.playSongs(app, new long[] {a, b}, 1);
        assertEquals(b, MusicServiceHelper.service.getAudioId());
        PlaylistUtils.addToCurrentPlaylist(app, new long[] {c});
        MusicServiceHelper.service.next();
        assertEquals(c, MusicServiceHelper.service.getAudioId());
    }

    @Test
    public void ringtoneAndSendStartTheSystemsActionForTheSong() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlaylistUtils.sendFile(activity, a);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(song(a), send.getParcelableExtra(Intent.EXTRA_STREAM));
        PlaylistUtils.setRingtone(activity, b);
        assertEquals(song(b), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        PlaylistUtils.setRingtone(activity, c);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
