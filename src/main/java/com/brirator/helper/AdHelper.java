/*
 * Ad listener that records when the user left the app through an ad and, on close, writes into the
 * shared preferences the next time ads may show. It can also finish its Activity.
 */
package com.brirator.helper;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * Interstitial listener with the app's default handling. It is built in field initializers,
 * before an activity has its context, so the constructor only stores.
 */
public class AdHelper extends AdListener {
    private final Context context;
    private final boolean finishOnClose;
    /**
     * 0 means no click has been recorded; it is never reset after a close, so every later close by
     * the same listener takes the 4-minute branch.
     */
    private long clickAd = 0L;

    public AdHelper(Context context, boolean finishOnClose) {
        this.context = context;
        this.finishOnClose = finishOnClose;
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        // Leaving the app from the ad counts as a click, and its time is recorded.
        clickAd = System.currentTimeMillis();
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        // A click more than 3 s before closing pushes "lastclickad" 4 min ahead, else 20 s.
        long now = System.currentTimeMillis();
        // For example, a click at time t followed by a close at t+5000 gives the close time plus
        // 240000. A close without a click, or within 3 s of one, gives plus 20000.
        long delay = clickAd > 0 && now - clickAd > 3000 ? 240000 : 20000;
        // Written as an absolute time; CommonHelper.isShowAd keeps ads off until that time is
        // reached.
        new CommonHelper(context).setLongPref("lastclickad", now + delay);
        // Only an Activity context can be finished; MyApp passes false together with the
        // Application.
        if (finishOnClose && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
