// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdListener.
package com.google.android.gms.ads;

/**
 * Ad lifecycle callbacks. Like the SDK's, every callback does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
