/*
 * Binds each episode row of ViewPodcastes by hand. The title goes in text1, with a download icon
 * when ViewPodcastes.isDownloaded accepts the row's file size and url, and show_date goes in
 * text2.
 */
package com.rensalio.mediaplayer.podcast;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.rensalio.mediaplayer.R;

/**
 * The episode rows of ViewPodcastes: title and date, marked once the episode's file is downloaded.
 */
class EpisodeAdapter extends SimpleCursorAdapter {

    private final ViewPodcastes activity;

    EpisodeAdapter(Context context, ViewPodcastes activity, Cursor c, String[] from, int[] to) {
        // Flags 0 registers no content observer, so the rows change only when the adapter is given
        // a new cursor.
        super(context, android.R.layout.simple_list_item_2, c, from, to, 0);
        this.activity = activity;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = view.findViewById(android.R.id.text1);
        title.setText(cursor.getString(cursor.getColumnIndexOrThrow(PodcastDatabase.COLUMN_EPISODE_TITLE)));
        boolean downloaded = activity.isDownloaded(
                cursor.getLong(cursor.getColumnIndexOrThrow(PodcastDatabase.COLUMN_FILE_SIZE)),
                cursor.getString(cursor.getColumnIndexOrThrow(PodcastDatabase.COLUMN_EPISODE_URL)));
        // A drawable id of 0 clears the icon, so a recycled row that showed a downloaded episode
        // loses its mark.
        title.setCompoundDrawablesWithIntrinsicBounds(downloaded ? R.drawable.ic_downloaded_audio : 0, 0, 0, 0);
        ((TextView) view.findViewById(android.R.id.text2)).setText(
                cursor.getString(cursor.getColumnIndexOrThrow("show_date")));
    }
}
