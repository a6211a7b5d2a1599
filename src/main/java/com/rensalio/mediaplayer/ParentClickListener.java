package com.rensalio.mediaplayer;

import android.view.View;

import java.io.File;

/**
 * The folder screen's title bar below the root: a tap lists the parent folder.
 */
class ParentClickListener implements View.OnClickListener {

    private final FileSystemActivity activity;

    ParentClickListener(FileSystemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // getParent is null at the filesystem root. The bar is shown only below the root, so
        // currentPath has a parent here.
        activity.listDirectory(new File(activity.currentPath).getParent());
    }
}
