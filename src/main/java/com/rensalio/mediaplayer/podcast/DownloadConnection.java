package com.rensalio.mediaplayer.podcast;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects ViewPodcastes to PodcastDownloadService: keeps the service's DownloadBinder and has it
 * tell the screen when a download ends.
 */
class DownloadConnection implements ServiceConnection {

    private final ViewPodcastes activity;

    DownloadConnection(ViewPodcastes activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The field is static and shared, so the screen that connected last is the one told when a
        // download ends.
        ViewPodcastes.downloadService = (DownloadBinder) service;
        ViewPodcastes.downloadService.refreshHandler = activity.refreshHandler;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // A null field tells the screen that no downloader is available.
        ViewPodcastes.downloadService = null;
    }
}
