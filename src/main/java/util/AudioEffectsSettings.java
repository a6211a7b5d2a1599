package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The grid-or-list flags of the album, artist and genre lists, kept in the default shared
 * preferences. The settings' view choice writes them and the lists read them.
 */
public class AudioEffectsSettings {

    private final SharedPreferences prefs;

    public AudioEffectsSettings(Context context) {
        // These are the default preferences, the same file that PreferenceUtils and AppActions
        // use.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isAlbumGrid() {
        // All three flags default to false, so the lists show as lists until grid is chosen.
        return prefs.getBoolean("albumgrid.enabled", false);
    }

    public void setAlbumGrid(boolean grid) {
        // apply makes the new value visible to the next read at once and writes it to disk later.
        prefs.edit().putBoolean("albumgrid.enabled", grid).apply();
    }

    public boolean isArtistGrid() {
        return prefs.getBoolean("artistgrid.enabled", false);
    }

    public void setArtistGrid(boolean grid) {
        prefs.edit().putBoolean("artistgrid.enabled", grid).apply();
    }

    public boolean isGenreGrid() {
        return prefs.getBoolean("genregrid.enabled", false);
    }

    public void setGenreGrid(boolean grid) {
        prefs.edit().putBoolean("genregrid.enabled", grid).apply();
    }
}
