package com.rensalio.mediaplayer;

import android.os.RemoteException;
import android.view.View;

import util.MusicServiceHelper;

/**
 * The playback screen's previous button: plays the previous song, once the screen is ready (its
 * service bound).
 */
class PreviousButtonListener implements View.OnClickListener {

    private final CuteMainActivity activity;

    PreviousButtonListener(CuteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Taps before the service is bound do nothing, and a failed remote call is dropped without
        // a message.
        if (activity.ready) {
            try {
                MusicServiceHelper.service.prev();
            } catch (RemoteException e) {
            }
        }
    }
}
