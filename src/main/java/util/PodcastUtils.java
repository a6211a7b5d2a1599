package util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Helpers for the podcast screens.
 */
public class PodcastUtils {

    /** Formats a duration in seconds as M:SS, or H:MM:SS from an hour on. */
    public static String formatDuration(Context context, long seconds) {
        return DateUtils.formatElapsedTime(seconds);
    }
}
