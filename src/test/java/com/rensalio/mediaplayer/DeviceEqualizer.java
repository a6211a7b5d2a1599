package com.rensalio.mediaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.IBinder;

import com.rensalio.mediaplayer.service.MediaPlayerService;
import com.rensalio.mediaplayer.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Test harness: the platform equalizer as a device has it, two bands (60 Hz, 14 kHz) of -1500 to
 * 1500 mB and presets "Normal" (current) and "Rock"; a preset p puts band b at p * 100 * (b + 1).
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

    static final String[] PRESETS = {"Normal", "Rock"};

    /** Lets screens bind the real music service; returns its interface. */
    public static MusicService connect() {
        IBinder binder = Robolectric.buildService(MediaPlayerService.class).create().get().onBind(null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayerService.class), binder);
        return MusicService.MediaServiceStub.asInterface(binder);
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer param = parameter.duplicate().order(ByteOrder.nativeOrder());
        ByteBuffer value = ByteBuffer.allocate(32).order(ByteOrder.nativeOrder());
        switch (param.getInt(0)) {
            case Equalizer.PARAM_NUM_BANDS:
                value.putShort((short) 2);
                break;
            case Equalizer.PARAM_LEVEL_RANGE:
                value.putShort((short) -1500).putShort((short) 1500);
                break;
            case Equalizer.PARAM_CENTER_FREQ:
                value.putInt(param.getInt(4) == 0 ? 60000 : 14000000);
                break;
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                value.putShort((short) PRESETS.length);
                break;
            case Equalizer.PARAM_GET_PRESET_NAME:
                value.put(PRESETS[param.getInt(4)].getBytes()).put((byte) 0);
                break;
            case Equalizer.PARAM_CURRENT_PRESET:
                value.putShort((short) 0);
                break;
            case Equalizer.PARAM_BAND_LEVEL:
                byte[] preset = new byte[2];
                native_getParameter(4, AudioEffect.intToByteArray(Equalizer.PARAM_CURRENT_PRESET), 2, preset);
                value.putShort((short) (AudioEffect.byteArrayToShort(preset) * 100 * (param.getInt(4) + 1)));
                break;
            default:
                return super.getDefaultParameter(parameter);
        }
        value.flip();
        return Optional.of(value);
    }
}
