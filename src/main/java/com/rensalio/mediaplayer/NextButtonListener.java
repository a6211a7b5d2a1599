package com.rensalio.mediaplayer;

import android.os.RemoteException;
import android.view.View;

import util.MusicServiceHelper;

/**
 * The playback screen's next button: plays the next song.
 */
class NextButtonListener implements View.OnClickListener {

    NextButtonListener(CuteMainActivity activity) {
    }

    @Override
    public void onClick(View view) {
        try {
            MusicServiceHelper.service.next();
        } catch (RemoteException e) {
        }
    }
}
