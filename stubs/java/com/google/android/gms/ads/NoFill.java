// Part of the Google Mobile Ads SDK stand-in: the one place that reports a failed load. The failure
// (error code 3, no fill) is always posted to the main looper, never delivered synchronously.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {

    static void post(final AdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
        }
    }
}
