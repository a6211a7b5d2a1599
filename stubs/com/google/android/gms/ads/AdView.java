package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for play-services-ads' AdView (not served here): the banner's place in a layout; there
 * is no ad network, so no ad ever loads into it.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    /** With no ad loaded the banner takes no room, as a real one does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
