// Stand-in for the ad service's SDK (no registry serves it): it never fills, every load reports "no ad".
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {
    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        // Fails at once, where the real SDK loads in the background.
        adListener.onError(this, AdError.NO_FILL);
    }
}
