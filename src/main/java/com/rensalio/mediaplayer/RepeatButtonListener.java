package com.rensalio.mediaplayer;

import android.os.RemoteException;
import android.view.View;

import util.MusicServiceHelper;

/**
 * The playback screen's repeat button: turns repeat on or off, once the screen is ready (its
 * service bound).
 */
class RepeatButtonListener implements View.OnClickListener {

    private final CuteMainActivity activity;

    RepeatButtonListener(CuteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.ready) {
            try {
                // Reads the current state from the service and flips it, so the button keeps no
                // state of its own.
                MusicServiceHelper.service.setRepeatEnabled(!MusicServiceHelper.service.isRepeatEnabled());
            } catch (RemoteException e) {
            }
        }
    }
}
