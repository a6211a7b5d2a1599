package com.rensalio.mediaplayer.activity;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import fragments.SongsFragment;

import util.AudioEffectsSettings;

/**
 * The albums; a tap opens the album's songs (GoToAlbumActivity).
 */
public class AlbumActivity extends LibraryActivity {

    @Override
    protected SongsFragment newList() {
        return new Albums();
    }

    /** The albums by name, in a grid or a list as the settings say. */
    public static class Albums extends SongsFragment {

        @Override
        protected String label() {
            // The column that is shown on each row.
            return MediaStore.Audio.Albums.ALBUM;
        }

        @Override
        protected boolean isGrid() {
            return new AudioEffectsSettings(getActivity()).isAlbumGrid();
        }

        @Override
        protected Cursor query() {
            // A null selection means every album.
            return query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes the tapped row's cursor to the detail screen under the name "album".
            openDetail(GoToAlbumActivity.class, "album", (Cursor) parent.getItemAtPosition(position));
        }
    }
}
