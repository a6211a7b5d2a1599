package com.rensalio.mediaplayer.podcast;

import android.view.View;

/**
 * A tap on the cover in the title bar of ViewPodcastes opens its options menu.
 */
class CoverClickListener implements View.OnClickListener {

    private final ViewPodcastes activity;

    CoverClickListener(ViewPodcastes activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Opens the same menu that the menu key would.
        activity.openOptionsMenu();
    }
}
