/*
 * Holds at most one preloaded native ad in a static field and turns it into a simple
 * headline-and-body card on demand. prepareNativeAds starts a load only when no ad is waiting and
 * no request is running, and the loaded callback stores the ad. addNativeAd takes the stored ad,
 * clears the field, adds the card to the given container and then calls prepareNativeAds, so each
 * display triggers the next load. Both methods catch and log every exception, so a failure leaves
 * the popup without an ad instead of crashing.
 */
package com.renretia.apps.footballplus.helpers;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.renretia.apps.footballplus.R;

/**
 * Keeps one native ad loaded ahead for the match popup. Each ad is shown once; showing it starts
 * loading the next.
 */
public class NativePopup {

    private static final String NATIVE_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    private static NativeAd _nativeAd = null;
    private static AdLoader _adLoader = null;

    public static void prepareNativeAds(Activity activity) {
        try {
            // Returns early while an ad is waiting to be shown or a request is still in flight, so
            // repeated calls never start a second load.
            if (_nativeAd != null || (_adLoader != null && _adLoader.isLoading()))
                return;

            // Builds the loader on the application context, since the loader is kept in a static
            // field that outlives the activity.
            _adLoader = new AdLoader.Builder(activity.getApplicationContext(), NATIVE_AD_UNIT_ID)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            _nativeAd = nativeAd;
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // The ad field stays null, so the next prepareNativeAds call can pass
                            // the guard once this request has stopped loading.
                            Globals.log("Native ad failed to load -> " + loadAdError);
                        }
                    })
                    .build();
            _adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    public static void addNativeAd(Activity activity, LinearLayout container) {
        try {
            NativeAd nativeAd = _nativeAd;
            if (nativeAd == null)
                return;
            // Cleared before the view is built, so the same ad is never added twice, even if a
            // later step throws.
            _nativeAd = null;

            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // Converts dp to pixels with rounding: density 2.0 gives 20.5, which is cast to 20 px,
            // and density 1.5 gives 15.5, which is cast to 15.
            int padding = (int) (10 * metrics.density + 0.5f); // 10dp

            LinearLayout llNativeAd = new LinearLayout(activity);
            llNativeAd.setOrientation(LinearLayout.VERTICAL);
            llNativeAd.setBackgroundResource(R.drawable.background_states_popup);
            llNativeAd.setPadding(padding, padding, padding, padding);
            llNativeAd.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView tvHeadline = new TextView(activity);
            tvHeadline.setText(nativeAd.getHeadline());
            tvHeadline.setTypeface(Typeface.DEFAULT_BOLD);
            llNativeAd.addView(tvHeadline);

            TextView tvBody = new TextView(activity);
            tvBody.setText(nativeAd.getBody());
            llNativeAd.addView(tvBody);

            container.addView(llNativeAd);

            // Passes the guard now that the field is null, unless an earlier request is still
            // loading.
            prepareNativeAds(activity);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }
}
