// Stand-in for the Google Mobile Ads SDK's NativeExpressAdView: never shows an ad; loadAd
// reports failure (error code 3) on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class NativeExpressAdView extends BaseAdView {

    public NativeExpressAdView(Context context) {
        this(context, null);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
