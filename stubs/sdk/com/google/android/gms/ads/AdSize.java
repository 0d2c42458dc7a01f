// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * A banner size in density-independent pixels.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50, "320x50_mb");

    private static final int MIN_ADAPTIVE_HEIGHT = 50;
    private static final int MAX_ADAPTIVE_HEIGHT = 90;

    private final int _width;
    private final int _height;
    private final String _name;

    public AdSize(int width, int height) {
        this(width, height, width + "x" + height + "_as");
    }

    private AdSize(int width, int height, String name) {
        _width = width;
        _height = height;
        _name = name;
    }

    /**
     * An anchored adaptive banner for the given width in dp: the height follows the standard
     * banner's aspect ratio, kept between 50 and 90 dp and, above 50 dp, within 15% of the
     * screen height of the current orientation.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        if (width <= 0)
            throw new IllegalArgumentException("The width of an adaptive banner must be positive: " + width);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenHeightDp = Math.round(metrics.heightPixels / metrics.density);

        int height = Math.round(width * (float) BANNER._height / BANNER._width);
        height = Math.min(height, Math.round(screenHeightDp * 0.15f));
        height = Math.min(MAX_ADAPTIVE_HEIGHT, Math.max(MIN_ADAPTIVE_HEIGHT, height));

        return new AdSize(width, height);
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    public int getWidthInPixels(Context context) {
        return Math.round(_width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(_height * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public String toString() {
        return _name;
    }
}
