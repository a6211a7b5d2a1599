package com.rensalio.mediaplayer;

import android.os.RemoteException;
import android.view.View;

/**
 * The older equalizer screen's surroundBox: switches the reverb (surround) on the service.
 */
class SurroundClickListener implements View.OnClickListener {

    private final EqualizerActivity activity;

    SurroundClickListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // By the time onClick runs the box has already toggled, so its new state is what gets
            // sent.
            activity.equalizer.setReverbEnabled(activity.surroundBox.isChecked());
        } catch (RemoteException e) {
        }
    }
}
