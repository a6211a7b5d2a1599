package com.rensalio.mediaplayer;

import android.os.RemoteException;
import android.view.View;

/**
 * The older equalizer screen's loudnessBox: switches the loudness enhancer on the service.
 */
class LoudnessClickListener implements View.OnClickListener {

    private final EqualizerActivity activity;

    LoudnessClickListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // Sends the box's state as it stands after the click toggled it. A RemoteException is
            // dropped, and the box keeps its new state.
            activity.equalizer.setLoudnessEnabled(activity.loudnessBox.isChecked());
        } catch (RemoteException e) {
        }
    }
}
