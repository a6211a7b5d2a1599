/*
 * Handles two broadcast actions: an exact-alarm permission change shows a toast and passes a
 * restart-timer command for MediaPlayerService to ServiceStarter, while "from alarm" only shows a
 * toast.
 */
package com.rensalio.mediaplayer.service;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import k5.ServiceStarter;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Calling equals on the constant means a null action is not a match, so no exception is
        // thrown; any other action is ignored.
        if (AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED.equals(action)) {
            Toast.makeText(context, "RECEIVED ALARM PERMISSION", Toast.LENGTH_LONG).show();
            Intent command = new Intent(context, MediaPlayerService.class);
            command.setAction("com.rensalio.mediaplayer.musicservicecommand.restarttimer");
            ServiceStarter.startService(context, command);
        } else if ("from alarm".equals(action)) {
            Toast.makeText(context, "ALARM FIRED", Toast.LENGTH_LONG).show();
        }
    }
}
