/*
 * Builds the settings screen from its own preference layout. It removes the sound and vibration
 * entries on Android O and later, appends a divider and, unless consent is not required, a privacy
 * entry, then sets the version summary. For each LIVE_WITH_GROUP item in the navigation adapter it
 * checks a live-table cache keyed by "gt=15&idg=" plus the item's league tag, and starts a
 * JSONAsyncTask to fill the cache if it reads empty. Unlike SettingsActivity, it adds no
 * app-details link and requests no notification permission.
 */
package com.renretia.apps.footballplus.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;
import android.widget.ListView;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;
import com.renretia.apps.footballplus.navigation.NavigationAdapter;
import com.renretia.apps.footballplus.navigation.NavigationItem;

public class SettingsEndspielActivity extends PreferenceActivity {
    /**
     * Keys not present in this layout come back null and are skipped. Any exception, such as a
     * missing title, ends the method silently.
     */
    private void uppercaseTitles() {
        // Uppercase the titles
        try {
            Preference pref1 = findPreference("SETTING_ALL");
            if (pref1 != null) {
                String s = pref1.getTitle().toString().toUpperCase();
                pref1.setTitle(s);
            }
            pref1 = findPreference("SETTING_LIGA_1_GOAL");
            if (pref1 != null) {
                String s = pref1.getTitle().toString().toUpperCase();
                pref1.setTitle(s);
            }
            pref1 = findPreference("SETTING_LIGA_1_START_STOP");
            if (pref1 != null) {
                String s = pref1.getTitle().toString().toUpperCase();
                pref1.setTitle(s);
            }
            pref1 = findPreference("SETTING_LIGA_1_HALFTIME");
            if (pref1 != null) {
                String s = pref1.getTitle().toString().toUpperCase();
                pref1.setTitle(s);
            }
            pref1 = findPreference("SETTING_LIGA_1_FAVORITE_TEAMS");
            if (pref1 != null) {
                String s = pref1.getTitle().toString().toUpperCase();
                pref1.setTitle(s);
            }
            pref1 = findPreference("SETTING_LIGA_1_LINEUP");
            if (pref1 != null) {
                String s = pref1.getTitle().toString().toUpperCase();
                pref1.setTitle(s);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every step below shares this one try block, so an exception at any point skips the steps
        // after it and is only logged.
        try {
            addPreferencesFromResource(R.layout.activity_settings_endspiel);

            // removePreference acts on direct children of the root screen, so these entries are
            // removed only if they sit at the top level of this layout.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                // For the case of Android O
                Preference pref2 = findPreference("VIBRATE");
                getPreferenceScreen().removePreference(pref2);

                pref2 = findPreference("RING_TONE");
                getPreferenceScreen().removePreference(pref2);

                pref2 = findPreference("PLAY_SOUND");
                getPreferenceScreen().removePreference(pref2);

                pref2 = findPreference("DIVIDER_1");
                getPreferenceScreen().removePreference(pref2);
            }


            // set transparent divider
            ListView lv = (ListView) findViewById(android.R.id.list);
            lv.setDivider(new ColorDrawable(Color.TRANSPARENT));
            lv.setDividerHeight(0);

            this.setTheme(R.style.AppThemeSettings);

            // The divider and the optional privacy entry are appended after all items loaded from
            // the resource, in that order.
            Preference pref = new Preference(this);
            pref.setLayoutResource(R.layout.settings_divider);
            getPreferenceScreen().addPreference(pref);

            if (shouldAskForAdConsent()) {
                pref = new Preference(this);
                pref.setTitle(getText(R.string.cookie_lort_privacy));
                pref.setSummary(getText(R.string.cookie_lort_link));
                pref.setIntent(new Intent(SettingsEndspielActivity.this, AdConsentActivity.class));
                getPreferenceScreen().addPreference(pref);
            }

            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            DisplayMetrics metrics = new DisplayMetrics();
            SettingsEndspielActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // getDimension returns pixels, so dividing by density gives dp. For example, 600 px at
            // density 2.0 gives 300, and the summary reads versionName.versionCode (300).
            float dp = this.getResources().getDimension(R.dimen.testWhichDimen) /
                    metrics.density;
            findPreference("settings_version").setSummary(pinfo.versionName
                    + "." + pinfo.versionCode + " (" + String.valueOf((int) dp) + ")");


            // Try to download live table data when entering settings page,
            // if the cache file does not exist.
            NavigationAdapter navigationAdapter = GlobalsToOverride.getNavigationAdapter(this);
            for (int position = 0; position < navigationAdapter.getCount(); position++) {
                NavigationItem navigationItem = navigationAdapter.getItem(position);
                if (navigationItem.getNavigationType() == NavigationAdapter.NavigationType.LIVE_WITH_GROUP) {
                    // Read the existing data from the cache file
                    String extras = "gt=15&idg=" + navigationItem.getLigaTag();
                    String cacheFile = Globals.getCurrentCacheStandingLiveTable(extras);
                    String jsonString = Globals.readFromCacheFile(SettingsEndspielActivity.this, cacheFile);
                    // Both null and empty reads count as missing data.
                    if (jsonString == null || jsonString.equals("")) {
                        // Each task is started and not kept; it is never cancelled, and the screen
                        // is not refreshed when it finishes.
                        new JSONAsyncTask(SettingsEndspielActivity.this, navigationItem, cacheFile).execute();
                    }
                }
            }
            uppercaseTitles();
        } catch (Exception e) {
            Globals.log(e);
        }

    }

    private boolean shouldAskForAdConsent() {
        int consentStatus;
        try {
            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
            consentStatus = consentInformation.getConsentStatus();
        }
        catch (Exception e) {
            Globals.log(e);
            return false;
        }
        return consentStatus != ConsentInformation.ConsentStatus.NOT_REQUIRED;
    }

    /**
     * An inner task holding the activity, the navigation item and the cache path. It downloads one
     * live table in the background and writes it in onPostExecute on the UI thread.
     */
    class JSONAsyncTask extends AsyncTask<String, Void, String> {
        private Activity _activity;
        private NavigationItem _navigationItem;
        private String _cacheFile;

        public JSONAsyncTask(Activity activity, NavigationItem navigationItem, String cacheFile) {
            this._activity = activity;
            this._navigationItem = navigationItem;
            this._cacheFile = cacheFile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String resultData = "";
            try {
                // The download passes "66" and the same extras used for the cache name. Any
                // exception is logged and becomes "", so nothing is written.
                resultData = Globals.downloadDataFromSpecificHandler(_navigationItem.getHandler(), _navigationItem.getMyCheck(), "66", "gt=15&idg=" + _navigationItem.getLigaTag());
            }
            catch (Exception e) {
                Globals.log(e);
                return "";
            }

            return resultData;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Only non-empty results are stored, so an empty download leaves the cache missing
                // and the next visit tries again. A null result throws here and is logged.
                if (!result.equals(""))
                    Globals.writeToCacheFile(_activity, _cacheFile, result);

            } catch (Exception e) {
                Globals.log(e);
            }
        }
    }

}
