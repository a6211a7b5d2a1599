/*
 * Tests the local folder provider through the content resolver on Robolectric's external storage:
 * folder listing by path, where the folder last listed is kept in the pref.rootpath preference and
 * ".." is resolved against it, and the audio lookup, which answers with a library row, a zip entry
 * or a plain file.
 */
package com.rensalio.mediaplayer.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.rensalio.mediaplayer.MediaLibrary;
import com.rensalio.mediaplayer.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import z3.LocalMediaContract;

@RunWith(RobolectricTestRunner.class)
public class LocalContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final File root = Environment.getExternalStorageDirectory();

    private Cursor list(String selection, String... args) {
        // Every listing is moved to its first row; the tests read column 1 of that row as an entry
        // name.
        Cursor cursor = resolver.query(LocalMediaContract.ROOT_URI, null, selection, args, null);
        cursor.moveToFirst();
        return cursor;
    }

    /** The album and title the audio lookup gives for the path. */
    private String lookUp(String path) {
        Cursor cursor = resolver.query(LocalMediaContract.ROOT_URI_AUDIO, null, "data=? AND type=?",
                new String[] {path, "audio"}, null);
        cursor.moveToFirst();
        // Gives id, column 1 and column 4 as one string, for example 42 Album/Song.
        return cursor.getLong(0) + " " + cursor.getString(1) + "/" + cursor.getString(4);
    }

    @Test
    public void keepPathListsWithoutStoringAndDotDotGoesUpFromTheStoredFolderToSlashAtMost() {
        new File(root, "A/B").mkdirs();
        // With keep_path set to 1, the listing of root/A gives its child B but leaves
        // pref.rootpath unset.
        assertEquals("B", list("data=? AND keep_path=?", root + "/A", "1").getString(1));
        assertNull(PreferenceUtils.getString("pref.rootpath", null));
        // Without keep_path, the same listing stores root/A as the folder.
        assertEquals("B", list("data=?", root + "/A").getString(1));
        assertEquals(root + "/A", PreferenceUtils.getString("pref.rootpath", null));
        // Two dots resolve against the stored root/A, so the parent is listed and its first entry
        // is A.
        assertEquals("A", list("data=?", "..").getString(1));
        PreferenceUtils.putString("pref.rootpath", "/");
        // From the slash folder, two dots stay at the slash, so the stored path does not change.
        list("data=?", "..");
        assertEquals("/", PreferenceUtils.getString("pref.rootpath", null));
    }

    @Test
    public void audioLookupGivesTheLibraryRowAZipEntryOrTheFolderAndFileName() {
        MediaLibrary.install();
        long id = MediaLibrary.addSong("/music/Tagged.mp3", "Song", "Artist", "Album");
        // A song in the library answers with its own row id and its album and title tags.
        assertEquals(id + " Album/Song", lookUp("/music/Tagged.mp3"));
        String zip = "zip:///sdcard/set.zip/Disc/track.mp3";
        // A zip entry answers with the id getPathId gives for the whole path, and the folder
        // inside the archive plus the file name.
        assertEquals(LocalContentProvider.getPathId(zip) + " Disc/track.mp3", lookUp(zip));
        // A plain file that is not in the library gives its parent folder name and file name.
        assertEquals(LocalContentProvider.getPathId("/x/Band/song.mp3") + " Band/song.mp3", lookUp("/x/Band/song.mp3"));
    }

    @Test
    public void anyOtherUriGivesNull() {
        // The video path under the same authority matches no URI the provider answers, so the
        // query gives null.
        assertNull(resolver.query(Uri.parse("content://com.rensalio.mediaplayer.folder.media/video"),
                null, null, null, null));
    }
}
