/*
 * Walks FileSystemActivity through a small Music folder tree and checks its list, the saved root
 * path and playback. open() binds a MediaPlayerService, builds the screen and keeps its grid,
 * whose items are cursors. rows() reads column 1 of each cursor, and tap() clicks a row with its
 * adapter id and then rereads the rows. Audio files must play whether or not the library has a row
 * for them, and the played id is read from MusicServiceHelper.service.
 */
package com.rensalio.mediaplayer.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.database.Cursor;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;

import com.rensalio.mediaplayer.MediaLibrary;
import com.rensalio.mediaplayer.R;
import com.rensalio.mediaplayer.provider.LocalContentProvider;
import com.rensalio.mediaplayer.service.MediaPlayerService;
import com.rensalio.mediaplayer.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.MusicServiceHelper;

@RunWith(RobolectricTestRunner.class)
public class FileSystemActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");

    private File make(String name) throws Exception {
        File file = new File(music, name);
        // The parent is made first, so a name with a folder part, such as Live/x.OGG, gets its
        // folder created.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    private GridView list;

    private List<String> open() {
        // The binder is registered before the screen is built, so the screen's bindService reaches
        // this service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(null));
        list = (GridView) ((ViewGroup) Robolectric.buildActivity(FileSystemActivity.class).setup().get()
                .findViewById(R.id.activity_main_list_fragment)).getChildAt(0);
        return rows();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(((Cursor) list.getItemAtPosition(i)).getString(1));
        }
        return rows;
    }

    private List<String> tap(int position) {
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        return rows();
    }

    @Test
    public void browsesFoldersAndPlaysAudioFilesWithOrWithoutALibraryRow() throws Exception {
        // With no titles only the provider is registered, so the library holds just the B row
        // added next.
        MediaLibrary.install();
        long song = MediaLibrary.addSong(make("b.mp3").getPath(), "B", "Artist", "Album");
        make("notes.txt");
        // A hidden file and a file inside a hidden folder are made so the listing can be checked
        // to leave them out.
        make(".hidden.mp3");
        make(".cache/c.mp3");
        File live = make("Live/x.OGG");
        // x.OGG has no library row, so its media info is registered directly, with a 1000 ms
        // duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(live.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        // The first view lists ".." and Music.
        assertEquals(asList("..", "Music"), open());
        // Inside Music only b.mp3 and Live remain, since notes.txt, .hidden.mp3 and .cache are
        // filtered out, and the folder is saved as pref.rootpath.
        assertEquals(asList("..", "b.mp3", "Live"), tap(1));
        assertEquals(music.getPath(), PreferenceUtils.getString("pref.rootpath", null));
        // A new screen reopens at the saved folder.
        assertEquals(asList("..", "b.mp3", "Live"), open());
        tap(1);
        // b.mp3 has a library row, so the service's current id must be that row's id.
        assertEquals(song, MusicServiceHelper.service.getAudioId());

        assertEquals(asList("..", "x.OGG"), tap(2));
        tap(1);
        // x.OGG has no library row, so its id must come from LocalContentProvider.getPathId for
        // the file path, and its track name must be the file name.
        assertEquals(LocalContentProvider.getPathId(live.getPath()), MusicServiceHelper.service.getAudioId());
        assertEquals("x.OGG", MusicServiceHelper.service.getTrackName());
        assertEquals(true, MusicServiceHelper.service.isPlaying());
        // Row 0, "..", goes back up from Live to Music and saves Music as the root path again.
        assertEquals(asList("..", "b.mp3", "Live"), tap(0));
        assertEquals(music.getPath(), PreferenceUtils.getString("pref.rootpath", null));
    }
}
