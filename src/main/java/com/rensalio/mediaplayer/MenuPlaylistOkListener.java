package com.rensalio.mediaplayer;

import android.content.DialogInterface;

/**
 * Confirms the folder screen's new-playlist dialog from its options menu: makes the playlist with
 * the typed name and adds the folder's songs to it.
 */
class MenuPlaylistOkListener implements DialogInterface.OnClickListener {

    private final FileSystemActivity activity;

    MenuPlaylistOkListener(FileSystemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // selectedIds must hold the folder's song ids before the dialog is confirmed. An empty
        // array yields an empty playlist.
        PlaylistOkListener.addToNewPlaylist(activity, activity.playlistNameInput, activity.selectedIds);
    }
}
