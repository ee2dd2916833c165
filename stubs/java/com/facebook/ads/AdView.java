// Stand-in for the ad service's SDK (no registry serves it): it never fills, every load reports "no ad".
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private AdListener adListener;

    public AdView(Context context, String placementId) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        // Fails at once on the caller's thread; the real SDK loads asynchronously and can fill.
        adListener.onError(this, AdError.NO_FILL);
    }
}
