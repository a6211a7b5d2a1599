package com.rensalio.mediaplayer;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The older equalizer screen's spinner entries, shown with the app's spinner item layouts.
 */
class EqualizerSpinnerAdapter extends ArrayAdapter<String> {

    /** The screen comes first, as the adapter was once a member class of it. */
    EqualizerSpinnerAdapter(EqualizerActivity activity, Context context, List<String> items) {
        // Each item's text goes into android.R.id.text1, so spinner_item must hold a TextView with
        // that id.
        super(context, R.layout.spinner_item, android.R.id.text1, items);
        // The open list uses its own row layout, separate from the closed spinner.
        setDropDownViewResource(R.layout.spinner_dropdown_item);
    }
}
