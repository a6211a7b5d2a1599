package androidx.fragment.app;

import android.app.Activity;

/**
 * Stand-in for androidx.fragment's FragmentActivity (not served here): its fragment manager hands
 * on to the platform's.
 */
public class FragmentActivity extends Activity {

    /**
     * This makes a new wrapper on each call, while androidx keeps one manager per activity.
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
