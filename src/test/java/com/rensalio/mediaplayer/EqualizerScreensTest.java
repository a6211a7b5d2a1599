/*
 * Robolectric tests for two equaliser screens that both control one real MediaPlayerService: the
 * newer activity.EqualizerActivity, reached through its decor view as fx, and the older
 * EqualizerActivity, whose views the tests read as fields. DeviceEqualizer answers the Equalizer's
 * parameter queries, so both screens see a fixed two-band, two-preset device. The fields are
 * initialised in order: first the service binding, then both screens, so each screen binds to the
 * same service. The tests drag bars, pick spinner entries and click check boxes, then read the
 * results back from the service and the views. One test also checks that the controls wait for the
 * connection and how out-of-range stored values are shown.
 */
package com.rensalio.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.rensalio.mediaplayer.service.MediaPlayerService;
import com.rensalio.mediaplayer.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerScreensTest.DeviceEqualizer.class)
public class EqualizerScreensTest {

    /** A device's equalizer: bands 60 Hz, 14 kHz; presets Normal, Rock (p puts band b at 100p(b+1)). */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // Reads the request in native byte order, which is how AudioEffect packs its
            // parameters.
            ByteBuffer param = parameter.duplicate().order(ByteOrder.nativeOrder());
            // A 32-byte reply buffer, which flip below trims to just what was written.
            ByteBuffer value = ByteBuffer.allocate(32).order(ByteOrder.nativeOrder());
            // The first int is the parameter code, and the second, where present, is the band or
            // preset index.
            int code = param.getInt(0);
            if (code == Equalizer.PARAM_LEVEL_RANGE) {
                // A range of -1500 to 1500 millibels, which the screens show as a 3000-step bar
                // with level 0 at progress 1500.
                value.putShort((short) -1500).putShort((short) 1500);
            } else if (code == Equalizer.PARAM_CENTER_FREQ) {
                // Centre frequencies are in milliHertz, as Equalizer reports them: band 0 is 60 Hz
                // and band 1 is 14 kHz.
                value.putInt(param.getInt(4) == 0 ? 60000 : 14000000);
            } else if (code == Equalizer.PARAM_GET_NUM_OF_PRESETS) {
                value.putShort((short) 2);
            } else if (code == Equalizer.PARAM_GET_PRESET_NAME) {
                // The preset name's bytes followed by a zero terminator.
                value.put((param.getInt(4) == 0 ? "Normal" : "Rock").getBytes()).put((byte) 0);
            } else if (code == Equalizer.PARAM_CURRENT_PRESET) {
                value.putShort((short) 0);
            } else if (code == Equalizer.PARAM_BAND_LEVEL) {
                byte[] preset = new byte[2];
                native_getParameter(4, AudioEffect.intToByteArray(Equalizer.PARAM_CURRENT_PRESET), 2, preset);
                // The level depends on the current preset read back from the effect: preset × 100
                // × (band + 1). With Normal (0) every band is 0, and with Rock (1) band 1 is 200,
                // which shows as progress 1500 + 200 = 1700.
                value.putShort((short) (AudioEffect.byteArrayToShort(preset) * 100 * (param.getInt(4) + 1)));
            } else {
                // Every other parameter gets the stock shadow's default.
                return super.getDefaultParameter(parameter);
            }
            // Flipping sets the limit to the bytes written, so only the reply is returned.
            value.flip();
            return Optional.of(value);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final MusicService service = connect();

    private MusicService connect() {
        IBinder binder = Robolectric.buildService(MediaPlayerService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), binder);
        return MusicService.MediaServiceStub.asInterface(binder);
    }

    private static void drag(View bar, float x, float y) {
        // Down, move and up all at one point, which moves the bar to that spot and ends the drag;
        // idling then runs any posted work.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Only the decor view of the newer screen is kept, so lookups on it go through the view tree.
     */
    private final View fx = Robolectric.buildActivity(com.rensalio.mediaplayer.activity.EqualizerActivity.class)
            .setup().get().getWindow().getDecorView();
    private final EqualizerActivity older = Robolectric.buildActivity(EqualizerActivity.class).setup().get();

    private SeekBar band(int i) {
        // Each child of seekLayout is one band's row, holding its bar and its frequency label.
        return ((ViewGroup) fx.findViewById(R.id.seekLayout)).getChildAt(i).findViewById(R.id.seekHz);
    }

    @Test
    public void boundScreenShowsBandsWithFrequenciesAndLevels() {
        assertEquals("60Hz", text(((View) band(0).getParent()).findViewById(R.id.textHz)));
        assertEquals("14kHz", text(((View) band(1).getParent()).findViewById(R.id.textHz)));
        // The bar spans the whole 3000 millibel range.
        assertEquals(3000, band(0).getMax());
        assertEquals(1500, band(1).getProgress());
        // One row for each band that the shadowed Equalizer reports.
        assertEquals(new Equalizer(0, 1).getNumberOfBands(),
                ((ViewGroup) fx.findViewById(R.id.seekLayout)).getChildCount());
    }

    @Test
    public void choosingAPresetAppliesItAndMovesTheBands() throws Exception {
        Spinner presets = fx.findViewById(R.id.spinPreset);
        assertEquals(app.getString(R.string.lb_preset_custmize), presets.getItemAtPosition(0));
        // Position 0 is the customise entry, so device preset p sits at p + 1, and Rock (1) is at
        // 2.
        assertEquals("Rock", presets.getItemAtPosition(2));
        select(presets, 2);
        assertEquals(1, service.getCurrentPreset());
        // By the shadow's rule, Rock puts band 1 at 200, shown as 1500 + 200 = 1700.
        assertEquals(1700, band(1).getProgress());
    }

    @Test
    public void draggingABandSetsItsLevelAndSelectsCustomize() throws Exception {
        SeekBar bar = band(1);
        // A quarter of the way down a vertical bar whose top is the maximum: progress 2250 of 3000
        // is level 750.
        drag(bar, 0, bar.getHeight() / 4f);
        assertEquals(750, service.getBandLevel(1));
        // A manual drag switches the preset list back to customise.
        assertEquals(0, ((Spinner) fx.findViewById(R.id.spinPreset)).getSelectedItemPosition());
    }

    @Test
    public void reverbSpinnerSetsThePresetFromItsTable() throws Exception {
        Spinner reverb = fx.findViewById(R.id.spinRvPreset);
        assertEquals("None", reverb.getSelectedItem());
        // Position 5 of the reverb list maps to PRESET_PLATE, and position 0 is "None".
        select(reverb, 5);
        assertEquals(PresetReverb.PRESET_PLATE, service.getReverbPreset());
    }

    @Test
    public void checkBoxesSwitchTheEffects() throws Exception {
        // One click each turns all four on, so every effect starts off.
        for (int id : new int[] {R.id.chkEqOn, R.id.chkRvOn, R.id.chkBsOn, R.id.chkVrOn}) {
            fx.findViewById(id).performClick();
        }
        assertTrue(service.isEqEnabled() && service.isReverbEnabled() && service.isBassBoostEnabled()
                && service.isVirtualizerEnabled());
    }

    @Test
    public void bassAndVirtualizerBarsSetStrengthsWhenTheDragEnds() throws Exception {
        drag(fx.findViewById(R.id.seekBsPreset), 1000, 1);
        drag(fx.findViewById(R.id.seekVrPreset), 1000, 1);
        assertEquals(1000, service.getBassBoostStrength());
        assertEquals(1000, service.getVirtualizerStrength());
        // The strength label follows the value set when the drag ends.
        assertEquals("1000", text(fx.findViewById(R.id.textCurBass)));
    }

    @Test
    public void controlsWaitForTheServiceAndOddValuesKeepToTheLists() throws Exception {
        // Out-of-range values are stored on the service before this screen exists: preset 7 and
        // reverb 9.
        service.usePreset(7);
        service.setReverbPreset(9);
        // Built with create only, so the service connection has not reached this screen yet.
        View screen = Robolectric.buildActivity(com.rensalio.mediaplayer.activity.EqualizerActivity.class)
                .create().get().getWindow().getDecorView();
        // The controls stay disabled until the service connection arrives.
        assertFalse(screen.findViewById(R.id.chkEqOn).isEnabled());
        // Each drag idles the main looper, which lets the pending connection reach the screen.
        drag(screen.findViewById(R.id.seekBsPreset), 1000, 1);
        drag(Robolectric.buildActivity(EqualizerActivity.class).create().get().preampBar, 0, 0);
        assertTrue(screen.findViewById(R.id.chkEqOn).isEnabled());
        // Preset 7 is expected to show at position 2, and reverb 9 at position 0.
        assertEquals(2, ((Spinner) screen.findViewById(R.id.spinPreset)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) screen.findViewById(R.id.spinRvPreset)).getSelectedItemPosition());
    }

    @Test
    public void olderScreenShowsBandsUnderItsTitleWithTheBanner() {
        assertEquals(app.getString(R.string.equalizer), text(older.findViewById(R.id.titleText)));
        assertEquals("14kHz", text(older.bandLabels[1]));
        assertEquals(1500, older.bandSeekBars[0].getProgress());
        // The banner is added as the first child of the equalizer_ad container.
        assertTrue(((ViewGroup) older.findViewById(R.id.equalizer_ad)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void olderReverbSpinnerAppliesTheServicePresetsAfterTheLeadingEntry() throws Exception {
        // On this screen reverbSpinner lists the equaliser presets after a leading entry, so the
        // current preset 0 shows Normal at position 1.
        assertEquals("Normal", older.reverbSpinner.getSelectedItem());
        // Position 2 is Rock (preset 1), which moves band 1 to 1700 by the shadow's rule.
        select(older.reverbSpinner, 2);
        assertEquals(1, service.getCurrentPreset());
        assertEquals(1700, older.bandSeekBars[1].getProgress());
    }

    @Test
    public void olderBandDragSetsItsLevelAndSelectsTheLeadingEntry() throws Exception {
        // A drag to the bottom of the bar gives the lowest level, -1500.
        drag(older.bandSeekBars[0], 0, older.bandSeekBars[0].getHeight());
        assertEquals(-1500, service.getBandLevel(0));
        // A manual band drag selects the leading entry.
        assertEquals(0, older.reverbSpinner.getSelectedItemPosition());
    }

    @Test
    public void olderPresetSpinnerSetsTheReverbFromPresetValues() throws Exception {
        // Here it is the eqPresetSpinner that drives reverb, and position 0 maps to
        // PRESET_LARGEHALL.
        select(older.eqPresetSpinner, 0);
        assertEquals(PresetReverb.PRESET_LARGEHALL, service.getReverbPreset());
    }

    @Test
    public void olderBoxesSwitchTheEffects() throws Exception {
        // surroundBox switches reverb and loudnessBox switches loudness, as the assertion below
        // checks.
        for (View box : new View[] {older.enabledBox, older.surroundBox, older.loudnessBox, older.virtualizerBox}) {
            box.performClick();
        }
        assertTrue(service.isEqEnabled() && service.isReverbEnabled() && service.isLoudnessEnabled()
                && service.isVirtualizerEnabled());
    }

    @Test
    public void olderPreampAndBassBarsSetTheirLevelsWhenTheDragEnds() throws Exception {
        // Dragging each bar to 0,0 is expected to set 1000 for both the preamp and the bass boost.
        drag(older.preampBar, 0, 0);
        drag(older.bassBar, 0, 0);
        assertEquals(1000, service.getPreampLevel());
        assertEquals(1000, service.getBassBoostStrength());
        assertEquals("1000", text(older.bassText));
    }
}
