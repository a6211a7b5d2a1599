package com.rensalio.mediaplayer.podcast;

import android.content.DialogInterface;

/**
 * Deletes the shown podcast and its episodes once the user confirms, and closes the screen.
 */
class ConfirmDeletePodcastListener implements DialogInterface.OnClickListener {

    private final ViewPodcastes activity;

    ConfirmDeletePodcastListener(ViewPodcastes activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.database.deletePodcast(activity.podcastId);
        // This screen shows that podcast, so it closes once the podcast's rows are gone.
        activity.finish();
    }
}
