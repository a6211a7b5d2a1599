/*
 * Tells whether the active network is a connected Wi-Fi network, reading it through the
 * application context.
 */
package o4;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rensalio.mediaplayer.MainApplication;

/**
 * Network state checks.
 */
public class NetworkUtils {

    public static boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) MainApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as not on Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
