/*
 * Opens EqualizerActivity when the playback screen's equalizer button is tapped, using an explicit
 * intent built from that screen.
 */
package com.rensalio.mediaplayer;

import android.content.Intent;
import android.view.View;

/**
 * The playback screen's equalizer button: opens the equalizer screen.
 */
class EqualizerButtonListener implements View.OnClickListener {

    private final CuteMainActivity activity;

    EqualizerButtonListener(CuteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, EqualizerActivity.class));
    }
}
