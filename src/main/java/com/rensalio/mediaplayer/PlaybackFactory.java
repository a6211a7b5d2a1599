package com.rensalio.mediaplayer;

import android.app.Service;

import com.rensalio.mediaplayer.service.MediaPlayerService;

/**
 * Names the playback service that the playback screen's PlaybackServiceBinder binds.
 */
class PlaybackFactory {

    /**
     * Returning another class here changes which service the playback screen binds.
     */
    static Class<? extends Service> create() {
        return MediaPlayerService.class;
    }
}
