package com.rensalio.mediaplayer;

/**
 * One row of the folder screen: a folder or a file, by name, type ("Folder" or "File") and path;
 * rows sort by name.
 */
class FileEntry implements Comparable<FileEntry> {

    private final String name;
    private final String type;
    private final String path;

    FileEntry(String name, String type, String path) {
        this.name = name;
        this.type = type;
        this.path = path;
    }

    String getName() {
        return name;
    }

    String getType() {
        return type;
    }

    String getPath() {
        return path;
    }

    @Override
    public int compareTo(FileEntry other) {
        // Compares only the names, case-sensitively, so "Zed" sorts before "alpha". Type and path
        // play no part, so folders and files are mixed in the order.
        return name.compareTo(other.name);
    }
}
