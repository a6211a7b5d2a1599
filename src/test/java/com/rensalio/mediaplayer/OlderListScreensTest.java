/*
 * Drives the genre list and the folder browser screens through Robolectric and checks what their
 * taps, context menus, option menus and dialogs do to the playback service, the playlists and the
 * settings. Each test instance installs songs A, B and C and creates one MediaPlayerService. Its
 * binder is both handed to the screens' bindService and wrapped as the MusicService the assertions
 * query. A test opens a screen and calls rows() to let its queries finish. It then acts through
 * longPress, option or tap, and checks the outcome with playlist() or the service, while answer()
 * closes whatever dialog an action raised.
 */
package com.rensalio.mediaplayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentUris;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.rensalio.mediaplayer.activity.ArtistActivity;
import com.rensalio.mediaplayer.service.MediaPlayerService;
import com.rensalio.mediaplayer.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OlderListScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Field initializers run for each test instance, so every test starts with a new library of A,
     * B and C, with ids in that order.
     */
    private final long[] ids = MediaLibrary.install("A", "B", "C");
    /**
     * onBind with a null intent returns the binder that is shared by the screens and by the
     * service field below.
     */
    private final IBinder binder = Robolectric.buildService(MediaPlayerService.class).create().get().onBind(null);
    private final MusicService service = MusicService.MediaServiceStub.asInterface(binder);
    private ActivityController<? extends ListActivity> controller;

    private ListActivity open(Class<? extends ListActivity> screen) {
        // Registering the binder before building the screen makes its bindService connect to this
        // same service, so playback started from the UI shows up in the service field.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), binder);
        // setup() creates, starts, resumes and shows the activity; the controller is kept so that
        // rows, longPress, tap and option act on the latest screen.
        controller = Robolectric.buildActivity(screen).setup();
        return controller.get();
    }

    /** Lets the async queries finish, then gives the list's row texts. */
    private List<String> rows() {
        // Every looper is idled, not only the main one, so queries run off the main thread get to
        // finish.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        // The main looper is idled last, so results posted back from the other loopers reach the
        // adapter before it is read.
        ShadowLooper.idleMainLooper();
        ListView list = controller.get().getListView();
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated with getView, and its text is read from the view with id text1.
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        return rows;
    }

    private void longPress(int position, int itemId) {
        ListActivity activity = controller.get();
        ListView list = activity.getListView();
        // The context menu is built and selected by hand, as a long press would do it: the menu
        // info carries the row's position and its adapter id.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, list,
                new AdapterView.AdapterContextMenuInfo(list, position, list.getItemIdAtPosition(position)));
        activity.onContextItemSelected(menu.findItem(itemId));
    }

    /**
     * Clicks one of the DialogInterface.BUTTON_ constants on the latest dialog, then idles the
     * main looper so work posted by the click runs before the test checks it.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The songs of the playlist with the name. */
    private long[] playlist(String name) {
        // Looks the playlist up by exact name; the playlist must exist, since the first row of the
        // cursor is read directly.
        Cursor playlists = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "name = ?", new String[] {name}, null);
        playlists.moveToFirst();
        // The members are turned into song ids by PlaylistUtils.getSongListForCursor, in the order
        // the members URI returns them.
        return PlaylistUtils.getSongListForCursor(resolver.query(MediaStore.Audio.Playlists.Members
                .getContentUri("external", playlists.getLong(0)), null, null, null, null));
    }

    @Test
    public void genresAreListedByNameAndATapPicksTheGenresArtists() {
        MediaLibrary.addGenre("Rock", ids[0]);
        long jazz = MediaLibrary.addGenre("Jazz", ids[1]);
        MediaLibrary.addGenre("", ids[2]);
        ListActivity activity = open(GenresActivity.class);
        // Only Jazz and Rock are expected, sorted by name, so Jazz is row 0; the unnamed genre is
        // not listed.
        assertEquals(asList("Jazz", "Rock"), rows());

        // The row id passed is Jazz's genre id, and the tap must start an ACTION_PICK intent that
        // carries it as a string under "genrus" and resolves to ArtistActivity.
        activity.getListView().performItemClick(null, 0, jazz);
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(String.valueOf(jazz), pick.getStringExtra("genrus"));
        assertEquals(ArtistActivity.class.getName(),
                app.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
    }

    @Test
    public void genreMenuPlaysQueuesAndAddsToNewOrExistingPlaylist() throws Exception {
        // Sorted by name the rows are Jazz (B), Rock (C and A) and Soul (no songs), so positions
        // 0, 1 and 2 below refer to them.
        MediaLibrary.addGenre("Rock", ids[2], ids[0]);
        MediaLibrary.addGenre("Jazz", ids[1]);
        MediaLibrary.addGenre("Soul");
        PlaylistUtils.createPlaylist(resolver, "Playlist 1");
        PlaylistUtils.createPlaylist(resolver, "Playlist 3");
        open(GenresActivity.class);
        rows();
        // Item 128 on Soul, which has no songs, must leave the service with no current track,
        // reported as -1.
        longPress(2, 128);
        assertEquals(-1, service.getAudioId());
        // Item 1 on Rock starts its songs, expected in the order A then C, so A is current.
        longPress(1, 1);
        assertEquals(ids[0], service.getAudioId());
        // Item 128 on Jazz must put B after Rock's two songs: starting from A, two next() calls
        // pass C and land on B.
        longPress(0, 128);
        service.next();
        service.next();
        assertEquals(ids[1], service.getAudioId());

        // Playlist 1 and Playlist 3 already exist; confirming the dialog without typing a name is
        // expected to create Playlist 2 with Rock's songs in A, C order.
        longPress(1, 129);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new long[] {ids[0], ids[2]}, playlist("Playlist 2"));
        // No dialog is answered after item 130, and the existing Playlist 1 is expected to receive
        // Rock's songs.
        longPress(1, 130);
        assertArrayEquals(new long[] {ids[0], ids[2]}, playlist("Playlist 1"));
    }

    @Test
    public void genreIsDeletedOnlyOnceTheDialogIsConfirmed() {
        MediaLibrary.addGenre("Rock", ids[0]);
        MediaLibrary.addGenre("Jazz", ids[1]);
        open(GenresActivity.class);
        rows();
        // Declining the first prompt must leave both genres listed; only the confirmed second
        // prompt removes Rock, which is row 1.
        longPress(1, 132);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(asList("Jazz", "Rock"), rows());
        longPress(1, 132);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("Jazz"), rows());
    }

    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");

    /**
     * Makes the files (or, ending with "/", folders) under Music, the saved path; a library song
     * for each ".mp3".
     */
    private long[] files(String... names) throws Exception {
        long[] songs = new long[names.length];
        for (int i = 0; i < names.length; i++) {
            File file = new File(music, names[i]);
            file.getParentFile().mkdirs();
            // Names ending in "/" become folders; mkdirs has already made any parent folder, such
            // as Sub for Sub/c.ogg.
            if (names[i].endsWith("/")) {
                file.mkdir();
            } else if (file.createNewFile() && names[i].endsWith(".mp3")) {
                songs[i] = MediaLibrary.addSong(file.getPath(), names[i], "Artist", "Album");
            }
        }
        // currentPath in the folder preferences is set to Music, so the screen opens there rather
        // than at the storage root.
        app.getSharedPreferences("com.rensalio.mediaplayer.folder", Context.MODE_PRIVATE).edit()
                .putString("currentPath", music.getPath()).commit();
        return songs;
    }

    private List<String> tap(int position) {
        // Passes the position as the row id too, and returns the rows once the tap's queries have
        // finished.
        controller.get().getListView().performItemClick(null, position, position);
        return rows();
    }

    private MenuItem option(int id) {
        // Builds the options menu into a new ContextMenuBuilder, so an item can be fetched by id
        // and passed to onMenuItemSelected.
        ContextMenuBuilder menu = new ContextMenuBuilder(controller.get());
        controller.get().onCreateOptionsMenu(menu);
        return menu.findItem(id);
    }

    @Test
    public void folderScreenListsFoldersThenAudioFilesFromTheStorageRootAndTheTitleGoesUp() throws Exception {
        files("b.mp3", "a.mp3", "notes.txt", "Sub/c.ogg", "Alpha/");
        // Clearing the folder preferences removes the currentPath set by files(), so the screen
        // starts at the storage root, where Music is the only entry.
        app.getSharedPreferences("com.rensalio.mediaplayer.folder", Context.MODE_PRIVATE).edit().clear().commit();
        open(FileSystemActivity.class);
        assertEquals(asList("Music"), rows());
        // Inside Music, folders come first and then audio files, each group sorted by name;
        // notes.txt is left out.
        assertEquals(asList("Alpha", "Sub", "a.mp3", "b.mp3"), tap(0));
        // Row 1 is Sub, which holds only c.ogg.
        assertEquals(asList("c.ogg"), tap(1));
        // Tapping the path view goes up one level, from Sub back to Music.
        controller.get().findViewById(R.id.path_canvas).performClick();
        assertEquals(asList("Alpha", "Sub", "a.mp3", "b.mp3"), rows());
    }

    @Test
    public void songTapPlaysTheFoldersSongsFromIt() throws Exception {
        // songs[0] is b.mp3, which is row 2 of the list, after Sub and a.mp3.
        long[] songs = files("b.mp3", "a.mp3", "Sub/c.mp3");
        open(FileSystemActivity.class);
        assertEquals(asList("Sub", "a.mp3", "b.mp3"), rows());
        tap(2);
        assertEquals(songs[0], service.getAudioId());
        assertEquals(true, service.isPlaying());
    }

    @Test
    public void songMenuAddsToPlaylistsSetsRingtoneAndSends() throws Exception {
        long song = files("a.mp3")[0];
        open(FileSystemActivity.class);
        rows();
        // No playlist exists yet, so confirming the dialog raised by item 129 is expected to
        // create Playlist 1 holding the song.
        longPress(0, 129);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new long[] {song}, playlist("Playlist 1"));
        // Item 130 appends to the existing playlist, so the song then appears twice.
        longPress(0, 130);
        assertArrayEquals(new long[] {song, song}, playlist("Playlist 1"));
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        // While writing settings is allowed, item 131 must make the song's content URI the default
        // ringtone.
        longPress(0, 131);
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        longPress(0, 8);
        // Item 8 must start an intent that wraps another under EXTRA_INTENT, and the wrapped one
        // carries the song URI as EXTRA_STREAM.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Once OPSTR_WRITE_SETTINGS is denied for this app, the same item must open the system
        // screen for granting that access instead.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        longPress(0, 131);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void folderMenuQueuesTheFolderOrAddsItToPlaylists() throws Exception {
        long[] songs = files("b.mp3", "a.mp3");
        open(FileSystemActivity.class);
        rows();
        // Playing A alone gives the queue a known start, so the folder's songs can be checked by
        // what next() reaches.
        service.open(new long[] {ids[0]}, 0);
        // Option 7 must queue the folder's songs after A, sorted by name, so next() reaches a.mp3,
        // which is songs[1].
        controller.get().onMenuItemSelected(0, option(7));
        service.next();
        assertEquals(songs[1], service.getAudioId());
        // Options 5 and 6 add the whole folder, a.mp3 then b.mp3: first through a confirmed dialog
        // that creates Playlist 1, then again into that playlist, which ends up holding both
        // pairs.
        controller.get().onMenuItemSelected(0, option(5));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new long[] {songs[1], songs[0]}, playlist("Playlist 1"));
        controller.get().onMenuItemSelected(0, option(6));
        assertArrayEquals(new long[] {songs[1], songs[0], songs[1], songs[0]}, playlist("Playlist 1"));
        // Typing into this field before confirming sets the new playlist's name; the checks below
        // show that later dialogs host this same field.
        EditText name = ((FileSystemActivity) controller.get()).playlistNameInput;
        longPress(0, 129);
        name.setText("Mine");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new long[] {songs[1]}, playlist("Mine"));
        controller.get().onMenuItemSelected(0, option(5));
        // The dialog's decor view must be the field's root view, that is, the same input is shown
        // again and not a new one.
        assertEquals(name.getRootView(), ShadowDialog.getLatestDialog().getWindow().getDecorView());
        longPress(0, 129);
        assertEquals(name.getRootView(), ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void folderIsKeptAcrossRecreationAndRestart() throws Exception {
        files("a.mp3", "Sub/b.mp3");
        open(FileSystemActivity.class);
        // Row 0 is Sub, which holds only b.mp3.
        assertEquals(asList("b.mp3"), tap(0));
        // Both recreate and a full destroy followed by a new activity must keep Sub as the current
        // folder.
        controller.recreate();
        assertEquals(asList("b.mp3"), rows());
        controller.pause().stop().destroy();
        open(FileSystemActivity.class);
        assertEquals(asList("b.mp3"), rows());
    }
}
