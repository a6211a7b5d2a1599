/*
 * Checks that buying the ad-free item through PurchaseActivity removes the equalizer's banner.
 * Before the purchase, tapping buy reports not bought and AdManager keeps ads on. After
 * StoreBilling.markPurchased records AD_FREE_ITEM, the same tap reports bought and a newly built
 * EqualizerActivity shows no banner.
 */
package com.rensalio.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import billing.StoreBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    /** How many banners the older equalizer screen shows in its ad container. */
    private int equalizerBanners() {
        // A new equalizer screen is built on each call, so its ad container shows the purchase
        // state at that moment.
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        return ((ViewGroup) screen.findViewById(R.id.equalizer_ad)).getChildCount();
    }

    @Test
    public void adsStayUntilTheAdFreeItemIsBought() {
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.purchase_status);
        activity.findViewById(R.id.purchase_buy).performClick();
        assertEquals(activity.getString(R.string.purchase_not_bought), status.getText().toString());
        assertFalse(AdManager.isAdFree(activity));
        assertEquals(1, equalizerBanners());

        StoreBilling.markPurchased(activity, AdManager.AD_FREE_ITEM);
        activity.findViewById(R.id.purchase_buy).performClick();
        assertEquals(activity.getString(R.string.purchase_bought), status.getText().toString());
        assertTrue(AdManager.isAdFree(activity));
        assertEquals(0, equalizerBanners());
    }
}
