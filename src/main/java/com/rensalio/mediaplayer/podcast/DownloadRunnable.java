package com.rensalio.mediaplayer.podcast;

import android.database.Cursor;

import i4.Syndicator;

/**
 * Reads the podcast's feed again on a worker thread, showing the progress bar of ViewPodcastes
 * meanwhile, then has the screen show the new episodes.
 */
class DownloadRunnable implements Runnable {

    private final ViewPodcastes activity;
    private final String url;
    private final Cursor podcast;

    DownloadRunnable(ViewPodcastes activity, String url, Cursor podcast) {
        this.activity = activity;
        this.url = url;
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // The progress bar is driven through the handler, because this runs off the UI thread.
        activity.updateHandler.sendEmptyMessage(ViewPodcastes.START_UPDATE);
        new Syndicator(activity).addSubscription(url);
        // The podcast cursor belongs to this runnable and is closed once the feed has been read.
        podcast.close();
        activity.updateHandler.sendEmptyMessage(ViewPodcastes.STOP_UPDATE);
        // Reloads the episode list after the progress bar has been hidden.
        activity.refreshHandler.sendEmptyMessage(ViewPodcastes.REFRESH);
    }
}
