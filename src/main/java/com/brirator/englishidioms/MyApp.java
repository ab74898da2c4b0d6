/*
 * Owns one interstitial ad for the whole process, so any screen can request it through the
 * Application object. initLoadInterstitial builds and loads the ad with an AdHelper that finishes
 * nothing on close. displayInterstitial shows the ad when it is loaded and AppHelper's gate allows
 * it; otherwise it starts another load.
 */
package com.brirator.englishidioms;

import android.app.Application;

import com.brirator.helper.AdHelper;
import com.brirator.helper.AppHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Application object named in the manifest: holds the app's interstitial ad.
 */
public class MyApp extends Application {
    private InterstitialAd interstitial;

    public void initLoadInterstitial() {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitial.setAdListener(new AdHelper(this, false));
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the interstitial when one is loaded and ads may show, else asks for the next one.
     */
    public void displayInterstitial() {
        if (interstitial == null) {
            // The first call only starts loading, so nothing is shown until a later call finds the
            // ad loaded.
            initLoadInterstitial();
        } else if (interstitial.isLoaded() && new AppHelper(this).isShowAd()) {
            interstitial.show();
        } else {
            interstitial.loadAd(new AdRequest.Builder().build());
        }
    }
}
