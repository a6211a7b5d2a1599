package androidx.fragment.app;

/**
 * Stand-in for androidx.fragment's Fragment (not served here): the platform fragment, which does
 * the work.
 */
public class Fragment extends android.app.Fragment {
}
