package com.rensalio.mediaplayer;

import android.content.DialogInterface;

/**
 * Confirms the folder screen's new-playlist dialog for a song: makes the playlist with the typed
 * name and adds the long-pressed song to it.
 */
class NewPlaylistOkListener implements DialogInterface.OnClickListener {

    private final FileSystemActivity activity;

    NewPlaylistOkListener(FileSystemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The single long-pressed id is wrapped in an array for the shared helper. selectedMediaId
        // must be set before the dialog is confirmed.
        PlaylistOkListener.addToNewPlaylist(activity, activity.playlistNameInput, new long[] {activity.selectedMediaId});
    }
}
