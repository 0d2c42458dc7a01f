// Stand-in for the Google Mobile Ads SDK's internal full-screen ad overlay (shown by
// com.google.android.gms.ads.interstitial.InterstitialAd and by a tapped AdView).
package com.google.android.gms.ads.internal;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A plain full-screen dialog with the word "Ad" and a close button. The runnable given to show
 * runs once when the dialog goes away, by the button or by Back.
 */
public final class FullScreenAdDialog {

    private FullScreenAdDialog() {
    }

    public static Dialog show(Activity activity, final Runnable onClosed) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.DKGRAY);

        TextView tvAd = new TextView(activity);
        tvAd.setText("Ad");
        tvAd.setTextColor(Color.WHITE);
        tvAd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        root.addView(tvAd, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        Button btnClose = new Button(activity);
        btnClose.setText("Close");
        btnClose.setOnClickListener(v -> dialog.dismiss());
        root.addView(btnClose, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        dialog.setContentView(root);
        dialog.setCancelable(true);
        if (onClosed != null)
            dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();

        return dialog;
    }
}
