package androidx.fragment.app;

/**
 * Stand-in for androidx.fragment's FragmentManager (not served here): hands on to the platform's
 * fragment manager.
 */
public class FragmentManager {

    private final android.app.FragmentManager fragmentManager;

    FragmentManager(android.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public int getBackStackEntryCount() {
        return fragmentManager.getBackStackEntryCount();
    }

    public Fragment findFragmentById(int id) {
        return (Fragment) fragmentManager.findFragmentById(id);
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fragmentManager.beginTransaction());
    }
}
