package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.rensalio.mediaplayer.R;

/**
 * Actions the screens share: the saved theme and what it looks like, the storage permission.
 */
public class AppActions {

    /** The app's default shared preferences, where the saved theme is kept. */
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveTheme(Context context, int themeId) {
        // This is the same key getSavedTheme reads.
        getPreferences(context).edit().putInt("pref.themes.activity_theme", themeId).apply();
    }

    /** The theme the theme picker saved, else the default theme. */
    public static int getSavedTheme(Context context) {
        return getPreferences(context).getInt("pref.themes.activity_theme", ThemeUtils.getDefaultTheme());
    }

    public static boolean isLightTheme(Context context) {
        // Every theme but AppTheme_Dark counts as light, so this is always the opposite of
        // isDarkTheme.
        return getSavedTheme(context) != R.style.AppTheme_Dark;
    }

    public static boolean isDarkTheme(Context context) {
        return getSavedTheme(context) == R.style.AppTheme_Dark;
    }

    /** Whether the saved theme has a light action bar, which wants dark icons and text. */
    public static boolean isLightActionBar(Context context) {
        // Only AppTheme_Light answers true; other light themes answer false here.
        return getSavedTheme(context) == R.style.AppTheme_Light;
    }

    /** Offers the app's store link to the apps that can send text. */
    public static void shareApp(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                context.getString(R.string.share_app_text,
                        "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        // NEW_TASK lets a non-activity context, such as the application, start the chooser.
        context.startActivity(Intent.createChooser(share, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The screens hand on every activity result here, by request code. None of the app's own
     * requests answers through an activity result (the storage permission answers in
     * onRequestPermissionsResult), so no result needs handling.
     */
    public static void handleActivityResult(int requestCode) {
    }

    /** Whether the app may read the device's music (always so before Android 6). */
    public static boolean hasStoragePermission(Context context) {
        // Before Android 6 the permission is granted at install; the version test also keeps
        // checkSelfPermission from being called where it does not exist.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the storage permission, request code 1, unless it is granted. */
    public static void requestStoragePermission(Activity activity) {
        if (!hasStoragePermission(activity)) {
            // The answer arrives in the activity's onRequestPermissionsResult with request code 1.
            activity.requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }
}
