// Stand-in for the Google Mobile Ads SDK's AdSize: no ad is served, so the size is not kept.
package com.google.android.gms.ads;

public final class AdSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    /**
     * Discards both sizes; the SDK keeps them.
     */
    public AdSize(int width, int height) {
    }
}
