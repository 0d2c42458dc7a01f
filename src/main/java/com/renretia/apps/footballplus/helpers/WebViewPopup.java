/*
 * Shows a one-off popup with a close button above a WebView that loads the URL from NEW_SETTINGS.
 * showOwnAd checks its guards on the calling thread and marks the popup as shown. It then posts
 * the view building to the content view, where a MyPopup is created, the page is loaded and the
 * popup is shown. The static flag is the only shared state.
 */
package com.renretia.apps.footballplus.helpers;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Shows the app's own ad (the page at NEW_SETTINGS' own ad URL) in a popup, at most once per
 * process. Nothing is shown while that URL is empty.
 */
public class WebViewPopup {

    private static boolean _shown = false;

    public static void showOwnAd(final Activity activity) {
        try {
            // These early returns leave the flag false, so a later call made after the settings
            // arrive can still show the popup.
            if (_shown || activity == null || Globals.NEW_SETTINGS == null)
                return;

            final String url = Globals.NEW_SETTINGS.getOwnAdUrl();
            if (url == null || url.trim().equals(""))
                return;

            final View anchor = activity.findViewById(android.R.id.content);
            if (anchor == null)
                return;

            // Set before posting, so a second call made before the posted task runs does not queue
            // another popup. If the task then fails, the popup is not tried again.
            _shown = true;

            // Posted so the popup is shown once the activity's window has a token.
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The activity may finish between posting and running, and building a
                        // popup on it is then skipped.
                        if (activity.isFinishing())
                            return;

                        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;

                        LinearLayout llOwnAd = new LinearLayout(activity);
                        llOwnAd.setOrientation(LinearLayout.VERTICAL);
                        llOwnAd.setBackgroundColor(Color.WHITE);

                        ImageButton btnClose = new ImageButton(activity);
                        btnClose.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                        btnClose.setBackgroundColor(Color.TRANSPARENT);
                        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        closeParams.gravity = Gravity.END;
                        llOwnAd.addView(btnClose, closeParams);

                        WebView webView = new WebView(activity);
                        // Links open inside the popup instead of a browser.
                        webView.setWebViewClient(new WebViewClient());
                        // The page gets 60% of the screen height, e.g. 2000 px gives 1200 px, and
                        // the close button above it takes its own height.
                        llOwnAd.addView(webView, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.6f)));

                        // Declared final so the close button's listener, set next, can dismiss it.
                        final MyPopup myPopup = new MyPopup(activity, llOwnAd);
                        btnClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myPopup.dismiss();
                            }
                        });

                        webView.loadUrl(url);
                        myPopup.show(anchor, 0.9f);
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            });
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }
}
