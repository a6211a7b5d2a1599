/*
 * Hosts the song list (a SongsFragment) inside a navigation drawer and binds to the music service
 * for as long as the activity lives. The service is bound in onCreate and unbound in onDestroy.
 * Losing the connection closes the screen, and connecting refreshes the now-playing state. Most
 * drawer items switch screens by finishing this activity and then starting another, so the
 * browsers replace each other instead of stacking. The drawer toggle is built at the end of
 * onCreate, and onPostCreate, onConfigurationChanged and onOptionsItemSelected all depend on it.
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
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.rensalio.mediaplayer.AdManager;
import com.rensalio.mediaplayer.R;

import fragments.SongsFragment;

import util.AppActions;
import util.MusicServiceHelper;

public class SongsBrowserActivity extends BaseActivity implements ServiceConnection {

    /**
     * Assigned only at the end of onCreate; the later lifecycle callbacks dereference it without a
     * null check.
     */
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    /**
     * Read from the launch extras "RingtoneMaker" and "EditTrack", defaulting to false; either
     * being true makes the Songs drawer item visible.
     */
    boolean isRingtoneMaker, isEditTrack;

    /**
     * Handle returned by bindToService; onDestroy passes it back to unbind.
     */
    private MusicServiceHelper.ServiceBinding serviceBinding;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AppActions receives only the request code; the result code and data go only to the
        // superclass.
        AppActions.handleActivityResult(requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A press while the start drawer is open only closes the drawer and goes no further.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else {
            // An empty fragment back stack means this press will leave the activity instead of
            // popping a fragment, so the ad is shown only then.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                AdManager.showAd(this);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        isRingtoneMaker = intent.getBooleanExtra("RingtoneMaker", false);
        isEditTrack = intent.getBooleanExtra("EditTrack", false);

        // While this screen is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Bound before the layout is set; the connection callbacks are this activity's
        // onServiceConnected and onServiceDisconnected.
        serviceBinding = MusicServiceHelper.bindToService(this, this);

        // Set the layout
        setContentView(R.layout.activity_main_drawer);

        // Showing the home button gives drawerToggle the home clicks it handles in
        // onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Must be assigned before the listener and toggle below, which both use it.
        drawerLayout = findViewById(R.id.drawer_layout);

        // Side drawer
        NavigationView navigationView = findViewById(R.id.nav_view);
        // If the layout has no nav_view, the menu setup and item listener are skipped, but the
        // toggle is still created.
        if (navigationView != null) {
            // Songs is hidden because this is already the songs screen.
            navigationView.getMenu().findItem(R.id.nav_songs).setVisible(false);

            // These two items are hidden here in every case.
            navigationView.getMenu().findItem(R.id.ringtone_maker).setVisible(false);
            navigationView.getMenu().findItem(R.id.edit_trackinfo).setVisible(false);

            // In ringtone-maker or edit-track mode, Songs stays available so the user can return
            // to the plain browser.
            if (isRingtoneMaker || isEditTrack) {
                navigationView.getMenu().findItem(R.id.nav_songs).setVisible(true);
            }

            navigationView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                            // close drawer when item is tapped
                            drawerLayout.closeDrawers();

                            // Each destination except settings, review and share finishes this
                            // activity first, so Back from the new screen does not return here.
                            switch (menuItem.getItemId()) {
                                case R.id.nav_artists:
                                    SongsBrowserActivity.this.finish();
                                    startActivity(
                                            new Intent(SongsBrowserActivity.this, ArtistActivity.class));
                                    break;

                                case R.id.nav_albums:
                                    SongsBrowserActivity.this.finish();
                                    startActivity(
                                            new Intent(SongsBrowserActivity.this, AlbumActivity.class));
                                    break;

                                case R.id.nav_genres:
                                    SongsBrowserActivity.this.finish();
                                    startActivity(
                                            new Intent(SongsBrowserActivity.this, GenersActivity.class));
                                    break;

                                case R.id.nav_playlist:
                                    SongsBrowserActivity.this.finish();
                                    startActivity(
                                            new Intent(SongsBrowserActivity.this, PlaylistActivity.class));
                                    break;

                                case R.id.nav_nowplaying:
                                    try {
                                        // getAudioId is a remote call, so a RemoteException is
                                        // only printed. An id of -1, or a service that is not yet
                                        // bound, shows the "playlist empty" toast instead of
                                        // opening a screen.
                                        if (MusicServiceHelper.service != null && MusicServiceHelper.service.getAudioId() != -1) {
                                            SongsBrowserActivity.this.finish();
                                            // Resolved through the EDIT action and the directory
                                            // MIME type, with the "nowplaying" playlist extra,
                                            // instead of by naming a class.
                                            startActivity(
                                                    new Intent(Intent.ACTION_EDIT)
                                                            .setDataAndType(Uri.EMPTY, "vnd.mjc.mediaplayer.dir/track")
                                                            .putExtra("playlist", "nowplaying"));
                                        } else {
                                            Toast.makeText(
                                                    getApplicationContext(), R.string.drawer_playlist_empty, Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case R.id.nav_settings:
                                    // Settings does not finish this activity, so Back returns to
                                    // the song list.
                                    startActivity(new Intent(SongsBrowserActivity.this, SettingsActivity.class));
                                    break;

                                case R.id.nav_review:
                                    // Store page for this app's own package; if no app handles the
                                    // market scheme, the exception is swallowed and nothing
                                    // happens.
                                    final Uri marketUri =
                                            Uri.parse("market://details?id=" + getPackageName());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException ignored) {
                                    }
                                    break;

                                case R.id.nav_share_about_app:
                                    AppActions.shareApp(SongsBrowserActivity.this.getApplicationContext());
                                    break;

                                case R.id.nav_songs:
                                    SongsBrowserActivity.this.finish();
                                    // The new intent carries no extras, so the restarted browser
                                    // comes up with both mode flags false and Songs hidden again.
                                    startActivity(
                                            new Intent(SongsBrowserActivity.this, SongsBrowserActivity.class));

                                    break;
                            }

                            // Returning true for every id, including unmatched ones, marks the
                            // tapped item as handled.
                            return true;
                        }
                    }
            );
        }

        // The null toolbar makes the toggle drive the activity's own action bar.
        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(drawerToggle);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // On recreation the FragmentManager restores the existing fragment, so a new one is added
        // only on first creation; adding again would stack a second list.
        if (fragmentManager.findFragmentById(R.id.activity_main_list_fragment) == null) {
            fragmentManager
                    .beginTransaction()
                    .add(R.id.activity_main_list_fragment, new SongsFragment())
                    .commit();
        }

    }

    @Override
    protected void onDestroy() {
        // Unbinds before the superclass teardown, using the handle kept from onCreate.
        MusicServiceHelper.unbindFromService(serviceBinding);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home-button clicks by opening or closing the drawer; other items
        // fall through.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the drawer state has been restored, so the indicator matches whether the
        // drawer is open.
        drawerToggle.syncState();

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        MusicServiceHelper.refreshNowPlaying(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // A lost service connection closes the browser rather than leaving it without a service.
        finish();
    }
}
