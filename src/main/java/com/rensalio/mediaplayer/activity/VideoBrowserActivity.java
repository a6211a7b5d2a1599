/*
 * Shows a VideosFragment in the main list container, and shows an ad when Back is about to leave
 * the activity.
 */
package com.rensalio.mediaplayer.activity;

import base.BaseActivity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.rensalio.mediaplayer.AdManager;
import com.rensalio.mediaplayer.R;

import fragments.VideosFragment;

public class VideoBrowserActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        // An empty fragment back stack means this press leaves the activity instead of popping a
        // fragment.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            AdManager.showAd(this);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        FragmentManager fragmentManager = getSupportFragmentManager();
        VideosFragment videosFragment;

        // After recreation the restored fragment is reused, so a new one is added only the first
        // time.
        if (fragmentManager.findFragmentById(R.id.activity_main_list_fragment) == null) {
            videosFragment = new VideosFragment();

            fragmentManager
                    .beginTransaction()
                    .add(R.id.activity_main_list_fragment, videosFragment)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
