/*
 * Robolectric tests for the 4x4 home screen widget AppWidget2, driven by a real MediaPlayerService
 * created in process. The fields set up a two-song library, the player, a binder client and a
 * placed widget, and they are initialised in that order. runStartedServices replays every started
 * intent: UpdateService intents get a new UpdateService each time and all others go to the one
 * player. Player changes therefore reach the widget's views the way they would on a device. The
 * tests check the text, the album art size, the play button colour in the stored theme, the button
 * commands and taps on list rows.
 */
package com.rensalio.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.rensalio.mediaplayer.service.MediaPlayerService;
import com.rensalio.mediaplayer.service.MusicService;
import com.rensalio.mediaplayer.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Registers WidgetHost in place of the stock AppWidgetManager shadow for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppWidget2Test.WidgetHost.class)
public class AppWidget2Test {

    /** A home screen that also shows views sent to all of a provider's widgets at once. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Sends a provider-wide update on to each widget id of that provider through the
            // per-id overload, so getViewFor(widget) sees views that were sent by component name.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Installs songs A and B before the player is built, and ids holds their audio ids in that
     * order.
     */
    private final long[] ids = MediaLibrary.install("A", "B");
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * One player per test instance, so its queue and state carry across every command that
     * runStartedServices delivers.
     */
    private final ServiceController<MediaPlayerService> player = Robolectric.buildService(MediaPlayerService.class).create();
    /**
     * Binds with a null intent and wraps the binder, so the tests call the service directly in
     * process.
     */
    private final MusicService music = MusicService.MediaServiceStub.asInterface(player.get().onBind(null));
    /**
     * Runs last among the fields, and creating the widget already runs its first update, as the
     * first test shows.
     */
    private final int widget = placeWidget();

    private int placeWidget() {
        // Storage reads as mounted before the widget is created, so its first update already sees
        // it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return widgets.createWidget(AppWidget2.class, R.layout.widget_4x4);
    }

    /** Delivers the broadcasts, then runs the started services. */
    private void runStartedServices() {
        // Idling first delivers the pending broadcasts and posted work, which are what start the
        // services drained below.
        ShadowLooper.idleMainLooper();
        // Loops until the started-service queue is empty, so services started by the services run
        // here are picked up too.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            // UpdateService intents get a fresh service each time, while every other intent goes
            // to the shared player so that its state persists.
            if (next.getComponent().getClassName().equals(AppWidget2.UpdateService.class.getName())) {
                Robolectric.buildService(AppWidget2.UpdateService.class, next).create().startCommand(0, 1);
            } else {
                player.withIntent(next).startCommand(0, 1);
            }
        }
    }

    private View view(int id) {
        return widgets.getViewFor(widget).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Bitmap bitmap(int id) {
        return ((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap();
    }

    @Test
    public void onUpdateShowsTheInitialTextAndAsksTheService() {
        assertEquals(app.getString(R.string.widget_initial_text), text(R.id.textTitle));
        // Placing the widget in the field initialiser ran onUpdate, which asked the player for an
        // update with this action.
        assertEquals("appwidgetupdate2", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void theUpdateBroadcastRedrawsTheTrackInTheStoredTheme() throws Exception {
        // Stores theme "1" so the redraw must follow the stored theme rather than the default.
        PreferenceUtils.putString("widget_theme", "1");
        music.open(ids, 0);
        // The album art is stored for the album that the widget update names.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        ContentValues art = new ContentValues();
        art.put("album_art", "src/main/res/drawable/ic_media_next.png");
        // The last broadcast that open sent carries the albumId, with -1 used only if the extra is
        // missing.
        app.getContentResolver().update(ContentUris.withAppendedId(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, sent.get(sent.size() - 1).getLongExtra("albumId", -1)),
                art, null, null);
        runStartedServices();
        assertEquals("A", text(R.id.textTitle));
        assertEquals("Artist A", text(R.id.textArtist));
        // A width of 192 means the stored art was drawn, and the 64-wide image after album art is
        // switched off tells the two cases apart.
        assertEquals(192, bitmap(R.id.imageView1).getWidth());
        assertEquals(0xffffcc80, bitmap(R.id.btnPlay).getPixel(0, 0));
        // Switching album art off and then pausing makes the next update redraw both the art and
        // the play button.
        PreferenceUtils.putBoolean("albumart.enabled", false);
        music.pause();
        runStartedServices();
        assertEquals(0xffa5d6a7, bitmap(R.id.btnPlay).getPixel(0, 0));
        assertEquals(64, bitmap(R.id.imageView1).getWidth());
    }

    @Test
    public void withoutATitleItShowsTheEmptyPlaylistInTheLightTheme() {
        // An update that arrives with no queue opened, so the player has no title to report.
        player.withIntent(new Intent("appwidgetupdate")).startCommand(0, 1);
        runStartedServices();
        assertEquals(app.getString(R.string.emptyplaylist), text(R.id.textTitle));
        assertEquals(View.GONE, view(R.id.textArtist).getVisibility());
        assertEquals(64, bitmap(R.id.imageView1).getWidth());
        // With no theme stored, the light theme's colour is expected.
        assertEquals(0xff1b5e20, bitmap(R.id.btnPlay).getPixel(0, 0));
    }

    @Test
    public void theButtonsSendTheirCommandsToThePlayer() throws Exception {
        music.open(ids, 0);
        runStartedServices();
        // A click's command reaches the player only once runStartedServices delivers it.
        view(R.id.btnPlay).performClick();
        runStartedServices();
        // open left the track playing and the play button toggles it, so the track is now paused.
        assertFalse(music.isPlaying());
        view(R.id.btnFf).performClick();
        runStartedServices();
        assertEquals(ids[1], music.getAudioId());
        view(R.id.btnRew).performClick();
        runStartedServices();
        assertEquals(ids[0], music.getAudioId());
    }

    /** Taps the widget list's row. */
    private void tapRow(RemoteViewsService.RemoteViewsFactory rows, int position) {
        RemoteViews item = rows.getViewAt(position);
        // The fill-in click is only set up on views marked as collection children, so without this
        // flag the tag read below would be missing.
        item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View row = item.apply(app, null).findViewById(R.id.widget_row_title);
        // The framework keeps the row's response under the android fillInIntent id, and the first
        // element of its launch options is the fill-in Intent.
        Intent fillIn = ((RemoteViews.RemoteResponse) row.getTag(Resources.getSystem()
                .getIdentifier("fillInIntent", "id", "android"))).getLaunchOptions(row).first;
        // Delivers the tap as the click broadcast the list would send, with the row's extras
        // merged in.
        new AppWidget2().onReceive(app, new Intent(AppWidget2.clickAction).putExtras(fillIn));
        runStartedServices();
    }

    @Test
    public void aListRowsTapPlaysThatSongWhereTheQueueHoldsItElseAlone() throws Exception {
        RemoteViewsService.RemoteViewsFactory rows =
                Robolectric.buildService(WidgetService4x4.class).create().get().onGetViewFactory(null);
        // Loads the rows from the two installed songs, so the count is 2.
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount());
        // Nothing is queued yet, so tapping B plays it alone.
        tapRow(rows, 1);
        assertEquals(ids[1], music.getAudioId());
        // Now that the queue holds both songs, tapping A moves within it, and next() reaching B
        // shows that the queue was kept.
        music.open(ids, 1);
        tapRow(rows, 0);
        assertEquals(ids[0], music.getAudioId());
        music.next();
        assertEquals(ids[1], music.getAudioId());
    }
}
