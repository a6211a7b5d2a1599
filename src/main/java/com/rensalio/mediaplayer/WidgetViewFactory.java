/*
 * Feeds the 4x4 widget's list from one MediaStore cursor. onDataSetChanged reruns the query,
 * getCount and getViewAt read rows from the cursor, and onDestroy closes it. Each row carries its
 * song id as a fill-in extra, which is merged into the widget's click template.
 */
package com.rensalio.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

/**
 * The 4x4 widget's list rows: the device's songs by title; a row's tap sends its song id
 * (EXTRA_PLAYBACK_ID) to AppWidget2, which plays it.
 */
class WidgetViewFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    private Cursor cursor;

    WidgetViewFactory(Context context, Intent intent) {
        this.context = context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // The previous cursor is closed before it is replaced, so repeated refreshes do not leave
        // old queries open.
        if (cursor != null) {
            cursor.close();
        }
        cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "title"}, "is_music != 0", null, "title");
    }

    @Override
    public void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Columns follow the projection order: 0 is _id and 1 is title.
        cursor.moveToPosition(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_4x4_row);
        row.setTextViewText(R.id.widget_row_title, cursor.getString(1));
        row.setOnClickFillInIntent(R.id.widget_row_title,
                new Intent().putExtra("EXTRA_PLAYBACK_ID", cursor.getLong(0)));
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, not song ids, so hasStableIds answers false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
