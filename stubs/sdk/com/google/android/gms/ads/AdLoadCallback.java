// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdLoadCallback.
package com.google.android.gms.ads;

/**
 * Load callbacks of full-screen ad formats. Like the SDK's, both do nothing unless overridden.
 */
public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
