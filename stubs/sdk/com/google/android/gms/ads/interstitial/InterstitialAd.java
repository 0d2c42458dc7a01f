// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.interstitial.InterstitialAd.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.internal.FullScreenAdDialog;

/**
 * A full-screen ad. load delivers a loaded ad on the main thread; show opens a plain full-screen
 * dialog with the word "Ad" and a close button. Each loaded ad can be shown once.
 */
public abstract class InterstitialAd {

    public static void load(Context context, final String adUnitId, AdRequest adRequest, final InterstitialAdLoadCallback loadCallback) {
        if (context == null)
            throw new IllegalArgumentException("Context cannot be null.");
        if (adUnitId == null)
            throw new IllegalArgumentException("AdUnitId cannot be null.");
        if (adRequest == null)
            throw new IllegalArgumentException("AdRequest cannot be null.");
        if (loadCallback == null)
            throw new IllegalArgumentException("LoadCallback cannot be null.");

        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId.trim().isEmpty())
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                        "Invalid request: empty ad unit ID.", AdRequest.ERROR_DOMAIN));
            else
                loadCallback.onAdLoaded(new PlaceholderInterstitialAd());
        });
    }

    public abstract void show(Activity activity);

    private static final class PlaceholderInterstitialAd extends InterstitialAd {

        private boolean _shown;

        @Override
        public void show(Activity activity) {
            if (_shown || activity == null || activity.isFinishing())
                return;
            _shown = true;
            FullScreenAdDialog.show(activity, null);
        }
    }
}
