/*
 * Links the older equalizer screen to the music service. Once connected, it stores the binder's
 * interface on the screen and fills the screen's controls. On disconnect it clears that field, and
 * PresetSelectedListener skips its calls while the field is null.
 */
package com.rensalio.mediaplayer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.rensalio.mediaplayer.service.MusicService;

/**
 * The older equalizer screen's link to the music service: fills the screen's controls once bound.
 */
class EqualizerConnection implements ServiceConnection {

    private final EqualizerActivity activity;

    EqualizerConnection(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.equalizer = MusicService.MediaServiceStub.asInterface(binder);
        EqualizerActivity.setupControls(activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.equalizer = null;
    }
}
