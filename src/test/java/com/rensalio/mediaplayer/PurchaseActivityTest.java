package com.rensalio.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import billing.StoreBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    private FrameLayout bannerContainer(PurchaseActivity activity) {
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.addContentView(container, new FrameLayout.LayoutParams(-1, -2));
        AdManager.showBanner(activity, container.getId());
        return container;
    }

    @Test
    public void adsStayUntilTheAdFreeItemIsBought() {
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.purchase_status);
        activity.findViewById(R.id.purchase_buy).performClick();
        assertEquals(activity.getString(R.string.purchase_not_bought), status.getText().toString());
        assertFalse(AdManager.isAdFree(activity));
        assertEquals(1, bannerContainer(activity).getChildCount());

        StoreBilling.markPurchased(activity, AdManager.AD_FREE_ITEM);
        activity.findViewById(R.id.purchase_buy).performClick();
        assertEquals(activity.getString(R.string.purchase_bought), status.getText().toString());
        assertTrue(AdManager.isAdFree(activity));
        assertEquals(0, bannerContainer(activity).getChildCount());
    }
}
