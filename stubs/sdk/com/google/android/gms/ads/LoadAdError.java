// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.LoadAdError.
package com.google.android.gms.ads;

/**
 * No cause or response info here, unlike the SDK's LoadAdError.
 */
public class LoadAdError {

    private final int _code;
    private final String _message;
    private final String _domain;

    public LoadAdError(int code, String message, String domain) {
        _code = code;
        _message = message;
        _domain = domain;
    }

    public int getCode() {
        return _code;
    }

    public String getMessage() {
        return _message;
    }

    public String getDomain() {
        return _domain;
    }

    @Override
    public String toString() {
        return "{ Code: " + _code + ", Message: " + _message + ", Domain: " + _domain + " }";
    }
}
