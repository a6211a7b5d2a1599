package com.rensalio.mediaplayer;

import android.os.RemoteException;
import android.view.View;

import util.MusicServiceHelper;

/**
 * The playback screen's shuffle button: turns shuffle on or off.
 */
class ShuffleButtonListener implements View.OnClickListener {

    ShuffleButtonListener(CuteMainActivity activity) {
    }

    @Override
    public void onClick(View view) {
        try {
            MusicServiceHelper.service.setShuffleEnabled(!MusicServiceHelper.service.isShuffleEnabled());
        } catch (RemoteException e) {
        }
    }
}
