// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdRequest.
package com.google.android.gms.ads;

/**
 * The request for one ad. The stand-in needs no targeting, so a request carries nothing beyond
 * being built.
 */
public class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
