/*
 * Checks the preference migration that MainApplication.onCreate runs on the widget_theme and view
 * strings. The migrate helper seeds both values, reruns onCreate on the Robolectric application
 * and reads them back. Each test then only compares strings: older text values must map to entries
 * of the widget_pref_theme and pref_view arrays, and "none" or index strings must pass through
 * unchanged.
 */
package com.rensalio.mediaplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    private String[] migrate(String widgetTheme, String view) {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously, so both values are stored before onCreate reads them.
        prefs.edit().putString("widget_theme", widgetTheme).putString("view", view).commit();
        app.onCreate();
        return new String[] {prefs.getString("widget_theme", null), prefs.getString("view", null)};
    }

    @Test
    public void legacyValuesBecomeFirstEntries() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        String[] result = migrate("LichtThema", "Listenansicht");
        assertEquals(app.getResources().getStringArray(R.array.widget_pref_theme)[0], result[0]);
        assertEquals(app.getResources().getStringArray(R.array.pref_view)[0], result[1]);
        // A second start keeps the migrated values.
        assertArrayEquals(result, migrate(result[0], result[1]));
    }

    @Test
    public void unknownValuesBecomeSecondEntries() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Strings that match no older value, such as these, are expected to fall back to index 1
        // of each array.
        String[] result = migrate("DarkTheme", "Rasteransicht");
        assertEquals(app.getResources().getStringArray(R.array.widget_pref_theme)[1], result[0]);
        assertEquals(app.getResources().getStringArray(R.array.pref_view)[1], result[1]);
    }

    @Test
    public void noneAndIndexValuesStay() {
        // Both orderings are tried, so "none" and a digit string are each checked under both keys.
        String[] result = migrate("none", "1");
        assertEquals("none", result[0]);
        assertEquals("1", result[1]);
        result = migrate("0", "none");
        assertEquals("0", result[0]);
        assertEquals("none", result[1]);
    }
}
