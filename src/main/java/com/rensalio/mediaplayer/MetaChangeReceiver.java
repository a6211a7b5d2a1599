package com.rensalio.mediaplayer;

import android.app.Activity;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * TEMP placeholder for the playback screen's receiver (issue 8): on a track or queue change
 * (or a call with null arguments) it redraws the screen's list.
 */
public class MetaChangeReceiver extends BroadcastReceiver {

    private final Activity activity;

    public MetaChangeReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity instanceof ListActivity) {
            ((BaseAdapter) ((ListActivity) activity).getListAdapter()).notifyDataSetChanged();
        }
    }
}
