package com.rensalio.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import billing.StoreBilling;

/**
 * The app's ads: a banner in a screen's container and an interstitial on leaving a screen, both
 * left out once the ad-free item is bought.
 */
public class AdManager {

    /** The store item that removes the ads. */
    public static final String AD_FREE_ITEM = "ad_free";

    /**
     * These fields are static and shared by all screens. pause, resume and destroy act only on the
     * banner from the latest showBanner call.
     */
    private static AdView banner;
    private static InterstitialAd interstitialAd;

    public static boolean isAdFree(Context context) {
        return StoreBilling.isPurchased(context, AD_FREE_ITEM);
    }

    public static boolean shouldShowInterstitial(Context context) {
        return !isAdFree(context);
    }

    /** Adds a banner to the container with the given id and loads an ad into it. */
    public static void showBanner(Activity activity, int containerId) {
        // Once the ad-free item is bought, no banner is made and the container is left empty.
        if (isAdFree(activity)) {
            return;
        }
        banner = new AdView(activity);
        banner.setAdUnitId(activity.getString(R.string.admob_banner_id));
        ((ViewGroup) activity.findViewById(containerId)).addView(banner);
        banner.loadAd(new AdRequest.Builder().build());
    }

    /** Shows the interstitial if one has loaded since the last call; else starts loading one. */
    public static void showAd(Activity activity) {
        if (!shouldShowInterstitial(activity)) {
            return;
        }
        // The first call only starts a load and shows nothing. A later call shows the ad once it
        // has loaded, then clears it so the following call loads a fresh one. A call made while
        // the ad is still loading does nothing.
        if (interstitialAd == null) {
            // The application context keeps this static ad from holding on to the activity.
            interstitialAd = new InterstitialAd(activity.getApplicationContext());
            interstitialAd.setAdUnitId(activity.getString(R.string.admob_interstical_id));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } else if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd = null;
        }
    }

    public static void pause() {
        if (banner != null) {
            banner.pause();
        }
    }

    public static void resume() {
        if (banner != null) {
            banner.resume();
        }
    }

    public static void destroy() {
        if (banner != null) {
            banner.destroy();
            banner = null;
        }
    }
}
