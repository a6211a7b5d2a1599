package com.rensalio.mediaplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensalio.mediaplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import util.AppActions;
import util.ThemeUtils;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    @Test
    public void pickedThemeIsSavedAndApplied() {
        ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class).setup();
        ViewGroup grid = controller.get().findViewById(R.id.theme_recyclerView);
        assertEquals(ThemeUtils.getThemes().size(), grid.getChildCount());
        assertEquals("✓", ((TextView) grid.getChildAt(0)).getText().toString());
        assertEquals("", ((TextView) grid.getChildAt(2)).getText().toString());

        grid.getChildAt(2).performClick();
        assertEquals(R.style.AppTheme_Dark, PreferenceManager.getDefaultSharedPreferences(controller.get())
                .getInt("pref.themes.activity_theme", 0));
        SharedPreferences prefs = controller.get().getSharedPreferences("pref.themes", 0);
        assertEquals(R.color.accent_dark, prefs.getInt("pref.themes.AccentColor", 0));

        ShadowLooper.idleMainLooper();
        ThemeActivity recreated = controller.get();
        TypedValue iconColor = new TypedValue();
        recreated.getTheme().resolveAttribute(R.attr.dashboard_iconColor, iconColor, true);
        assertEquals(recreated.getColor(R.color.dashboard_icon_dark), iconColor.data);
        grid = recreated.findViewById(R.id.theme_recyclerView);
        assertEquals("✓", ((TextView) grid.getChildAt(2)).getText().toString());
        assertTrue(AppActions.isDarkTheme(recreated));
        assertFalse(AppActions.isLightTheme(recreated));
    }
}
