package com.rensalio.mediaplayer.podcast;

import android.os.Handler;
import android.os.Message;

/**
 * Once the episode list of ViewPodcastes was swapped while the screen held no episode cursor,
 * takes the list's cursor as the screen's episode cursor again.
 */
class ClearHandler extends Handler {

    private final ViewPodcastes activity;

    ClearHandler(ViewPodcastes activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Takes whatever cursor the adapter holds at the moment the message is handled.
        activity.episodeCursor = activity.episodeAdapter.getCursor();
    }
}
