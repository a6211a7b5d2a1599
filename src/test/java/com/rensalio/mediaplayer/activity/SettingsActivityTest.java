/*
 * Robolectric tests of the settings screen: sleep timer, widget theme, equalizer, list-or-grid
 * view, and the about, privacy and theme entries. One MediaPlayerService is created per test
 * instance, and player talks to it through its binder, so the test and the screen drive the same
 * service. open binds that service, starts the screen, keeps its PreferenceFragment and clears the
 * recorded started activities and services, so later checks see only what a tap starts. click,
 * choose and summary all use that fragment, so open must run first.
 */
package com.rensalio.mediaplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.rensalio.mediaplayer.MediaLibrary;
import com.rensalio.mediaplayer.R;
import com.rensalio.mediaplayer.service.MediaPlayerService;
import com.rensalio.mediaplayer.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import util.AudioEffectsSettings;
import util.PodcastUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
    /**
     * The AIDL proxy over the service's own binder, so calls such as open and isPlaying act on the
     * instance the screen binds.
     */
    private final MusicService player = MusicService.MediaServiceStub.asInterface(service.onBind(null));
    private PreferenceFragment fragment;

    private void open() {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        ShadowLooper.idleMainLooper();
        // Clears whatever starting the screen recorded, so getNextStartedActivity and
        // getNextStartedService return only what later taps start.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
    }

    /** Taps the preference's row in the settings list. */
    private void click(String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        Preference preference = fragment.findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The preference's row is found by identity in the list adapter, and that position is
            // used both as the clicked position and as the id.
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the preference, then the list entry at the given index in its dialog. */
    private void choose(String key, int index) {
        click(key);
        // The latest alert dialog is the list dialog that the tap just opened, and the index picks
        // its entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    private String summary(String key) {
        return String.valueOf(fragment.findPreference(key).getSummary());
    }

    @Test
    public void autoOffStoresTheChosenSecondsAndRestartsTheBoundTimer() throws Exception {
        // A one-song queue with repeat on is playing before the timer is chosen.
        player.open(MediaLibrary.install("A"), 0);
        player.setRepeatEnabled(true);
        open();
        // Entry 1 stores 900 seconds as a string in its own preferences file; idling 899 s keeps
        // playback going, and one more second stops it, so the timer runs from the moment of the
        // choice.
        choose("autooff.interval", 1);
        assertEquals("900", app.getSharedPreferences("prefs.autoofftime", Context.MODE_PRIVATE).getString("autooff_time", null));
        ShadowLooper.idleMainLooper(899, TimeUnit.SECONDS);
        assertTrue(player.isPlaying());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(player.isPlaying());
    }

    @Test
    public void customAutoOffStoresTheSecondsToThePickedTimesNextOccurrenceAndACancelKeepsItsSummary() {
        open();
        // Entry 7 opens a time picker rather than a fixed interval.
        choose("autooff.interval", 7);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        Calendar at = Calendar.getInstance();
        // A time 90 minutes in the past has its next occurrence tomorrow, so the stored value is
        // 86400 - 5400 = 81000 seconds, with a tolerance of one second for the clock moving
        // between the pick and the read.
        at.add(Calendar.MINUTE, -90);
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        long seconds = Long.parseLong(app.getSharedPreferences("prefs.autoofftime", Context.MODE_PRIVATE).getString("autooff_time", null));
        assertEquals(86400 - 5400, seconds, 1);
        assertEquals(PodcastUtils.formatDuration(app, seconds), summary("autooff.interval"));
        click("autooff.interval");
        // Opening the dialog again and cancelling leaves the custom duration in the summary.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PodcastUtils.formatDuration(app, seconds), summary("autooff.interval"));
    }

    @Test
    public void widgetThemeIsSavedAndTheWidgetUpdated() {
        open();
        // Entry 1 is saved as the string "1" in the default preferences and triggers a widget
        // update service start.
        choose("widget_theme", 1);
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("widget_theme", null));
        assertEquals("appwidgetupdate", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void equalizerEntriesOpenTheInAppOrTheSystemEqualizer() {
        open();
        // Entry 0 sends a command to MediaPlayerService; the recorded start is handed to
        // onStartCommand here, and the service then opens EqualizerActivity.
        choose("equalizer", 0);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.rensalio.mediaplayer.mediaservicecmd.laya", started.getAction());
        service.onStartCommand(started, 0, 1);
        assertEquals(EqualizerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Entry 1 opens the system audio effect control panel instead.
        choose("equalizer", 1);
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL,
                shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void viewChoiceSetsTheGridFlagsAndItsSummaryShowsTheChoice() {
        // A stored "1" shows the grid summary as soon as the screen opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("view", "1").commit();
        open();
        assertEquals("Grid view", summary("view"));
        choose("view", 0);
        // The same flags object is read after both choices, so its getters show the stored values
        // as of each call: entry 0 clears all three grid flags and entry 1 sets all three.
        AudioEffectsSettings flags = new AudioEffectsSettings(app);
        assertFalse(flags.isAlbumGrid() || flags.isArtistGrid() || flags.isGenreGrid());
        assertEquals("List view", summary("view"));
        choose("view", 1);
        assertTrue(flags.isAlbumGrid() && flags.isArtistGrid() && flags.isGenreGrid());
    }

    @Test
    public void aboutPrivacyAndThemeOpenTheirPages() throws Exception {
        open();
        click("about");
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        // Both pages open in a dialog whose view is a WebView loading an asset page; opening the
        // two assets confirms the files are packaged.
        assertEquals(app.getString(R.string.settings_license_title), shadowOf(about).getTitle());
        assertEquals("file:///android_asset/html/light_open_source_licenses.html",
                shadowOf((WebView) shadowOf(about).getView()).getLastLoadedUrl());
        click("privacy_policy");
        assertEquals("file:///android_asset/html/Privacy.html",
                shadowOf((WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getLastLoadedUrl());
        app.getAssets().open("html/light_open_source_licenses.html").close();
        app.getAssets().open("html/Privacy.html").close();
        click("theme");
        assertEquals(ThemeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
