// Stand-in for the Google Mobile Ads SDK's UnifiedNativeAd: the type only; the stand-in SDK never
// creates one.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
