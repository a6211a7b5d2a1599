package com.rensalio.mediaplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.MusicServiceHelper;

/**
 * Brings a screen's now-playing bar up to date on the music service's meta, queue and play-state
 * broadcasts. Screens also call it by hand, with or without arguments, before the service is
 * bound; a screen without the bar (the folder screen) is left as it is.
 */
class MetaChangeReceiver extends BroadcastReceiver {

    private final Activity activity;

    MetaChangeReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Screens without the bar are skipped, so a hand call from the folder screen does nothing.
        if (activity.findViewById(R.id.now_playing_bar) != null) {
            MusicServiceHelper.refreshNowPlaying(activity);
        }
    }
}
