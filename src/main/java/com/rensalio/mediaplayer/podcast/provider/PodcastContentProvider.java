package com.rensalio.mediaplayer.podcast.provider;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

/**
 * Read-only provider of the podcast episodes: {@code CONTENT_URI/#} gives one episode with its
 * subscription's title as subscriptionTitle.
 */
public class PodcastContentProvider extends SubscriptionProvider {

    public static final Uri CONTENT_URI =
            Uri.parse("content://com.rensalio.mediaplayer.podcast.episodes/podcasts");

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Only the uri's last segment counts, as the episode id; projection, selection and sort
        // order are ignored.
        return follow(database.getEpisode(ContentUris.parseId(uri)));
    }
}
