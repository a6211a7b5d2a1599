/*
 * Checks that the theme picker lists one row per theme from ThemeUtils, marks the current theme,
 * saves a picked theme and applies it after the picker recreates itself and when a paused screen
 * resumes. iconColor resolves the dashboard icon color attribute from a screen's theme, and the
 * test uses it to tell the light theme from the dark one.
 */
package com.rensalio.mediaplayer.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensalio.mediaplayer.LayaMainActivity;
import com.rensalio.mediaplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import util.ThemeUtils;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    private static int iconColor(Activity screen) {
        TypedValue iconColor = new TypedValue();
        screen.getTheme().resolveAttribute(R.attr.dashboard_iconColor, iconColor, true);
        return iconColor.data;
    }

    @Test
    public void pickedThemeIsSavedAndAppliedHereAndOnTheScreenGoneBackTo() {
        // The home screen is paused before the picker opens, so its later resume stands for going
        // back to it.
        ActivityController<LayaMainActivity> home = Robolectric.buildActivity(LayaMainActivity.class).setup().pause();
        ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class).setup();
        ViewGroup grid = controller.get().findViewById(R.id.theme_recyclerView);
        assertEquals(ThemeUtils.getThemes().size(), grid.getChildCount());
        // Row 0 holds the default theme and is checked; row 2 is unchecked.
        assertEquals("✓", ((TextView) grid.getChildAt(0)).getText().toString());
        assertEquals("", ((TextView) grid.getChildAt(2)).getText().toString());

        // Row 2 saves the dark style's resource id in the default preferences and its accent
        // color's resource id in the theme preferences file.
        grid.getChildAt(2).performClick();
        assertEquals(R.style.AppTheme_Dark, PreferenceManager.getDefaultSharedPreferences(controller.get())
                .getInt("pref.themes.activity_theme", 0));
        SharedPreferences prefs = controller.get().getSharedPreferences("pref.themes", Context.MODE_PRIVATE);
        assertEquals(R.color.accent_dark, prefs.getInt("pref.themes.AccentColor", 0));

        // The idle runs the recreation; controller.get() then returns the new instance, which
        // resolves the dark icon color and checks row 2.
        ShadowLooper.idleMainLooper();
        ThemeActivity recreated = controller.get();
        int dark = recreated.getColor(R.color.dashboard_icon_dark);
        assertEquals(dark, iconColor(recreated));
        grid = recreated.findViewById(R.id.theme_recyclerView);
        assertEquals("✓", ((TextView) grid.getChildAt(2)).getText().toString());

        // The paused home screen keeps the light color until it resumes and the looper runs.
        assertEquals(recreated.getColor(R.color.dashboard_icon_light), iconColor(home.get()));
        home.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(dark, iconColor(home.get()));
    }
}
