package com.rensalio.mediaplayer.podcast.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PodcastUpdateServiceTest {

    private static final String ITEM1 = "<item><title>One</title><description>First</description>"
            + "<enclosure url='%s/media/one.mp3' type='audio/mpeg' length='5'/>"
            + "<pubDate>Mon, 01 Jan 2024 10:00:00 +0000</pubDate><itunes:duration>01:00</itunes:duration></item>";
    private static final String ITEM2 = "<item><title>Two</title>"
            + "<enclosure url='%s/media/two.mp3' type='audio/mpeg' length='5'/>"
            + "<pubDate>Tue, 02 Jan 2024 10:00:00 +0000</pubDate></item>";

    private final Map<String, byte[]> files = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        files.put("/logo.png", new byte[] {1, 2, 3});
        files.put("/media/one.mp3", "12345".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void serveFeed(String... items) {
        StringBuilder feed = new StringBuilder("<?xml version='1.0'?><rss xmlns:itunes='http://www.itunes.com/dtds/podcast-1.0.dtd'><channel><title>Show</title>"
                + "<description>About</description><image><url>" + base + "/logo.png</url><title>Logo</title></image>");
        for (String item : items) {
            feed.append(String.format(item, base));
        }
        files.put("/feed.xml", feed.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the intent that the last static helper call started. */
    private void runStartedService() {
        handle(Shadows.shadowOf(app).getNextStartedService());
    }

    private void handle(Intent intent) {
        Robolectric.buildService(PodcastUpdateService.class).create().get().onHandleIntent(intent);
    }

    private Cursor query(Uri uri, String... projection) {
        return app.getContentResolver().query(uri, projection, null, null, null);
    }

    private long subscribe() {
        PodcastUpdateService.addSubscription(app, base + "/feed.xml");
        runStartedService();
        Cursor c = query(SubscriptionProvider.CONTENT_URI, "_id");
        c.moveToFirst();
        return c.getLong(0);
    }

    private int episodeCount(long subscriptionId) {
        return query(Uri.withAppendedPath(ContentUris.withAppendedId(SubscriptionProvider.CONTENT_URI,
                subscriptionId), "podcasts"), "_id").getCount();
    }

    @Test
    public void addSubscriptionStoresChannelAndEpisodes() {
        serveFeed(ITEM1, ITEM2);
        long id = subscribe();

        Cursor subscription = query(SubscriptionProvider.CONTENT_URI, "_id", "title", "icon");
        assertEquals(1, subscription.getCount());
        subscription.moveToFirst();
        assertEquals("Show", subscription.getString(1));
        assertArrayEquals(new byte[] {1, 2, 3}, subscription.getBlob(2));

        Cursor episodes = query(Uri.withAppendedPath(ContentUris.withAppendedId(
                SubscriptionProvider.CONTENT_URI, id), "podcasts"), "_id", "title", "url", "fileSize", "show_date");
        assertEquals(2, episodes.getCount());
        episodes.moveToLast();
        long firstId = episodes.getLong(0);

        Cursor episode = query(ContentUris.withAppendedId(PodcastContentProvider.CONTENT_URI, firstId),
                "_id", "title", "subscriptionId", "subscriptionTitle", "description", "duration",
                "fileSize", "url", "type");
        episode.moveToFirst();
        assertEquals("One", episode.getString(episode.getColumnIndexOrThrow("title")));
        assertEquals(id, episode.getLong(episode.getColumnIndexOrThrow("subscriptionId")));
        assertEquals("Show", episode.getString(episode.getColumnIndexOrThrow("subscriptionTitle")));
        assertEquals("First", episode.getString(episode.getColumnIndexOrThrow("description")));
        assertEquals("01:00", episode.getString(episode.getColumnIndexOrThrow("duration")));
        assertEquals(base + "/media/one.mp3", episode.getString(episode.getColumnIndexOrThrow("url")));
        assertEquals("audio/mpeg", episode.getString(episode.getColumnIndexOrThrow("type")));
    }

    @Test
    public void refreshAddsNewEpisodesOnce() {
        serveFeed(ITEM1);
        long id = subscribe();
        serveFeed(ITEM1, ITEM2);

        PodcastUpdateService.refreshSubscription(app, id);
        runStartedService();
        assertEquals(2, episodeCount(id));

        PodcastUpdateService.refreshAllSubscriptions(app);
        runStartedService();
        assertEquals(2, episodeCount(id));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("IS_REFRESHING", true));
    }

    private void setWifi(boolean connected) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED,
                connected ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                0, true, NetworkInfo.State.CONNECTED));
    }

    private boolean download(long episodeId) {
        File file = new File(Environment.getExternalStorageDirectory(), "Podcasts/Cutepod/one.mp3");
        file.delete();
        PodcastUpdateService.downloadPodcast(app, episodeId);
        runStartedService();
        return file.exists();
    }

    @Test
    public void downloadSavesEnclosureByWifiRule() throws Exception {
        serveFeed(ITEM1);
        long id = subscribe();
        Cursor episodes = query(Uri.withAppendedPath(ContentUris.withAppendedId(
                SubscriptionProvider.CONTENT_URI, id), "podcasts"), "_id");
        episodes.moveToFirst();
        long episodeId = episodes.getLong(0);

        setWifi(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("refreshwifionly.enabled", true).commit();
        assertTrue(download(episodeId));
        File file = new File(Environment.getExternalStorageDirectory(), "Podcasts/Cutepod/one.mp3");
        assertEquals("12345", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        Cursor episode = query(ContentUris.withAppendedId(PodcastContentProvider.CONTENT_URI, episodeId), "fileSize");
        episode.moveToFirst();
        assertEquals(5, episode.getLong(episode.getColumnIndexOrThrow("fileSize")));

        setWifi(false);
        assertFalse(download(episodeId));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("refreshwifionly.enabled", false).commit();
        assertTrue(download(episodeId));
    }

    @Test
    public void badIntentsAndFeedsLeaveDatabaseAsItWas() {
        serveFeed(ITEM1);
        long id = subscribe();

        handle(new Intent());
        handle(new Intent("com.rensalio.mediaplayer.podcast.DOWNLOAD_PODCAST"));
        handle(new Intent("com.rensalio.mediaplayer.podcast.REFRESH_SUBSCRIPTION"));

        PodcastUpdateService.addSubscription(app, "http://127.0.0.1:1/feed.xml");
        runStartedService();
        files.put("/page.html", "<html><body>Not a feed".getBytes(StandardCharsets.UTF_8));
        PodcastUpdateService.addSubscription(app, base + "/page.html");
        runStartedService();
        files.put("/feed.xml", "<html><body><p>moved</p></body></html>".getBytes(StandardCharsets.UTF_8));
        PodcastUpdateService.refreshSubscription(app, id);
        runStartedService();

        assertEquals(1, query(SubscriptionProvider.CONTENT_URI, "_id").getCount());
        assertEquals(1, episodeCount(id));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Podcasts/Cutepod").exists());
    }
}
