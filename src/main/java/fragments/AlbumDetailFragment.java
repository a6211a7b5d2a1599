package fragments;

import android.os.Bundle;
import android.provider.MediaStore;

/**
 * One album's songs; a tap plays them from that song.
 */
public class AlbumDetailFragment extends SongsFragment {

    public static AlbumDetailFragment newInstance(String id, String name, long albumId, Bundle bundle) {
        // The bundle receives column, id and name and becomes the fragment's arguments.
        return (AlbumDetailFragment) new AlbumDetailFragment().of(MediaStore.Audio.Media.ALBUM_ID, id, name, bundle);
    }
}
