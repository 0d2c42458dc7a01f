// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.nativead.NativeAd.
package com.google.android.gms.ads.nativead;

/**
 * A loaded native ad: the app lays out its assets itself.
 */
public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract String getHeadline();

    public abstract String getBody();
}
