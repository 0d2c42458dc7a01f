// Stand-in for the User Messaging Platform SDK class com.google.android.ump.FormError.
package com.google.android.ump;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FormError {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
        int INTERNAL_ERROR = 1;
        int INTERNET_ERROR = 2;
        int INVALID_OPERATION = 3;
        int TIME_OUT = 4;
    }

    private final int _errorCode;
    private final String _message;

    public FormError(int errorCode, String message) {
        _errorCode = errorCode;
        _message = message;
    }

    public int getErrorCode() {
        return _errorCode;
    }

    public String getMessage() {
        return _message;
    }

    @Override
    public String toString() {
        return "FormError " + _errorCode + ": " + _message;
    }
}
