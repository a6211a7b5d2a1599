/*
 * Runs a local HTTP server on a free port that answers each GET with the bytes stored under the
 * request path in a shared map, and builds an RSS feed into that map. Its static helpers run
 * PodcastUpdateService without a worker thread: a helper call queues an intent, runStartedService
 * takes it from the Robolectric application and calls onHandleIntent on the test thread, so the
 * work is done before it returns. Tests call serveFeed before subscribe, since subscribing fetches
 * /feed.xml at once, and call stop when done.
 */
package com.rensalio.mediaplayer.podcast.service;

import android.content.Intent;
import android.database.Cursor;

import com.rensalio.mediaplayer.podcast.PodcastDatabase;
import com.rensalio.mediaplayer.podcast.provider.SubscriptionProvider;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: an HTTP server on 127.0.0.1 serving {@link #files} and a feed; runs PodcastUpdateService.
 */
public class FeedServer {

    /**
     * Each %s becomes the server base in serveFeed; ITEM1's enclosure length of 5 matches the five
     * bytes the constructor serves at /media/one.mp3, while /media/two.mp3 is not in the map and
     * would get a 404.
     */
    public static final String ITEM1 = "<item><title>One</title><description>First</description>"
            + "<enclosure url='%s/media/one.mp3' type='audio/mpeg' length='5'/>"
            + "<pubDate>Mon, 01 Jan 2024 10:00:00 +0000</pubDate><itunes:duration>01:00</itunes:duration></item>";
    public static final String ITEM2 = "<item><title>Two</title><description><![CDATA[<p>Hi <img src='a.png'/>there</p>]]></description>"
            + "<enclosure url='%s/media/two.mp3' type='audio/mpeg' length='5'/>"
            + "<pubDate>Tue, 02 Jan 2024 10:00:00 +0000</pubDate></item>";

    /**
     * Keyed by URI path only, so a query string is not part of the lookup; tests may replace
     * entries between calls to change what the service fetches next.
     */
    public final Map<String, byte[]> files = new HashMap<>();
    public final String base;
    private final HttpServer server;

    public FeedServer() throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 asks for the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer that no body follows, which is how a missing path
            // becomes an empty 404.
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

    public void stop() {
        server.stop(0);
    }

    /** Serves /feed.xml with the given items, whose %s is the base url. */
    public void serveFeed(String... items) {
        StringBuilder feed = new StringBuilder("<?xml version='1.0'?><rss xmlns:itunes='http://www.itunes.com/dtds/podcast-1.0.dtd'><channel><title>Show</title>"
                + "<description>About</description><pubDate>Tue, 02 Jan 2024 10:00:00 +0000</pubDate><image><url>" + base + "/logo.png</url><title>Logo</title></image>");
        for (String item : items) {
            // Items are format strings, so a literal percent sign in one would need to be written
            // as %%.
            feed.append(String.format(item, base));
        }
        // Replaces any earlier feed, so a later call changes what the next refresh sees.
        files.put("/feed.xml", feed.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void handle(Intent intent) {
        // Builds a fresh service for each intent, so no state carries over in the service object
        // itself.
        Robolectric.buildService(PodcastUpdateService.class).create().get().onHandleIntent(intent);
    }

    /** Runs the intent that the last PodcastUpdateService helper call started. */
    public static void runStartedService() {
        handle(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** Subscribes to /feed.xml; returns the first subscription's id. */
    public long subscribe() {
        // The first row of an unfiltered query is the new subscription only while no other
        // subscription exists.
        PodcastUpdateService.addSubscription(RuntimeEnvironment.getApplication(), base + "/feed.xml");
        runStartedService();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                SubscriptionProvider.CONTENT_URI, null, null, null, null);
        c.moveToFirst();
        return c.getLong(0);
    }

    /** Idles the main looper until done holds, for at most 2 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 10 ms give the 2 s limit; on timeout it returns silently, so the caller
        // must assert the condition itself.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The subscription's episode ids, newest first. */
    public static long[] episodeIds(long subscriptionId) {
        Cursor c = new PodcastDatabase(RuntimeEnvironment.getApplication()).getEpisodes(subscriptionId);
        long[] ids = new long[c.getCount()];
        // moveToNext starts from before the first row, so ids keep the cursor's order and an empty
        // cursor gives an empty array.
        for (int i = 0; c.moveToNext(); i++) {
            ids[i] = c.getLong(0);
        }
        return ids;
    }
}
