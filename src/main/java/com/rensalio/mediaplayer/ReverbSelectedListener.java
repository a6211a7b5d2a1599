package com.rensalio.mediaplayer;

import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;

/**
 * The older equalizer screen's reverbSpinner, which holds the service's equalizer presets after
 * the leading customize entry: a choice applies that preset and moves the band sliders.
 */
class ReverbSelectedListener implements AdapterView.OnItemSelectedListener {

    private final EqualizerActivity activity;

    ReverbSelectedListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A failed remote call leaves both the preset and the sliders as they were.
        try {
            // Position 0 is the customize entry (-1); the check skips the screen's own selections.
            if (activity.equalizer != null && activity.equalizer.getCurrentPreset() != position - 1) {
                // For example, position 3 picks preset 2.
                activity.equalizer.usePreset(position - 1);
                // Moves the sliders to the levels that the new preset set.
                activity.refreshBandLevels();
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
