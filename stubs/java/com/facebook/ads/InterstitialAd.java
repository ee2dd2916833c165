// Stand-in for the ad service's SDK (no registry serves it): it never fills, every load reports "no ad".
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        // Fails at once, unlike the real SDK, which loads in the background.
        adListener.onError(this, AdError.NO_FILL);
    }

    /** Shows nothing: no ad is ever loaded. */
    public boolean show() {
        return false;
    }
}
