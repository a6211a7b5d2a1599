/*
 * Plays a queue of media library song ids through one MediaPlayer, controlled over the ServiceStub
 * binder and through start-command actions. Each move in the queue goes through openCurrent, which
 * queries the library row and hands it to load, and then through play. load and the play-state
 * methods announce each change through notifyChange, which both broadcasts and refreshes the
 * widget. The equalizer, bass boost, virtualizer, reverb and loudness effects are created in
 * onCreate on the player's audio session and released with it. A main-looper handler runs the
 * auto-off pause.
 */
package com.rensalio.mediaplayer.service;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import com.rensalio.mediaplayer.activity.EqualizerActivity;
import com.rensalio.mediaplayer.provider.LocalContentProvider;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

/**
 * The music player: plays a queue of media library songs with a MediaPlayer, holds the audio
 * effects on the player's session, tells the screens and the widget of every change and pauses
 * when the auto-off time runs out.
 */
public class MediaPlayerService extends Service {

    static final String META_CHANGED = "com.rensalio.mediaplayer.metachanged";
    static final String QUEUE_CHANGED = "com.rensalio.mediaplayer.queuechanged";
    static final String PLAYSTATE_CHANGED = "com.rensalio.mediaplayer.playstatechanged";
    static final String CMD = "com.rensalio.mediaplayer.mediaservicecmd";

    /**
     * load reads these by index: 0 id, 1 title, 2 artist, 3 album id, 4 file path. openFile builds
     * a row in the same order.
     */
    private static final String[] TRACK_COLUMNS = {"_id", "title", "artist", "album_id", "_data"};

    MediaPlayer player;
    Equalizer equalizer;
    BassBoost bassBoost;
    Virtualizer virtualizer;
    PresetReverb reverb;
    LoudnessEnhancer loudness;

    /**
     * Holds song ids. position indexes it and is -1 while nothing from the queue is loaded;
     * audioId is -1 when the current track failed to load or none is loaded.
     */
    long[] queue = new long[0];
    int position = -1;
    long audioId = -1;
    long albumId = -1;
    String trackName;
    String artistName;
    boolean shuffle;
    boolean repeat;

    private final Random random = new Random();
    /**
     * Posts to the main looper, so the auto-off pause runs on the main thread whichever thread
     * refreshes the timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ServiceStub binder = new ServiceStub();

    /** Pauses playback when the auto-off time is up. */
    private final Runnable autoOff = new Runnable() {
        @Override
        public void run() {
            // Goes through the binder, so listeners and the widget hear of the pause; if already
            // paused nothing happens.
            binder.pause();
        }
    };

    /** Answers the widget's registered-only broadcast with the current track. */
    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only refreshes the widget; the intent's extras are not read.
            updateWidget();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A finished song moves the queue on, which with repeat off stops after the last
                // song.
                binder.next();
            }
        });
        // The effects attach to this session, so they must be created after the player; each one
        // that takes a priority gets 0.
        int session = player.getAudioSessionId();
        equalizer = new Equalizer(0, session);
        bassBoost = new BassBoost(0, session);
        virtualizer = new Virtualizer(0, session);
        reverb = new PresetReverb(0, session);
        // Starts with no reverb applied, even if the reverb is enabled.
        reverb.setPreset(PresetReverb.PRESET_NONE);
        loudness = new LoudnessEnhancer(session);
        // Listens for the widget's CMD broadcast for as long as the service lives; it is
        // unregistered in onDestroy.
        registerReceiver(commandReceiver, new IntentFilter(CMD));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the platform restart the service with a null intent, which matches no
        // action here.
        String action = intent == null ? null : intent.getAction();
        if ((CMD + ".togglepause").equals(action)) {
            if (player.isPlaying()) {
                binder.pause();
            } else {
                binder.play();
            }
        } else if ((CMD + ".next").equals(action)) {
            binder.next();
        } else if ((CMD + ".previous").equals(action)) {
            binder.prev();
        } else if ((CMD + ".playid").equals(action)) {
            // A song already in the queue plays there; any other plays alone.
            long id = intent.getLongExtra("SongId", -1);
            // Scans from the end. For queue {7, 3, 9} and id 3 the loop stops at 1, so open plays
            // the queue from index 1. For id 5 it runs down to -1, and the song is opened alone at
            // index 0.
            int at = queue.length;
            while (--at >= 0 && queue[at] != id) {
            }
            binder.open(at >= 0 ? queue : new long[] {id}, Math.max(at, 0));
        } else if ((CMD + ".laya").equals(action)) {
            startActivity(new Intent(this, EqualizerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if ("appwidgetupdate".equals(action) || "appwidgetupdate2".equals(action)) {
            updateWidget();
        } else if ("com.rensalio.mediaplayer.musicservicecommand.restarttimer".equals(action)) {
            binder.refreshAutoOffTimer();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Dropping the pending auto-off first keeps it from calling pause on a released player.
        handler.removeCallbacks(autoOff);
        unregisterReceiver(commandReceiver);
        // The effects are released before the player whose session they are attached to.
        equalizer.release();
        bassBoost.release();
        virtualizer.release();
        reverb.release();
        loudness.release();
        player.release();
        super.onDestroy();
    }

    /**
     * Loads the queue's current song into the player. A song that is missing from the library,
     * or whose file cannot be opened, leaves nothing loaded (audio id -1).
     */
    private void openCurrent() {
        load(getContentResolver().query(ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, queue[position]),
                TRACK_COLUMNS, null, null, null));
    }

    /** Loads the cursor's track (TRACK_COLUMNS) into the player; none, or a bad file: audio id -1. */
    private void load(Cursor cursor) {
        // Reset empties the player and the fields are cleared before loading. A failed load
        // therefore leaves nothing playable, since play checks audioId against -1.
        player.reset();
        audioId = -1;
        albumId = -1;
        trackName = null;
        artistName = null;
        if (cursor.moveToFirst()) {
            try {
                // Column 4 is the file path. The metadata fields are set only after prepare
                // succeeds, so an IOException skips all of them.
                player.setDataSource(cursor.getString(4));
                player.prepare();
                audioId = cursor.getLong(0);
                trackName = cursor.getString(1);
                artistName = cursor.getString(2);
                albumId = cursor.getLong(3);
            } catch (IOException e) {
            }
        }
        // The cursor is closed and META_CHANGED is sent whether or not the track loaded.
        cursor.close();
        notifyChange(META_CHANGED);
    }

    private void notifyChange(String what) {
        sendBroadcast(new Intent(what));
        updateWidget();
    }

    /** Sends the current track to AppWidget2. */
    void updateWidget() {
        // setPackage keeps the broadcast inside this app. isPlaying is read at send time, so a
        // call just after start or pause reports the new state.
        sendBroadcast(new Intent("com.rensalio.mediaplayer.appwidget2.APPWIDGET_UPDATE")
                .setPackage(getPackageName())
                .putExtra("songId", audioId)
                .putExtra("artist", artistName)
                .putExtra("title", trackName)
                .putExtra("albumId", albumId)
                .putExtra("isPlaying", player.isPlaying()));
    }

    /** The binder: every member works on this service's player, queue and effects. */
    class ServiceStub extends MusicService.MediaServiceStub {

        @Override
        public long getAudioId() {
            return audioId;
        }

        @Override
        public String getTrackName() {
            return trackName;
        }

        @Override
        public String getArtistName() {
            return artistName;
        }

        @Override
        public boolean isPlaying() {
            return player.isPlaying();
        }

        @Override
        public void play() {
            // With nothing loaded (audio id -1), play does nothing and sends no broadcast.
            if (audioId != -1) {
                player.start();
                notifyChange(PLAYSTATE_CHANGED);
            }
        }

        @Override
        public void pause() {
            // Pausing when not playing changes nothing and sends no broadcast.
            if (player.isPlaying()) {
                player.pause();
                notifyChange(PLAYSTATE_CHANGED);
            }
        }

        /**
         * Moves to the next song (a random one when shuffling). Past the last song it starts over
         * only when repeating; otherwise it stays on the last song and reports the play state.
         */
        @Override
        public void next() {
            if (queue.length == 0) {
                return;
            }
            if (shuffle) {
                // Shuffle ignores repeat and may pick the current song again; for a queue of 4 it
                // picks from 0 to 3.
                position = random.nextInt(queue.length);
            } else if (position < queue.length - 1) {
                // For a queue of 3 songs, position 0 or 1 moves on by one; at position 2 the
                // branches below decide.
                position++;
            } else if (repeat) {
                position = 0;
            } else {
                // Without repeat, playback ends on the last song; the broadcast lets listeners
                // read the current play state.
                notifyChange(PLAYSTATE_CHANGED);
                return;
            }
            // A track that fails to load stays silent, and since no completion follows from it,
            // playback stops there.
            openCurrent();
            play();
        }

        /** Moves to the previous song; at the first song it starts that song again. */
        @Override
        public void prev() {
            if (queue.length == 0) {
                return;
            }
            if (position > 0) {
                position--;
            }
            // Reloading resets the player, so even an unchanged position starts again from the
            // beginning.
            openCurrent();
            play();
        }

        /**
         * Makes the list the queue and plays the song at the position; an empty list changes
         * nothing.
         */
        @Override
        public void open(long[] list, int pos) {
            if (list.length == 0) {
                return;
            }
            // The list is cloned, so later changes to the caller's array leave the queue
            // unchanged.
            queue = list.clone();
            // openCurrent reads queue[pos], so pos must be an index into list.
            position = pos;
            notifyChange(QUEUE_CHANGED);
            openCurrent();
            play();
        }

        /**
         * Adds songs to the end of the queue, and starts the first one if the queue was empty; an
         * empty list changes nothing.
         */
        @Override
        public void enqueue(long[] list) {
            if (list.length == 0) {
                return;
            }
            // For queue {4} plus list {8, 2} the result is {4, 8, 2}: copyOf pads with two zero
            // slots, which arraycopy then fills.
            long[] joined = Arrays.copyOf(queue, queue.length + list.length);
            System.arraycopy(list, 0, joined, queue.length, list.length);
            queue = joined;
            notifyChange(QUEUE_CHANGED);
            // Position -1 means no queue song has been loaded yet, either at start or after
            // openFile of a file outside the library. In that case the first added song starts;
            // otherwise the current song goes on.
            if (position < 0) {
                position = 0;
                openCurrent();
                play();
            }
        }

        /**
         * Plays the library song stored at the given path; a file the library lacks plays alone,
         * titled by its name, with the provider's negative path id as its audio id.
         */
        @Override
        public void openFile(String path) {
            // Looks the path up among the library's rows by its _data column.
            Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {"_id"}, "_data=?", new String[] {path}, null);
            if (cursor.moveToFirst()) {
                open(new long[] {cursor.getLong(0)}, 0);
            } else {
                // The queue is emptied, so next and prev do nothing until a new queue is opened or
                // songs are enqueued.
                queue = new long[0];
                position = -1;
                MatrixCursor file = new MatrixCursor(TRACK_COLUMNS);
                // Built in TRACK_COLUMNS order: no artist, album id -1, and the path as the file.
                file.addRow(new Object[] {LocalContentProvider.getPathId(path), new File(path).getName(),
                        null, -1, path});
                load(file);
                play();
            }
            // Closed on both branches, after the id has been read.
            cursor.close();
        }

        @Override
        public boolean isShuffleEnabled() {
            return shuffle;
        }

        @Override
        public void setShuffleEnabled(boolean enabled) {
            shuffle = enabled;
        }

        @Override
        public boolean isRepeatEnabled() {
            return repeat;
        }

        @Override
        public void setRepeatEnabled(boolean enabled) {
            repeat = enabled;
        }

        /** Pauses playback after the seconds stored (as text) in autooff_time; 0 or less: off. */
        @Override
        public void refreshAutoOffTimer() {
            // Any pending pause is dropped first, so only the latest setting counts and a refresh
            // with 0 cancels the timer.
            handler.removeCallbacks(autoOff);
            long seconds = Long.parseLong(getSharedPreferences("prefs.autoofftime", MODE_PRIVATE)
                    .getString("autooff_time", "0"));
            if (seconds > 0) {
                // For a stored "90", the pause is posted 90000 ms later.
                handler.postDelayed(autoOff, seconds * 1000);
            }
        }

        @Override
        public int getAudioSessionId() {
            return player.getAudioSessionId();
        }

        /** Opens the platform's audio effect panel for the player's session, where there is one. */
        @Override
        public void applySystemEqualizer() {
            // Devices without such a panel throw ActivityNotFoundException, which is caught, so
            // nothing happens there.
            try {
                startActivity(new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)
                        .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, player.getAudioSessionId())
                        .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
            }
        }

        @Override
        public boolean isEqEnabled() {
            return equalizer.getEnabled();
        }

        @Override
        public void setEqEnabled(boolean enabled) {
            equalizer.setEnabled(enabled);
        }

        @Override
        public int getNumBands() {
            return equalizer.getNumberOfBands();
        }

        @Override
        public int getMinBandLevel() {
            // The range comes as two values in millibels: index 0 is the lowest level and index 1
            // the highest.
            return equalizer.getBandLevelRange()[0];
        }

        @Override
        public int getMaxBandLevel() {
            return equalizer.getBandLevelRange()[1];
        }

        @Override
        public int getBandCenterFreq(int band) {
            // The platform reports center frequencies in milliHertz.
            return equalizer.getCenterFreq((short) band);
        }

        @Override
        public int getBandLevel(int band) {
            return equalizer.getBandLevel((short) band);
        }

        @Override
        public void setBandLevel(int band, int level) {
            // Band and level are narrowed to short, the type the equalizer takes.
            equalizer.setBandLevel((short) band, (short) level);
        }

        @Override
        public int getNumPresets() {
            return equalizer.getNumberOfPresets();
        }

        @Override
        public String getPresetName(int preset) {
            return equalizer.getPresetName((short) preset);
        }

        @Override
        public int getCurrentPreset() {
            return equalizer.getCurrentPreset();
        }

        /** Uses an equalizer preset; -1, the custom entry, keeps the band levels as they are. */
        @Override
        public void usePreset(int preset) {
            if (preset >= 0) {
                equalizer.usePreset((short) preset);
            }
        }

        @Override
        public boolean isReverbEnabled() {
            return reverb.getEnabled();
        }

        @Override
        public void setReverbEnabled(boolean enabled) {
            reverb.setEnabled(enabled);
        }

        @Override
        public int getReverbPreset() {
            return reverb.getPreset();
        }

        @Override
        public void setReverbPreset(int preset) {
            reverb.setPreset((short) preset);
        }

        @Override
        public boolean isBassBoostEnabled() {
            return bassBoost.getEnabled();
        }

        @Override
        public void setBassBoostEnabled(boolean enabled) {
            bassBoost.setEnabled(enabled);
        }

        @Override
        public int getBassBoostStrength() {
            // Strength runs from 0 to 1000 on the platform's bass boost.
            return bassBoost.getRoundedStrength();
        }

        @Override
        public void setBassBoostStrength(int strength) {
            bassBoost.setStrength((short) strength);
        }

        @Override
        public boolean isVirtualizerEnabled() {
            return virtualizer.getEnabled();
        }

        @Override
        public void setVirtualizerEnabled(boolean enabled) {
            virtualizer.setEnabled(enabled);
        }

        @Override
        public int getVirtualizerStrength() {
            return virtualizer.getRoundedStrength();
        }

        @Override
        public void setVirtualizerStrength(int strength) {
            // Uses the same 0 to 1000 range as the bass boost.
            virtualizer.setStrength((short) strength);
        }

        @Override
        public boolean isLoudnessEnabled() {
            return loudness.getEnabled();
        }

        @Override
        public void setLoudnessEnabled(boolean enabled) {
            loudness.setEnabled(enabled);
        }

        /** The preamp is the loudness enhancer's target gain, in millibels. */
        @Override
        public int getPreampLevel() {
            return (int) loudness.getTargetGain();
        }

        @Override
        public void setPreampLevel(int level) {
            // Taken in millibels; getPreampLevel reads it back as an int.
            loudness.setTargetGain(level);
        }
    }
}
