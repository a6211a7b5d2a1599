/*
 * Hosts the dashboard screen: a navigation drawer, an options menu and eight buttons that each
 * open a browsing activity, most of them gated by a cached storage-permission flag. onCreate wires
 * the drawer, the listeners and the button backgrounds, binds to the music service through
 * MusicServiceHelper and registers a broadcast receiver. When permission is already held it loads
 * the library on a background thread, and onRequestPermissionsResult does the same load once
 * permission is granted. The receiver and onServiceConnected both refresh the now-playing views,
 * and onDestroy unregisters and unbinds what onCreate set up. onResume re-tints the buttons each
 * time and may recreate the activity.
 */
package com.rensalio.mediaplayer;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.rensalio.mediaplayer.activity.AlbumActivity;
import com.rensalio.mediaplayer.activity.ArtistActivity;
import com.rensalio.mediaplayer.activity.FileSystemActivity;
import com.rensalio.mediaplayer.activity.GenersActivity;
import com.rensalio.mediaplayer.activity.MusicSearchActivity;
import com.rensalio.mediaplayer.activity.PlaylistActivity;
import com.rensalio.mediaplayer.activity.SettingsActivity;
import com.rensalio.mediaplayer.activity.SongsBrowserActivity;
import com.rensalio.mediaplayer.activity.VideoBrowserActivity;

import java.lang.reflect.Field;

import base.BaseActivity;
import util.AppActions;
import util.MusicServiceHelper;

public class LayaMainActivity extends BaseActivity implements ServiceConnection {
    /**
     * Looked up in onCreate; the background calls there and updateButtonDrawables dereference all
     * eight, so each id must exist in app_layout.
     */
    Button albumsButton, artistsButton, genresButton, songsButton, folderButton,
            playlistButton, podcastButton, videosButton;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Cached permission state read in onCreate. Only the search entries and a granted permission
     * result refresh it, so the other buttons act on the last cached value until then.
     */
    boolean hasStoragePermission;
    /**
     * Token returned by bindToService in onCreate and handed back to unbindFromService in
     * onDestroy.
     */
    private MusicServiceHelper.ServiceBinding serviceToken;

    /**
     * Registered in registerMetaReceiver for the meta, queue and play-state actions. Every such
     * broadcast refreshes both the now-playing display and the playback controls, the same work
     * onServiceConnected does.
     */
    private final BroadcastReceiver metaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            MusicServiceHelper.refreshNowPlaying(LayaMainActivity.this);
            MusicServiceHelper.refreshControls(LayaMainActivity.this);
        }
    };
    /**
     * Every message this handler receives runs the interstitial (loads one, or shows the loaded
     * one), whatever its what value.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            AdManager.showAd(LayaMainActivity.this);
        }
    };
    /**
     * Resolves the theme's dashboard_iconColor attribute, following references, and returns the
     * raw data as a color int. If the theme lacks the attribute, resolution fails and data keeps
     * TypedValue's default of 0.
     */
    private int getDashboardIconColor() {
        TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.dashboard_iconColor, typedValue, true);
        return typedValue.data;
    }

    /**
     * Makes the system treat the device as having no hardware menu key,
     * so the overflow menu is always shown.
     */
    @SuppressWarnings("rawtypes")
    @SuppressLint("PrivateApi")
    private void disablePermanentMenuKey(){
        // Reflection writes false into ViewConfiguration's private sHasPermanentMenuKey field. Any
        // failure, such as the field being absent or inaccessible on a platform version, is caught
        // and only printed, leaving the menu-key behavior unchanged.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Class cls = ViewConfiguration.class;
            Field perma_key = cls.getDeclaredField("sHasPermanentMenuKey");

            if(perma_key != null) {
                perma_key.setAccessible(true);
                perma_key.setBoolean(config, false);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open start-side drawer, and only when the drawer is closed falls
        // through to the inherited back handling.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must see configuration changes so its drawer indicator matches the new
        // configuration; without this call it can keep a stale state after rotation.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_layout);
        // The home-as-up button is enabled so the drawer toggle has a home press to react to in
        // onOptionsItemSelected.
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Sends what=0 so the handler runs the ad logic once the message loop processes it.
        // onPause removes any pending what=0 message, so a pause before then drops this call.
        messageHandler.sendEmptyMessage(0);
        // Disable Hardware Menu Button
        disablePermanentMenuKey();

        // Read before any listener is wired so the drawer and button handlers start from the
        // current grant state.
        hasStoragePermission = AppActions.hasStoragePermission(this);
        // Initializing NavigationDrawer
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Search and the ringtone maker are forced visible, while the albums, artists, genres,
        // songs and playlist entries, which the dashboard buttons also reach, are hidden.
        navigationView.getMenu().findItem(R.id.nav_search).setVisible(true);
        navigationView.getMenu().findItem(R.id.nav_albums).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_artists).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_genres).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_songs).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_playlist).setVisible(false);
        navigationView.getMenu().findItem(R.id.ringtone_maker).setVisible(true);
        // Track-info editing is hidden from API 29 up; below that it stays as the menu resource
        // defines it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            navigationView.getMenu().findItem(R.id.edit_trackinfo).setVisible(false); // Android 10 and later

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Drawers close before dispatch, and the listener returns true for every item,
                // including ids with no case, which marks the item as selected.
                drawerLayout.closeDrawers();
                switch (menuItem.getItemId()) {
                    case R.id.nav_search:
                        // Search rechecks the permission and updates the cached flag, so a grant
                        // made since onCreate is picked up here and by later button clicks.
                        hasStoragePermission = AppActions.hasStoragePermission(LayaMainActivity.this);
                        if (hasStoragePermission)
                            startActivity(new Intent(LayaMainActivity.this, MusicSearchActivity.class));
                        else
                            Toast.makeText(LayaMainActivity.this, R.string.permission_alert_message, Toast.LENGTH_LONG).show();

                        break;

                    case R.id.nav_nowplaying:
                        // Open the now playing queue
                        if (hasStoragePermission) {
                            try {
                                // Needs the cached flag, a connected service and a current audio
                                // id other than -1; a null service or a -1 id shows the
                                // empty-playlist toast. The queue opens through an implicit
                                // ACTION_EDIT intent with a track-directory MIME type and
                                // playlist=nowplaying, so it reaches whichever activity matches
                                // that filter.
                                if (MusicServiceHelper.service != null && MusicServiceHelper.service.getAudioId() != -1)
                                    startActivity(new Intent(Intent.ACTION_EDIT)
                                            .setDataAndType(Uri.EMPTY, "vnd.mjc.mediaplayer.dir/track")
                                            .putExtra("playlist", "nowplaying"));
                                else
                                    Toast.makeText(LayaMainActivity.this, R.string.drawer_playlist_empty, Toast.LENGTH_SHORT).show();
                            } catch (RemoteException e) {
                                // getAudioId is a call across the service binding; if it throws,
                                // the exception is printed and nothing is opened.
                                e.printStackTrace();
                            }
                        } else
                            Toast.makeText(LayaMainActivity.this, R.string.permission_alert_message, Toast.LENGTH_LONG).show();

                        break;

                    case R.id.nav_settings:
                        startActivity(new Intent(LayaMainActivity.this, SettingsActivity.class));
                        break;

                    case R.id.nav_share_about_app:
                        AppActions.shareApp(LayaMainActivity.this);
                        break;

                    case R.id.nav_review:
                        // Opens the store listing for this app's own package through a market URI.
                        // With no app to handle it, the ActivityNotFoundException is swallowed and
                        // nothing happens.
                        final Uri mUri = Uri.parse("market://details?id=" + getPackageName());
                        final Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                        try {
                            startActivity(mIntent);
                        } catch (ActivityNotFoundException ignored) {
                        }
                        break;

                    case R.id.ringtone_maker:
                        if (hasStoragePermission) {
                            // The ringtone maker and track editing both reuse SongsBrowserActivity
                            // and differ only in the boolean extra they set, RingtoneMaker or
                            // EditTrack.
                            Intent intent = new Intent(LayaMainActivity.this, SongsBrowserActivity.class);
                            intent.putExtra("RingtoneMaker", true);
                            startActivity(intent);
                        } else
                            Toast.makeText(LayaMainActivity.this, R.string.permission_alert_message, Toast.LENGTH_LONG).show();

                        break;

                    case R.id.edit_trackinfo:
                        if (hasStoragePermission) {
                            Intent intent1 = new Intent(LayaMainActivity.this, SongsBrowserActivity.class);
                            intent1.putExtra("EditTrack", true);
                            startActivity(intent1);
                        } else
                            Toast.makeText(LayaMainActivity.this, R.string.permission_alert_message, Toast.LENGTH_LONG).show();

                        break;
                }
                return true;
            }

        });

        // Configure DrawerToggle Button & Drawer
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle gets a null toolbar and is registered as a drawer listener so it follows
        // slide and open/close events; syncState in onPostCreate then aligns its indicator.
        drawerLayout.addDrawerListener(drawerToggle);

        albumsButton = findViewById(R.id.albums);
        artistsButton = findViewById(R.id.artists);
        genresButton = findViewById(R.id.genres);
        songsButton = findViewById(R.id.songs);
        folderButton = findViewById(R.id.folder);
        playlistButton = findViewById(R.id.playlist);
        podcastButton = findViewById(R.id.podcast);
        videosButton = findViewById(R.id.videos);

        // Each listener below checks only the cached flag at click time, opening its activity when
        // set and otherwise showing the permission toast.
        if (albumsButton != null) {
            albumsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (hasStoragePermission)
                        startActivity(new Intent(LayaMainActivity.this, AlbumActivity.class));
                    else
                        Toast.makeText(LayaMainActivity.this, R.string.permission_alert_message, Toast.LENGTH_LONG).show();

                }
            });
        }
        if (artistsButton != null) {
            artistsButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    if (hasStoragePermission)
                        startActivity(new Intent(LayaMainActivity.this, ArtistActivity.class));
                    else
                        Toast.makeText(LayaMainActivity.this, R.string.permission_alert_message, Toast.LENGTH_LONG).show();
                }
            });
        }
        if (genresButton != null) {
            genresButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    if (hasStoragePermission)
                        startActivity(new Intent(LayaMainActivity.this, GenersActivity.class));
                    else
                        Toast.makeText(LayaMainActivity.this, R.string.permission_alert_message, Toast.LENGTH_LONG).show();
                }
            });
        }
        if (songsButton != null) {
            songsButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    if (hasStoragePermission)
                        startActivity(new Intent(LayaMainActivity.this, SongsBrowserActivity.class));
                    else
                        Toast.makeText(LayaMainActivity.this, R.string.permission_alert_message, Toast.LENGTH_LONG).show();
                }
            });
        }
        if (folderButton != null) {
            folderButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    if (hasStoragePermission)
                        startActivity(new Intent(LayaMainActivity.this, FileSystemActivity.class));
                    else
                        Toast.makeText(LayaMainActivity.this, R.string.permission_alert_message, Toast.LENGTH_LONG).show();
                }
            });
        }
        if (playlistButton != null) {
            playlistButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    if (hasStoragePermission)
                        startActivity(new Intent(LayaMainActivity.this, PlaylistActivity.class));
                    else
                        Toast.makeText(LayaMainActivity.this, R.string.permission_alert_message, Toast.LENGTH_LONG).show();
                }
            });
        }
        if (podcastButton != null) {
            podcastButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // Podcasts open with no permission check.
                    startActivity(new Intent(LayaMainActivity.this, PodcastMainActivity.class));
                }
            });
        }
        if (videosButton != null) {
            videosButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    if (hasStoragePermission)
                        startActivity(new Intent(LayaMainActivity.this, VideoBrowserActivity.class));
                    else
                        Toast.makeText(LayaMainActivity.this, R.string.permission_alert_message, Toast.LENGTH_LONG).show();
                }
            });
        }

        // All eight buttons get the same dark background drawable whatever the theme; only the
        // icon and text tint vary, through updateButtonDrawables.
        albumsButton.setBackgroundResource(R.drawable.main_button_bg_dark);
        artistsButton.setBackgroundResource(R.drawable.main_button_bg_dark);
        genresButton.setBackgroundResource(R.drawable.main_button_bg_dark);
        songsButton.setBackgroundResource(R.drawable.main_button_bg_dark);
        folderButton.setBackgroundResource(R.drawable.main_button_bg_dark);
        playlistButton.setBackgroundResource(R.drawable.main_button_bg_dark);
        podcastButton.setBackgroundResource(R.drawable.main_button_bg_dark);
        videosButton.setBackgroundResource(R.drawable.main_button_bg_dark);

        // Binding is asynchronous, so the receiver registered next runs its first refresh before
        // the service is connected; onServiceConnected repeats the refresh once it is.
        serviceToken = MusicServiceHelper.bindToService(this, this);
        registerMetaReceiver();

        AppActions.requestStoragePermission(this);
        // With permission already held, the library load runs on AsyncTask's background executor,
        // off the main thread. Otherwise loading waits for a grant in onRequestPermissionsResult.
        if (hasStoragePermission) AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                MusicServiceHelper.loadLibrary(LayaMainActivity.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.cute_main, menu);
        // The first inflated item's icon is tinted only under a dark theme. It is mutated first so
        // the filter applies to this instance and not to drawable state shared with other uses of
        // the same resource.
        Drawable searchIcon = menu.getItem(0).getIcon();
        if (AppActions.isDarkTheme(this) && searchIcon != null) {
            searchIcon.mutate();
            searchIcon.setColorFilter(ContextCompat.getColor(
                    this, R.color.light_text_primary), PorterDuff.Mode.SRC_ATOP);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered, so the call is wrapped
            // and any exception ignored.
            unregisterReceiver(metaReceiver);
        } catch (final Exception ignored) {
        }

        // Releases the binding from onCreate, then the ad resources, before the framework teardown
        // in super.onDestroy.
        MusicServiceHelper.unbindFromService(serviceToken);
        AdManager.destroy();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The drawer toggle gets first claim on the item, consuming the home press that opens and
        // closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Rate returns true directly; settings and search break out and still pass the item to the
        // inherited handler.
        switch (id) {
            case R.id.action_rateit:
                final Uri mUri = Uri.parse("market://details?id=" + getPackageName());
                final Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                try {
                    startActivity(mIntent);
                } catch (final ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.mnu_search:
                hasStoragePermission = AppActions.hasStoragePermission(this);
                if (hasStoragePermission)
                    startActivity(new Intent(this, MusicSearchActivity.class));
                else
                    Toast.makeText(this, R.string.permission_alert_message, Toast.LENGTH_LONG).show();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Drops any pending what=0 message so the ad call queued in onCreate does not run after
        // the activity has paused.
        messageHandler.removeMessages(0);
        super.onPause();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after instance state is restored, so the toggle indicator matches a drawer that was
        // reopened from saved state.
        drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled, and only the first grant result is checked. An empty
        // result array, which arises when the request is interrupted, counts as a denial and shows
        // the toast.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant sets the cached flag so the buttons work at once, and starts the
                    // same background library load that onCreate skips without permission.
                    hasStoragePermission = true;
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            MusicServiceHelper.loadLibrary(LayaMainActivity.this);
                        }
                    });
                } else
                    Toast.makeText(this, R.string.permission_alert_message, Toast.LENGTH_LONG).show();

                break;
        }
    }

    @Override
    protected void onResume() {
        // Icons and text colors are re-tinted on every resume, picking up the theme's current
        // dashboard color.
        updateButtonDrawables();
        SharedPreferences sharedPref = getSharedPreferences("pref.mainprimary", Context.MODE_PRIVATE);
        boolean colorChangerFlag = sharedPref.getBoolean("pref.mainprimary.color", false);
        // When the pref.mainprimary.color flag is true the activity is recreated, which reruns
        // onCreate. recreate does not return early, so the permission request and super.onResume
        // still run afterwards.
        if (colorChangerFlag)
            recreate();
        AppActions.requestStoragePermission(this);
        super.onResume();
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        // Runs the same now-playing and controls refresh as the receiver, now that the service
        // binding exists.
        MusicServiceHelper.refreshNowPlaying(this);
        MusicServiceHelper.refreshControls(this);
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // Losing the service connection closes this screen outright; no rebind is attempted.
        finish();
    }

    /**
     * Tints the main menu icons and button texts with the theme's
     * dashboard icon color
     */
    public void updateButtonDrawables() {
        // Loads the eight icons and gives each the same SRC_ATOP filter. That color is also set on
        // every button's text, and each icon is placed above its label.
        final Drawable menu_albums = ContextCompat.getDrawable(this, R.drawable.albums);
        final Drawable menu_artists = ContextCompat.getDrawable(this, R.drawable.artists);
        final Drawable menu_generes = ContextCompat.getDrawable(this, R.drawable.genres);
        final Drawable menu_songs = ContextCompat.getDrawable(this, R.drawable.songs);
        final Drawable menu_folder = ContextCompat.getDrawable(this, R.drawable.folders);
        final Drawable menu_playlist = ContextCompat.getDrawable(this, R.drawable.playlist);
        final Drawable menu_podcasts = ContextCompat.getDrawable(this, R.drawable.podcast);
        final Drawable menu_videos = ContextCompat.getDrawable(this, R.drawable.videos);

        // SRC_ATOP paints the color only where the icon already has pixels, so the shape and
        // transparency survive; for example, a white glyph with color 0xFF2196F3 renders as a
        // solid blue glyph on a transparent background.
        int menuIconTextColor = getDashboardIconColor();
        menu_albums.setColorFilter(new PorterDuffColorFilter(menuIconTextColor, PorterDuff.Mode.SRC_ATOP));
        menu_artists.setColorFilter(new PorterDuffColorFilter(menuIconTextColor, PorterDuff.Mode.SRC_ATOP));
        menu_generes.setColorFilter(new PorterDuffColorFilter(menuIconTextColor, PorterDuff.Mode.SRC_ATOP));
        menu_songs.setColorFilter(new PorterDuffColorFilter(menuIconTextColor, PorterDuff.Mode.SRC_ATOP));
        menu_folder.setColorFilter(new PorterDuffColorFilter(menuIconTextColor, PorterDuff.Mode.SRC_ATOP));
        menu_playlist.setColorFilter(new PorterDuffColorFilter(menuIconTextColor, PorterDuff.Mode.SRC_ATOP));
        menu_podcasts.setColorFilter(new PorterDuffColorFilter(menuIconTextColor, PorterDuff.Mode.SRC_ATOP));
        menu_videos.setColorFilter(new PorterDuffColorFilter(menuIconTextColor, PorterDuff.Mode.SRC_ATOP));

        albumsButton.setTextColor(menuIconTextColor);
        artistsButton.setTextColor(menuIconTextColor);
        genresButton.setTextColor(menuIconTextColor);
        songsButton.setTextColor(menuIconTextColor);
        folderButton.setTextColor(menuIconTextColor);
        playlistButton.setTextColor(menuIconTextColor);
        podcastButton.setTextColor(menuIconTextColor);
        videosButton.setTextColor(menuIconTextColor);

        // Icons go in the top slot at their intrinsic size, so each sits above its button's label.
        albumsButton.setCompoundDrawablesWithIntrinsicBounds(null, menu_albums, null, null);
        artistsButton.setCompoundDrawablesWithIntrinsicBounds(null, menu_artists, null, null);
        genresButton.setCompoundDrawablesWithIntrinsicBounds(null, menu_generes, null, null);
        songsButton.setCompoundDrawablesWithIntrinsicBounds(null, menu_songs, null, null);
        folderButton.setCompoundDrawablesWithIntrinsicBounds(null, menu_folder, null, null);
        playlistButton.setCompoundDrawablesWithIntrinsicBounds(null, menu_playlist, null, null);
        podcastButton.setCompoundDrawablesWithIntrinsicBounds(null, menu_podcasts, null, null);
        videosButton.setCompoundDrawablesWithIntrinsicBounds(null, menu_videos, null, null);
    }

    public void registerMetaReceiver() {
        // Refresh on meta, queue and play state changes
        IntentFilter f = new IntentFilter();
        f.addAction("com.rensalio.mediaplayer.metachanged");
        f.addAction("com.rensalio.mediaplayer.queuechanged");
        f.addAction("com.rensalio.mediaplayer.playstatechanged");
        registerReceiver(metaReceiver, f);
        // Calls the receiver directly once so the views are filled now, without waiting for the
        // service's next broadcast.
        metaReceiver.onReceive(this, new Intent("com.rensalio.mediaplayer.metachanged"));
    }
}
