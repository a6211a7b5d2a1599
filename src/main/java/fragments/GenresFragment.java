package fragments;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.rensalio.mediaplayer.PlaylistUtils;

import util.AudioEffectsSettings;

/**
 * The genres by name, in a grid or a list as the settings say; a tap plays the genre's songs.
 */
public class GenresFragment extends SongsFragment {

    @Override
    protected String label() {
        return MediaStore.Audio.Genres.NAME;
    }

    @Override
    protected boolean isGrid() {
        // This is read each time the view is created, so a changed setting shows on the next
        // visit.
        return new AudioEffectsSettings(getActivity()).isGenreGrid();
    }

    @Override
    protected Cursor query() {
        // Genres with an empty name are left out.
        return query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "name != ''");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is the genre id, and playback starts at the genre's first song.
        PlaylistUtils.playSongs(getActivity(), PlaylistUtils.getSongListForGenre(getActivity(), id), 0);
    }
}
