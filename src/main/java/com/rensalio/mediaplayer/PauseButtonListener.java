package com.rensalio.mediaplayer;

import android.os.RemoteException;
import android.view.View;

import util.MusicServiceHelper;

/**
 * The playback screen's pause button: pauses playback.
 */
class PauseButtonListener implements View.OnClickListener {

    PauseButtonListener(CuteMainActivity activity) {
    }

    @Override
    public void onClick(View view) {
        try {
            MusicServiceHelper.service.pause();
        } catch (RemoteException e) {
        }
    }
}
