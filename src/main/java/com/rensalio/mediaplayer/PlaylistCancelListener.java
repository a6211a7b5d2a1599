package com.rensalio.mediaplayer;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The cancel button of the older screens' dialogs (delete, new playlist): closes the dialog.
 */
class PlaylistCancelListener implements DialogInterface.OnClickListener {

    PlaylistCancelListener(Activity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
