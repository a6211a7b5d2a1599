package androidx.core.view;

import android.view.Gravity;

/**
 * Stand-in for androidx.core's GravityCompat (not served here): the platform's relative gravity.
 */
public class GravityCompat {
    public static final int START = Gravity.START;
}
