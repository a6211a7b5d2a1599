/*
 * Song search screen built on LibraryActivity. Its Results fragment puts a text box above the
 * usual song list, requeries the media store after every edit and swaps the adapter's cursor.
 */
package com.rensalio.mediaplayer.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensalio.mediaplayer.R;

import fragments.SongsFragment;

/**
 * Song search: the songs whose title, artist or album holds the typed text; a tap plays them from
 * that song.
 */
public class MusicSearchActivity extends LibraryActivity {

    @Override
    protected SongsFragment newList() {
        return new Results();
    }

    /** The search box over the songs that match it; no text, no songs. */
    public static class Results extends SongsFragment implements TextWatcher {

        private TextView searchText;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The search layout must inflate to a LinearLayout, because the list view is appended
            // to it below the box.
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.music_search, container, false);
            searchText = view.findViewById(R.id.search_text);
            searchText.addTextChangedListener(this);
            // The parent's list view is built with this layout as its container, then added at
            // full width and height under the search box.
            view.addView(super.onCreateView(inflater, view, savedInstanceState),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        protected Cursor query() {
            // An empty box gives no cursor, so the list shows nothing rather than every song.
            if (searchText.length() == 0) {
                return null;
            }
            // The text is bound as an argument, but any % or _ the user types still acts as a LIKE
            // wildcard; for example "a_c" also matches "abc".
            String like = "%" + searchText.getText() + "%";
            return query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    "is_music != 0 AND (title LIKE ? OR artist LIKE ? OR album LIKE ?)", like, like, like);
        }

        @Override
        public void afterTextChanged(Editable text) {
            adapter.changeCursor(query());
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }
    }
}
