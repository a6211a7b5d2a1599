package com.rensalio.mediaplayer.activity;

import android.app.Activity;

/** TEMP placeholder for the settings screen (issue 5), so the drawers compile; dropped at merge. */
public class SettingsActivity extends Activity {
}
