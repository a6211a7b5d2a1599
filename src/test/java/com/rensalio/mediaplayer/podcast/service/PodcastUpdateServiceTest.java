/*
 * Tests PodcastUpdateService end to end: FeedServer serves a feed, a service helper queues an
 * intent, runStartedService runs it synchronously, and the results are read back through the
 * content providers, PodcastDatabase, shared preferences and external storage. Every test gets a
 * new server in the @Before method and stops it afterwards.
 */
package com.rensalio.mediaplayer.podcast.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.rensalio.mediaplayer.podcast.service.FeedServer.ITEM1;
import static com.rensalio.mediaplayer.podcast.service.FeedServer.ITEM2;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.rensalio.mediaplayer.podcast.provider.PodcastContentProvider;
import com.rensalio.mediaplayer.podcast.provider.SubscriptionProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PodcastUpdateServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FeedServer server;

    @Before
    public void startServer() throws Exception {
        server = new FeedServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Null selection and sort order, so every row of the URI comes back with only the named
     * columns.
     */
    private Cursor query(Uri uri, String... projection) {
        return app.getContentResolver().query(uri, projection, null, null, null);
    }

    @Test
    public void addSubscriptionStoresChannelAndEpisodes() {
        server.serveFeed(ITEM1, ITEM2);
        long id = server.subscribe();

        Cursor subscription = query(SubscriptionProvider.CONTENT_URI, "_id", "title", "icon");
        assertEquals(1, subscription.getCount());
        subscription.moveToFirst();
        assertEquals("Show", subscription.getString(1));
        // The icon blob equals the three bytes served at /logo.png, showing that the channel image
        // was fetched and stored.
        assertArrayEquals(new byte[] {1, 2, 3}, subscription.getBlob(2));

        // Episodes of one subscription are read from the subscription URI plus its id plus the
        // podcasts segment.
        Cursor episodes = query(Uri.withAppendedPath(ContentUris.withAppendedId(
                SubscriptionProvider.CONTENT_URI, id), "podcasts"), "_id", "title", "url", "length", "show_date");
        assertEquals(2, episodes.getCount());
        // The test relies on the last row being ITEM1, whose pubDate is the earlier of the two.
        episodes.moveToLast();
        long firstId = episodes.getLong(0);
        assertEquals(5, episodes.getLong(episodes.getColumnIndexOrThrow("length")));
        // The RFC 822 pubDate is expected back as year-month-day and 24-hour time, with the +0000
        // clock time unchanged.
        assertEquals("2024-01-01 10:00:00", episodes.getString(episodes.getColumnIndexOrThrow("show_date")));

        Cursor episode = query(ContentUris.withAppendedId(PodcastContentProvider.CONTENT_URI, firstId),
                "_id", "title", "subscriptionId", "subscriptionTitle", "description", "duration",
                "fileSize", "url", "type");
        episode.moveToFirst();
        assertEquals("One", episode.getString(episode.getColumnIndexOrThrow("title")));
        assertEquals(id, episode.getLong(episode.getColumnIndexOrThrow("subscriptionId")));
        assertEquals("Show", episode.getString(episode.getColumnIndexOrThrow("subscriptionTitle")));
        assertEquals("First", episode.getString(episode.getColumnIndexOrThrow("description")));
        // The itunes:duration text is kept as written, not turned into seconds.
        assertEquals("01:00", episode.getString(episode.getColumnIndexOrThrow("duration")));
        assertEquals(server.base + "/media/one.mp3", episode.getString(episode.getColumnIndexOrThrow("url")));
        assertEquals("audio/mpeg", episode.getString(episode.getColumnIndexOrThrow("type")));
    }

    @Test
    public void refreshAddsNewEpisodesOnce() {
        server.serveFeed(ITEM1);
        long id = server.subscribe();
        // The new feed repeats ITEM1 and adds ITEM2.
        server.serveFeed(ITEM1, ITEM2);

        PodcastUpdateService.refreshSubscription(app, id);
        FeedServer.runStartedService();
        // ITEM1 is not stored twice: one old episode plus one new one gives 2.
        assertEquals(2, FeedServer.episodeIds(id).length);

        PodcastUpdateService.refreshAllSubscriptions(app);
        FeedServer.runStartedService();
        // A second refresh of an unchanged feed adds nothing.
        assertEquals(2, FeedServer.episodeIds(id).length);
        // The default of true means this passes only if the flag was written as false when the
        // refresh finished.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("IS_REFRESHING", true));
    }

    private void setWifi(boolean connected) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // The network counts as connected either way; only its type changes between Wi-Fi and
        // mobile.
        Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED,
                connected ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                0, true, NetworkInfo.State.CONNECTED));
    }

    private boolean download(long episodeId) {
        File file = new File(Environment.getExternalStorageDirectory(), "Podcasts/Cutepod/one.mp3");
        // Deleted first so exists() afterwards reflects only this download attempt.
        file.delete();
        PodcastUpdateService.downloadPodcast(app, episodeId);
        FeedServer.runStartedService();
        return file.exists();
    }

    @Test
    public void downloadSavesEnclosureByWifiRule() throws Exception {
        server.serveFeed(ITEM1);
        long id = server.subscribe();
        long episodeId = FeedServer.episodeIds(id)[0];

        setWifi(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("refreshwifionly.enabled", true).commit();
        // Wi-Fi connected with the Wi-Fi-only setting on, so the enclosure is saved.
        assertTrue(download(episodeId));
        File file = new File(Environment.getExternalStorageDirectory(), "Podcasts/Cutepod/one.mp3");
        assertEquals("12345", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        Cursor episode = query(ContentUris.withAppendedId(PodcastContentProvider.CONTENT_URI, episodeId), "fileSize");
        episode.moveToFirst();
        // The stored fileSize matches the five bytes served.
        assertEquals(5, episode.getLong(episode.getColumnIndexOrThrow("fileSize")));

        setWifi(false);
        // On a mobile network with the Wi-Fi-only setting on, no file is written.
        assertFalse(download(episodeId));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("refreshwifionly.enabled", false).commit();
        // With the setting off, the same mobile network is allowed.
        assertTrue(download(episodeId));
    }

    @Test
    public void badIntentsAndFeedsLeaveDatabaseAsItWas() {
        server.serveFeed(ITEM1);
        long id = server.subscribe();

        // An intent with no action, then the download and refresh actions with no id extras; none
        // of them may change the database.
        FeedServer.handle(new Intent());
        FeedServer.handle(new Intent("com.rensalio.mediaplayer.podcast.DOWNLOAD_PODCAST"));
        FeedServer.handle(new Intent("com.rensalio.mediaplayer.podcast.REFRESH_SUBSCRIPTION"));

        // Port 1 on the loopback address is used as a feed URL whose connection fails.
        PodcastUpdateService.addSubscription(app, "http://127.0.0.1:1/feed.xml");
        FeedServer.runStartedService();
        server.files.put("/page.html", "<html><body>Not a feed".getBytes(StandardCharsets.UTF_8));
        PodcastUpdateService.addSubscription(app, server.base + "/page.html");
        FeedServer.runStartedService();
        // Overwrites the served feed with HTML so the refresh gets a page that is not RSS.
        server.files.put("/feed.xml", "<html><body><p>moved</p></body></html>".getBytes(StandardCharsets.UTF_8));
        PodcastUpdateService.refreshSubscription(app, id);
        FeedServer.runStartedService();

        // Only the subscription from the start remains, its one episode is kept, and the download
        // folder was never created.
        assertEquals(1, query(SubscriptionProvider.CONTENT_URI, "_id").getCount());
        assertEquals(1, FeedServer.episodeIds(id).length);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Podcasts/Cutepod").exists());
    }
}
