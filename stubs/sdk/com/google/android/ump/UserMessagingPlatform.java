// Stand-in for the User Messaging Platform SDK class com.google.android.ump.UserMessagingPlatform.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Arrays;

/**
 * The consent service of this device. Its status is kept in the device's SharedPreferences:
 * UNKNOWN until an update is requested (then REQUIRED, or NOT_REQUIRED for a user tagged under
 * the age of consent) and OBTAINED once its form has been answered. The form is a plain dialog
 * whose two buttons store the IABTCF consent strings (all '1's or all '0's) in the default
 * SharedPreferences.
 */
public final class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private static final String PREFERENCES_NAME = "com.google.android.ump.consent";
    private static final String KEY_CONSENT_STATUS = "consent_status";
    private static final int TCF_STRING_LENGTH = 1000;

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new DeviceConsentInformation(context.getApplicationContext());
    }

    public static void loadConsentForm(Context context,
                                       final OnConsentFormLoadSuccessListener onConsentFormLoadSuccessListener,
                                       final OnConsentFormLoadFailureListener onConsentFormLoadFailureListener) {
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getConsentStatus(appContext) == ConsentInformation.ConsentStatus.NOT_REQUIRED)
                onConsentFormLoadFailureListener.onConsentFormLoadFailure(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                        "No available form can be built: consent is not required."));
            else
                onConsentFormLoadSuccessListener.onConsentFormLoadSuccess(new DialogConsentForm());
        });
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static int getConsentStatus(Context context) {
        return preferences(context).getInt(KEY_CONSENT_STATUS, ConsentInformation.ConsentStatus.UNKNOWN);
    }

    private static void setConsentStatus(Context context, int consentStatus) {
        preferences(context).edit().putInt(KEY_CONSENT_STATUS, consentStatus).commit();
    }

    private static final class DeviceConsentInformation implements ConsentInformation {

        private final Context _context;
        private final Handler _mainHandler = new Handler(Looper.getMainLooper());

        DeviceConsentInformation(Context context) {
            _context = context;
        }

        @Override
        public int getConsentStatus() {
            return UserMessagingPlatform.getConsentStatus(_context);
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, final ConsentRequestParameters params,
                                             final OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
                                             final OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener) {
            _mainHandler.post(() -> {
                if (activity == null || params == null) {
                    onConsentInfoUpdateFailureListener.onConsentInfoUpdateFailure(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                            "An activity and request parameters are required."));
                    return;
                }

                // Decides from the request's tag alone, without a network call; the SDK gets the
                // status from Google's servers, which also take the user's region into account.
                if (getConsentStatus() != ConsentStatus.OBTAINED)
                    setConsentStatus(_context, params.isTagForUnderAgeOfConsent() ? ConsentStatus.NOT_REQUIRED : ConsentStatus.REQUIRED);

                onConsentInfoUpdateSuccessListener.onConsentInfoUpdateSuccess();
            });
        }

        @Override
        public boolean isConsentFormAvailable() {
            return getConsentStatus() != ConsentStatus.NOT_REQUIRED;
        }
    }

    private static final class DialogConsentForm implements ConsentForm {

        private boolean _shown;

        @Override
        public void show(final Activity activity, final OnConsentFormDismissedListener onConsentFormDismissedListener) {
            if (_shown) {
                onConsentFormDismissedListener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                        "ConsentForm#show can only be invoked once."));
                return;
            }
            _shown = true;

            // Shows a plain two-button dialog that cannot be cancelled, where the SDK shows its
            // own web-based consent message.
            new AlertDialog.Builder(activity)
                    .setTitle("Ads and your data")
                    .setMessage("This app and its advertising partners would like to use your data to show you ads. Do you consent?")
                    .setCancelable(false)
                    .setPositiveButton("Consent", (dialog, which) -> answer(activity, '1', onConsentFormDismissedListener))
                    .setNegativeButton("Do not consent", (dialog, which) -> answer(activity, '0', onConsentFormDismissedListener))
                    .show();
        }

        private static void answer(Activity activity, char value, OnConsentFormDismissedListener onConsentFormDismissedListener) {
            char[] chars = new char[TCF_STRING_LENGTH];
            Arrays.fill(chars, value);
            String consentString = new String(chars);

            // Stores four keys, each a fixed run of one digit; the SDK writes the full set of IAB
            // TCF keys, including the encoded TC string.
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("IABTCF_VendorConsents", consentString)
                    .putString("IABTCF_PurposeConsents", consentString)
                    .putString("IABTCF_VendorLegitimateInterests", consentString)
                    .putString("IABTCF_PurposeLegitimateInterests", consentString)
                    .commit();
            setConsentStatus(activity.getApplicationContext(), ConsentInformation.ConsentStatus.OBTAINED);

            onConsentFormDismissedListener.onConsentFormDismissed(null);
        }
    }
}
