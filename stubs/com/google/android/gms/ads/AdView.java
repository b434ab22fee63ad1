// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the real SDK needs Google Play
// services and Google's ad servers. Nothing here ever fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner slot. It inflates from XML and stays empty: loadAd does nothing.
 */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest inAdRequest) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
