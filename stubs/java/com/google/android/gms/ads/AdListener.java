// Stand-in for the Google Mobile Ads SDK's AdListener: ad callbacks that do nothing unless overridden.
// With the stand-in SDK only onAdFailedToLoad is ever called (error code 3, no fill).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
