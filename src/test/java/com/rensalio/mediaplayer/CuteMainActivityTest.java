/*
 * Robolectric tests for CuteMainActivity against a real MediaPlayerService. The service is bound
 * by registering its binder as the answer to bindService, so the activity and the test share one
 * service. The tests check the title before and after the connection arrives, the playback,
 * shuffle and repeat buttons, the screens that the equaliser, rate and menu controls open, and the
 * unbinding and interstitial on destroy. They also check how buying the ad-free item changes the
 * menu and the ad, and that the now-playing intent resolves to this screen.
 */
package com.rensalio.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.rensalio.mediaplayer.service.MediaPlayerService;
import com.rensalio.mediaplayer.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import billing.StoreBilling;

@RunWith(RobolectricTestRunner.class)
public class CuteMainActivityTest {

    /**
     * The store page that both the rate button and the first options menu item are expected to
     * open.
     */
    private static final Uri STORE = Uri.parse("market://details?id=com.rensalio.mediaplayer");
    private final Application app = RuntimeEnvironment.getApplication();
    private final long[] ids = MediaLibrary.install("A", "B");
    /**
     * connect runs in a field initialiser before the controller exists, so the binding is
     * registered before the activity asks for it.
     */
    private final MusicService service = connect();
    private final ActivityController<CuteMainActivity> controller = Robolectric.buildActivity(CuteMainActivity.class);

    private MusicService connect() {
        IBinder binder = Robolectric.buildService(MediaPlayerService.class).create().get().onBind(null);
        // Makes bindService for MediaPlayerService hand back this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), binder);
        return MusicService.MediaServiceStub.asInterface(binder);
    }

    private CuteMainActivity open() {
        controller.setup();
        // setup runs create through resume, and idling afterwards delivers the service connection
        // and any posted updates.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static void tap(CuteMainActivity screen, int button) {
        screen.findViewById(button).performClick();
    }

    @Test
    public void showsTheAppNameThenTheTrackOnceBoundAndOnEachChange() throws Exception {
        service.open(ids, 0);
        // Without idling, the connection has not arrived yet, so the title still shows the app
        // name.
        CuteMainActivity screen = controller.setup().get();
        assertEquals(app.getString(R.string.app_name), screen.titleText.getText().toString());
        ShadowLooper.idleMainLooper();
        TextView track = screen.findViewById(R.id.now_playing_text);
        assertEquals("A - Artist A", track.getText().toString());
        // The track change only shows after the looper idles.
        service.next();
        ShadowLooper.idleMainLooper();
        assertEquals("B - Artist B", track.getText().toString());
    }

    @Test
    public void playbackButtonsActOnTheService() throws Exception {
        service.open(ids, 0);
        CuteMainActivity screen = open();
        tap(screen, R.id.cute_pause);
        assertFalse(service.isPlaying());
        tap(screen, R.id.cute_play);
        assertTrue(service.isPlaying());
        tap(screen, R.id.cute_skip);
        assertEquals(ids[1], service.getAudioId());
        tap(screen, R.id.cute_prev);
        assertEquals(ids[0], service.getAudioId());
        tap(screen, R.id.cute_shuffle);
        tap(screen, R.id.cute_repeat);
        // One tap each turns both on, so a fresh service starts with shuffle and repeat off.
        assertTrue(service.isShuffleEnabled() && service.isRepeatEnabled());
    }

    @Test
    public void equalizerRateAndMenuOpenTheirScreens() {
        CuteMainActivity screen = open();
        tap(screen, R.id.cute_eq);
        assertEquals(EqualizerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tap(screen, R.id.cute_rate);
        assertEquals(STORE, shadowOf(app).getNextStartedActivity().getData());
        // The first options menu item also goes to the store.
        shadowOf(screen).clickMenuItem(menuOf(screen).getItem(0).getItemId());
        assertEquals(STORE, shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void closingUnbindsAndShowsALoadedInterstitial() throws Exception {
        open();
        assertTrue(close());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void adFreeDropsTheStoreEntryAndTheInterstitial() throws Exception {
        // Marks the ad-free item as bought before the screen opens, so the menu is built without
        // the store entry.
        StoreBilling.markPurchased(app, AdManager.AD_FREE_ITEM);
        assertEquals(0, menuOf(open()).size());
        // The ad put in by close still reports that it is loaded, so the fact that it is not shown
        // comes from the purchase.
        assertFalse(close());
    }

    private static RoboMenu menuOf(CuteMainActivity screen) {
        // A fresh menu filled through onCreateOptionsMenu, separate from the activity's own menu.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Closes the screen with a loaded interstitial: was it shown? */
    private boolean close() throws Exception {
        boolean[] shown = {false};
        // Swaps the private interstitialAd field by reflection, so the field name here must match
        // the activity's.
        Field ad = CuteMainActivity.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        // The replacement ad always reports that it is loaded and records whether show was called.
        ad.set(controller.get(), new InterstitialAd(null) {
            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public void show() {
                shown[0] = true;
            }
        });
        // Destroying the activity runs the closing path, which is expected to unbind and to show
        // the ad if allowed.
        controller.destroy();
        return shown[0];
    }

    @Test
    public void theNowPlayingIntentOpensThisScreen() {
        // The manifest must route ACTION_EDIT with this mime type here, and LayaMainActivity's
        // now-playing drawer entry sends the same action and type.
        Intent route = new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.EMPTY, "vnd.mjc.mediaplayer.dir/track");
        assertEquals(CuteMainActivity.class.getName(),
                app.getPackageManager().resolveActivity(route, 0).activityInfo.name);
    }
}
