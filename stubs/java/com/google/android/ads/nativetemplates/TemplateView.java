// Stand-in for the native-ads template view: an empty FrameLayout (usable from XML layouts); with
// the stand-in ads SDK no native ad ever arrives to show.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class TemplateView extends FrameLayout {

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the ad; the real view displays it.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
    }
}
