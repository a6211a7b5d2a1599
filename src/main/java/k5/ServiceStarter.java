package k5;

import android.content.Context;
import android.content.Intent;

/**
 * Starts a service with a command intent.
 */
public class ServiceStarter {

    public static void startService(Context context, Intent intent) {
        // This uses startService, not bindService, so the service keeps running after the caller
        // goes.
        context.startService(intent);
    }
}
