/*
 * Wraps the com.facebook.ads SDK in one shared object that is made on first use. Each method
 * builds a fresh ad for its placement, attaches a listener and starts loading, so results arrive
 * later through callbacks rather than as return values. Banner and native ads put their view into
 * the container the caller passes only once they have loaded. The interstitial shows itself as
 * soon as it loads and hands control back through FbCallback.
 */
package com.syneno.selfiecamera.mbitmusic;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdView;

/**
 * Loads the ad slots. A slot whose ad does not come stays empty, and the interstitial's callback
 * runs once the ad is dismissed or at once when none comes.
 */
public class FbGeneral {
    /**
     * Created by the first getInstance call and returned unchanged by every later one.
     */
    private static FbGeneral instance;

    /**
     * displayFBInterstitial calls this to hand control back, so the caller puts its next step
     * here.
     */
    public interface FbCallback {
        void callbackCall();
    }

    public static FbGeneral getInstance() {
        if (instance == null) {
            instance = new FbGeneral();
        }
        return instance;
    }

    public void loadFbbannerWithLoader(Activity activity, final LinearLayout banner) {
        // Final so the listener can add this same instance to banner once it has content.
        final AdView adView = new AdView(activity, "YOUR_BANNER_PLACEMENT_ID");
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("FbGeneral", adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                banner.addView(adView);
            }
        });
        adView.loadAd();
    }

    public void loadFbAdNativeWithLoader(final Activity activity, final NativeAdLayout nativeAdLayout) {
        final NativeAd nativeAd = new NativeAd(activity, "YOUR_NATIVE_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("FbGeneral", adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rendering waits for onAdLoaded, when the ad holds its content, and the result is
                // added to the caller's layout.
                nativeAdLayout.addView(NativeAdView.render(activity, nativeAd));
            }
        });
        nativeAd.loadAd();
    }

    public void displayFBInterstitial(Activity activity, final FbCallback fbCallback) {
        // Each call makes and loads a new interstitial, and nothing is kept between calls.
        final InterstitialAd interstitialAd = new InterstitialAd(activity, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                fbCallback.callbackCall();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Shown the moment it loads, so the caller needs no second call to display it.
                interstitialAd.show();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                fbCallback.callbackCall();
            }
        });
        interstitialAd.loadAd();
    }
}
