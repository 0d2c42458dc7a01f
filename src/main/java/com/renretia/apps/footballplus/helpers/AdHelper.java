/*
 * Runs the Google User Messaging Platform consent flow and tells the caller when it is done
 * through AdHelperListener. checkForAdConsent requests a consent info update, and
 * shouldAskForAdConsent then decides whether to show a form. loadAdConsentForm and showConsentForm
 * load and show the form again and again until isValid accepts the stored IAB TCF strings. A
 * "localPreferences" flag forces a new prompt, and an "lr" timestamp in the default preferences
 * marks when the prompt was last renewed; shouldAskForAdConsent and isValid both read and write
 * them. Errors from the update and from form loading end by calling the listener.
 */
package com.renretia.apps.footballplus.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.List;

public class AdHelper {

    /**
     * Callback for the end of the consent flow, whether or not a form was shown.
     */
    public interface AdHelperListener {
        void onCheckForAdConsentComplete();
    }

    /**
     * Set by checkForAdConsent and read in the update callback and in shouldAskForAdConsent, so
     * those run only after it is assigned.
     */
    private ConsentInformation _consentInformation;

    public void checkForAdConsent(Activity activity, AdHelperListener adHelperListener) {
        try {
            // Marks the request as not under the age of consent.
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
            _consentInformation = UserMessagingPlatform.getConsentInformation(activity);
            _consentInformation.requestConsentInfoUpdate(activity,
                    params,
                    () -> {
                        try {
                            // The form is shown only when the platform has one and the local rules
                            // ask for it; otherwise the listener is told at once.
                            if (_consentInformation.isConsentFormAvailable() && shouldAskForAdConsent(activity, adHelperListener))
                                loadAdConsentForm(activity, adHelperListener);
                            else
                                checkForAdConsentComplete(adHelperListener);
                        } catch (Exception ignored) {
                            checkForAdConsentComplete(adHelperListener);
                        }
                    },
                    error -> checkForAdConsentComplete(adHelperListener));
        } catch (Exception ex) {
            try {
                Globals.log(ex);
            } catch (Exception logEx) {
                Globals.log(logEx);
                checkForAdConsentComplete(adHelperListener);
            }
        }
    }

    private void loadAdConsentForm(Activity activity, AdHelperListener adHelperListener) {
        try {
            UserMessagingPlatform.loadConsentForm(activity,
                    consentForm -> {
                        try {
                            showConsentForm(activity, consentForm, adHelperListener);
                        } catch (Exception ex) {
                            Globals.log(ex);
                        }
                    },
                    error -> checkForAdConsentComplete(adHelperListener));
        } catch (Exception ex) {
            Globals.log(ex);
            checkForAdConsentComplete(adHelperListener);
        }
    }

    private void showConsentForm(Activity activity, ConsentForm consentForm, AdHelperListener adHelperListener) {
        try {
            consentForm.show(activity,
                    error -> {

                        try {
                            // A null error means the form was dismissed without error. If the
                            // stored consent still fails isValid, the form is loaded and shown
                            // again, so this repeats until the check passes.
                            if (error == null) {
                                if (!isValid(activity))
                                    loadAdConsentForm(activity, adHelperListener);
                                else {
                                    // Clearing the force flag stops shouldAskForAdConsent from
                                    // returning true on its first check next time.
                                    activity.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit().putBoolean("SETTINGS_FORCE_ADMOB_CONSENT_V2", false).commit();

                                    checkForAdConsentComplete(adHelperListener);
                                }
                            } else
                                loadAdConsentForm(activity, adHelperListener);
                        } catch (Exception ex) {
                            Globals.log(ex);
                        }

                    });
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Decides in order: the force flag wins first, then the NEW_SETTINGS switch can turn asking
     * off. A status other than REQUIRED or UNKNOWN defers to isValid, and REQUIRED or UNKNOWN
     * always asks.
     */
    private boolean shouldAskForAdConsent(Activity activity, AdHelperListener adHelperListener) {
        try {
            SharedPreferences localPreferences = activity.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

            if (localPreferences.getBoolean("SETTINGS_FORCE_ADMOB_CONSENT_V2", false))
                return true;

            if (!Globals.NEW_SETTINGS.shouldAskForConsent())
                return false;

            // If the last renewal in "lr" (or the install time, if none is stored) is older than
            // oneYearAgo, the force flag is set for the next run and "lr" is reset. Because "lr"
            // is updated here, the same check inside isValid does not fire again in this call.
            if (_consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED && _consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.UNKNOWN) {
                long installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
                long oneYearAgo = System.currentTimeMillis() - 31556952000L;
                if (sp.getLong("lr", installed) < oneYearAgo) {
                    localPreferences.edit().putBoolean("SETTINGS_FORCE_ADMOB_CONSENT_V2", true).commit();
                    // Update the time we last asked
                    sp.edit().putLong("lr", System.currentTimeMillis()).commit();
                }

                // Consent that is already obtained still triggers a form if the stored TCF strings
                // no longer meet the minimum positions.
                return !isValid(activity);
            }

            return true;
        } catch (Exception ex) {
            Globals.log(ex);
            checkForAdConsentComplete(adHelperListener);
        }

        return false;
    }

    private void checkForAdConsentComplete(AdHelperListener adHelperListener) {
        if (adHelperListener != null)
            adHelperListener.onCheckForAdConsentComplete();
    }

    /**
     * Returns true only when all four TCF strings have '1' at each required position. The strings
     * are checked in order, stopping at the first failure, and any exception yields false.
     */
    private boolean isValid(Context context) {
        try {
            // If we should never ask, just return true
            if (!Globals.NEW_SETTINGS.shouldAskForConsent())
                return true;

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            long oneYearAgo = System.currentTimeMillis() - 31556952000L;
            if (sp.getLong("lr", installed) < oneYearAgo) {
                // Reset to ask the user for a new consent
                context.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit().putBoolean("SETTINGS_FORCE_ADMOB_CONSENT_V2", true).commit();
                // Update the time we last asked
                sp.edit().putLong("lr", System.currentTimeMillis()).commit();
            }

            String vc = sp.getString("IABTCF_VendorConsents", "");
            Globals.log("IABTCF_VendorConsents -> " + vc);
            if (!checkStringForMinimum(vc, Globals.NEW_SETTINGS.getMvvc()))
                return false;

            vc = sp.getString("IABTCF_PurposeConsents", "");
            Globals.log("IABTCF_PurposeConsents -> " + vc);
            if (!checkStringForMinimum(vc, Globals.NEW_SETTINGS.getMvpc()))
                return false;

            vc = sp.getString("IABTCF_VendorLegitimateInterests", "");
            Globals.log("IABTCF_VendorLegitimateInterests -> " + vc);
            if (!checkStringForMinimum(vc, Globals.NEW_SETTINGS.getMvvli()))
                return false;

            vc = sp.getString("IABTCF_PurposeLegitimateInterests", "");
            Globals.log("IABTCF_PurposeLegitimateInterests -> " + vc);

            return checkStringForMinimum(vc, Globals.NEW_SETTINGS.getMvpli());
        } catch (Exception ex) {
            Globals.log(ex);
        }

        return false;
    }

    /**
     * Positions are zero-based character indexes. E.g. "1011" with [0, 2] passes, with [1] fails
     * on '0', and with [5] throws, is caught and returns false. A non-empty string with an empty
     * list passes.
     */
    private boolean checkStringForMinimum(String vendorConsentString, List<Integer> minimumPositions) {
        try {
            if (vendorConsentString == null || vendorConsentString.trim().equals("") || minimumPositions == null)
                return false;

            for (int i = 0; i < minimumPositions.size(); i++) {
                char c = vendorConsentString.charAt(minimumPositions.get(i).intValue());
                if (c != '1') {
                    return false;
                }
            }
        } catch (Exception ex) {
            Globals.log(ex);
            return false;
        }

        return true;
    }
}
