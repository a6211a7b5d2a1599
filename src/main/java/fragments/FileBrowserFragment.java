package fragments;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;


import util.MusicServiceHelper;
import z3.LocalMediaContract;

/**
 * The folder being browsed, through LocalContentProvider: a ".." row that goes up, then its audio
 * files, then its folders. A tap on a folder opens it (the provider stores it as pref.rootpath); a
 * tap on an audio file plays it: its media library song when it has one, else the file itself.
 */
public class FileBrowserFragment extends SongsFragment {

    @Override
    protected String label() {
        // Rows show, and are sorted by, the provider's title column.
        return "title";
    }

    /** The stored folder, or the storage root when none is stored. */
    @Override
    protected Cursor query() {
        return folder(null);
    }

    /** The provider's folder listing that the selection asks for, under the ".." row. */
    private Cursor folder(String selection, String... args) {
        Cursor listing = query(LocalMediaContract.ROOT_URI, selection, args);
        // The up row is built from the listing's own columns so both cursors merge with the same
        // shape; columns it does not fill stay null.
        MatrixCursor up = new MatrixCursor(listing.getColumnNames());
        // With type folder, a tap on this row takes the folder branch with data "..", which goes
        // up.
        up.newRow().add("_id", 0).add("title", "..").add("type", "folder").add("data", "..");
        return new MergeCursor(new Cursor[] {up, listing});
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor row = (Cursor) adapter.getItem(position);
        String path = row.getString(row.getColumnIndex("data"));
        if ("folder".equals(row.getString(row.getColumnIndex("type")))) {
            // changeCursor closes the old listing once the new one is in place.
            adapter.changeCursor(folder("data=?", path));
            return;
        }
        // The service plays the file's library row when there is one, else the file itself.
        try {
            MusicServiceHelper.service.openFile(path);
        } catch (RemoteException e) {
        }
    }
}
