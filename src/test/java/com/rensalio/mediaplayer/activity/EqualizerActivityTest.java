package com.rensalio.mediaplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.PresetReverb;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensalio.mediaplayer.DeviceEqualizer;
import com.rensalio.mediaplayer.R;
import com.rensalio.mediaplayer.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizer.class)
public class EqualizerActivityTest {

    private final MusicService service = DeviceEqualizer.connect();

    private EqualizerActivity open() {
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Touches the bar at (x, y), as a drag that starts and ends there. */
    static void drag(View bar, float x, float y) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    private static SeekBar band(EqualizerActivity activity, int i) {
        return ((ViewGroup) activity.findViewById(R.id.seekLayout)).getChildAt(i).findViewById(R.id.seekHz);
    }

    private static String label(EqualizerActivity activity, int i) {
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.seekLayout)).getChildAt(i)
                .findViewById(R.id.textHz)).getText().toString();
    }

    @Test
    public void boundScreenShowsBandsWithFrequenciesAndLevels() throws Exception {
        EqualizerActivity activity = open();
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.seekLayout)).getChildCount());
        assertEquals("60Hz", label(activity, 0));
        assertEquals("14kHz", label(activity, 1));
        assertEquals(3000, band(activity, 0).getMax());
        assertEquals(1500, band(activity, 1).getProgress());
    }

    @Test
    public void choosingAPresetAppliesItAndMovesTheBands() throws Exception {
        EqualizerActivity activity = open();
        Spinner presets = activity.findViewById(R.id.spinPreset);
        assertEquals(3, presets.getCount());
        assertEquals(activity.getString(R.string.lb_preset_custmize), presets.getItemAtPosition(0));
        assertEquals("Rock", presets.getItemAtPosition(2));
        presets.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals(1, service.getCurrentPreset());
        assertEquals(1600, band(activity, 0).getProgress());
        assertEquals(1700, band(activity, 1).getProgress());
    }

    @Test
    public void draggingABandSetsItsLevelAndSelectsCustomize() throws Exception {
        EqualizerActivity activity = open();
        SeekBar bar = band(activity, 1);
        drag(bar, 0, bar.getHeight() / 4f);
        assertEquals(750, service.getBandLevel(1));
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinPreset)).getSelectedItemPosition());
    }

    @Test
    public void reverbSpinnerSetsThePresetFromItsTable() throws Exception {
        EqualizerActivity activity = open();
        Spinner reverb = activity.findViewById(R.id.spinRvPreset);
        assertEquals("None", reverb.getSelectedItem());
        reverb.setSelection(5);
        ShadowLooper.idleMainLooper();
        assertEquals(PresetReverb.PRESET_PLATE, service.getReverbPreset());
    }

    @Test
    public void checkBoxesSwitchTheEffects() throws Exception {
        EqualizerActivity activity = open();
        for (int id : new int[] {R.id.chkEqOn, R.id.chkRvOn, R.id.chkBsOn, R.id.chkVrOn}) {
            activity.findViewById(id).performClick();
        }
        assertTrue(service.isEqEnabled() && service.isReverbEnabled() && service.isBassBoostEnabled()
                && service.isVirtualizerEnabled());
    }

    @Test
    public void bassAndVirtualizerBarsSetStrengthsWhenTheDragEnds() throws Exception {
        EqualizerActivity activity = open();
        SeekBar bass = activity.findViewById(R.id.seekBsPreset);
        SeekBar virtualizer = activity.findViewById(R.id.seekVrPreset);
        drag(bass, bass.getWidth(), 1);
        drag(virtualizer, virtualizer.getWidth(), 1);
        assertEquals(1000, service.getBassBoostStrength());
        assertEquals(1000, service.getVirtualizerStrength());
        assertEquals("1000", ((TextView) activity.findViewById(R.id.textCurBass)).getText().toString());
    }

    @Test
    public void controlsWaitForTheServiceAndOddValuesKeepToTheLists() throws Exception {
        service.usePreset(7);
        service.setReverbPreset(9);
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).create().get();
        assertFalse(activity.findViewById(R.id.chkEqOn).isEnabled());
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.chkEqOn).isEnabled());
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spinPreset)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinRvPreset)).getSelectedItemPosition());
    }
}
