package com.rensalio.mediaplayer;

import android.content.DialogInterface;
import android.provider.MediaStore;

/**
 * Confirms the genres screen's delete dialog: removes the long-pressed genre from the library.
 */
class DeleteOkListener implements DialogInterface.OnClickListener {

    private final GenresActivity activity;

    DeleteOkListener(GenresActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Deletes by the genre id the screen kept from the long press. The id goes in as a
        // selection argument, not into the SQL text, and which button was pressed plays no part.
        activity.getContentResolver().delete(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Genres._ID + " = ?", new String[] {activity.genreId});
    }
}
