package base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import util.AppActions;

/**
 * Base of the app's screens: each runs under the theme saved by the theme picker, and a screen
 * that comes back after another theme was picked recreates itself under it.
 */
public class BaseActivity extends AppCompatActivity {

    /** The theme this activity runs under. */
    protected int currentTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        currentTheme = AppActions.getSavedTheme(this);
        // setTheme must come before super.onCreate and before any view is inflated, or the saved
        // theme does not apply to this screen.
        setTheme(currentTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Compares against the theme read in onCreate. recreate runs onCreate again, which picks
        // up the newly saved theme.
        if (currentTheme != AppActions.getSavedTheme(this)) {
            recreate();
        }
    }
}
