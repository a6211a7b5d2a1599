package com.rensalio.mediaplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Confirms the genres screen's new-playlist dialog: makes the playlist with the typed name and
 * adds the genre's songs to it.
 */
class PlaylistOkListener implements DialogInterface.OnClickListener {

    private final GenresActivity activity;

    PlaylistOkListener(GenresActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The static helper below is shared with the folder screen's two new-playlist listeners.
        addToNewPlaylist(activity, activity.playlistNameInput, activity.selectedIds);
    }

    /** Makes a playlist named by the input's text and adds the songs to it. */
    static void addToNewPlaylist(Context context, EditText input, long[] ids) {
        ContentResolver resolver = context.getContentResolver();
        // Creates the playlist first, then appends from its current member count, which is 0 for a
        // new one. The name is used exactly as typed, even if empty.
        PlaylistUtils.addSongsToPlaylist(resolver,
                PlaylistUtils.createPlaylist(resolver, input.getText().toString()), ids);
    }
}
