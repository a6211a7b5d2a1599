package com.rensalio.mediaplayer.activity;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import fragments.SongsFragment;

import util.AudioEffectsSettings;

/**
 * The artists; a tap opens the artist's songs (GoToArtistActivity). Picked for a genre (extra
 * "genrus", the genre id as text) it shows that genre's artists.
 */
public class ArtistActivity extends LibraryActivity {

    @Override
    protected SongsFragment newList() {
        return new Artists();
    }

    /** The artists by name, in a grid or a list as the settings say. */
    public static class Artists extends SongsFragment {

        @Override
        protected String label() {
            return MediaStore.Audio.Artists.ARTIST;
        }

        @Override
        protected boolean isGrid() {
            return new AudioEffectsSettings(getActivity()).isArtistGrid();
        }

        @Override
        protected Cursor query() {
            String genre = getActivity().getIntent().getStringExtra("genrus");
            if (genre == null) {
                return query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null);
            }
            return query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "_id IN (SELECT artist_id FROM audio_meta"
                    + " WHERE _id IN (SELECT audio_id FROM audio_genres_map WHERE genre_id = ?))", genre);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openDetail(GoToArtistActivity.class, "artist", (Cursor) parent.getItemAtPosition(position));
        }
    }
}
