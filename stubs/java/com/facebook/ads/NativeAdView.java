// Stand-in for the ad service's SDK (no registry serves it): it never fills, every load reports "no ad".
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    /** An empty view: no ad is ever loaded. */
    public static View render(Context context, NativeAd nativeAd) {
        return new View(context);
    }
}
