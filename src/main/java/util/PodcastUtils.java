package util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;

import com.rensalio.mediaplayer.MainApplication;
import com.rensalio.mediaplayer.podcast.service.PodcastPlaybackService;

/**
 * Podcast helpers: the network state, time labels and commands to the podcast playback service.
 */
public class PodcastUtils {

    /**
     * True only when an active network exists and reports connected; no active network gives
     * false. Uses the application context, so no caller Context is needed.
     */
    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) MainApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Seconds as "MM:SS", or "H:MM:SS" from an hour on. */
    public static String formatDuration(Context context, long seconds) {
        // Example: 75 gives "01:15" and 3725 gives "1:02:05".
        return DateUtils.formatElapsedTime(seconds);
    }

    /** Sends a command ("play") to PodcastPlaybackService. */
    public static void sendPlaybackCommand(Context context, String command) {
        // The command travels as the "command" extra. startService starts the service if it is not
        // running, then delivers the intent.
        context.startService(new Intent(context, PodcastPlaybackService.class).putExtra("command", command));
    }
}
