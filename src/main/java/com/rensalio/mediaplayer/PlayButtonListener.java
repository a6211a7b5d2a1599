package com.rensalio.mediaplayer;

import android.os.RemoteException;
import android.view.View;

import util.MusicServiceHelper;

/**
 * The playback screen's play button: starts playback, once the screen is ready (its service bound).
 */
class PlayButtonListener implements View.OnClickListener {

    private final CuteMainActivity activity;

    PlayButtonListener(CuteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // ready guards the static service reference: a tap before binding does nothing. A
        // RemoteException is dropped.
        if (activity.ready) {
            try {
                MusicServiceHelper.service.play();
            } catch (RemoteException e) {
            }
        }
    }
}
