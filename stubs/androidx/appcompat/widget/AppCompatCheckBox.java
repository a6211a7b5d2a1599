package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Stand-in for androidx.appcompat's AppCompatCheckBox (not served here): the platform check box.
 */
public class AppCompatCheckBox extends CheckBox {

    /**
     * Only this constructor exists; AppCompat also has one- and three-argument ones.
     */
    public AppCompatCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
