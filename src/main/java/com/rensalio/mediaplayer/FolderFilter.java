package com.rensalio.mediaplayer;

import java.io.File;
import java.io.FileFilter;

/**
 * What the folder screen lists: folders, and files whose names end with one of its extensions.
 */
class FolderFilter implements FileFilter {

    private final FileSystemActivity activity;

    FolderFilter(FileSystemActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(File file) {
        // Every folder passes, even one with no music in it.
        if (file.isDirectory()) {
            return true;
        }
        // The name is lowercased, so extensions must be lowercase: "SONG.MP3" matches ".mp3".
        String name = file.getName().toLowerCase();
        for (String extension : activity.extensions) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
