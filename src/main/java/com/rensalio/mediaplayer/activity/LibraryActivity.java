/*
 * Base for the library list screens. onCreate binds the music service and adds the list fragment
 * that the subclass supplies, and onDestroy releases that same binding. Both connection callbacks
 * are empty, so the screen only holds the binding and does not use the binder itself.
 */
package com.rensalio.mediaplayer.activity;

import base.BaseActivity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.FragmentManager;

import com.rensalio.mediaplayer.R;

import fragments.SongsFragment;

import util.MusicServiceHelper;

/**
 * A library list screen: shows its list fragment and holds a music service binding, which its
 * taps play through, for its lifetime.
 */
public abstract class LibraryActivity extends BaseActivity implements ServiceConnection {

    private MusicServiceHelper.ServiceBinding serviceBinding;

    /** The list this screen shows. */
    protected abstract SongsFragment newList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The service is bound before the content is set, so the binding exists for the whole span
        // that onDestroy ends.
        serviceBinding = MusicServiceHelper.bindToService(this, this);
        setContentView(R.layout.activity_main);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager restores the earlier fragment, so a new list is
        // added only when none is there; otherwise two lists would stack.
        if (fragmentManager.findFragmentById(R.id.activity_main_list_fragment) == null) {
            fragmentManager.beginTransaction().add(R.id.activity_main_list_fragment, newList()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        MusicServiceHelper.unbindFromService(serviceBinding);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
