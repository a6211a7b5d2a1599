package com.rensalio.mediaplayer;

import android.os.RemoteException;
import android.view.View;

import util.MusicServiceHelper;

/**
 * The playback screen's play button: starts playback.
 */
class PlayButtonListener implements View.OnClickListener {

    PlayButtonListener(CuteMainActivity activity) {
    }

    @Override
    public void onClick(View view) {
        try {
            MusicServiceHelper.service.play();
        } catch (RemoteException e) {
        }
    }
}
