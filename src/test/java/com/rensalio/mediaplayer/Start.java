/*
 * Launches the app the way the device launcher would, and prints rather than asserts what the home
 * screen and the Songs screen show. The test sets up three songs, storage permission, inline
 * AsyncTask execution and a bound MediaPlayerService, and launch() then builds whichever activity
 * an intent names. The home screen output is the text of the buttons beside R.id.albums plus the
 * visible drawer items. The Songs output is column 1 of each cursor row in the list.
 */
package com.rensalio.mediaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.rensalio.mediaplayer.service.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start (mvn -q test -Dtest=Start): launches the app with three songs on the device
 * and prints the home screen and what a tap on Songs opens.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private final Application app = RuntimeEnvironment.getApplication();

    private Activity launch(Intent intent) throws Exception {
        // The activity class comes from the intent's component name, so launch serves both the
        // launcher intent and the intent a click starts.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // Idling the main looper lets work the activity posted during setup run before its views
        // are read.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void start() throws Exception {
        MediaLibrary.install("Blue Moon", "Autumn Leaves", "Summertime");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Tasks started with execute() run at once on the calling thread, so the screens'
        // background loads finish during setup.
        AsyncTask.setDefaultExecutor(Runnable::run);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(null));

        Activity home = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        List<String> buttons = new ArrayList<>(), drawer = new ArrayList<>(), songs = new ArrayList<>();
        // The buttons are read from the parent container of R.id.albums, and each of its children
        // is cast to TextView.
        ViewGroup grid = (ViewGroup) home.findViewById(R.id.albums).getParent();
        for (int i = 0; i < grid.getChildCount(); i++) {
            buttons.add(((TextView) grid.getChildAt(i)).getText().toString());
        }
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Hidden drawer items are skipped, so only entries the user can see are printed.
            if (menu.getItem(i).isVisible()) {
                drawer.add(menu.getItem(i).getTitle().toString());
            }
        }
        System.out.println("Home screen (" + home.getClass().getSimpleName() + "): " + buttons);
        System.out.println("Drawer: " + drawer);

        home.findViewById(R.id.songs).performClick();
        Activity screen = launch(shadowOf(app).getNextStartedActivity());
        // The list is the first child of the fragment container, and its items are cursors
        // positioned on each row.
        AdapterView<?> list = (AdapterView<?>) ((ViewGroup) screen.findViewById(R.id.activity_main_list_fragment)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            songs.add(((Cursor) list.getItemAtPosition(i)).getString(1));
        }
        System.out.println("Tap on Songs opens " + screen.getClass().getSimpleName() + ": " + songs);
    }
}
