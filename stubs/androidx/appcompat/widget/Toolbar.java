package androidx.appcompat.widget;

import android.content.Context;

/**
 * Stand-in for androidx.appcompat's Toolbar (not served here): the platform toolbar.
 */
public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }
}
