/*
 * Playlist screen. Its fragment lists the media store playlists that have a non-empty name. A tap
 * reads that playlist's member audio ids in play order and starts playback from the first one.
 */
package com.rensalio.mediaplayer.activity;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.rensalio.mediaplayer.PlaylistUtils;

import fragments.SongsFragment;

/**
 * The playlists; a tap plays one.
 */
public class PlaylistActivity extends LibraryActivity {

    @Override
    protected SongsFragment newList() {
        return new Playlists();
    }

    /** The named playlists by name; a tap plays the playlist's songs in their order. */
    public static class Playlists extends SongsFragment {

        @Override
        protected String label() {
            return MediaStore.Audio.Playlists.NAME;
        }

        @Override
        protected Cursor query() {
            return query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "name != ''");
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click id is used as the playlist id to build the uri of its members table.
            Cursor members = PlaylistUtils.query(getActivity(),
                    MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                    new String[] {MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER);
            // Index 0 starts at the first song. The members cursor is closed only after the song
            // list has been built from it.
            PlaylistUtils.playSongs(getActivity(), PlaylistUtils.getSongListForCursor(members), 0);
            members.close();
        }
    }
}
