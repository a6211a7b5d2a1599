package com.rensalio.mediaplayer.podcast;

import android.content.DialogInterface;

/**
 * Deletes an episode's downloaded file once the user confirms, then reloads the episodes.
 */
class ConfirmDeleteFileListener implements DialogInterface.OnClickListener {

    private final ViewPodcastes activity;
    private final String url;

    ConfirmDeleteFileListener(ViewPodcastes activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The url names the episode whose file is deleted.
        activity.deleteDownloadedFile(url);
        // The reload goes through the handler, so the row's download mark updates.
        activity.refreshHandler.sendEmptyMessage(ViewPodcastes.REFRESH);
    }
}
