// Stand-in for the Google Mobile Ads SDK's AdRequest: an empty request; no ad is ever served for it.
package com.google.android.gms.ads;

public final class AdRequest {

    /** Error code given to AdListener.onAdFailedToLoad when there is no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
