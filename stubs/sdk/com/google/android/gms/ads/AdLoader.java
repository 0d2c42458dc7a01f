// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdLoader.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads native ads. Each loadAd delivers, on the main thread, one placeholder native ad whose
 * headline is "Ad", to the listener given to forNativeAd.
 */
public class AdLoader {

    private final String _adUnitId;
    private final NativeAd.OnNativeAdLoadedListener _onNativeAdLoadedListener;
    private final AdListener _adListener;
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private int _pending;

    private AdLoader(Builder builder) {
        _adUnitId = builder._adUnitId;
        _onNativeAdLoadedListener = builder._onNativeAdLoadedListener;
        _adListener = builder._adListener;
    }

    public boolean isLoading() {
        return _pending > 0;
    }

    public void loadAd(AdRequest adRequest) {
        _pending++;
        _mainHandler.post(() -> {
            _pending--;
            if (adRequest == null || _adUnitId.trim().isEmpty()) {
                if (_adListener != null)
                    _adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                            "Invalid request: " + (adRequest == null ? "no ad request." : "empty ad unit ID."), AdRequest.ERROR_DOMAIN));
                return;
            }
            // Every valid request succeeds here with the placeholder ad posted to the main looper;
            // the SDK instead fetches an ad over the network and can report failures such as no
            // fill or network errors through onAdFailedToLoad.
            _onNativeAdLoadedListener.onNativeAdLoaded(new PlaceholderNativeAd());
            if (_adListener != null)
                _adListener.onAdLoaded();
        });
    }

    public static class Builder {

        private final String _adUnitId;
        private NativeAd.OnNativeAdLoadedListener _onNativeAdLoadedListener;
        private AdListener _adListener;

        public Builder(Context context, String adUnitId) {
            if (context == null)
                throw new IllegalArgumentException("Context cannot be null.");
            if (adUnitId == null)
                throw new IllegalArgumentException("AdUnitId cannot be null.");
            _adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener) {
            _onNativeAdLoadedListener = onNativeAdLoadedListener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            _adListener = adListener;
            return this;
        }

        public AdLoader build() {
            if (_onNativeAdLoadedListener == null)
                throw new IllegalStateException("No ad format was requested: call forNativeAd before build.");
            return new AdLoader(this);
        }
    }

    private static final class PlaceholderNativeAd extends NativeAd {

        @Override
        public String getHeadline() {
            return "Ad";
        }

        @Override
        public String getBody() {
            return "A placeholder advertisement from the Mobile Ads stand-in.";
        }
    }
}
