package model;

/**
 * A theme the picker offers: its style and its accent colour resource.
 */
public class ThemeItem {

    private final int themeId;
    /**
     * This is a colour resource id, not a colour value; resolve it before use.
     */
    private final int accentColor;

    public ThemeItem(int themeId, int accentColor) {
        this.themeId = themeId;
        this.accentColor = accentColor;
    }

    public int getThemeId() {
        return themeId;
    }

    public int getAccentColor() {
        return accentColor;
    }
}
