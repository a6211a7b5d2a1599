package fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;

import androidx.fragment.app.Fragment;

import com.rensalio.mediaplayer.PlaylistUtils;
import com.rensalio.mediaplayer.R;

/**
 * The device's songs by title; a tap plays the list from that song. With arguments it shows the
 * songs of one album or artist. The other library lists extend it with their own rows and tap.
 */
public class SongsFragment extends Fragment implements AdapterView.OnItemClickListener {

    protected SimpleCursorAdapter adapter;

    /** Narrows the list to the songs whose column holds the id; the name titles the screen. */
    SongsFragment of(String column, String id, String name, Bundle bundle) {
        bundle.putString("column", column);
        bundle.putString("id", id);
        bundle.putString("name", name);
        setArguments(bundle);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Without arguments, the full list keeps the activity's own title.
            getActivity().setTitle(getArguments().getString("name"));
        }
        GridView list = new GridView(getActivity());
        // The same GridView serves both layouts: two columns for a grid, one for a list.
        list.setNumColumns(isGrid() ? 2 : 1);
        // The cursor's _id column supplies the id that onItemClick receives; flags 0 turn off
        // automatic requery.
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, query(),
                new String[] {label()}, new int[] {android.R.id.text1}, 0);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onDestroyView() {
        // The cursor is closed with the view; the next onCreateView queries a new one.
        adapter.changeCursor(null);
        super.onDestroyView();
    }

    /** The column each row shows, which also orders the rows. */
    protected String label() {
        return MediaStore.Audio.Media.TITLE;
    }

    protected boolean isGrid() {
        return false;
    }

    protected Cursor query() {
        if (getArguments() == null) {
            // is_music != 0 leaves out audio that the media library does not mark as music.
            return query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "is_music != 0");
        }
        // The column name is joined into the SQL and only the id is bound, so column must be a
        // column name such as the one of() stores.
        return query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                "is_music != 0 AND " + getArguments().getString("column") + " = ?",
                getArguments().getString("id"));
    }

    /** The uri's rows (id and label) that the selection holds. */
    protected Cursor query(Uri uri, String selection, String... args) {
        // Rows come back ordered by the label column, so label() decides both the text and the
        // order.
        return PlaylistUtils.query(getActivity(), uri, new String[] {"_id", label()}, selection, args, label());
    }

    /** Opens the screen of the tapped row with its id and name under the keys KEYId and KEYName. */
    protected void openDetail(Class<?> screen, String key, Cursor row) {
        // Column 0 is _id and column 1 is the label, as query builds them; key "album" gives the
        // extras albumId and albumName.
        startActivity(new Intent(getActivity(), screen)
                .putExtra(key + "Id", row.getLong(0)).putExtra(key + "Name", row.getString(1)));
    }

    /**
     * Plays the list from the tapped song; in the songs screen's ringtone maker mode the song
     * becomes the ringtone instead, and in its edit mode its info is edited.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The mode comes from the activity's intent, so every list in that activity follows it.
        Intent mode = getActivity().getIntent();
        if (mode.getBooleanExtra("RingtoneMaker", false)) {
            PlaylistUtils.setRingtone(getActivity(), id);
        } else if (mode.getBooleanExtra("EditTrack", false)) {
            editTrack(id);
        } else {
            // position indexes the adapter's cursor, which lists the songs in the same order as
            // the song list built from it.
            PlaylistUtils.playSongs(getActivity(), PlaylistUtils.getSongListForCursor(adapter.getCursor()), position);
        }
    }

    /** Asks for the song's title, artist and album; OK writes them to its row and lists it anew. */
    private void editTrack(final long id) {
        // The order matters: field i, its hint, cursor column i and child view i all line up.
        final String[] fields = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM};
        // The query and the update share this array, so both address the same row.
        final String[] args = {String.valueOf(id)};
        Cursor row = PlaylistUtils.query(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                fields, "_id = ?", args, null);
        final LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        row.moveToFirst();
        for (int i = 0; i < fields.length; i++) {
            EditText field = new EditText(getActivity());
            field.setHint(fields[i]);
            field.setText(row.getString(i));
            form.addView(field);
        }
        // The cursor is closed before the dialog opens; its values are already in the fields.
        row.close();
        new AlertDialog.Builder(getActivity()).setTitle(R.string.edit_trackinfo).setView(form)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentValues values = new ContentValues();
                        for (int i = 0; i < fields.length; i++) {
                            // Child i is the EditText built for fields[i] above.
                            values.put(fields[i], ((EditText) form.getChildAt(i)).getText().toString());
                        }
                        getActivity().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                values, "_id = ?", args);
                        // The list is queried again so the edited title shows and the rows
                        // reorder; changeCursor closes the old cursor.
                        adapter.changeCursor(query());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
