// Stand-in for the Google Mobile Ads SDK's InterstitialAd: never loads, so isLoaded() is always
// false and show() does nothing; loadAd reports failure (error code 3) on the main looper.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        NoFill.post(adListener);
    }

    public boolean isLoaded() {
        // Always false here; in the SDK, true once loaded.
        return false;
    }

    public void show() {
    }
}
