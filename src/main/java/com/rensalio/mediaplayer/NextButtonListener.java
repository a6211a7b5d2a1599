package com.rensalio.mediaplayer;

import android.os.RemoteException;
import android.view.View;

import util.MusicServiceHelper;

/**
 * The playback screen's next button: plays the next song, once the screen is ready (its service
 * bound).
 */
class NextButtonListener implements View.OnClickListener {

    private final CuteMainActivity activity;

    NextButtonListener(CuteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // ready guards the static service reference: a tap before binding does nothing. A
        // RemoteException is dropped.
        if (activity.ready) {
            try {
                MusicServiceHelper.service.next();
            } catch (RemoteException e) {
            }
        }
    }
}
