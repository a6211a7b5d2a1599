package util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.rensalio.mediaplayer.service.MediaPlayerService;
import com.rensalio.mediaplayer.service.MusicService;

/**
 * Starts and binds the music service for the screens and keeps the bound service in one place.
 */
public class MusicServiceHelper {

    /** The bound music service; null until the first binding connects. */
    public static MusicService service;

    /**
     * Starts the service, so that playback outlives the screens, and binds to it. The returned
     * binding sets {@link #service} when connected, then tells the given connection.
     */
    public static ServiceBinding bindToService(Context context, ServiceConnection callback) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        context.startService(intent);
        ServiceBinding binding = new ServiceBinding(context, callback);
        context.bindService(intent, binding, Context.BIND_AUTO_CREATE);
        return binding;
    }

    public static void unbindFromService(ServiceBinding binding) {
        binding.context.unbindService(binding);
    }

    /** One screen's binding to the music service. */
    public static class ServiceBinding implements ServiceConnection {
        final Context context;
        final ServiceConnection callback;

        ServiceBinding(Context context, ServiceConnection callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = MusicService.MediaServiceStub.asInterface(binder);
            callback.onServiceConnected(name, binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            callback.onServiceDisconnected(name);
        }
    }
}
