package com.rensalio.mediaplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;
import billing.StoreBilling;

/**
 * Offers the ad-free item: the buy button asks the app store to buy it and shows the answer.
 */
public class PurchaseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase);

        // Final so that the click listener below can read it.
        final TextView statusText = findViewById(R.id.purchase_status);
        findViewById(R.id.purchase_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The answer is known when this call returns, so the status line is set straight
                // after it.
                boolean bought = StoreBilling.purchase(PurchaseActivity.this, AdManager.AD_FREE_ITEM);
                statusText.setText(bought ? R.string.purchase_bought : R.string.purchase_not_bought);
            }
        });
    }
}
