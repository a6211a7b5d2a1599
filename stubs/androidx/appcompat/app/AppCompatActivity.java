package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for androidx.appcompat's AppCompatActivity (not served here): its action bar wraps the
 * platform's, which the activity's theme provides.
 */
public class AppCompatActivity extends FragmentActivity {

    /**
     * Builds a new wrapper per call; AppCompat returns one instance.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }
}
