package com.rensalio.mediaplayer;

import com.rensalio.mediaplayer.util.PlaybackStateListener;

/**
 * The playback screen's state listener, built with the screen.
 */
class PlaybackListener implements PlaybackStateListener {

    /**
     * Takes the screen but keeps no reference to it, and holds no state.
     */
    PlaybackListener(CuteMainActivity activity) {
    }
}
