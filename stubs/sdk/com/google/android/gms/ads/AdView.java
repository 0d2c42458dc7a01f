// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdView.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.internal.FullScreenAdDialog;

/**
 * A banner. loadAd shows a plain grey placeholder with the word "Ad" in the banner's size and
 * reports it loaded on the main thread. Tapping the placeholder opens a full-screen ad; closing it
 * reports onAdClosed.
 */
public class AdView extends FrameLayout {

    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    private AdSize _adSize;
    private String _adUnitId;
    private AdListener _adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        if (_adSize != null)
            throw new IllegalStateException("The ad size can only be set once on AdView.");
        _adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        if (_adUnitId != null)
            throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        _adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        _adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (_adSize == null || _adUnitId == null)
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");

        if (adRequest == null || _adUnitId.trim().isEmpty()) {
            final LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                    "Invalid request: " + (adRequest == null ? "no ad request." : "empty ad unit ID."), AdRequest.ERROR_DOMAIN);
            _mainHandler.post(() -> {
                if (_adListener != null)
                    _adListener.onAdFailedToLoad(error);
            });
            return;
        }

        // Unlike the SDK, which requests a creative over the network and may fail to fill it, a
        // valid request is filled at once with a local grey "Ad" view, and onAdLoaded always
        // follows on the main looper.
        removeAllViews();

        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.GRAY);
        placeholder.setOnClickListener(v -> openFullScreen());
        addView(placeholder, new FrameLayout.LayoutParams(_adSize.getWidthInPixels(getContext()),
                _adSize.getHeightInPixels(getContext()), Gravity.CENTER));

        _mainHandler.post(() -> {
            if (_adListener != null)
                _adListener.onAdLoaded();
        });
    }

    private void openFullScreen() {
        Activity activity = findActivity(getContext());
        if (activity == null || activity.isFinishing())
            return;

        if (_adListener != null)
            _adListener.onAdOpened();

        FullScreenAdDialog.show(activity, () -> {
            if (_adListener != null)
                _adListener.onAdClosed();
        });
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
