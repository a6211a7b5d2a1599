package com.rensalio.mediaplayer.podcast;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Shows the progress bar of ViewPodcastes while its feed is read (START_UPDATE) and hides it
 * afterwards (STOP_UPDATE).
 */
class UpdateHandler extends Handler {

    private final ViewPodcastes activity;

    UpdateHandler(ViewPodcastes activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == ViewPodcastes.START_UPDATE) {
            activity.progressBar.setVisibility(View.VISIBLE);
        } else if (msg.what == ViewPodcastes.STOP_UPDATE) {
            // INVISIBLE rather than GONE keeps the bar's room in the layout, so nothing shifts
            // when it hides.
            activity.progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
