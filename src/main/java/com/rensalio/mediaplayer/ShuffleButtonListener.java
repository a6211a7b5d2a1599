package com.rensalio.mediaplayer;

import android.os.RemoteException;
import android.view.View;

import util.MusicServiceHelper;

/**
 * The playback screen's shuffle button: turns shuffle on or off, once the screen is ready (its
 * service bound).
 */
class ShuffleButtonListener implements View.OnClickListener {

    private final CuteMainActivity activity;

    ShuffleButtonListener(CuteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.ready) {
            try {
                // Reads the current state from the service and flips it, so the button keeps no
                // state of its own.
                MusicServiceHelper.service.setShuffleEnabled(!MusicServiceHelper.service.isShuffleEnabled());
            } catch (RemoteException e) {
            }
        }
    }
}
