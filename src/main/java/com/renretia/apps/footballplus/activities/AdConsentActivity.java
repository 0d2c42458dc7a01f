/*
 * Starts AdHelper's consent check with this activity as host and closes the activity when the
 * check reports completion. If starting the check throws, the exception is logged and the activity
 * closes at once.
 */
package com.renretia.apps.footballplus.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renretia.apps.footballplus.helpers.AdHelper;
import com.renretia.apps.footballplus.helpers.Globals;

/**
 * Runs the ad consent flow from the settings screens and closes once it completes.
 */
public class AdConsentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            new AdHelper().checkForAdConsent(this, new AdHelper.AdHelperListener() {
                @Override
                public void onCheckForAdConsentComplete() {
                    finish();
                }
            });
        } catch (Exception ex) {
            Globals.log(ex);
            // The activity never sets a layout, so closing it here keeps an empty screen from
            // staying open after a failure.
            finish();
        }
    }
}
