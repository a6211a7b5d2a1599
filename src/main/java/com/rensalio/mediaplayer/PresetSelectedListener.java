/*
 * Applies the older equalizer screen's preset choice. The spinner position indexes the screen's
 * presetValues. The value is sent to the service only while it is bound and only when the
 * service's current reverb preset differs.
 */
package com.rensalio.mediaplayer;

import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;

/**
 * The older equalizer screen's eqPresetSpinner: a choice sets the service's reverb preset from
 * the screen's presetValues table.
 */
class PresetSelectedListener implements AdapterView.OnItemSelectedListener {

    private final EqualizerActivity activity;

    PresetSelectedListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The comparison skips a redundant set, for example when the spinner reports its
            // initial selection of the preset that is already active.
            if (activity.equalizer != null
                    && activity.equalizer.getReverbPreset() != activity.presetValues[position]) {
                activity.equalizer.setReverbPreset(activity.presetValues[position]);
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
