package i4;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.rensalio.mediaplayer.podcast.PodcastDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a podcast episode's enclosure into the podcasts folder, under the last segment of
 * its url, and records the file's size.
 */
public class PodcastDownloader {

    private static final String TAG = "PodcastDownloader";

    /**
     * This downloads the episode with this id; an unknown id does nothing.
     */
    public static void downloadPodcast(Context context, long id) {
        PodcastDatabase database = new PodcastDatabase(context);
        Cursor episode = database.getEpisode(id);
        if (episode.moveToFirst()) {
            String url = episode.getString(episode.getColumnIndexOrThrow(PodcastDatabase.COLUMN_EPISODE_URL));
            File file = fileFor(url);
            // This creates the podcasts folder on first use, since FileOutputStream cannot create
            // missing folders.
            file.getParentFile().mkdirs();
            try {
                // The file is opened here, so a file that cannot be created is logged as a write
                // error, not as a download error.
                save(context, url, file, new FileOutputStream(file));
            } catch (IOException e) {
                Log.w(TAG, "Cannot write " + file, e);
            }
        }
        episode.close();
        database.close();
    }

    /** The episode's file in the podcasts folder, named by the last segment of its url. */
    public static File fileFor(String url) {
        return new File(Environment.getExternalStorageDirectory(),
                "Podcasts/Cutepod/" + url.substring(url.lastIndexOf('/') + 1));
    }

    /**
     * Downloads the url through out, the stream of file, and records the file's size; a download
     * that fails leaves no file.
     */
    public static void save(Context context, String url, File file, OutputStream out) {
        // The try closes out whether or not the download succeeds.
        try (OutputStream stream = out) {
            download(url, stream);
            PodcastDatabase database = new PodcastDatabase(context);
            // isDownloaded later compares the file's length with this recorded size.
            database.setFileSize(url, file.length());
            database.close();
        } catch (IOException e) {
            Log.w(TAG, "Cannot download " + url, e);
            // The partial file is removed so no half episode stays on disk.
            file.delete();
        }
    }

    /** Copies what an HTTP GET of the url answers into out. */
    public static void download(String url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream throws an IOException on an HTTP error status, so an error page is never
        // copied.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            // With a non-empty buffer, read blocks until it gets at least one byte, and returns -1
            // only at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The connection is freed even when the copy fails.
            connection.disconnect();
        }
    }
}
