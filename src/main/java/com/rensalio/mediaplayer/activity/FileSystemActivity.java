/*
 * Hosts the file browser screen. It binds to the music service for the life of the activity,
 * routes the hardware volume keys to the music stream, and adds a FileBrowserFragment to the list
 * container only when none is there yet. That check keeps a fragment restored after recreation
 * instead of adding a second one.
 */
package com.rensalio.mediaplayer.activity;

import base.BaseActivity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.FragmentManager;

import com.rensalio.mediaplayer.AdManager;
import com.rensalio.mediaplayer.R;

import fragments.FileBrowserFragment;

import util.AppActions;
import util.MusicServiceHelper;

public class FileSystemActivity extends BaseActivity
implements ServiceConnection {

    private MusicServiceHelper.ServiceBinding serviceToken;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is passed on to AppActions.
        AppActions.handleActivityResult(requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An ad is shown only when no fragment transaction is on the back stack, the case in which
        // the default back handling finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            AdManager.showAd(this);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The activity is its own ServiceConnection with empty callbacks; the token is returned in
        // onDestroy.
        serviceToken = MusicServiceHelper.bindToService(this, this);

        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.activity_main_list_fragment) == null) {
            final FileBrowserFragment content = new FileBrowserFragment();
            fragmentManager.beginTransaction().add(R.id.activity_main_list_fragment, content).commit();
        }
    }

    @Override
    protected void onDestroy() {

        MusicServiceHelper.unbindFromService(serviceToken);

        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

}
