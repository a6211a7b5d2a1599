package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensalio.mediaplayer.R;

/**
 * Actions the screens share: the saved theme and what it looks like.
 */
public class AppActions {

    /** The theme preferences, file "pref.themes". */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("pref.themes", Context.MODE_PRIVATE);
    }

    public static void saveTheme(Context context, int themeId) {
        getPreferences(context).edit().putInt("pref.themes.activity_theme", themeId).apply();
    }

    private static int getSavedTheme(Context context) {
        return getPreferences(context).getInt("pref.themes.activity_theme", ThemeUtils.getDefaultTheme());
    }

    public static boolean isLightTheme(Context context) {
        return getSavedTheme(context) != R.style.AppTheme_Dark;
    }

    public static boolean isDarkTheme(Context context) {
        return getSavedTheme(context) == R.style.AppTheme_Dark;
    }

    /** Whether the saved theme has a light action bar, which wants dark icons and text. */
    public static boolean isLightActionBar(Context context) {
        return getSavedTheme(context) == R.style.AppTheme_Light;
    }
}
