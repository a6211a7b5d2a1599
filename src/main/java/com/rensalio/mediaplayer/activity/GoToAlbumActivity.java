/*
 * Shows the detail of one album, named by the albumId and albumName extras of the launching
 * intent. It binds to the music service for its whole lifetime with empty connection callbacks,
 * and unbinds with the same token in onDestroy. An AlbumDetailFragment is added only when the
 * container is empty, so a fragment restored after recreation is kept.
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

import fragments.AlbumDetailFragment;

import util.MusicServiceHelper;

public class GoToAlbumActivity extends BaseActivity implements ServiceConnection{

    String albumName;
    long albumId;
    private MusicServiceHelper.ServiceBinding serviceToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        serviceToken = MusicServiceHelper.bindToService(this, this);
        Intent intent = getIntent();
        // A missing extra gives album id 0 and a null name.
        albumId = intent.getLongExtra("albumId", 0);
        albumName = intent.getStringExtra("albumName");
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.activity_main_list_fragment) == null) {
            Bundle bundle = new Bundle();
            AlbumDetailFragment content =
                    AlbumDetailFragment.newInstance(String.valueOf(albumId), albumName, albumId, bundle);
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
    public void onServiceDisconnected(ComponentName name) {}
}
