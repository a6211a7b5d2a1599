package com.rensalio.mediaplayer;

import android.os.RemoteException;
import android.view.View;

/**
 * The older equalizer screen's enabledBox: switches the equalizer on the service.
 */
class EnabledClickListener implements View.OnClickListener {

    private final EqualizerActivity activity;

    EnabledClickListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // Sends the box's state as it stands after the click toggled it. A RemoteException is
            // dropped, and the box keeps its new state.
            activity.equalizer.setEqEnabled(activity.enabledBox.isChecked());
        } catch (RemoteException e) {
        }
    }
}
