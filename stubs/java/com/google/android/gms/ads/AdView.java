// Stand-in for the Google Mobile Ads SDK's banner AdView (used in layouts): never shows an ad; loadAd
// reports failure (error code 3) on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
