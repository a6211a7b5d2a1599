package com.rensalio.mediaplayer.util;

/**
 * The playback screen's listener of the player's state; the screen keeps one (PlaybackListener).
 */
public interface PlaybackStateListener {
}
