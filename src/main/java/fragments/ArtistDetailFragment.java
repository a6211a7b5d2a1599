package fragments;

import android.os.Bundle;
import android.provider.MediaStore;

/**
 * One artist's songs; a tap plays them from that song.
 */
public class ArtistDetailFragment extends SongsFragment {

    public static ArtistDetailFragment newInstance(String id, String name, Bundle bundle) {
        // This lists the songs whose ARTIST_ID equals id; name titles the screen.
        return (ArtistDetailFragment) new ArtistDetailFragment().of(MediaStore.Audio.Media.ARTIST_ID, id, name, bundle);
    }
}
