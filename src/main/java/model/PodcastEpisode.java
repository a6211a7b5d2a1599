package model;

import android.database.Cursor;

import java.io.File;

import i4.PodcastDownloader;

/**
 * One podcast episode as PodcastContentProvider gives it; its downloaded file lies in the
 * podcasts folder under the last segment of its url.
 */
public class PodcastEpisode {

    private final long id;
    private final long subscriptionId;
    private final String title;
    private final String subscriptionTitle;
    private final String description;
    private final String url;
    private final long fileSize;

    /**
     * Reads the cursor's current row, so the cursor must be positioned on one.
     */
    public PodcastEpisode(Cursor cursor) {
        // A missing column throws IllegalArgumentException instead of reading column -1.
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        subscriptionId = cursor.getLong(cursor.getColumnIndexOrThrow("subscriptionId"));
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        subscriptionTitle = cursor.getString(cursor.getColumnIndexOrThrow("subscriptionTitle"));
        description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        // A size of 0 means none is recorded, and isDownloaded then answers false.
        fileSize = cursor.getLong(cursor.getColumnIndexOrThrow("fileSize"));
    }

    public long getId() {
        return id;
    }

    public long getSubscriptionId() {
        return subscriptionId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubscriptionTitle() {
        return subscriptionTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getRemoteUrl() {
        return url;
    }

    public String getLocalUrl() {
        // This is the path the file would have, whether or not it is downloaded.
        return getFile().getAbsolutePath();
    }

    /** Whether the whole file is downloaded: its length is the size recorded for it. */
    public boolean isDownloaded() {
        File file = getFile();
        // A partly written file is shorter than the recorded size, so it does not count.
        return fileSize > 0 && file.exists() && file.length() == fileSize;
    }

    private File getFile() {
        return PodcastDownloader.fileFor(url);
    }
}
