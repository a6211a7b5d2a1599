/*
 * Tests MediaPlayerService under Robolectric: songs A and B are put into MediaLibrary, the service
 * is created and bound to get its MusicService interface, and tests drive it by interface calls,
 * onStartCommand intents and broadcasts. Time passes only when idleSeconds moves the main looper
 * clock, which runs the posted auto-off timer and track-end work.
 */
package com.rensalio.mediaplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.rensalio.mediaplayer.MediaLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    private static final String CMD = "com.rensalio.mediaplayer.mediaservicecmd";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Field initialisers run in order for each test, so the library holds A and B before the
     * service is created.
     */
    private final long[] ids = MediaLibrary.install("A", "B");
    private final long a = ids[0], b = ids[1];
    private final MediaPlayerService service =
            Robolectric.buildService(MediaPlayerService.class).create().get();
    /**
     * The binder from onBind is wrapped so tests call the service the same way a bound client
     * does.
     */
    private final MusicService player = MusicService.MediaServiceStub.asInterface(service.onBind(null));

    private void command(Intent intent) {
        // Flags 0 and start id 1 stand for a plain, non-redelivered start.
        service.onStartCommand(intent, 0, 1);
    }

    private void storeAutoOff(String seconds) {
        // The auto-off time is stored as text in seconds, for example "60".
        app.getSharedPreferences("prefs.autoofftime", Context.MODE_PRIVATE).edit().putString("autooff_time", seconds).commit();
    }

    private static void idleSeconds(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The most recent broadcast; throws if none has been sent.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void widgetRequestsAndTheRegisteredCommandBroadcastAnswerWithTheTrack() throws Exception {
        player.open(new long[] {a, b}, 1);
        assertTrue(shadowOf(app).getBroadcastIntents().toString().contains("queuechanged"));
        // Cleared so the count below sees only the two requests that follow.
        shadowOf(app).clearBroadcastIntents();
        command(new Intent("appwidgetupdate2"));
        app.sendBroadcast(new Intent(CMD));
        ShadowLooper.idleMainLooper();
        // Splitting on a token that occurs N times gives N+1 pieces, so subtracting 1 counts the
        // widget updates: one for the widget command and one for the command broadcast.
        assertEquals(2, shadowOf(app).getBroadcastIntents().toString().split("APPWIDGET_UPDATE").length - 1);
        // Opening at position 1 made b the current track.
        assertEquals(b, lastBroadcast().getLongExtra("songId", -1));
    }

    @Test
    public void alarmReceiverRestartsTheTimerOnPermissionChangeAndShowsTheAlarm() {
        // An action the receiver does not know gives neither a toast nor a service start.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).setAction("other"));
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        // A change in exact-alarm permission starts the service with the restart-timer action.
        app.sendBroadcast(new Intent(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.rensalio.mediaplayer.musicservicecommand.restarttimer", started.getAction());
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).setAction("from alarm"));
        ShadowLooper.idleMainLooper();
        assertEquals("ALARM FIRED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoOffPausesAfterTheStoredSeconds() throws Exception {
        player.open(new long[] {a}, 0);
        storeAutoOff("60");
        player.refreshAutoOffTimer();
        // Still playing at 59 s; the 60th second pauses, so the timer fires exactly at the stored
        // value.
        idleSeconds(59);
        assertTrue(player.isPlaying());
        idleSeconds(1);
        assertFalse(player.isPlaying());

        player.play();
        storeAutoOff("30");
        // The restart-timer command rereads the stored value, now 30 s.
        command(new Intent("com.rensalio.mediaplayer.musicservicecommand.restarttimer"));
        idleSeconds(30);
        assertFalse(player.isPlaying());
    }

    @Test
    public void queueEndsStopOrRepeat() throws Exception {
        player.open(new long[] {a, b}, 0);
        // Going back from the first track stays on a.
        player.prev();
        assertEquals(a, player.getAudioId());
        // After 200 s the queue has moved on to b and is still playing; another 200 s at the end
        // of the queue stops on b because repeat is off.
        idleSeconds(200);
        assertEquals(b, player.getAudioId());
        assertTrue(player.isPlaying());
        idleSeconds(200);
        assertEquals(b, player.getAudioId());
        assertFalse(player.isPlaying());
        player.setRepeatEnabled(true);
        // With repeat on, next from the last track wraps to a.
        player.next();
        assertEquals(a, player.getAudioId());
    }

    @Test
    public void songMissingFromTheLibraryLeavesNothingPlaying() throws Exception {
        player.open(new long[] {999, b}, 0);
        // The missing id at position 0 leaves no current track, shown as -1, and nothing playing;
        // next still moves on to b.
        assertEquals(-1, player.getAudioId());
        assertFalse(player.isPlaying());
        player.next();
        assertEquals(b, player.getAudioId());
    }

    @Test
    public void autoOffTimeOfZeroOrLessTurnsTheTimerOff() throws Exception {
        player.open(new long[] {a}, 0);
        // Each round first arms a 30 s timer, then stores 0 or -5; playback goes on after 60 s, so
        // a value of zero or less cancels the armed timer instead of pausing at once.
        for (String off : new String[] {"0", "-5"}) {
            storeAutoOff("30");
            player.refreshAutoOffTimer();
            storeAutoOff(off);
            player.refreshAutoOffTimer();
            idleSeconds(60);
            assertTrue(off, player.isPlaying());
        }
    }
}
