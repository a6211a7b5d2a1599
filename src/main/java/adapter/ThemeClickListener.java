package adapter;

import android.view.View;

/**
 * Told which theme cell was tapped.
 */
public interface ThemeClickListener {

    /**
     * position is the index into the adapter's theme list.
     */
    void onItemClick(View view, int position);
}
