package com.rensalio.mediaplayer.activity;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.rensalio.mediaplayer.PlaylistUtils;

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
            // Set only when the screen is opened for a genre; the id arrives as text and is parsed
            // as a long.
            String genre = getActivity().getIntent().getStringExtra("genrus");
            if (genre == null) {
                return query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null);
            }
            // The artists of the genre's songs, one parameter each.
            Cursor members = PlaylistUtils.query(getActivity(),
                    MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(genre)),
                    new String[] {MediaStore.Audio.Genres.Members.ARTIST_ID}, null, null, null);
            // There is one slot per member row, so an artist with several songs in the genre
            // appears more than once, which IN tolerates.
            String[] artistIds = new String[members.getCount()];
            StringBuilder marks = new StringBuilder();
            for (int i = 0; members.moveToNext(); i++) {
                artistIds[i] = members.getString(0);
                // Keeps the placeholders matched to artistIds; for example, three rows give
                // "?,?,?".
                marks.append(i == 0 ? "?" : ",?");
            }
            members.close();
            // Each id is bound as a parameter, not spliced into the SQL.
            return query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "_id IN (" + marks + ")", artistIds);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes the tapped row's cursor to the detail screen under the name "artist".
            openDetail(GoToArtistActivity.class, "artist", (Cursor) parent.getItemAtPosition(position));
        }
    }
}
