/*
 * Fills each row of the folder screen's list from a FileEntry, with the name on the first line.
 * When the type is exactly "Folder", the second line shows the count of music files under that
 * path from FileSystemActivity.countFolderSongs. File rows get an empty second line.
 */
package com.rensalio.mediaplayer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The folder screen's rows: each entry's name, and under a folder the number of music files
 * below it.
 */
class FileListAdapter extends ArrayAdapter<FileEntry> {

    private final FileSystemActivity activity;

    FileListAdapter(Context context, FileSystemActivity activity, List<FileEntry> entries) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, entries);
        this.activity = activity;
    }

    FileEntry getEntry(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the two-line layout. Both texts are set afterwards, so
        // a reused row never keeps an old name or count.
        View view = super.getView(position, convertView, parent);
        FileEntry entry = getEntry(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(entry.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(entry.getType().equals("Folder")
                ? String.valueOf(FileSystemActivity.countFolderSongs(activity, entry.getPath())) : "");
        return view;
    }
}
