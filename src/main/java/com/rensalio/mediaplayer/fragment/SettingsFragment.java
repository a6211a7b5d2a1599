/*
 * Builds the music settings screen from XML and sets light or dark icons to match the theme. It
 * binds to the music service so that changes can be pushed to it as they happen. Auto-off choices
 * are stored as a seconds string in a separate "prefs.autoofftime" file, and the service is then
 * told to refresh its timer. The equalizer, widget-theme and view settings start service commands
 * or write grid flags. Other entries open the theme picker or show bundled HTML in dialogs. The
 * service is bound in onCreate and unbound in onDestroy.
 */
package com.rensalio.mediaplayer.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.TimePicker;

import com.rensalio.mediaplayer.MainApplication;
import com.rensalio.mediaplayer.R;
import com.rensalio.mediaplayer.activity.ThemeActivity;
import com.rensalio.mediaplayer.service.MediaPlayerService;
import com.rensalio.mediaplayer.service.MusicService;

import java.util.Calendar;

import util.AppActions;
import util.AudioEffectsSettings;
import util.MusicServiceHelper;
import util.PodcastUtils;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Handles the custom time picked from the last auto-off option; it turns the wall-clock time
     * into a delay in seconds.
     */
    private final TimePickerDialog.OnTimeSetListener timeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    // A time not strictly after now, including the current minute, rolls forward
                    // one day.
                    if (!calendar.after(Calendar.getInstance())) {
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                    }

                    // Seconds until the picked time's next occurrence. For example, picking 22:30
                    // at 22:00 gives 1800. A time not after now means that time tomorrow, so
                    // picking 00:30 at 23:00 gives 5400.
                    autoOffTime = String.valueOf((calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 1000);
                    // The list entry's summary shows the computed delay, formatted from the
                    // seconds value.
                    findPreference("autooff.interval").setSummary(PodcastUtils.formatDuration(getActivity(), Long.parseLong(autoOffTime)));

                    Log.e("SettingsFragment", "time " + autoOffTime);

                    // The same file and key that the list branches below write to.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("prefs.autoofftime", Context.MODE_PRIVATE).edit();

                    editor.putString("autooff_time", autoOffTime);
                    editor.apply();

                    // Before the service connects, the new time is only saved.
                    if (mediaService != null) {
                        try {
                            mediaService.refreshAutoOffTimer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Stays null until the connection arrives; every use below checks for null first.
            mediaService = MusicService.MediaServiceStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    private MusicService mediaService = null;
    private MusicServiceHelper.ServiceBinding serviceBinding;
    /**
     * Seconds as a string, either a list value or one computed by timeSetListener.
     */
    String autoOffTime;

    private void showLicenses() {
        // Inflated with no parent because the dialog supplies its own container; the layout root
        // must be a WebView for this cast.
        WebView view = (WebView) LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_licenses, null);

        // Loads a page bundled in the app's assets, not from the network.
        view.loadUrl("file:///android_asset/html/light_open_source_licenses.html");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.settings_license_title);
        builder.setView(view);
        builder.setPositiveButton(R.string.dialog_close, null);
        builder.show();
    }

    private void showPrivacyPolicy() {
        WebView view = (WebView) LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_licenses, null);
        // Same dialog layout as the licenses, but with no title set.
        view.loadUrl("file:///android_asset/html/Privacy.html");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(view);
        builder.setPositiveButton(R.string.dialog_close, null);

        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.music_settings);

        // Each cast assumes the XML declares these keys with these preference types; a missing key
        // would make the icon calls fail.
        ListPreference autoOffInterval = (ListPreference) findPreference("autooff.interval");
        ListPreference widgetTheme = (ListPreference) findPreference("widget_theme");
        CheckBoxPreference showAlbumArt = (CheckBoxPreference) findPreference("albumart.enabled");
        Preference about = findPreference("about");
        ListPreference view = (ListPreference) findPreference("view");
        ListPreference eq = (ListPreference) findPreference("equalizer");
        Preference theme = findPreference("theme");
        Preference privacyPolicy = findPreference("privacy_policy");

        // A light theme gets the black icons, and any other theme gets the light variants.
        if (AppActions.isLightTheme(getActivity())) {
            autoOffInterval.setIcon(R.drawable.ic_music_auto_off_black);
            theme.setIcon(R.drawable.ic_change_theme_black);
            widgetTheme.setIcon(R.drawable.ic_widget_change_theme_black);
            showAlbumArt.setIcon(R.drawable.ic_settings_albumart_black);
            about.setIcon(R.drawable.ic_opensource_license_black);
            view.setIcon(R.drawable.ic_view_agenda_black_24dp);
            eq.setIcon(R.drawable.ic_equalizer_black_24dp);
            privacyPolicy.setIcon(R.drawable.ic_privacy_policy_black);
        } else {
            autoOffInterval.setIcon(R.drawable.ic_music_auto_off);
            theme.setIcon(R.drawable.ic_change_theme);
            widgetTheme.setIcon(R.drawable.ic_widget_change_theme);
            showAlbumArt.setIcon(R.drawable.ic_settings_albumart);
            about.setIcon(R.drawable.ic_opensource_license);
            view.setIcon(R.drawable.ic_view_agenda_white_24dp);
            eq.setIcon(R.drawable.ic_equalizer_white_24dp);
            privacyPolicy.setIcon(R.drawable.ic_privacy_policy);
        }

        // Bound with serviceConnection, which fills mediaService asynchronously, so listeners can
        // run before it is set.
        serviceBinding = MusicServiceHelper.bindToService(this.getActivity(), serviceConnection);

        findPreference("widget_theme").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Runs before the new value is persisted; it starts MediaPlayerService with the
                // "appwidgetupdate" action.
                getActivity().startService(new Intent(getActivity(), MediaPlayerService.class)
                        .setAction("appwidgetupdate"));

                return true;
            }

        });

        eq.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Values are matched by their position in the pref_equalizer array: the first
                // starts a service command, the second applies the system equalizer through the
                // bound service, and any other value does nothing.
                if (newValue.equals(MainApplication.getAppContext().getResources().getStringArray(R.array.pref_equalizer)[0])) {

                    getActivity().startService(new Intent(getActivity(), MediaPlayerService.class)
                            .setAction("com.rensalio.mediaplayer.mediaservicecmd.laya"));
                } else if (newValue.equals(MainApplication.getAppContext().getResources().getStringArray(R.array.pref_equalizer)[1])) {

                    if (mediaService != null) {
                        try {
                            mediaService.applySystemEqualizer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Returning true lets the preference save the new value.
                return true;
            }
        });

        findPreference("autooff.interval").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Values are matched by position in time_interval_values: entry 0 is stored as
                // given, entry 7 opens the time picker, and every other entry is stored as given.
                if (newValue.equals(MainApplication.getAppContext().getResources().getStringArray(R.array.time_interval_values)[0])) {
                    autoOffTime = String.valueOf(newValue);

                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("prefs.autoofftime", Context.MODE_PRIVATE).edit();

                    editor.putString("autooff_time", autoOffTime);
                    editor.apply();

                    if (mediaService != null) {
                        try {
                            mediaService.refreshAutoOffTimer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (newValue.equals(MainApplication.getAppContext().getResources().getStringArray(R.array.time_interval_values)[7])) {

                    // Starts at the current time in 24-hour view; the chosen time reaches
                    // timeSetListener.
                    Dialog customTimePickerDialog = new AutoOffTimePickerDialog(getActivity(),
                            timeSetListener,
                            Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                            Calendar.getInstance().get(Calendar.MINUTE),
                            true);

                    // On API 24 exactly, the dialog is left without a title.
                    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N)
                        customTimePickerDialog.setTitle(R.string.timepicker_dialog_title);

                    customTimePickerDialog.show();
                } else {

                    autoOffTime = String.valueOf(newValue);

                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("prefs.autoofftime", Context.MODE_PRIVATE).edit();

                    editor.putString("autooff_time", autoOffTime);
                    editor.apply();

                    if (mediaService != null) {
                        try {
                            mediaService.refreshAutoOffTimer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Returns true even for the picker case, so entry 7 is saved as the list value
                // while the actual delay is written later by timeSetListener.
                return true;
            }

        });

        findPreference("about").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                showLicenses();
                return true;
            }
        });

        findPreference("privacy_policy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                showPrivacyPolicy();
                return true;
            }
        });

        findPreference("theme").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                final Intent intent = new Intent(getActivity(), ThemeActivity.class);
                // Opens the theme grid, which saves the choice and recreates itself.
                startActivity(intent);

                return true;
            }
        });

        findPreference("view").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Settings object built from the activity; the choice applies to albums, artists
                // and genres together.
                AudioEffectsSettings modeSelector = new AudioEffectsSettings(
                        getActivity());

                // The first pref_view entry means list mode, and any other value means grid mode.
                if (newValue.equals(MainApplication.getAppContext().getResources().getStringArray(R.array.pref_view)[0])) {
                    modeSelector.setAlbumGrid(false);
                    modeSelector.setArtistGrid(false);
                    modeSelector.setGenreGrid(false);
                } else {
                    modeSelector.setAlbumGrid(true);
                    modeSelector.setArtistGrid(true);
                    modeSelector.setGenreGrid(true);
                }

                return true;
            }
        });
    }

    @Override
    public void onDestroy() {

        // Releases the binding made in onCreate before the superclass teardown.
        MusicServiceHelper.unbindFromService(serviceBinding);
        super.onDestroy();
    }

    /**
     * Passes every argument unchanged to TimePickerDialog and adds no behaviour of its own.
     */
    public static class AutoOffTimePickerDialog extends TimePickerDialog {

        public AutoOffTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay,
                                       int minute, boolean is24HourView) {
            super(context, callBack, hourOfDay, minute, is24HourView);
        }
    }
}
