package fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleCursorAdapter;

import androidx.fragment.app.Fragment;

import com.rensalio.mediaplayer.PlaylistUtils;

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
            getActivity().setTitle(getArguments().getString("name"));
        }
        GridView list = new GridView(getActivity());
        list.setNumColumns(isGrid() ? 2 : 1);
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, query(),
                new String[] {label()}, new int[] {android.R.id.text1}, 0);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onDestroyView() {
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
            return query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "is_music != 0");
        }
        return query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                "is_music != 0 AND " + getArguments().getString("column") + " = ?",
                getArguments().getString("id"));
    }

    /** The uri's rows (id and label) that the selection holds. */
    protected Cursor query(Uri uri, String selection, String... args) {
        return PlaylistUtils.query(getActivity(), uri, new String[] {"_id", label()}, selection, args, label());
    }

    /** Opens the screen of the tapped row with its id and name under the keys KEYId and KEYName. */
    protected void openDetail(Class<?> screen, String key, Cursor row) {
        startActivity(new Intent(getActivity(), screen)
                .putExtra(key + "Id", row.getLong(0)).putExtra(key + "Name", row.getString(1)));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlaylistUtils.playSongs(getActivity(), PlaylistUtils.getSongListForCursor(adapter.getCursor()), position);
    }
}
