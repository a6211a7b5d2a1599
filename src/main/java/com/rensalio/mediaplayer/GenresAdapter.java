package com.rensalio.mediaplayer;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * The genres screen's rows, one genre name each; the cursor it shows is also the screen's
 * {@code cursor}, and its query handler gives the screen each cursor the query returns.
 */
class GenresAdapter extends SimpleCursorAdapter {

    private final GenresActivity activity;
    private final AsyncQueryHandler queryHandler;

    GenresAdapter(Context context, GenresActivity activity, Cursor cursor, String[] from, int[] to) {
        super(context, android.R.layout.simple_list_item_1, cursor, from, to);
        this.activity = activity;
        // AsyncQueryHandler delivers onQueryComplete on the thread that built it. The adapter must
        // therefore be built on a Looper thread, such as the main one.
        queryHandler = new AsyncQueryHandler(context.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // The screen decides what to do with the result, including a null cursor from a
                // failed query.
                activity.setGenresCursor(cursor);
            }
        };
    }

    AsyncQueryHandler getQueryHandler() {
        return queryHandler;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME)));
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // The screen's field is updated before super.changeCursor closes the previous cursor.
        // After this returns, the field matches the adapter's cursor.
        activity.cursor = cursor;
        super.changeCursor(cursor);
    }
}
