/*
 * Builds the app's settings screen from a preference resource and then adjusts it in code. On
 * Android O and later it drops the sound and vibration entries. It adds a version line and a link
 * to the system app-details page, plus a privacy entry leading to AdConsentActivity unless the
 * consent SDK reports consent as not required. It hides the first league's lineup entry and the
 * whole third-league block, upper-cases the remaining league titles, and on API 33 and later asks
 * for notification permission. For each league item in the navigation adapter whose standings
 * cache reads empty, it starts a JSONAsyncTask that downloads the table in the background and
 * writes it to that cache file.
 */
package com.renretia.apps.footballplus.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;
import com.renretia.apps.footballplus.navigation.NavigationAdapter;
import com.renretia.apps.footballplus.navigation.NavigationItem;

public class SettingsActivity extends PreferenceActivity {
    /**
     * Each key is looked up again because entries removed earlier in onCreate, such as the
     * third-league ones, are no longer found and come back null, which the checks skip. Any
     * exception, for example a preference without a title, ends the method silently and leaves the
     * later titles as they were.
     */
    private void uppercaseTitles() {
        // Uppercase the titles
        try {
            Preference pref1 = findPreference("SETTING_LIGA_1");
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

            pref1 = findPreference("SETTING_LIGA_2");
            if (pref1 != null) {
                String s = pref1.getTitle().toString().toUpperCase();
                pref1.setTitle(s);
            }
            pref1 = findPreference("SETTING_LIGA_2_GOAL");
            if (pref1 != null) {
                String s = pref1.getTitle().toString().toUpperCase();
                pref1.setTitle(s);
            }
            pref1 = findPreference("SETTING_LIGA_2_START_STOP");
            if (pref1 != null) {
                String s = pref1.getTitle().toString().toUpperCase();
                pref1.setTitle(s);
            }
            pref1 = findPreference("SETTING_LIGA_2_HALFTIME");
            if (pref1 != null) {
                String s = pref1.getTitle().toString().toUpperCase();
                pref1.setTitle(s);
            }
            pref1 = findPreference("SETTING_LIGA_2_FAVORITE_TEAMS");
            if (pref1 != null) {
                String s = pref1.getTitle().toString().toUpperCase();
                pref1.setTitle(s);
            }

            pref1 = findPreference("SETTING_LIGA_3");
            if (pref1 != null) {
                String s = pref1.getTitle().toString().toUpperCase();
                pref1.setTitle(s);
            }
            pref1 = findPreference("SETTING_LIGA_3_GOAL");
            if (pref1 != null) {
                String s = pref1.getTitle().toString().toUpperCase();
                pref1.setTitle(s);
            }
            pref1 = findPreference("SETTING_LIGA_3_START_STOP");
            if (pref1 != null) {
                String s = pref1.getTitle().toString().toUpperCase();
                pref1.setTitle(s);
            }
            pref1 = findPreference("SETTING_LIGA_3_HALFTIME");
            if (pref1 != null) {
                String s = pref1.getTitle().toString().toUpperCase();
                pref1.setTitle(s);
            }
            pref1 = findPreference("SETTING_LIGA_3_FAVORITE_TEAMS");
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
        // Every step below shares this one try block, so an exception at any point skips all the
        // steps after it and is only logged.
        try {
            addPreferencesFromResource(R.layout.activity_settings);

            // removePreference acts on direct children of the root screen, so these four keys are
            // removed only if they sit at the top level of the layout.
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
            // A transparent drawable with zero height hides the list's own separators, so the
            // settings_divider rows added below are the only visible breaks.
            lv.setDivider(new ColorDrawable(Color.TRANSPARENT));
            lv.setDividerHeight(0);

            this.setTheme(R.style.AppThemeSettings);

            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            DisplayMetrics metrics = new DisplayMetrics();
            SettingsActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // getDimension returns pixels, so dividing by density gives dp. For example, 600 px on
            // a density-2.0 display gives 300, and the summary reads versionName.versionCode
            // (300).
            float dp = this.getResources().getDimension(R.dimen.testWhichDimen) /
                    metrics.density;
            findPreference("settings_version").setSummary(pinfo.versionName
                    + "." + pinfo.versionCode + " (" + String.valueOf((int) dp) + ")");

            // A preference carrying only the settings_divider layout serves as a separator row; it
            // has no key, title or intent.
            Preference pref = new Preference(this);
            pref.setLayoutResource(R.layout.settings_divider);
            getPreferenceScreen().addPreference(pref);

            // Link to android app setting panel
            pref = new Preference(this);
            pref.setTitle(getText(R.string.menu_settings));
            pref.setSummary(getText(R.string.app_name) + " App...");
            // If building the intent fails, the entry is still added below, just without an action
            // when tapped.
            try {
                String sPkgName = this.getPackageName();
                // The package URI points the system details page at this app.
                // FLAG_ACTIVITY_NEW_TASK opens that page in its own task.
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", sPkgName, null));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pref.setIntent(i);
            }
            catch (Exception exx) {
                // Do nothing here
            }
            getPreferenceScreen().addPreference(pref);

            pref = new Preference(this);
            pref.setLayoutResource(R.layout.settings_divider);
            getPreferenceScreen().addPreference(pref);


            // Add AdMob consent option
            // Show privacy item unless consent is not required
            if (shouldAskForAdConsent()) {
                pref = new Preference(this);
                pref.setTitle(getText(R.string.cookie_lort_privacy));
                pref.setSummary(getText(R.string.cookie_lort_link));
                pref.setIntent(new Intent(SettingsActivity.this, AdConsentActivity.class));
                getPreferenceScreen().addPreference(pref);
            }


            // Combined title for cup, relegation and supercup
            String str1 = getString(R.string.menu_cup);
            str1 += "/" + getString(R.string.tab_relegation);
            str1 += "/" + getString(R.string.tab_supercup);
            findPreference("SETTING_CUP").setTitle(str1);

            // remove lineup tab that does not use in liga 1.
            Preference pref2 = findPreference("SETTING_LIGA_1_LINEUP");
            getPreferenceScreen().removePreference(pref2);

            // remove part of liga 3 settings
            pref2 = findPreference("SETTING_LIGA_3");
            getPreferenceScreen().removePreference(pref2);

            pref2 = findPreference("SETTING_LIGA_3_GOAL");
            getPreferenceScreen().removePreference(pref2);

            pref2 = findPreference("SETTING_LIGA_3_START_STOP");
            getPreferenceScreen().removePreference(pref2);

            pref2 = findPreference("SETTING_LIGA_3_HALFTIME");
            getPreferenceScreen().removePreference(pref2);

            pref2 = findPreference("SETTING_LIGA_3_FAVORITE_TEAMS");
            getPreferenceScreen().removePreference(pref2);

            pref2 = findPreference("SETTING_LIGA_3_DIVIDER");
            getPreferenceScreen().removePreference(pref2);


            // Try to download liga table data when entering settings page.
            // If the cache file is not exist.

            NavigationAdapter navigationAdapter = GlobalsToOverride.getNavigationAdapter(this);
            // Only LIGA and LIGA_EXTENTED items are prefetched, and only when their cache read is
            // empty. Existing data is never refreshed here.
            for (int position = 0; position < navigationAdapter.getCount(); position++) {
                NavigationItem navigationItem = navigationAdapter.getItem(position);
                // Only LIGA and LIGA_EXTENTED items are considered. Every other navigation type is
                // ignored here.
                if (navigationItem.getNavigationType() == NavigationAdapter.NavigationType.LIGA
                        || navigationItem.getNavigationType() == NavigationAdapter.NavigationType.LIGA_EXTENTED) {
                    // Read the existing data from the cache file
                    String cacheFile = Globals.getCurrentCacheStandingFromSpecificHandler(navigationItem.getHandler());
                    String jsonString = Globals.readFromCacheFile(SettingsActivity.this, cacheFile);
                    if (jsonString.isEmpty()) {
                        // Each task is started and not kept, so the activity never cancels it and
                        // the screen is not refreshed when it finishes.
                        new JSONAsyncTask(SettingsActivity.this, navigationItem, cacheFile).execute();
                    }
                }
            }

            uppercaseTitles();

            // Android API Level 33 Permission.POST_NOTIFICATION
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The permission is named by its literal string with request code 0. This class
                // does not override the result callback, so the user's answer is not handled here.
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.POST_NOTIFICATIONS"}, 0);
            }

        } catch (Exception e) {
            Globals.log(e);
        }

    }

    /**
     * Returns true for any status other than NOT_REQUIRED, including UNKNOWN, which the SDK
     * reports before consent information has been fetched. If the SDK throws, the error is logged
     * and false hides the privacy entry.
     */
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
     * An inner, non-static task that holds the activity, the navigation item and the cache path.
     * It downloads one standings table off the UI thread and writes it on the UI thread in
     * onPostExecute.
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
                // The download uses the item's handler and check value with "1" and empty extras.
                // Any exception is logged and turned into "", which onPostExecute treats as
                // nothing to store.
                resultData = Globals.downloadDataFromSpecificHandler(_navigationItem.getHandler(), _navigationItem.getMyCheck(), "1", "");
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
                // Only a non-empty result is written, so a failed or empty download leaves the
                // cache empty and the next visit to this screen tries again. A null result throws
                // here and is logged.
                if (!result.equals(""))
                    Globals.writeToCacheFile(_activity, _cacheFile, result);

            } catch (Exception e) {
                Globals.log(e);
            }
        }
    }

}
