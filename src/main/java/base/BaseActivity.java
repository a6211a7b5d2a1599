package base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import util.AppActions;
import util.ThemeUtils;

/**
 * Base of the app's screens: each runs under the theme saved by the theme picker.
 */
public class BaseActivity extends AppCompatActivity {

    /** The theme this activity runs under. */
    protected int currentTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        currentTheme = AppActions.getPreferences(this).getInt("pref.themes.activity_theme", ThemeUtils.getDefaultTheme());
        setTheme(currentTheme);
        super.onCreate(savedInstanceState);
    }
}
