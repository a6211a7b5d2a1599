/*
 * Plays one podcast episode at a time through a single MediaPlayer that clients drive over the
 * IPlaybackService binder. setDataSource loads a url and prepares it asynchronously. A play asked
 * for before preparation finishes is remembered in playWhenPrepared and carried out by the
 * prepared listener. Starts, pauses and completion are broadcast as PLAYSTATE_CHANGED, and
 * metadata a client sets is broadcast as META_CHANGED.
 */
package com.rensalio.mediaplayer.podcast.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

import aidl.IPlaybackService;

/**
 * Plays one podcast episode from its url (a stream or a downloaded file) and broadcasts
 * com.rensalio.mediaplayer.podcast.playstatechanged and metachanged.
 */
public class PodcastPlaybackService extends Service {

    private static final String TAG = "PodcastPlaybackService";
    private static final String PLAYSTATE_CHANGED = "com.rensalio.mediaplayer.podcast.playstatechanged";
    private static final String META_CHANGED = "com.rensalio.mediaplayer.podcast.metachanged";

    private final MediaPlayer player = new MediaPlayer();
    private String currentUrl;
    /**
     * Stays -1 until playPodcast names an episode, and is kept across setDataSource.
     */
    private long podcastId = -1;
    private int bufferPercentage;
    /**
     * prepared gates every call that needs a prepared player; playWhenPrepared records a start
     * asked for before that.
     */
    private boolean prepared;
    private boolean playWhenPrepared;

    private final IPlaybackService.Stub binder = new IPlaybackService.Stub() {
        @Override
        public void setDataSource(String url) {
            // Resetting first clears the previous url and flags. Queries and seeks made while the
            // new url prepares then see the unprepared defaults: duration -1 and position 0.
            player.reset();
            prepared = false;
            playWhenPrepared = false;
            bufferPercentage = 0;
            currentUrl = url;
            try {
                player.setDataSource(url);
                player.prepareAsync();
            } catch (IOException e) {
                // On failure prepared stays false, so a later play only sets playWhenPrepared and
                // nothing starts.
                Log.w(TAG, "Cannot play " + url, e);
            }
        }

        @Override
        public void playPodcast(long id, long subscriptionId) {
            // The id is recorded before play, so getPodcastId names the episode even while it is
            // still waiting for preparation.
            podcastId = id;
            play();
        }

        @Override
        public void setMetadata(String title, String subscriptionTitle) {
            sendBroadcast(new Intent(META_CHANGED).putExtra("title", title)
                    .putExtra("subscriptionTitle", subscriptionTitle));
        }

        @Override
        public boolean isPlaying() {
            return player.isPlaying();
        }

        @Override
        public void pause() {
            // Cleared even when not yet playing, so a pause cancels a start that is still waiting
            // for preparation.
            playWhenPrepared = false;
            if (player.isPlaying()) {
                player.pause();
                sendBroadcast(new Intent(PLAYSTATE_CHANGED));
            }
        }

        @Override
        public void seekTo(long position) {
            if (prepared) {
                // The position is in milliseconds and is narrowed to int for MediaPlayer.seekTo.
                player.seekTo((int) position);
            }
        }

        @Override
        public long getDuration() {
            return prepared ? player.getDuration() : -1;
        }

        @Override
        public long position() {
            return prepared ? player.getCurrentPosition() : 0;
        }

        @Override
        public int getBufferPercentage() {
            return bufferPercentage;
        }

        @Override
        public long getPodcastId() {
            return podcastId;
        }

        @Override
        public String getCurrentUrl() {
            return currentUrl;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Reached once prepareAsync finishes; a play requested in the meantime starts now.
                prepared = true;
                if (playWhenPrepared) {
                    play();
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercentage = percent;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion sends only a play-state change; isPlaying reports false to whoever
                // reacts.
                sendBroadcast(new Intent(PLAYSTATE_CHANGED));
            }
        });
    }

    /** Starts the loaded url, or once it is prepared. */
    private void play() {
        if (prepared) {
            player.start();
            sendBroadcast(new Intent(PLAYSTATE_CHANGED));
        } else {
            playWhenPrepared = true;
        }
    }

    /** Handles PodcastUtils.sendPlaybackCommand: "play". */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other command, or a null intent, does nothing.
        if (intent != null && "play".equals(intent.getStringExtra("command"))) {
            play();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
