/*
 * Defines the calls the screens make on the music service: queue playback, shuffle and repeat, the
 * auto-off timer, and the audio effects on the player's session. Every method declares
 * RemoteException. MediaServiceStub lets a client turn the IBinder it gets on binding back into
 * this interface.
 */
package com.rensalio.mediaplayer.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * What the screens ask of the music service: playback over a queue of media library songs, the
 * auto-off timer and the audio effects on the player's session.
 */
public interface MusicService {

    /**
     * Returns -1 while no track is loaded.
     */
    long getAudioId() throws RemoteException;

    String getTrackName() throws RemoteException;

    String getArtistName() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;

    void next() throws RemoteException;

    void prev() throws RemoteException;

    /**
     * position must index list; an empty list changes nothing.
     */
    void open(long[] list, int position) throws RemoteException;

    void enqueue(long[] list) throws RemoteException;

    /**
     * Plays a file by its path, whether the library holds it or not.
     */
    void openFile(String path) throws RemoteException;

    boolean isShuffleEnabled() throws RemoteException;

    void setShuffleEnabled(boolean enabled) throws RemoteException;

    boolean isRepeatEnabled() throws RemoteException;

    void setRepeatEnabled(boolean enabled) throws RemoteException;

    /**
     * Reads the stored auto-off seconds again and restarts the countdown; 0 turns it off.
     */
    void refreshAutoOffTimer() throws RemoteException;

    int getAudioSessionId() throws RemoteException;

    void applySystemEqualizer() throws RemoteException;

    boolean isEqEnabled() throws RemoteException;

    void setEqEnabled(boolean enabled) throws RemoteException;

    int getNumBands() throws RemoteException;

    int getMinBandLevel() throws RemoteException;

    int getMaxBandLevel() throws RemoteException;

    /**
     * Gives the center frequency of the band, in milliHertz.
     */
    int getBandCenterFreq(int band) throws RemoteException;

    int getBandLevel(int band) throws RemoteException;

    /**
     * Levels lie between getMinBandLevel and getMaxBandLevel, in millibels.
     */
    void setBandLevel(int band, int level) throws RemoteException;

    int getNumPresets() throws RemoteException;

    String getPresetName(int preset) throws RemoteException;

    int getCurrentPreset() throws RemoteException;

    /**
     * Takes an index below getNumPresets; -1 leaves the bands unchanged.
     */
    void usePreset(int preset) throws RemoteException;

    boolean isReverbEnabled() throws RemoteException;

    void setReverbEnabled(boolean enabled) throws RemoteException;

    int getReverbPreset() throws RemoteException;

    void setReverbPreset(int preset) throws RemoteException;

    boolean isBassBoostEnabled() throws RemoteException;

    void setBassBoostEnabled(boolean enabled) throws RemoteException;

    int getBassBoostStrength() throws RemoteException;

    void setBassBoostStrength(int strength) throws RemoteException;

    boolean isVirtualizerEnabled() throws RemoteException;

    void setVirtualizerEnabled(boolean enabled) throws RemoteException;

    int getVirtualizerStrength() throws RemoteException;

    void setVirtualizerStrength(int strength) throws RemoteException;

    boolean isLoudnessEnabled() throws RemoteException;

    void setLoudnessEnabled(boolean enabled) throws RemoteException;

    int getPreampLevel() throws RemoteException;

    void setPreampLevel(int level) throws RemoteException;

    /**
     * The binder the service hands to its clients; they run in the service's process, so the
     * binder itself is the interface.
     */
    abstract class MediaServiceStub extends Binder implements MusicService {

        /**
         * Works only for the binder object itself: a binder of another class throws
         * ClassCastException, and a null binder gives null.
         */
        public static MusicService asInterface(IBinder binder) {
            return (MusicService) binder;
        }
    }
}
