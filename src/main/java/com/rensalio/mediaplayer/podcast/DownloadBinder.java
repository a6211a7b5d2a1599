package com.rensalio.mediaplayer.podcast;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import i4.PodcastDownloader;

/**
 * The binder of PodcastDownloadService: a queue of episode urls downloaded one at a time on a
 * worker thread into the output folder, each file named by its url's last segment.
 */
public class DownloadBinder extends Binder {

    private static final String TAG = "DownloadBinder";

    private final Context context;
    private final List<String> queue = new ArrayList<>();
    /**
     * Volatile because the worker thread reads it without the lock on every write; a cancel clears
     * it to stop that download.
     */
    private volatile String current;
    String outDir;
    /** Told REFRESH when a download ends. */
    Handler refreshHandler;

    DownloadBinder(Context context) {
        this.context = context;
    }

    public synchronized int getStatus(String url) throws RemoteException {
        // The url in flight counts as DOWNLOADING, not WAITING.
        if (url.equals(current)) {
            return ViewPodcastes.DOWNLOADING;
        }
        return queue.contains(url) ? ViewPodcastes.WAITING : ViewPodcastes.NOTQUEUED;
    }

    public synchronized void startDownload(String url) throws RemoteException {
        // A url that is already running or waiting is not queued twice.
        if (getStatus(url) == ViewPodcastes.NOTQUEUED) {
            queue.add(url);
        }
    }

    /** Removes the url from the queue; a running download of it stops and its file is deleted. */
    public synchronized void cancelDownload(String url) throws RemoteException {
        queue.remove(url);
        if (url.equals(current)) {
            // The worker sees the change on its next write and aborts the download.
            current = null;
        }
    }

    /** Starts the next queued download unless one is running. */
    public synchronized void updateDownloads() throws RemoteException {
        // Only one download runs at a time; nothing starts while current is set.
        if (current == null && !queue.isEmpty()) {
            final String url = queue.remove(0);
            current = url;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(url);
                }
            }).start();
        }
    }

    private void download(String url) {
        // For example, a url ending in /ep12.mp3 is saved as ep12.mp3 in outDir, so urls with the
        // same last segment share one file.
        File file = new File(outDir, url.substring(url.lastIndexOf('/') + 1));
        try {
            PodcastDownloader.save(context, url, file, new FileOutputStream(file) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    // Checked on every write, so a cancel, or another url taking over, ends this
                    // download.
                    if (!url.equals(current)) {
                        throw new IOException("Cancelled");
                    }
                    super.write(b, off, len);
                }
            });
        } catch (IOException e) {
            Log.w(TAG, "Cannot write " + file, e);
        }
        // Sent whether or not the download succeeded.
        if (refreshHandler != null) {
            refreshHandler.sendEmptyMessage(ViewPodcastes.REFRESH);
        }
        // Clears current only if it still names this url, since a cancel may already have cleared
        // it or moved on.
        synchronized (this) {
            if (url.equals(current)) {
                current = null;
            }
        }
        try {
            // Chains on to the next queued url from this worker thread.
            updateDownloads();
        } catch (RemoteException ignored) {
        }
    }
}
