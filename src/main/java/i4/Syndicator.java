/*
 * Fetches a feed whole into memory through PodcastDownloader.download, pulls the channel and its
 * items out of it, fetches the channel image's bytes, then hands everything to saveFeed in one
 * call. refreshSubscription reads the stored url of a podcast and runs that same path again.
 */
package i4;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.Xml;

import com.rensalio.mediaplayer.podcast.PodcastDatabase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads podcast RSS feeds over HTTP and stores their channel and items in PodcastDatabase. A feed
 * that cannot be fetched or is not RSS leaves the database as it was.
 */
public class Syndicator {

    private static final String TAG = "Syndicator";

    private final Context context;

    public Syndicator(Context context) {
        this.context = context;
    }

    public void addSubscription(String url) {
        ContentValues channel = new ContentValues();
        List<ContentValues> items = new ArrayList<>();
        String imageUrl;
        try {
            // Any fetch or parse failure returns here before the database is opened, so nothing is
            // written.
            imageUrl = parse(fetch(url), channel, items);
        } catch (IOException | XmlPullParserException e) {
            Log.w(TAG, "Cannot read feed " + url, e);
            return;
        }
        if (imageUrl != null) {
            // A failed image fetch is only logged, and the feed is still saved without the image
            // column.
            try {
                channel.put(PodcastDatabase.COLUMN_IMAGE, fetch(imageUrl));
            } catch (IOException e) {
                Log.w(TAG, "Cannot read image " + imageUrl, e);
            }
        }
        channel.put(PodcastDatabase.COLUMN_URL, url);
        PodcastDatabase database = new PodcastDatabase(context);
        database.saveFeed(channel, items);
        database.close();
    }

    public void refreshSubscription(long id) {
        PodcastDatabase database = new PodcastDatabase(context);
        Cursor podcast = database.getPodcast(id);
        String url = podcast.getString(podcast.getColumnIndex(PodcastDatabase.COLUMN_URL));
        podcast.close();
        database.close();
        // A refresh goes through the same fetch, parse and save path as a new subscription.
        addSubscription(url);
    }

    /**
     * The whole response is held in memory before parsing.
     */
    private static byte[] fetch(String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PodcastDownloader.download(url, out);
        return out.toByteArray();
    }

    /**
     * Puts the channel's title and description into channel and one row per item with an
     * enclosure into items; returns the url of the channel's image, or null.
     */
    private static String parse(byte[] feed, ContentValues channel, List<ContentValues> items)
            throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, getName returns prefixed names such as "itunes:duration" whole,
        // which is what the comparisons below match.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new ByteArrayInputStream(feed), null);
        parser.nextTag();
        // A root other than rss throws XmlPullParserException, which addSubscription catches.
        parser.require(XmlPullParser.START_TAG, null, "rss");
        String imageUrl = null;
        // values is the channel outside an item and a fresh row inside one, so the identity test
        // values == channel tells where the parser is.
        ContentValues values = channel;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.END_TAG && name.equals("item")) {
                // Only items whose enclosure gave a url are kept, and the others are dropped.
                if (values.getAsString("url") != null) {
                    items.add(values);
                }
                values = channel;
            } else if (event != XmlPullParser.START_TAG) {
                continue;
            } else if (name.equals("item")) {
                values = new ContentValues();
            } else if (parser.getDepth() != (values == channel ? 3 : 4)) {
                // channel/image/url
                if (values == channel && name.equals("url")) {
                    // nextText moves the parser to the closing tag, so the loop goes on after the
                    // element.
                    imageUrl = parser.nextText().trim();
                }
            } else if (name.equals("title") || name.equals("description")) {
                values.put(name, parser.nextText().trim());
            } else if (values != channel && name.equals("enclosure")) {
                // A missing attribute gives null.
                values.put("url", parser.getAttributeValue(null, "url"));
                values.put("type", parser.getAttributeValue(null, "type"));
                values.put("length", parser.getAttributeValue(null, "length"));
            } else if (values != channel && name.equals("pubDate")) {
                values.put("show_date", formatDate(parser.nextText().trim()));
            } else if (values != channel && name.equals("itunes:duration")) {
                values.put("duration", parser.nextText().trim());
            } else if (name.equals("itunes:image") && values == channel) {
                // Whichever image comes later in the channel wins, between this href and
                // image/url.
                imageUrl = parser.getAttributeValue(null, "href");
            }
        }
        return imageUrl;
    }

    /** RSS dates become "yyyy-MM-dd HH:mm:ss", so that episodes sort by date. */
    private static String formatDate(String pubDate) {
        try {
            // The formatted time is in the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(
                    new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(pubDate));
        } catch (ParseException e) {
            // An unparsable date is stored as given, so it may sort out of order among formatted
            // dates.
            return pubDate;
        }
    }
}
