/*
 * Builds the fixed list of themes the picker offers, each paired with its accent colour, and names
 * the light theme as the default.
 */
package util;

import com.rensalio.mediaplayer.R;

import java.util.ArrayList;
import java.util.List;

import model.ThemeItem;

/**
 * The app themes the theme picker offers, each with its accent colour.
 */
public class ThemeUtils {

    /**
     * Builds a new list on each call in a fixed order: light, light with a dark bar, then dark.
     */
    public static List<ThemeItem> getThemes() {
        List<ThemeItem> themes = new ArrayList<>();
        themes.add(new ThemeItem(R.style.AppTheme_Light, R.color.accent_light));
        themes.add(new ThemeItem(R.style.AppTheme_LightDarkBar, R.color.accent_light_dark_bar));
        themes.add(new ThemeItem(R.style.AppTheme_Dark, R.color.accent_dark));
        return themes;
    }

    public static int getDefaultTheme() {
        return R.style.AppTheme_Light;
    }
}
