package com.rensalio.mediaplayer;

import android.os.RemoteException;
import android.view.View;

import util.MusicServiceHelper;

/**
 * The playback screen's previous button: plays the previous song.
 */
class PreviousButtonListener implements View.OnClickListener {

    PreviousButtonListener(CuteMainActivity activity) {
    }

    @Override
    public void onClick(View view) {
        try {
            MusicServiceHelper.service.prev();
        } catch (RemoteException e) {
        }
    }
}
