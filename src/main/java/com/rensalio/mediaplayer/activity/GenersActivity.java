/*
 * Hosts the genres list inside a navigation drawer. onCreate binds to the music service, hides the
 * drawer entries for genres, ringtone maker and track info editing, routes the other entries to
 * their screens, and adds a GenresFragment if the container is empty. An ActionBarDrawerToggle
 * links the drawer to the action bar: it is created in onCreate, synced in onPostCreate, given
 * configuration changes and offered each option item first. When the service connects, the now
 * playing view is refreshed, and when it disconnects the activity finishes.
 */
package com.rensalio.mediaplayer.activity;

import base.BaseActivity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.rensalio.mediaplayer.AdManager;
import com.rensalio.mediaplayer.R;
import com.rensalio.mediaplayer.service.MusicService;

import fragments.GenresFragment;

import util.AppActions;
import util.MusicServiceHelper;

public class GenersActivity extends BaseActivity implements ServiceConnection {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private MusicServiceHelper.ServiceBinding serviceToken;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppActions.handleActivityResult(requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is already closed do the ad check
        // and the default back handling run.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                AdManager.showAd(this);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Keeps the toggle's drawer indicator in step after a configuration change such as
        // rotation.
        drawerToggle.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        serviceToken = MusicServiceHelper.bindToService(this, this);

        setContentView(R.layout.activity_main_drawer);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        drawerLayout = findViewById(R.id.drawer_layout);

        final NavigationView navigationView = findViewById(R.id.nav_view);

        if (navigationView != null) {
            // Genres is hidden because it is this screen.
            navigationView.getMenu().findItem(R.id.nav_genres).setVisible(false);
            navigationView.getMenu().findItem(R.id.ringtone_maker).setVisible(false);
            navigationView.getMenu().findItem(R.id.edit_trackinfo).setVisible(false);
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    // The drawer is closed before any entry's action runs.
                    drawerLayout.closeDrawers();

                    switch (menuItem.getItemId()) {
                        case R.id.nav_songs:
                        {
                            // Most entries finish this screen before starting the next one, so it
                            // does not stay beneath it; settings is opened on top without
                            // finishing.
                            finish();
                            startActivity(new Intent(GenersActivity.this, SongsBrowserActivity.class));
                        }
                        break;
                        case R.id.nav_albums:
                        {
                            finish();
                            startActivity(new Intent(GenersActivity.this, AlbumActivity.class));
                        }
                        break;
                        case R.id.nav_artists:
                        {
                            finish();
                            startActivity(new Intent(GenersActivity.this, ArtistActivity.class));
                        }
                        break;
                        case R.id.nav_nowplaying:
                        {
                            try {
                                // Now playing opens only when the helper's service is connected
                                // and has a current track (audio id other than -1); otherwise a
                                // toast reports an empty playlist.
                                MusicService s = MusicServiceHelper.service;
                                if (s != null
                                        && s.getAudioId() != -1) {
                                    finish();
                                    // Started by action and MIME type rather than by class, with
                                    // the extra playlist set to nowplaying.
                                    startActivity(new Intent(
                                            Intent.ACTION_EDIT)
                                            .setDataAndType(
                                                    Uri.EMPTY,
                                                    "vnd.mjc.mediaplayer.dir/track")
                                            .putExtra("playlist",
                                                    "nowplaying"));
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            R.string.drawer_playlist_empty, Toast.LENGTH_SHORT).show();
                                }
                            } catch (RemoteException ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                        case R.id.nav_playlist:
                        {
                            finish();
                            startActivity(new Intent(GenersActivity.this, PlaylistActivity.class));
                        }
                        break;
                        case  R.id.nav_share_about_app:
                        {
                            AppActions.shareApp(getApplicationContext());
                        }
                        break;
                        case  R.id.nav_settings:
                        {
                            startActivity(new Intent(GenersActivity.this, SettingsActivity.class));
                        }
                        break;
                        case R.id.nav_review:
                        {
                            // Opens the market details page for this package; if no app handles
                            // the URI, the ActivityNotFoundException is caught and nothing
                            // happens.
                            String url = "market://details?id=" + getPackageName();
                            Uri uri = Uri.parse(url);
                            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (final ActivityNotFoundException anfe) {

                            }
                        }
                        break;
                    }

                    // Every item, handled or not, is reported as consumed.
                    return true;
                }
            });
        }

        // Passing null as the toolbar makes the toggle drive the activity's action bar.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.activity_main_list_fragment) == null) {
            final GenresFragment content = new GenresFragment();
            fragmentManager.beginTransaction().add(R.id.activity_main_list_fragment, content).commit();
        }
    }

    @Override
    protected void onDestroy() {

        MusicServiceHelper.unbindFromService(serviceToken);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; any other item falls
        // through to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the drawer toggle once the activity has been fully created
        drawerToggle.syncState();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Refreshes the now playing view once the service is available.
        MusicServiceHelper.refreshNowPlaying(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        finish();
    }

}
