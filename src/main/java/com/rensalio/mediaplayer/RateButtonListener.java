package com.rensalio.mediaplayer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The playback screen's rate button: opens the app's page in the store, where there is a store.
 */
class RateButtonListener implements View.OnClickListener {

    private final CuteMainActivity activity;

    RateButtonListener(CuteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // On a device with no app for market: links this throws, and the tap then does nothing.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
        }
    }
}
