/*
 * Robolectric tests for the launcher activity LayaMainActivity. open launches it through the
 * package's launch intent with storage either granted or denied, and with a fresh
 * MediaPlayerService bound in process. With storage granted, the library is loaded into the queue
 * and every button opens its screen. With it denied, only the podcast button works, and the other
 * entries, the search menu item and some drawer entries show a permission toast and start nothing.
 * Further tests cover the load after a later grant, the drawer, the options menu and back
 * handling, and the now-playing bar that follows the service.
 */
package com.rensalio.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.rensalio.mediaplayer.activity.*;
import com.rensalio.mediaplayer.activity.FileSystemActivity;
import com.rensalio.mediaplayer.service.MediaPlayerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import util.MusicServiceHelper;

@RunWith(RobolectricTestRunner.class)
public class LayaMainActivityTest {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Installs the songs as B, A, C, and the tests expect the loaded queue to start on A and then
     * go to B, so it is ordered by title rather than by install order.
     */
    private final long[] ids = MediaLibrary.install("B", "A", "C");

    /** Launches the app with a fresh music service. */
    private LayaMainActivity open(boolean storage) {
        if (storage) {
            shadowOf(app).grantPermissions(STORAGE);
        } else {
            shadowOf(app).denyPermissions(STORAGE);
        }
        // Runs AsyncTask work inline so the library load finishes inside the test, and the @After
        // method restores the serial executor afterwards.
        AsyncTask.setDefaultExecutor(Runnable::run);
        // Each open registers a new service, so a second launch in the same test starts with an
        // empty queue.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(null));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest's launch intent points here before launching with that same
        // intent.
        assertEquals(LayaMainActivity.class.getName(), launch.getComponent().getClassName());
        LayaMainActivity home = Robolectric.buildActivity(LayaMainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        // Drops the activities started during launch, so started() only sees those that taps
        // cause.
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    @After
    public void restoreTheBackgroundExecutor() {
        AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private String started() {
        Intent intent = next();
        // Null when no activity was started, which is what assertDenied expects.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void drawer(LayaMainActivity home, int itemId) {
        ViewGroup nav = home.findViewById(R.id.nav_view);
        for (int i = 0; i < nav.getChildCount(); i++) {
            // Navigation rows are matched by the MenuItem kept as each child's tag.
            if (((MenuItem) nav.getChildAt(i).getTag()).getItemId() == itemId) {
                nav.getChildAt(i).performClick();
            }
        }
    }

    private void assertDenied() {
        assertNull(started());
        assertEquals(app.getString(R.string.permission_alert_message), ShadowToast.getTextOfLatestToast());
        // Clears the toast so the next check cannot pass on an old one.
        ShadowToast.reset();
    }

    @Test
    public void buttonsOpenTheirScreensWithStoragePermissionElseOnlyPodcasts() throws Exception {
        // Buttons and screens are paired by index, and podcast comes last because it is the one
        // button that works without storage.
        int[] buttons = {R.id.albums, R.id.artists, R.id.genres, R.id.songs, R.id.folder, R.id.playlist,
                R.id.videos, R.id.podcast};
        Class<?>[] screens = {AlbumActivity.class, ArtistActivity.class, GenersActivity.class,
                SongsBrowserActivity.class, FileSystemActivity.class, PlaylistActivity.class,
                VideoBrowserActivity.class, PodcastMainActivity.class};
        LayaMainActivity home = open(true);
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), started());
        }
        // Launching with permission loaded the queue, which starts on A (ids[1]) without playing.
        assertEquals(ids[1], MusicServiceHelper.service.getAudioId());
        assertFalse(MusicServiceHelper.service.isPlaying());

        home = open(false);
        // The permission request uses request code 1, which the grant test passes back to
        // onRequestPermissionsResult.
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(STORAGE[0], shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Stops before the last button, podcast, which is checked separately below.
        for (int i = 0; i < buttons.length - 1; i++) {
            home.findViewById(buttons[i]).performClick();
            assertDenied();
        }
        for (int item : new int[] {R.id.nav_search, R.id.nav_nowplaying, R.id.ringtone_maker, R.id.edit_trackinfo}) {
            drawer(home, item);
            assertDenied();
        }
        shadowOf(home).clickMenuItem(R.id.mnu_search);
        assertDenied();
        home.findViewById(R.id.podcast).performClick();
        assertEquals(PodcastMainActivity.class.getName(), started());
    }

    @Test
    public void aGrantLoadsTheLibraryOnlyIntoAnEmptyQueue() throws Exception {
        LayaMainActivity home = open(false);
        // A denied result shows the toast and loads nothing.
        home.onRequestPermissionsResult(1, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertDenied();
        // A grant loads the library, and idling lets the load reach the service.
        home.onRequestPermissionsResult(1, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertEquals(ids[1], MusicServiceHelper.service.getAudioId());
        MusicServiceHelper.service.next();
        assertEquals(ids[0], MusicServiceHelper.service.getAudioId());
        // Loading again while the queue holds songs keeps the current song, B, in place.
        MusicServiceHelper.loadLibrary(home);
        ShadowLooper.idleMainLooper();
        assertEquals(ids[0], MusicServiceHelper.service.getAudioId());
    }

    @Test
    public void drawerMenuAndBackAct() {
        LayaMainActivity home = open(true);
        drawer(home, R.id.nav_search);
        assertEquals(MusicSearchActivity.class.getName(), started());
        drawer(home, R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(), started());
        drawer(home, R.id.nav_share_about_app);
        // The started intent carries the ACTION_SEND intent in its EXTRA_INTENT extra.
        assertEquals(Intent.ACTION_SEND, next().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        drawer(home, R.id.nav_review);
        assertTrue(next().getDataString().startsWith("market:"));
        drawer(home, R.id.ringtone_maker);
        assertTrue(next().getBooleanExtra("RingtoneMaker", false));
        Menu nav = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertTrue(nav.findItem(R.id.nav_search).isVisible());
        assertFalse(nav.findItem(R.id.edit_trackinfo).isVisible());

        // The PopupMenu only serves to supply an empty Menu for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(home, null).getMenu();
        home.onCreateOptionsMenu(menu);
        assertEquals(R.id.mnu_search, menu.getItem(0).getItemId());
        assertTrue(menu.getItem(0).getIcon() != null);
        shadowOf(home).clickMenuItem(R.id.mnu_search);
        assertEquals(MusicSearchActivity.class.getName(), started());
        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), started());
        shadowOf(home).clickMenuItem(R.id.action_rateit);
        assertTrue(next().getDataString().startsWith("market:"));

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // The first back closes the open drawer and keeps the activity, and the second back
        // finishes it.
        home.onBackPressed();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START) || home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void nowPlayingBarFollowsTheSongAndTogglesPlayback() throws Exception {
        LayaMainActivity home = open(false);
        // Setting the field directly enables the drawer entries without the launch-time library
        // load, so the queue stays empty.
        home.hasStoragePermission = true;
        drawer(home, R.id.nav_nowplaying);
        assertEquals(app.getString(R.string.drawer_playlist_empty), ShadowToast.getTextOfLatestToast());
        // A queue holding only C, and idling lets the bar pick it up.
        MusicServiceHelper.service.open(new long[] {ids[2]}, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("C - Artist C", ((TextView) home.findViewById(R.id.now_playing_text)).getText().toString());
        TextView playPause = home.findViewById(R.id.now_playing_playpause);
        // While a song plays, the button offers pause.
        assertEquals(app.getString(R.string.now_playing_pause), playPause.getText().toString());
        MusicServiceHelper.service.pause();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.now_playing_play), playPause.getText().toString());
        playPause.performClick();
        assertTrue(MusicServiceHelper.service.isPlaying());
        drawer(home, R.id.nav_nowplaying);
        // With a song queued, the entry sends the ACTION_EDIT route that CuteMainActivityTest
        // resolves to CuteMainActivity, naming the nowplaying playlist.
        Intent route = next();
        assertEquals(Intent.ACTION_EDIT, route.getAction());
        assertEquals("vnd.mjc.mediaplayer.dir/track", route.getType());
        assertEquals("nowplaying", route.getStringExtra("playlist"));
    }
}
