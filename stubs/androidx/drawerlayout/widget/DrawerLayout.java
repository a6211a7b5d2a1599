package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.GravityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx.drawerlayout's DrawerLayout (not served here): the child laid out with a
 * gravity (start, in this app's layouts) is the drawer, hidden until opened over the content;
 * listeners are told when it opens or closes.
 */
public class DrawerLayout extends FrameLayout {

    private final List<DrawerListener> listeners = new ArrayList<>();

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Told when the drawer opens or closes. */
    public interface DrawerListener {

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private static boolean isDrawer(View child) {
        return ((LayoutParams) child.getLayoutParams()).gravity != LayoutParams.UNSPECIFIED_GRAVITY;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) {
            child.setVisibility(GONE);
        }
    }

    private View getDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i))) {
                return getChildAt(i);
            }
        }
        return null;
    }

    public boolean isDrawerOpen(int gravity) {
        return getDrawer().getVisibility() == VISIBLE;
    }

    /**
     * The gravity is ignored, so the first drawer child opens. Listeners are told at once, not
     * after the slide as in androidx.
     */
    public void openDrawer(int gravity) {
        getDrawer().setVisibility(VISIBLE);
        for (DrawerListener listener : listeners) {
            listener.onDrawerOpened(getDrawer());
        }
    }

    public void closeDrawer(int gravity) {
        getDrawer().setVisibility(GONE);
        for (DrawerListener listener : listeners) {
            listener.onDrawerClosed(getDrawer());
        }
    }

    public void closeDrawers() {
        if (isDrawerOpen(GravityCompat.START)) {
            closeDrawer(GravityCompat.START);
        }
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }
}
