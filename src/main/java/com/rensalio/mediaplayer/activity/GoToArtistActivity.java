/*
 * Shows the detail of one artist, named by the artistId and artistName extras of the launching
 * intent. It binds to the music service for its whole lifetime and unbinds with the same token in
 * onDestroy. An ArtistDetailFragment is added only when the container is empty, so a fragment
 * restored after recreation is kept. A lost service connection closes the screen.
 */
package com.rensalio.mediaplayer.activity;

import base.BaseActivity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.FragmentManager;

import com.rensalio.mediaplayer.R;

import fragments.ArtistDetailFragment;

import util.MusicServiceHelper;

public class GoToArtistActivity extends BaseActivity implements ServiceConnection {

    String artistName;
    long artistId;
    private MusicServiceHelper.ServiceBinding serviceToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        serviceToken = MusicServiceHelper.bindToService(this, this);
        Intent intent = getIntent();
        // A missing extra gives artist id 0 and a null name.
        artistId = intent.getLongExtra("artistId", 0);
        artistName = intent.getStringExtra("artistName");
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.activity_main_list_fragment) == null) {
            Bundle bundle = new Bundle();
            ArtistDetailFragment content =
                    ArtistDetailFragment.newInstance(String.valueOf(artistId), artistName, bundle);
            fragmentManager.beginTransaction().add(R.id.activity_main_list_fragment, content).commit();
        }
    }

    @Override
    protected void onDestroy() {
        MusicServiceHelper.unbindFromService(serviceToken);

        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {}

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Closes this screen when the music service connection is lost.
        finish();
    }
}
