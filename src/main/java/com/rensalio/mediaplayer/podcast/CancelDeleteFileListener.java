package com.rensalio.mediaplayer.podcast;

import android.content.DialogInterface;

/**
 * The "No"/"Cancel" button of the delete dialogs of ViewPodcastes: closes the dialog and deletes
 * nothing.
 */
class CancelDeleteFileListener implements DialogInterface.OnClickListener {

    CancelDeleteFileListener(ViewPodcastes activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
