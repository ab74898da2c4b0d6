// Stand-in for the Google Mobile Ads SDK's ad views: an empty FrameLayout. No ad is ever served:
// loadAd posts onAdFailedToLoad(3) to the listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {

    private AdListener adListener;

    protected BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Always posts no fill; the SDK requests and shows a banner.
        NoFill.post(adListener);
    }
}
