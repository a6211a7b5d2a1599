package com.rensalio.mediaplayer.podcast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Downloads podcast episodes in the background for ViewPodcastes, which binds it; the files go to
 * the folder of the "outdir" extra it is started with.
 */
public class PodcastDownloadService extends Service {

    private final DownloadBinder binder = new DownloadBinder(this);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a start sets the folder; a client that only binds sees the folder of the last
        // start.
        binder.outDir = intent.getStringExtra("outdir");
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
