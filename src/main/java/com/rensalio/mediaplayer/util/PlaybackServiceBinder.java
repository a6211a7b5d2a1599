package com.rensalio.mediaplayer.util;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a screen to the playback service and calls back once the service is connected.
 */
public class PlaybackServiceBinder implements ServiceConnection {

    /** The caller's logging switch; this binder logs nothing. */
    public boolean loggingEnabled = true;

    private final Context context;
    private final Class<? extends Service> serviceClass;
    private Runnable callback;

    public PlaybackServiceBinder(Context context, Class<? extends Service> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
    }

    /** Binds to the service; the callback runs once it is connected. */
    public void startSetup(Runnable callback) {
        // The callback is stored before binding because onServiceConnected runs it, and that may
        // come any time after bindService.
        this.callback = callback;
        // BIND_AUTO_CREATE creates the service if it is not running and keeps it alive while
        // bound.
        context.bindService(new Intent(context, serviceClass), this, Context.BIND_AUTO_CREATE);
    }

    public void dispose() {
        // Call this only after startSetup; unbinding a connection that was never bound throws.
        context.unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // This runs on every connection, so it runs again if the service reconnects.
        callback.run();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
