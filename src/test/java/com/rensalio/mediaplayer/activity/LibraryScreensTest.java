/*
 * Robolectric tests that drive the media library screens against songs, albums, artists, genres,
 * videos and playlists installed for each test instance, and check list order, the activities each
 * tap starts, and what the music service plays. The helpers form one path: open binds a newly
 * created music service and starts a screen; list, rows and tap read and click that screen's grid;
 * next pops the activity start that a tap recorded. Every open replaces the service binding.
 * MusicServiceHelper.service is read only after a screen has bound. Each call to next consumes one
 * recorded start, so calls must follow the order in which screens started activities.
 */
package com.rensalio.mediaplayer.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.rensalio.mediaplayer.MediaLibrary;
import com.rensalio.mediaplayer.PlaylistUtils;
import com.rensalio.mediaplayer.R;
import com.rensalio.mediaplayer.service.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import util.AudioEffectsSettings;
import util.MusicServiceHelper;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The ids come back in argument order, so ids[0] is the song titled B; the lists still show A,
     * B, C because they sort by title.
     */
    private final long[] ids = MediaLibrary.install("B", "A", "C");
    private final long b = ids[0], a = ids[1], c = ids[2];
    /** The screens that each hold a copy of the drawer code. */
    private static final List<Class<? extends Activity>> DRAWER_HOSTS =
            asList(SongsBrowserActivity.class, GenersActivity.class);

    /** Starts the screen against a fresh music service. */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A new MediaPlayerService is registered on every open, so a second open in one test binds
        // the screen to a different service instance than the first.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(null));
        // setClass rewrites the given intent's component, so an intent taken from next() can be
        // passed in directly to open the screen it was aimed at.
        T activity = Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
        // Runs the queued service connection and list loading so the rows exist before the caller
        // reads them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static GridView list(Activity activity) {
        // The fragment's first child is either the grid itself or a container whose second child
        // is the grid, so both layouts resolve to the same GridView.
        View view = ((ViewGroup) activity.findViewById(R.id.activity_main_list_fragment)).getChildAt(0);
        return view instanceof GridView ? (GridView) view : (GridView) ((ViewGroup) view).getChildAt(1);
    }

    private static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(activity).getCount(); i++) {
            // Column 1 of each row's cursor is read as the row's label, whether that is a title,
            // album, artist, genre or playlist name.
            rows.add(((Cursor) list(activity).getItemAtPosition(i)).getString(1));
        }
        return rows;
    }

    private static void tap(Activity activity, int position) {
        // The adapter's item id is passed as the click id, so handlers that act on the id get the
        // media id of that row.
        list(activity).performItemClick(null, position, list(activity).getItemIdAtPosition(position));
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void songsListsEverySongAndATapPlaysFromIt() throws Exception {
        SongsBrowserActivity songs = open(SongsBrowserActivity.class, new Intent());
        // Installed as B, A, C but listed as A, B, C, which shows the songs screen sorts by title.
        assertEquals(asList("A", "B", "C"), rows(songs));
        // Row 1 is B; the later next() landing on C shows the queue is the whole list starting at
        // the tapped row.
        tap(songs, 1);
        assertEquals(b, MusicServiceHelper.service.getAudioId());
        // The now-playing bar text and the play/pause label are updated through the looper, so
        // each check waits for an idle.
        ShadowLooper.idleMainLooper();
        assertEquals("B - Artist B", ((TextView) songs.findViewById(R.id.now_playing_text)).getText().toString());
        MusicServiceHelper.service.pause();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.now_playing_play),
                ((TextView) songs.findViewById(R.id.now_playing_playpause)).getText().toString());
        MusicServiceHelper.service.next();
        assertEquals(c, MusicServiceHelper.service.getAudioId());
    }

    @Test
    public void ringtoneModeSetsTheTappedSongAndEditModeRewritesItsInfo() throws Exception {
        // In ringtone mode a tap sets the default ringtone to the song's content URI instead of
        // playing it, which is why the audio id stays -1.
        tap(open(SongsBrowserActivity.class, new Intent().putExtra("RingtoneMaker", true)), 1);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, b),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(-1, MusicServiceHelper.service.getAudioId());

        SongsBrowserActivity songs = open(SongsBrowserActivity.class, new Intent().putExtra("EditTrack", true));
        // The cancel pass runs first: the title is changed to Z and then discarded, so A is still
        // at row 0 for the confirm pass, which saves Z and moves the song to the end of the sorted
        // list.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            tap(songs, 0);
            AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
            ViewGroup form = (ViewGroup) shadowOf(edit).getView();
            // The edit form holds the title at child 0 and the artist at child 1, prefilled from
            // the tapped song.
            assertEquals("Artist A", ((TextView) form.getChildAt(1)).getText().toString());
            ((TextView) form.getChildAt(0)).setText("Z");
            edit.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(asList("B", "C", "Z"), rows(songs));
        assertEquals(-1, MusicServiceHelper.service.getAudioId());
    }

    @Test
    public void albumOpensItsSongsWhichPlay() throws Exception {
        // A2 is by Artist B but on Album A, so it joins Album A's songs without adding a fourth
        // album.
        long a2 = MediaLibrary.addSong("/music/A2.mp3", "A2", "Artist B", "Album A");
        AlbumActivity albums = open(AlbumActivity.class, new Intent());
        assertEquals(asList("Album A", "Album B", "Album C"), rows(albums));
        tap(albums, 0);
        // The album tap starts GoToAlbumActivity with the album name as extra; that same intent
        // opens the album screen, which uses the name as its title.
        Intent intent = next();
        assertEquals("Album A", intent.getStringExtra("albumName"));
        GoToAlbumActivity album = open(GoToAlbumActivity.class, intent);
        assertEquals("Album A", album.getTitle().toString());
        assertEquals(asList("A", "A2"), rows(album));
        tap(album, 1);
        assertEquals(a2, MusicServiceHelper.service.getAudioId());
    }

    @Test
    public void artistOpensItsSongsAndAGenrePickListsItsArtists() throws Exception {
        // B2 is by Artist B on Album C, so Artist B gets two songs while the artist list keeps
        // three entries.
        long b2 = MediaLibrary.addSong("/music/B2.mp3", "B2", "Artist B", "Album C");
        ArtistActivity artists = open(ArtistActivity.class, new Intent());
        assertEquals(asList("Artist A", "Artist B", "Artist C"), rows(artists));
        tap(artists, 1);
        Intent intent = next();
        assertEquals("Artist B", intent.getStringExtra("artistName"));
        GoToArtistActivity artist = open(GoToArtistActivity.class, intent);
        assertEquals(asList("B", "B2"), rows(artist));
        tap(artist, 1);
        assertEquals(b2, MusicServiceHelper.service.getAudioId());

        // A pick with the genre-artist MIME type and the genre id passed as a string extra must
        // resolve to ArtistActivity; the Rock genre holds only C and A, so only their artists are
        // listed.
        Intent pick = new Intent(Intent.ACTION_PICK).setDataAndType(Uri.EMPTY, "vnd.mjc.mediaplayer.dir/genresartist")
                .putExtra("genrus", String.valueOf(MediaLibrary.addGenre("Rock", c, a)));
        assertEquals(ArtistActivity.class.getName(),
                app.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        assertEquals(asList("Artist A", "Artist C"), rows(open(ArtistActivity.class, pick)));
    }

    @Test
    public void genreTapPlaysItsSongs() throws Exception {
        // Rock is added with c before a, yet playback starts at a and next() reaches c, so genre
        // songs do not play in insertion order.
        MediaLibrary.addGenre("Rock", c, a);
        MediaLibrary.addGenre("Jazz", b);
        GenersActivity genres = open(GenersActivity.class, new Intent());
        // Genres are listed by name, which puts Rock at row 1.
        assertEquals(asList("Jazz", "Rock"), rows(genres));
        tap(genres, 1);
        assertEquals(a, MusicServiceHelper.service.getAudioId());
        MusicServiceHelper.service.next();
        assertEquals(c, MusicServiceHelper.service.getAudioId());
    }

    @Test
    public void videoTapOpensTheVideo() {
        // Y is added before X, but the list shows X first, so row 0 is X.
        MediaLibrary.addVideo("/movies/Y.mp4", "Y");
        long x = MediaLibrary.addVideo("/movies/X.mp4", "X");
        VideoBrowserActivity videos = open(VideoBrowserActivity.class, new Intent());
        assertEquals(asList("X", "Y"), rows(videos));
        tap(videos, 0);
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent carries the video's content URI built from its id, plus a generic video
        // type.
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, x), view.getData());
        assertEquals("video/*", view.getType());
    }

    @Test
    public void playlistTapPlaysItInOrder() throws Exception {
        // Road holds c then a; playback follows that stored order, unlike the genre case.
        long road = PlaylistUtils.createPlaylist(app.getContentResolver(), "Road");
        PlaylistUtils.createPlaylist(app.getContentResolver(), "Home");
        PlaylistUtils.addSongsToPlaylist(app.getContentResolver(), road, new long[] {c, a});
        PlaylistActivity playlists = open(PlaylistActivity.class, new Intent());
        assertEquals(asList("Home", "Road"), rows(playlists));
        tap(playlists, 1);
        assertEquals(c, MusicServiceHelper.service.getAudioId());
        MusicServiceHelper.service.next();
        assertEquals(a, MusicServiceHelper.service.getAudioId());
        // Home has no songs, and tapping it leaves the current track a in place, so an empty
        // playlist does not replace the queue.
        tap(playlists, 0);
        assertEquals(a, MusicServiceHelper.service.getAudioId());
    }

    @Test
    public void searchMatchesTitleArtistOrAlbumAndATapPlays() throws Exception {
        // Pear, Plum and Fig are its title, artist and album, so each search term below matches a
        // different field.
        long pear = MediaLibrary.addSong("/music/Pear.mp3", "Pear", "Plum", "Fig");
        MusicSearchActivity search = open(MusicSearchActivity.class, new Intent());
        TextView text = search.findViewById(R.id.search_text);
        assertEquals(0, rows(search).size());
        // Lowercase "pea" finds the title Pear, so matching ignores case; there is no looper idle
        // between setText and the read, so filtering shows up at once.
        for (String typed : new String[] {"pea", "lum", "Fig"}) {
            text.setText(typed);
            assertEquals(asList("Pear"), rows(search));
        }
        // "Artist" matches the artist names of A, B and C but not Pear, whose artist is Plum.
        text.setText("Artist");
        assertEquals(asList("A", "B", "C"), rows(search));
        // An empty query lists nothing, the same as the screen's starting state.
        text.setText("");
        assertEquals(0, rows(search).size());
        text.setText("Fig");
        tap(search, 0);
        assertEquals(pear, MusicServiceHelper.service.getAudioId());
    }

    @Test
    public void albumArtistAndGenreListsFollowTheGridSettings() {
        // Album and genre grids are turned on while the artist grid stays off, so only the artist
        // screen shows one column until its flag is set.
        new AudioEffectsSettings(app).setAlbumGrid(true);
        new AudioEffectsSettings(app).setGenreGrid(true);
        assertEquals(2, list(open(AlbumActivity.class, new Intent())).getNumColumns());
        assertEquals(1, list(open(ArtistActivity.class, new Intent())).getNumColumns());
        assertEquals(2, list(open(GenersActivity.class, new Intent())).getNumColumns());
        new AudioEffectsSettings(app).setArtistGrid(true);
        assertEquals(2, list(open(ArtistActivity.class, new Intent())).getNumColumns());
    }

    /**
     * Each child of the navigation view is expected to carry its MenuItem as a tag; the child
     * whose item id matches is clicked.
     */
    private static void drawer(Activity activity, int itemId) {
        ViewGroup nav = activity.findViewById(R.id.nav_view);
        for (int i = 0; i < nav.getChildCount(); i++) {
            if (((MenuItem) nav.getChildAt(i).getTag()).getItemId() == itemId) {
                nav.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        int[] items = {R.id.nav_albums, R.id.nav_artists, R.id.nav_playlist, R.id.nav_settings, R.id.nav_genres};
        Class<?>[] screens = {AlbumActivity.class, ArtistActivity.class, PlaylistActivity.class,
                SettingsActivity.class, GenersActivity.class};
        for (Class<? extends Activity> host : DRAWER_HOSTS) {
            Activity activity = open(host, new Intent());
            // Each host's drawer links to the other list screen: the genres screen's entry opens
            // songs, and the songs screen's entry opens genres.
            screens[4] = host == GenersActivity.class ? SongsBrowserActivity.class : GenersActivity.class;
            items[4] = host == GenersActivity.class ? R.id.nav_songs : R.id.nav_genres;
            for (int i = 0; i < items.length; i++) {
                drawer(activity, items[i]);
                assertEquals(screens[i].getName(), next().getComponent().getClassName());
            }
            // The review entry opens the store details page for the app's package, and the share
            // entry wraps a send intent whose text holds the package id.
            drawer(activity, R.id.nav_review);
            assertEquals(Uri.parse("market://details?id=com.rensalio.mediaplayer"), next().getData());
            drawer(activity, R.id.nav_share_about_app);
            Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.rensalio.mediaplayer"));
        }
    }

    @Test
    public void ringtoneOrEditModeShowsTheSongsEntryWhichReopensThePlainList() {
        // The plain songs screen hides its own songs entry; only ringtone or edit mode shows it.
        assertFalse(((com.google.android.material.navigation.NavigationView) open(SongsBrowserActivity.class,
                new Intent()).findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_songs).isVisible());
        for (String mode : new String[] {"RingtoneMaker", "EditTrack"}) {
            SongsBrowserActivity songs = open(SongsBrowserActivity.class, new Intent().putExtra(mode, true));
            assertTrue(((com.google.android.material.navigation.NavigationView) songs.findViewById(R.id.nav_view))
                    .getMenu().findItem(R.id.nav_songs).isVisible());
            // In either mode the songs entry finishes this screen and starts a plain songs screen
            // without the mode extra.
            drawer(songs, R.id.nav_songs);
            assertTrue(songs.isFinishing());
            Intent plain = next();
            assertEquals(SongsBrowserActivity.class.getName(), plain.getComponent().getClassName());
            assertFalse(plain.hasExtra(mode));
        }
    }

    @Test
    public void nowPlayingOpensTheTrackRouteOnlyWithATrackAndTheBarShowsIt() throws Exception {
        for (Class<? extends Activity> host : DRAWER_HOSTS) {
            // Toasts are reset for each host so the latest-toast check reads this pass's toast.
            ShadowToast.reset();
            Activity empty = open(host, new Intent());
            // With nothing queued the bar is hidden, and now playing shows a toast and keeps the
            // screen open.
            assertEquals(View.GONE, empty.findViewById(R.id.now_playing_bar).getVisibility());
            drawer(empty, R.id.nav_nowplaying);
            assertEquals(app.getString(R.string.drawer_playlist_empty), ShadowToast.getTextOfLatestToast());
            assertFalse(empty.isFinishing());

            MusicServiceHelper.service.open(new long[] {a}, 0);
            // Built without open, so it uses the binding that the last open registered and sees
            // the queue that was just opened on it.
            Activity playing = Robolectric.buildActivity(host).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals("A - Artist A", ((TextView) playing.findViewById(R.id.now_playing_text)).getText().toString());
            TextView playPause = playing.findViewById(R.id.now_playing_playpause);
            assertEquals(app.getString(R.string.now_playing_pause), playPause.getText().toString());
            // The click pauses the service and switches the label to play with no looper idle.
            playPause.performClick();
            assertFalse(MusicServiceHelper.service.isPlaying());
            assertEquals(app.getString(R.string.now_playing_play), playPause.getText().toString());
            // With a track queued, now playing starts the track editor for the now-playing list
            // and finishes the host.
            drawer(playing, R.id.nav_nowplaying);
            Intent route = next();
            assertEquals(Intent.ACTION_EDIT, route.getAction());
            assertEquals("vnd.mjc.mediaplayer.dir/track", route.getType());
            assertEquals("nowplaying", route.getStringExtra("playlist"));
            assertTrue(playing.isFinishing());
        }
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() {
        for (Class<? extends Activity> host : DRAWER_HOSTS) {
            Activity activity = open(host, new Intent());
            DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
            drawer.openDrawer(GravityCompat.START);
            // The first back only closes the open drawer; the second one finishes the screen.
            activity.onBackPressed();
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            assertFalse(activity.isFinishing());
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
    }
}
