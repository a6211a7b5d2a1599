package com.rensalio.mediaplayer.podcast;

import android.content.DialogInterface;

/**
 * Deletes the long-pressed episode (the row the episode cursor was moved to) once the user
 * confirms, then reloads the episodes.
 */
class ConfirmDeleteEpisodeListener implements DialogInterface.OnClickListener {

    private final ViewPodcastes activity;

    ConfirmDeleteEpisodeListener(ViewPodcastes activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Relies on the cursor still being on the long-pressed row, whose _id is the episode id.
        activity.database.deleteEpisode(activity.episodeCursor.getLong(
                activity.episodeCursor.getColumnIndexOrThrow("_id")));
        // The reload goes through the handler rather than being done here.
        activity.refreshHandler.sendEmptyMessage(ViewPodcastes.REFRESH);
    }
}
