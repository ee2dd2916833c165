// Stand-in for the ad service's SDK (no registry serves it): it never fills, every load reports "no ad".
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);
}
