package androidx.appcompat.app;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

/**
 * Stand-in for androidx.appcompat's ActionBar (not served here): wraps the platform action bar;
 * a custom view is shown inside a Toolbar, as the support library does.
 */
public class ActionBar {

    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        actionBar.setDisplayShowCustomEnabled(showCustom);
    }

    /**
     * Wraps the view in a Toolbar; AppCompat sets it directly.
     */
    public void setCustomView(View view) {
        Toolbar toolbar = new Toolbar(view.getContext());
        toolbar.addView(view);
        actionBar.setCustomView(toolbar);
    }
}
