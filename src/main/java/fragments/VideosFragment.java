/*
 * Lists the device's videos in the songs list's title rows and hands a tapped video to an app that
 * views video.
 */
package fragments;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

/**
 * The device's videos by title; a tap opens the video in a viewer.
 */
public class VideosFragment extends SongsFragment {

    @Override
    protected Cursor query() {
        // A null selection takes every video row, where the songs list keeps only rows with
        // is_music set.
        return query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is the row's _id column, which the adapter takes from the cursor.
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(
                ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id), "video/*"));
    }
}
