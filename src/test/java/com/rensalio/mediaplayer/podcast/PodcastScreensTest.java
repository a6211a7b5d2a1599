/*
 * Robolectric tests of the podcast subscription list, a podcast's episode list, the episode player
 * and the playback service, all fed from a local FeedServer that serves a feed with two items.
 * Setup subscribes to that feed, creates the download and playback services, registers their
 * binders for binding, and gives every media source a 60-second duration. openPodcast goes from
 * the main list to the podcast screen through the intent that was started, then runs the download
 * service start it issued. Feed loading happens in the background, so checks use FeedServer.await;
 * teardown stops the server.
 */
package com.rensalio.mediaplayer.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rensalio.mediaplayer.PodcastMainActivity;
import com.rensalio.mediaplayer.R;
import com.rensalio.mediaplayer.podcast.activity.PodcastView;
import com.rensalio.mediaplayer.podcast.service.FeedServer;
import com.rensalio.mediaplayer.podcast.service.PodcastPlaybackService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import aidl.IPlaybackService;
import util.PodcastUtils;

@RunWith(RobolectricTestRunner.class)
public class PodcastScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FeedServer server;
    private long subscriptionId;
    private ServiceController<PodcastDownloadService> downloads;
    private ServiceController<PodcastPlaybackService> playback;
    private IPlaybackService service;

    @Before
    public void subscribe() throws Exception {
        server = new FeedServer();
        // Without a logo on the server, the podcast screen falls back to the default podcast icon.
        server.files.remove("/logo.png");
        server.serveFeed(FeedServer.ITEM1, FeedServer.ITEM2);
        subscriptionId = server.subscribe();
        downloads = Robolectric.buildService(PodcastDownloadService.class).create();
        playback = Robolectric.buildService(PodcastPlaybackService.class).create();
        service = IPlaybackService.Stub.asInterface(playback.get().onBind(null));
        // Each service's binder is registered for its own intent, so screens that bind get these
        // exact instances that the test also controls.
        for (Service bound : new Service[] {downloads.get(), playback.get()}) {
            Intent intent = new Intent(app, bound.getClass());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), bound.onBind(null));
        }
        // Every data source reports 60000 ms duration and no preparation delay, which sets the
        // bounds for the seek checks.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ViewPodcastes openPodcast() {
        PodcastMainActivity main = Robolectric.buildActivity(PodcastMainActivity.class).setup().get();
        shadowOf((ListView) main.findViewById(R.id.podcast_list)).performItemClick(0);
        ViewPodcastes podcast = Robolectric.buildActivity(ViewPodcastes.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Hands the start that the podcast screen recorded to the download service created in
        // setup.
        downloads.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        return podcast;
    }

    private PodcastView openEpisode(int row) {
        ViewPodcastes podcast = openPodcast();
        shadowOf(podcast.getListView()).performItemClick(row);
        // Row 0 opens episode Two and row 1 episode One, as the title checks show.
        return Robolectric.buildActivity(PodcastView.class, shadowOf(podcast).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The title once it is the expected one: episodes load in the background. */
    private static String title(PodcastView episode, String expected) throws Exception {
        // Polls until the expected title shows, then returns the real text so a mismatch still
        // reads clearly in the assertion.
        FeedServer.await(() -> text(episode, R.id.ViewShowTitle).equals(expected));
        return text(episode, R.id.ViewShowTitle);
    }

    private void setOffline() {
        // A null active network stands for no connection in the offline branches.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void mainListAddsAndRefreshesSubscriptions() {
        PodcastMainActivity main = Robolectric.buildActivity(PodcastMainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.podcast_list);
        // A second URL serving the same feed gives a second subscription once the add service has
        // run.
        server.files.put("/other.xml", server.files.get("/feed.xml"));
        ((EditText) main.findViewById(R.id.podcast_url)).setText(server.base + "/other.xml");
        click(main, R.id.podcast_add);
        FeedServer.runStartedService();
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getCount());

        // With one episode deleted, refresh rereads the feed and restores both.
        new PodcastDatabase(app).deleteEpisode(FeedServer.episodeIds(subscriptionId)[0]);
        click(main, R.id.podcast_refresh);
        FeedServer.runStartedService();
        assertEquals(2, FeedServer.episodeIds(subscriptionId).length);
    }

    /** Long-presses episode One; returns its menu's first entry. */
    private static String longPress(ViewPodcastes podcast) {
        ShadowLooper.idleMainLooper();
        podcast.getListView().getChildAt(1).performLongClick();
        // The first menu entry changes with the episode's download state, so it identifies which
        // menu was offered.
        return ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString();
    }

    private static void choose(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void podcastShowsEpisodesAndTheirMenu() throws Exception {
        ViewPodcastes podcast = openPodcast();
        assertEquals("Show", text(podcast, R.id.PODCAST_TITLE));
        assertEquals("About", text(podcast, R.id.PODCAST_OVERVIEW));
        ImageView art = podcast.findViewById(R.id.PODCASTTITLE_LOGO);
        assertEquals(R.drawable.icon_podcast, shadowOf(art.getDrawable()).getCreatedFromResId());
        assertEquals(2, podcast.getListView().getCount());

        File file = new File(Environment.getExternalStorageDirectory(), "Podcasts/Cutepod/one.mp3");
        String url = server.base + "/media/one.mp3";
        assertEquals("Download", longPress(podcast));
        choose(0);
        // Waits up to 200 × 10 ms = 2 s for the download to leave the queue before the file size
        // is checked.
        for (int i = 0; i < 200 && ViewPodcastes.downloadService.getStatus(url) != ViewPodcastes.NOTQUEUED; i++) {
            Thread.sleep(10);
        }
        // The served media file is 5 bytes long.
        assertEquals(5, file.length());

        assertEquals("Delete Downloaded", longPress(podcast));
        choose(0);
        confirm();
        assertFalse(file.exists());

        // Starting a download directly makes the menu offer Cancel, which returns the URL to the
        // not-queued state.
        ViewPodcastes.downloadService.startDownload(url);
        assertEquals("Cancel", longPress(podcast));
        choose(0);
        assertEquals(ViewPodcastes.NOTQUEUED, ViewPodcastes.downloadService.getStatus(url));

        longPress(podcast);
        // Entry 1, once confirmed, deletes the episode, so the list drops from 2 to 1.
        choose(1);
        confirm();
        assertEquals(1, podcast.getListView().getCount());
    }

    @Test
    public void downloadIsOfferedOnlyOnceTheDownloadServiceIsBound() {
        ViewPodcastes podcast = openPodcast();
        // With no download service bound, the menu opens on episode deletion and offers no
        // download entry.
        ViewPodcastes.downloadService = null;
        assertEquals("Delete Episode", longPress(podcast));
    }

    @Test
    public void optionsMenuUpdatesOrDeletesPodcast() throws Exception {
        new PodcastDatabase(app).deleteEpisode(FeedServer.episodeIds(subscriptionId)[0]);
        ViewPodcastes podcast = openPodcast();
        // Menu item 1 rereads the feed and restores the deleted episode; offline it only shows the
        // no-connection toast. Item 0, once confirmed, finishes the screen and removes the
        // podcast's episodes.
        shadowOf(podcast).clickMenuItem(1);
        FeedServer.await(() -> podcast.getListView().getCount() == 2);
        assertEquals(2, podcast.getListView().getCount());

        setOffline();
        shadowOf(podcast).clickMenuItem(1);
        assertEquals(app.getString(R.string.podcast_noconnection), ShadowToast.getTextOfLatestToast());

        shadowOf(podcast).clickMenuItem(0);
        confirm();
        assertTrue(podcast.isFinishing());
        assertEquals(0, FeedServer.episodeIds(subscriptionId).length);
    }

    @Test
    public void openingRereadsOnlyAFeedRefreshedOverADayAgo() throws Exception {
        PodcastDatabase database = new PodcastDatabase(app);
        database.deleteEpisode(FeedServer.episodeIds(subscriptionId)[0]);
        openPodcast();
        // A subscription refreshed within the last day is not reread on open, so the deleted
        // episode stays gone after the wait.
        FeedServer.await(() -> FeedServer.episodeIds(subscriptionId).length == 2);
        assertEquals(1, FeedServer.episodeIds(subscriptionId).length);

        ContentValues dayOld = new ContentValues();
        // Backdating the last update to a long-past time makes the next open reread the feed.
        dayOld.put(PodcastDatabase.COLUMN_LAST_UPDATE, "2000-01-01 00:00:00");
        database.getWritableDatabase().update("subscriptions", dayOld, null, null);
        openPodcast();
        FeedServer.await(() -> FeedServer.episodeIds(subscriptionId).length == 2);
        assertEquals(2, FeedServer.episodeIds(subscriptionId).length);
    }

    @Test
    public void episodeShowsPlaysSkipsAndDownloads() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3 × 2 PNG is served as the logo and the feed is subscribed again, so the episode
        // icon's width of 3 shows the image was fetched and decoded.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.files.put("/logo.png", png.toByteArray());
        server.subscribe();
        PodcastView episode = openEpisode(0);
        assertEquals("Two", title(episode, "Two"));
        assertEquals("Hi there\n\n", text(episode, R.id.ViewShowDescription));
        click(episode, R.id.btnPrevious);
        assertEquals("One", title(episode, "One"));
        click(episode, R.id.btnNext);
        assertEquals("Two", title(episode, "Two"));
        assertEquals(3, ((BitmapDrawable) ((ImageView) episode.findViewById(R.id.icon)).getDrawable()).getBitmap().getWidth());

        click(episode, R.id.btnPlay);
        ImageView play = episode.findViewById(R.id.btnPlay);
        assertEquals(R.drawable.ic_mp_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(server.base + "/media/two.mp3", service.getCurrentUrl());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The seek bar's maximum is 1000, so the default key step of 1000 / 20 = 50 maps to 50 ×
        // 60000 / 1000 = 3000 ms.
        episode.findViewById(R.id.podcastSeekBar).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ShadowLooper.idleMainLooper();
        assertEquals(3000, service.position());
        // Backward from 3000 stops at 0, and forward from 57000 stops at the 60000 duration.
        click(episode, R.id.btnBackward);
        assertEquals(0, service.position());
        service.seekTo(57000);
        ShadowLooper.idleMainLooper();
        click(episode, R.id.btnForward);
        assertEquals(60000, service.position());

        shadowOf(app).clearStartedServices();
        click(episode, R.id.download);
        // The episode's download request carries its episode id, which is the first id stored for
        // the subscription.
        assertEquals(FeedServer.episodeIds(subscriptionId)[0],
                shadowOf(app).getNextStartedService().getLongExtra("com.rensalio.mediaplayer.podcast.podcastId", -1));
        setOffline();
        click(episode, R.id.download);
        assertEquals(app.getString(R.string.nonetwork), ShadowToast.getTextOfLatestToast());

        click(episode, R.id.btnNext);
        assertEquals("One", title(episode, "One"));
    }

    @Test
    public void seekBarReleaseSeeksToWhereTheThumbWasLetGo() throws Exception {
        PodcastView episode = openEpisode(0);
        title(episode, "Two");
        click(episode, R.id.btnPlay);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        SeekBar bar = episode.findViewById(R.id.podcastSeekBar);
        // A drag whose steps come within 250 ms of each other.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // The finger goes down at a quarter of the width, moves to half and lifts at three
            // quarters.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], bar.getWidth() * (i + 1) / 4f, 1, 0));
        }
        // The progress is scaled from the 1000-step bar to the 60000 ms duration; a progress of
        // 750 would give 45000 ms.
        long released = 60000L * bar.getProgress() / 1000;
        ShadowLooper.idleMainLooper();
        assertEquals(released, service.position());
    }

    @Test
    public void episodeIgnoresStateAndPreviousUntilItsServiceIsBound() throws Exception {
        // With the playback service unbindable, the state broadcast and the previous button are
        // ignored, and the title stays on Two.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PodcastPlaybackService.class));
        PodcastView episode = openEpisode(0);
        title(episode, "Two");
        app.sendBroadcast(new Intent("com.rensalio.mediaplayer.podcast.playstatechanged"));
        click(episode, R.id.btnPrevious);
        assertEquals("Two", title(episode, "Two"));
    }

    @Test
    public void episodeDownloadedOnItsScreenShowsAndPlaysTheFile() throws Exception {
        PodcastView episode = openEpisode(1);
        title(episode, "One");
        shadowOf(app).clearStartedServices();
        click(episode, R.id.download);
        // Runs the requested download; once the icon shows downloaded, play uses the local file
        // path instead of the URL.
        FeedServer.runStartedService();
        ImageView icon = episode.findViewById(R.id.download);
        FeedServer.await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_downloaded_audio);
        assertEquals(R.drawable.ic_downloaded_audio, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(episode, R.id.btnPlay);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Podcasts/Cutepod/one.mp3").getAbsolutePath(),
                service.getCurrentUrl());
    }

    @Test
    public void playbackServicePlaysPausesAndBroadcasts() throws Exception {
        service.setDataSource(server.base + "/media/one.mp3");
        // Playing episode 7 and setting metadata records broadcasts whose first entry is meta
        // changed and whose third is play state changed.
        service.playPodcast(7, 3);
        service.setMetadata("One", "Show");
        ShadowLooper.idleMainLooper();
        assertTrue(service.isPlaying());
        assertEquals(60000, service.getDuration());
        service.pause();
        assertFalse(service.isPlaying());
        assertEquals(7, service.getPodcastId());
        MediaPlayer player = ReflectionHelpers.getField(playback.get(), "player");
        // The player's buffering listener is called directly with 40 percent, which the service
        // then reports.
        ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(player, "mOnBufferingUpdateListener").onBufferingUpdate(player, 40);
        assertEquals(40, service.getBufferPercentage());
        assertEquals("com.rensalio.mediaplayer.podcast.metachanged", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals("com.rensalio.mediaplayer.podcast.playstatechanged", shadowOf(app).getBroadcastIntents().get(2).getAction());

        // A play command sent as a service start resumes the paused player once it is delivered to
        // the playback service.
        PodcastUtils.sendPlaybackCommand(app, "play");
        playback.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        assertTrue(service.isPlaying());
    }
}
