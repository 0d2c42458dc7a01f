// Stand-in for the User Messaging Platform SDK class com.google.android.ump.ConsentRequestParameters.
package com.google.android.ump;

public class ConsentRequestParameters {

    private final boolean _tagForUnderAgeOfConsent;

    private ConsentRequestParameters(Builder builder) {
        _tagForUnderAgeOfConsent = builder._tagForUnderAgeOfConsent;
    }

    /**
     * True when the user is tagged as under the age of consent: no consent form is then asked
     * for.
     */
    public boolean isTagForUnderAgeOfConsent() {
        return _tagForUnderAgeOfConsent;
    }

    public static class Builder {

        private boolean _tagForUnderAgeOfConsent;

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            _tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}
