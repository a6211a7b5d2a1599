package com.rensalio.mediaplayer;

/**
 * Runs once the playback screen's service is connected: marks the screen ready.
 */
class QueueUpdateCallback implements Runnable {

    private final CuteMainActivity activity;

    QueueUpdateCallback(CuteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The playback buttons check this flag before they call the service.
        activity.ready = true;
    }
}
