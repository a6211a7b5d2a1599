package com.rensalio.mediaplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.PresetReverb;

import com.rensalio.mediaplayer.MediaLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    private static final String CMD = "com.rensalio.mediaplayer.mediaservicecmd";
    private Application app;
    private MediaPlayerService service;
    private MusicService player;
    private long a, b, c;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaLibrary.install();
        a = MediaLibrary.addSong("/music/a.mp3", "Song A", "Artist A", "Album A");
        b = MediaLibrary.addSong("/music/b.mp3", "Song B", "Artist B", "Album B");
        c = MediaLibrary.addSong("/music/c.mp3", "Song C", "Artist A", "Album A");
        service = Robolectric.buildService(MediaPlayerService.class).create().get();
        player = MusicService.MediaServiceStub.asInterface(service.onBind(null));
    }

    private void command(String action) {
        service.onStartCommand(new Intent(action), 0, 1);
    }

    private void autoOff(String seconds) throws Exception {
        app.getSharedPreferences("prefs.autoofftime", Context.MODE_PRIVATE).edit()
                .putString("autooff_time", seconds).commit();
        player.refreshAutoOffTimer();
    }

    private static void idleSeconds(int seconds) {
        ShadowLooper.idleMainLooper(seconds * 1000L, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private Intent lastWidgetUpdate() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.rensalio.mediaplayer.appwidget2.APPWIDGET_UPDATE".equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void openPlaysThatSongAndMovesThroughTheQueue() throws Exception {
        player.open(new long[] {a, b, c}, 1);
        assertEquals(b, player.getAudioId());
        assertEquals("Song B", player.getTrackName());
        assertEquals("Artist B", player.getArtistName());
        assertTrue(player.isPlaying());
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource("/music/b.mp3"),
                shadowOf(service.player).getDataSource());
        player.next();
        assertEquals(c, player.getAudioId());
        player.prev();
        player.prev();
        assertEquals(a, player.getAudioId());
        player.pause();
        assertFalse(player.isPlaying());
        player.play();
        assertTrue(player.isPlaying());
    }

    @Test
    public void commandIntentsControlPlayback() throws Exception {
        player.open(new long[] {a, b, c}, 0);
        command(CMD + ".togglepause");
        assertFalse(player.isPlaying());
        command(CMD + ".togglepause");
        assertTrue(player.isPlaying());
        command(CMD + ".next");
        assertEquals(b, player.getAudioId());
        command(CMD + ".previous");
        assertEquals(a, player.getAudioId());
        service.onStartCommand(new Intent(CMD + ".playid").putExtra("SongId", c), 0, 1);
        assertEquals(c, player.getAudioId());
        assertTrue(player.isPlaying());
    }

    @Test
    public void changesAndWidgetRequestsBroadcastTheTrack() throws Exception {
        player.open(new long[] {a, b}, 1);
        List<String> actions = new java.util.ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        assertTrue(actions.contains("com.rensalio.mediaplayer.queuechanged"));
        assertTrue(actions.contains("com.rensalio.mediaplayer.metachanged"));
        assertTrue(actions.contains("com.rensalio.mediaplayer.playstatechanged"));
        Intent widget = lastWidgetUpdate();
        assertEquals(b, widget.getLongExtra("songId", -1));
        assertEquals("Song B", widget.getStringExtra("title"));
        assertEquals("Artist B", widget.getStringExtra("artist"));
        assertEquals(player.getAlbumId(), widget.getLongExtra("albumId", -1));
        assertTrue(widget.getBooleanExtra("isPlaying", false));
        assertEquals(app.getPackageName(), widget.getPackage());

        for (String request : new String[] {"appwidgetupdate", "appwidgetupdate2", CMD}) {
            shadowOf(app).clearBroadcastIntents();
            if (request.equals(CMD)) {
                app.sendBroadcast(new Intent(CMD));
                ShadowLooper.idleMainLooper();
            } else {
                command(request);
            }
            assertEquals(request, b, lastWidgetUpdate().getLongExtra("songId", -1));
        }
    }

    @Test
    public void autoOffPausesAfterTheStoredSeconds() throws Exception {
        player.open(new long[] {a}, 0);
        autoOff("60");
        idleSeconds(59);
        assertTrue(player.isPlaying());
        idleSeconds(1);
        assertFalse(player.isPlaying());

        player.play();
        app.getSharedPreferences("prefs.autoofftime", Context.MODE_PRIVATE).edit()
                .putString("autooff_time", "30").commit();
        command("com.rensalio.mediaplayer.musicservicecommand.restarttimer");
        idleSeconds(30);
        assertFalse(player.isPlaying());
    }

    @Test
    public void effectsKeepWhatIsSetOnThePlayersSession() throws Exception {
        int session = player.getAudioSessionId();
        player.setBandLevel(1, 300);
        player.setReverbPreset(PresetReverb.PRESET_PLATE);
        player.setBassBoostStrength(500);
        player.setVirtualizerStrength(700);
        player.setPreampLevel(600);
        player.setEqEnabled(true);
        player.setReverbEnabled(true);
        player.setBassBoostEnabled(true);
        player.setVirtualizerEnabled(true);
        player.setLoudnessEnabled(true);
        assertEquals(300, player.getBandLevel(1));
        assertEquals(PresetReverb.PRESET_PLATE, player.getReverbPreset());
        assertEquals(500, player.getBassBoostStrength());
        assertEquals(700, player.getVirtualizerStrength());
        assertEquals(600, player.getPreampLevel());
        assertTrue(player.isEqEnabled() && player.isReverbEnabled() && player.isBassBoostEnabled()
                && player.isVirtualizerEnabled() && player.isLoudnessEnabled());
        player.setLoudnessEnabled(false);
        assertFalse(player.isLoudnessEnabled());

        player.applySystemEqualizer();
        Intent panel = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, panel.getAction());
        assertEquals(session, panel.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
    }

    @Test
    public void queueEndsStopOrRepeat() throws Exception {
        player.open(new long[] {a, b}, 1);
        player.next();
        assertEquals(b, player.getAudioId());
        assertTrue(player.isPlaying());
        player.open(new long[] {a, b}, 0);
        player.prev();
        assertEquals(a, player.getAudioId());
        assertTrue(player.isPlaying());

        idleSeconds(MediaLibrary.DURATION / 1000);
        assertEquals(b, player.getAudioId());
        assertTrue(player.isPlaying());
        idleSeconds(MediaLibrary.DURATION / 1000);
        assertEquals(b, player.getAudioId());
        assertFalse(player.isPlaying());

        player.setRepeatEnabled(true);
        player.next();
        assertEquals(a, player.getAudioId());
    }

    @Test
    public void songMissingFromTheLibraryLeavesNothingPlaying() throws Exception {
        player.open(new long[] {999, b}, 0);
        assertEquals(-1, player.getAudioId());
        assertNull(player.getTrackName());
        assertFalse(player.isPlaying());
        player.next();
        assertEquals(b, player.getAudioId());
        service.onStartCommand(new Intent(CMD + ".playid").putExtra("SongId", 999L), 0, 1);
        assertEquals(-1, player.getAudioId());
        assertFalse(player.isPlaying());
    }

    @Test
    public void autoOffTimeOfZeroOrLessTurnsTheTimerOff() throws Exception {
        player.open(new long[] {a}, 0);
        autoOff("30");
        autoOff("0");
        idleSeconds(60);
        assertTrue(player.isPlaying());
        autoOff("-5");
        idleSeconds(60);
        assertTrue(player.isPlaying());
    }
}
