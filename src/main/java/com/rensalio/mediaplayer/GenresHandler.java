package com.rensalio.mediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Asks the genres screen's query again; the screen sends it a message while no cursor has come.
 */
class GenresHandler extends Handler {

    private final GenresActivity activity;

    GenresHandler(GenresActivity activity) {
        // Bound to the main looper, so the retry query starts on the main thread whichever thread
        // sends the message.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Reuses the adapter's query handler, so the result arrives through setGenresCursor like
        // the first query.
        activity.queryGenres(activity.adapter.getQueryHandler(), null);
    }
}
