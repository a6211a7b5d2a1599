package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * What PodcastView asks of the podcast playback service, written by hand in aidl's form: Stub is
 * the service's binder, and asInterface hands it to a client in the same process.
 */
public interface IPlaybackService {

    /**
     * The url set here is what playPodcast plays.
     */
    void setDataSource(String url) throws RemoteException;

    /** Plays the loaded url as the given episode of the given subscription. */
    void playPodcast(long podcastId, long subscriptionId) throws RemoteException;

    void setMetadata(String title, String subscriptionTitle) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void pause() throws RemoteException;

    void seekTo(long position) throws RemoteException;

    /** In ms; -1 while the url is not prepared. */
    long getDuration() throws RemoteException;

    /** In ms. */
    long position() throws RemoteException;

    int getBufferPercentage() throws RemoteException;

    long getPodcastId() throws RemoteException;

    String getCurrentUrl() throws RemoteException;

    abstract class Stub extends Binder implements IPlaybackService {

        public static IPlaybackService asInterface(IBinder binder) {
            // This is a plain cast. It works only when the binder is the service's own Stub object
            // in this process; any other IBinder throws ClassCastException.
            return (IPlaybackService) binder;
        }
    }
}
