package com.rensalio.mediaplayer;

import android.os.RemoteException;
import android.view.View;

import util.MusicServiceHelper;

/**
 * The playback screen's repeat button: turns repeat on or off.
 */
class RepeatButtonListener implements View.OnClickListener {

    RepeatButtonListener(CuteMainActivity activity) {
    }

    @Override
    public void onClick(View view) {
        try {
            MusicServiceHelper.service.setRepeatEnabled(!MusicServiceHelper.service.isRepeatEnabled());
        } catch (RemoteException e) {
        }
    }
}
