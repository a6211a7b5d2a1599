/*
 * Serves a read-only file browser through a content URI: queries on audio/file list the current
 * folder, and queries on audio/file/# describe one audio file. Folder listings start from a root
 * path kept in default shared preferences, which a selection can move to another folder or to the
 * parent, and list audio files before subfolders. A single-file query takes its path from the
 * selection arguments. It fills the row from MediaStore when the file is indexed there; otherwise
 * it uses the zip entry path, the file's own tags read through MediaMetadataRetriever, or its
 * folder and file names. onCreate must run before query, because it builds the URI matcher and
 * loads the preferences.
 */
package com.rensalio.mediaplayer.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Map;

import z3.LocalMediaContract;

public class LocalContentProvider extends ContentProvider implements LocalMediaContract {
    /**
     * Column order is fixed: every row added in queryAudioFile lists its values in this order, and
     * the MediaStore lookup reads _id as column 0.
     */
    final String[] columns = {"_id", "album", "album_key", "artist",
            "title", "duration", "_data"};
    /**
     * Compared as lowercase suffixes of the file name, so TRACK.MP3 matches .mp3.
     */
    private final String[] audioExtensions = {".aac",".mp3",".wav",".ogg",".midi",".m4a",".amr",".flac"};
    /**
     * Accepts visible folders and visible files with a listed audio extension; getFileType applies
     * the same tests, so every file accepted here gets a type.
     */
    private final FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory() && !pathname.isHidden()) {
                return true;
            }
            for (String extension : audioExtensions) {
                if (pathname.getName().toLowerCase().endsWith(extension) && !pathname.isHidden()) {
                    return true;
                }
            }
            return false;

        }

    };
    private SharedPreferences prefs;
    MediaScannerConnection.OnScanCompletedListener scanListener = null;

    /**
     * Reads the file's tags into a map keyed like the cursor columns, with media_id from getPathId
     * and album_key left empty. Any failure, including a missing duration tag that makes parseLong
     * throw, is logged and returns null, and the retriever is released in every case.
     */
    private Map<String, Object> readMetadata(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(getContext(), Uri.parse(path));
            long id = getPathId(path);
            String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            long duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            Map<String, Object> ret = new HashMap<>();
            ret.put("media_id", id);
            ret.put("album", album);
            ret.put("artist", artist);
            ret.put("album_key", "");
            ret.put("title", title);
            ret.put("duration", duration);
            return ret;


        } catch (Exception ex) {
            Log.e("TAG", "Can not parse id3.");
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Returns folder, audio, or null for hidden files and files of any other type.
     */
    private String getFileType(File file) {
        if (file.isDirectory() && !file.isHidden()) {
            return "folder";
        }

        for (String extension : audioExtensions) {
            if (file.getName().toLowerCase().endsWith(extension) && !file.isHidden()) {
                return "audio";
            }
        }

        return null;
    }

    private UriMatcher uriMatcher = null;

    // Negative id derived from the path, so it cannot clash with MediaStore ids
    public static long getPathId(String path){
        // hashCode is masked to its unsigned 32-bit value before negating, giving ids from 0 down
        // to -4294967295; for example, "a" hashes to 97 and yields -97, while a hashCode of -1
        // becomes 4294967295 and yields -4294967295.
        return ((long)path.hashCode() & 0xffffffffL) * -1L;
    }

    public Cursor queryAudioFile(Uri uri,
                                 String[] projection, String selection,
                                 String[] selectionArgs, String sortOrder) {
        MatrixCursor result = new MatrixCursor(columns);

        String path = null;
        String type = null;

        // The selection is split on '=', and the i-th piece is paired with selectionArgs[i]. For
        // "_data=? AND type=?" the pieces are "_data", "? AND type" and "?", so path comes from
        // args[0] and type from args[1].
        if (selection != null && selection.indexOf("data") != -1) {
            String[] queries = selection.split("=");
            for (int i = 0; i < queries.length; i++) {
                if (queries[i].indexOf("data") != -1) {
                    path = selectionArgs[i];
                } else if (queries[i].indexOf("type") != -1) {
                    type = selectionArgs[i];
                }
            }

            // A missing path, or the parent marker "..", gives an empty cursor.
            if (path == null || path.equals("..")) {
                return result;
            }

            if ("audio".equals(type)) {
                Cursor cursor = null;

                try {
                    // Looks up the exact path in MediaStore's audio table and copies the first
                    // matching row as it stands.
                    cursor = getContext().getContentResolver().query(
                            MediaStore.Audio.Media.getContentUriForPath(path),
                            columns, MediaStore.Audio.Media.DATA+"=?",
                            new String[]{path}, null);
                    if (cursor != null && cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        String album = cursor.getString(cursor.getColumnIndex("album"));
                        String albumKey = cursor.getString(cursor.getColumnIndex("album_key"));
                        String artist = cursor.getString(cursor.getColumnIndex("artist"));
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                        String mediaFilePath = cursor.getString(cursor.getColumnIndex("_data"));

                        result.addRow(new Object[]{id, album, albumKey, artist, title, duration, mediaFilePath});
                    } else if(path.startsWith("zip://")){
                        String[] answer = path.replaceAll("(.+?)\\.zip/","").split("/");

                        if(answer == null || answer.length <=1)return result;

                        long id = getPathId(path);
                        String album = answer[0];
                        String title = answer[1];
                        result.addRow(new Object[]{id, album, null, null, title, 0L, path});
                    }else {
                        // Files unknown to MediaStore fall back to their own tags; if those cannot
                        // be read, the parent folder name becomes the album and the file name the
                        // title, with zero duration.
                        Map<String, Object> res = readMetadata(path);
                        if (res != null) {
                            result.addRow(new Object[]{res.get("media_id"), res.get("album"),res.get("album_key"),
                                    res.get("artist"),res.get("title"), res.get("duration"), path});
                        } else {
                            File f = new File(path);
                            long id = getPathId(path);
                            String album = f.getParentFile().getName();
                            String title = f.getName();
                            result.addRow(new Object[]{id, album, null, null, title, 0L, path});
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (!"video".equals(type)){
                String[] answer = path.replaceAll("(.+?)\\.zip/","").split("/");

                if(answer == null || answer.length <=1)return result;

                long id = getPathId(path);
                String album = answer[0];
                String title = answer[1];
                result.addRow(new Object[]{id, album, null, null, title, 0L, path});
            }
        }
        return result;
    }

    public Cursor queryDirectory(Uri uri,
                                 String[] projection, String selection,
                                 String[] selectionArgs, String sortOrder) {
        // The current folder is kept across queries in pref.rootpath and defaults to the external
        // storage root.
        String root = prefs.getString("pref.rootpath", Environment.getExternalStorageDirectory().getPath());

        if (selection != null && selection.indexOf("data") != -1) {
            String path = null;
            String[] queries = selection.split("=");

            boolean keepRoot = false;

            // Uses the same '='-piece pairing as queryAudioFile; a piece naming keep_path only
            // sets a flag, and its argument is not read.
            for (int i = 0; i < queries.length; i++) {
                if (queries[i].indexOf("data") != -1) {
                    path = selectionArgs[i];
                }else if (queries[i].indexOf("keep_path") != -1) {
                    keepRoot = true;
                }
            }

            // ".." moves to the parent of the stored root, or to "/" when there is none, so ".."
            // at "/" stays at "/"; any other path replaces the root. For example, a stored root of
            // "/storage/music" with path ".." gives "/storage".
            if (path != null && !path.equals(root)) {
                if (!path.equals("..")) {
                    root = path;
                } else {
                    String parent = new File(root).getParent();
                    if(parent == null || parent.length() ==0) parent = "/";

                    root = parent;
                }

                // Unless keep_path was given, the new folder is saved with apply, which writes
                // asynchronously, so later queries start from it.
                if(!keepRoot){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("pref.rootpath", root);
                    editor.apply();
                }
            }
        }

        // _id here is the int hashCode of the path, not the negative value from getPathId.
        MatrixCursor result = new MatrixCursor(new String[]{"_id", "title", "type",
                "date_modified", "size", "data"}
        );

        File currentRoot = new File(root);
        if(currentRoot.isDirectory()){
            // listFiles returns null when the folder cannot be read, which leaves the cursor
            // empty.
            File[] files = currentRoot.listFiles(fileFilter);
            if(files != null){
                // Audio files first, then folders
                for (File file: files){
                    String type = getFileType(file);
                    if(type == null || !type.equals("audio"))continue;

                    result.addRow(new Object[]{file.getPath().hashCode(),
                            file.getName(), type, file.lastModified(),
                            file.length(), file.getPath()});
                }

                for (File file: files){
                    String type = getFileType(file);
                    if(type == null || !type.equals("folder"))continue;

                    result.addRow(new Object[]{file.getPath().hashCode(),
                            file.getName(), type, file.lastModified(),
                            file.length(), file.getPath()});
                }
            }
        }

        return result;
    }

    @Override
    public boolean onCreate() {
        // When a media scan finishes, observers of the root, audio and video URIs from
        // LocalMediaContract are told to query again.
        scanListener = new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                getContext().getContentResolver().notifyChange(ROOT_URI, null);
                getContext().getContentResolver().notifyChange(ROOT_URI_AUDIO, null);
                getContext().getContentResolver().notifyChange(ROOT_URI_VIDEO, null);
            }
        };

        prefs = PreferenceManager
                .getDefaultSharedPreferences(getContext().getApplicationContext());

        // Code 1 matches the folder-listing URI; code 2 matches audio/file followed by a numeric
        // segment, which queryAudioFile ignores because the path comes from the selection.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.rensalio.mediaplayer.folder.media", "audio/file", 1);
        uriMatcher.addURI("com.rensalio.mediaplayer.folder.media", "audio/file/#", 2);

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Unmatched URIs return null rather than an empty cursor.
        switch (uriMatcher.match(uri)) {
            case 1:
                return queryDirectory(uri, projection, selection, selectionArgs, sortOrder);
            case 2:
                return queryAudioFile(uri,projection,selection,selectionArgs, sortOrder);
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Write operations change nothing: insert returns null, and delete and update report zero
     * rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
