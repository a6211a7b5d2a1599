/*
 * Each click sends the virtualizerBox's checked state to the equalizer held by EqualizerActivity,
 * and the box has already toggled by the time the click arrives.
 */
package com.rensalio.mediaplayer;

import android.os.RemoteException;
import android.view.View;

/**
 * The older equalizer screen's virtualizerBox: switches the virtualizer on the service.
 */
class VirtualizerClickListener implements View.OnClickListener {

    private final EqualizerActivity activity;

    VirtualizerClickListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // A RemoteException from the service is caught and dropped, and the box keeps its new
            // state.
            activity.equalizer.setVirtualizerEnabled(activity.virtualizerBox.isChecked());
        } catch (RemoteException e) {
        }
    }
}
