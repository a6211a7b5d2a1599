package util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.rensalio.mediaplayer.PlaylistUtils;
import com.rensalio.mediaplayer.R;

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
        // The service is started as well as bound, so it stays after the last screen unbinds.
        context.startService(intent);
        ServiceBinding binding = new ServiceBinding(context, callback);
        context.bindService(intent, binding, Context.BIND_AUTO_CREATE);
        // The caller keeps this binding and hands it to unbindFromService.
        return binding;
    }

    /**
     * Undoes bindToService: stops following the broadcasts, then unbinds.
     */
    public static void unbindFromService(ServiceBinding binding) {
        // Only a binding that registered as a receiver unregisters; unregistering one that never
        // registered throws.
        if (binding.following) {
            binding.context.unregisterReceiver(binding);
        }
        binding.context.unbindService(binding);
    }

    /**
     * Shows the screen's now-playing bar with the current track's title and artist, or hides it
     * when no track is loaded, and refreshes its play/pause button; before the first binding
     * connects it leaves the bar as it is.
     */
    public static void refreshNowPlaying(Activity activity) {
        if (service == null) {
            return;
        }
        try {
            // An audio id of -1 means no track is loaded.
            boolean loaded = service.getAudioId() != -1;
            activity.findViewById(R.id.now_playing_bar).setVisibility(loaded ? View.VISIBLE : View.GONE);
            if (loaded) {
                ((TextView) activity.findViewById(R.id.now_playing_text))
                        .setText(service.getTrackName() + " - " + service.getArtistName());
            }
        } catch (RemoteException e) {
        }
        // The button is refreshed whether or not the track info could be read.
        refreshControls(activity);
    }

    /** Labels the bar's play/pause button for the playing state; a tap toggles it. */
    public static void refreshControls(final Activity activity) {
        if (service == null) {
            return;
        }
        TextView button = activity.findViewById(R.id.now_playing_playpause);
        try {
            button.setText(service.isPlaying() ? R.string.now_playing_pause : R.string.now_playing_play);
        } catch (RemoteException e) {
        }
        // The listener is set anew on each refresh and replaces the previous one, so taps never
        // stack.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (service.isPlaying()) {
                        service.pause();
                    } else {
                        service.play();
                    }
                } catch (RemoteException e) {
                }
                // The button is relabelled after the toggle so it shows the new state.
                refreshControls(activity);
            }
        });
    }

    /**
     * Gives the service the device's music, in title order, as its queue when its queue is empty,
     * without playing it. It binds for this alone: it may run before the caller's binding connects.
     */
    public static void loadLibrary(final Context context) {
        Cursor cursor = PlaylistUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "is_music != 0", null, "title");
        final long[] songs = PlaylistUtils.getSongListForCursor(cursor);
        // The ids are already copied into songs, so the cursor can close.
        cursor.close();
        context.bindService(new Intent(context, MediaPlayerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                MusicService player = MusicService.MediaServiceStub.asInterface(binder);
                try {
                    // Only an empty player gets the library, so an existing queue is kept; with no
                    // music, nothing is enqueued.
                    if (player.getAudioId() == -1 && songs.length > 0) {
                        // enqueue starts the first song of an empty queue; loading only loads it.
                        player.enqueue(songs);
                        player.pause();
                    }
                } catch (RemoteException e) {
                }
                // This one-off connection unbinds itself; the started service keeps running.
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * One screen's binding to the music service. On a screen with the now-playing bar it keeps the
     * bar up to date with each track and play state change while bound.
     */
    public static class ServiceBinding extends BroadcastReceiver implements ServiceConnection {
        final Context context;
        final ServiceConnection callback;
        boolean following;

        ServiceBinding(Context context, ServiceConnection callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // service is shared across screens: the last binding to connect sets it for all of
            // them.
            service = MusicService.MediaServiceStub.asInterface(binder);
            // following keeps the receiver from being registered twice when the service
            // reconnects.
            if (!following && context instanceof Activity
                    && ((Activity) context).findViewById(R.id.now_playing_bar) != null) {
                // These broadcasts come with each track change and each play or pause.
                IntentFilter filter = new IntentFilter("com.rensalio.mediaplayer.metachanged");
                filter.addAction("com.rensalio.mediaplayer.playstatechanged");
                context.registerReceiver(this, filter);
                following = true;
            }
            // The caller hears of the connection only after service is set, so it can use it at
            // once.
            callback.onServiceConnected(name, binder);
        }

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // The bar lives in the bound activity, which registration checked; receiverContext may
            // be another context.
            refreshNowPlaying((Activity) context);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // service is cleared so the refresh methods stop calling a lost service until it
            // reconnects.
            service = null;
            callback.onServiceDisconnected(name);
        }
    }
}
