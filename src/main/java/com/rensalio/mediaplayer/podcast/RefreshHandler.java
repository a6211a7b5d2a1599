package com.rensalio.mediaplayer.podcast;

import android.os.Handler;
import android.os.Message;

/**
 * Reloads the title and the episodes of ViewPodcastes (REFRESH) after its feed, an episode or a
 * downloaded file changed.
 */
class RefreshHandler extends Handler {

    private final ViewPodcastes activity;

    RefreshHandler(ViewPodcastes activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message is ignored.
        if (msg.what == ViewPodcastes.REFRESH) {
            activity.refreshTitle();
            // The fresh cursor is kept on the activity, then handed to its list.
            activity.episodeCursor = activity.loadEpisodes();
            activity.updateCursor(activity.episodeCursor);
        }
    }
}
