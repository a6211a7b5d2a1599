package com.rensalio.mediaplayer.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.rensalio.mediaplayer.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a song's album art from the media library.
 */
public class ArtworkUtils {

    private static final Uri ARTWORK_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * The album's art; without art, or with "Show album art" cleared in the settings, the
     * unknown-album picture when allowDefault is set, else null.
     */
    public static Bitmap getArtwork(Context context, long songId, long albumId, boolean allowDefault) {
        // The setting defaults to on, so art is read until "Show album art" is cleared.
        if (PreferenceUtils.getBoolean("albumart.enabled", true)) {
            // An album without art makes openInputStream throw FileNotFoundException, an
            // IOException, so it falls through to the default below.
            try (InputStream in = context.getContentResolver()
                    .openInputStream(ContentUris.withAppendedId(ARTWORK_URI, albumId))) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
            }
        }
        return allowDefault ? BitmapFactory.decodeResource(context.getResources(), R.drawable.albumart_mp_unknown) : null;
    }
}
