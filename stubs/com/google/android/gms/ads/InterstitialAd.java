package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for play-services-ads' InterstitialAd (not served here): there is no ad network, so no
 * ad ever loads and nothing is shown.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
