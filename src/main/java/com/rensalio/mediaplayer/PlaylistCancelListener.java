package com.rensalio.mediaplayer;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The cancel button of the older screens' dialogs (delete, new playlist) and of the podcast
 * delete dialogs of ViewPodcastes: closes the dialog.
 */
public class PlaylistCancelListener implements DialogInterface.OnClickListener {

    /**
     * The activity is not kept; the button only closes its dialog.
     */
    public PlaylistCancelListener(Activity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel rather than dismiss, so any cancel listener set on the dialog also runs.
        dialog.cancel();
    }
}
