/*
 * On first creation, adds SettingsFragment as the whole content view through the platform fragment
 * manager.
 */
package com.rensalio.mediaplayer.activity;

import android.os.Bundle;

import com.rensalio.mediaplayer.fragment.SettingsFragment;

import base.BaseActivity;

/**
 * Settings screen: shows the settings fragment under the saved theme.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment is restored, so adding it again would stack a second
        // copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
