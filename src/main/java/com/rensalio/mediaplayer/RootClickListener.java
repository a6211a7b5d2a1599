package com.rensalio.mediaplayer;

import android.view.View;

/**
 * The folder screen's title bar at the root, which has no parent: a tap lists the root again.
 */
class RootClickListener implements View.OnClickListener {

    private final FileSystemActivity activity;

    RootClickListener(FileSystemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Lists currentPath again instead of moving up, since there is no parent.
        activity.listDirectory(activity.currentPath);
    }
}
