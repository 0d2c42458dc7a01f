/*
 * Builds the notification settings screen for the world app in code. onCreate loads an XML
 * preference resource, then appends checkboxes, a favorite-teams list, optional sound, ringtone
 * and vibrate entries, links to the system app details and to ad consent, dividers and a version
 * line. Every stored key is a fixed prefix plus the suffix returned by
 * Globals.getKeyForWorldApp(""). Each notification entry except the ringtone depends on the
 * SETTING_ALL checkbox, and the ringtone depends on PLAY_SOUND. Once the list is built,
 * uppercaseTitles rewrites the titles, and the favorite-teams preference can close the screen
 * through callBackCall.
 */
package com.renretia.apps.footballplus.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;
import android.util.DisplayMetrics;
import android.widget.ListView;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.FavoriteTeamsListPreference;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;

public class SettingsWorldActivity extends PreferenceActivity implements FavoriteTeamsListPreference.IMyCallBack
{
    /**
     * Upper-cases the titles of the master checkbox and the per-event entries, finding each one by
     * the same suffixed key that onCreate gave it. It only works after onCreate has added them. A
     * key that is not on the screen returns null and is passed over, as with the lineup entry when
     * its block was skipped. toUpperCase takes no locale, so the device's default locale decides
     * the casing, and the first exception is logged and ends the loop of lookups early.
     */
    private void uppercaseTitles()
    {
        try
        {
            Preference pref = null;

            pref = findPreference("SETTING_ALL" + Globals.getKeyForWorldApp(""));
            if (pref != null)
                pref.setTitle(pref.getTitle().toString().toUpperCase());

            pref = findPreference("SETTING_LIGA_1_GOAL" + Globals.getKeyForWorldApp(""));
            if (pref != null)
                pref.setTitle(pref.getTitle().toString().toUpperCase());

            pref = findPreference("SETTING_LIGA_1_START_STOP" + Globals.getKeyForWorldApp(""));
            if (pref != null)
                pref.setTitle(pref.getTitle().toString().toUpperCase());

            pref = findPreference("SETTING_LIGA_1_HALFTIME" + Globals.getKeyForWorldApp(""));
            if (pref != null)
                pref.setTitle(pref.getTitle().toString().toUpperCase());

            pref = findPreference("SETTING_LIGA_1_FAVORITE_TEAMS" + Globals.getKeyForWorldApp(""));
            if (pref != null)
                pref.setTitle(pref.getTitle().toString().toUpperCase());

            pref = findPreference("SETTING_LIGA_1_LINEUP" + Globals.getKeyForWorldApp(""));
            if (pref != null)
                pref.setTitle(pref.getTitle().toString().toUpperCase());
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // The XML resource is loaded first, so every preference added below is appended after
            // whatever that resource declares.
            addPreferencesFromResource(R.layout.activity_settings_world);

            ListView lv = (ListView) findViewById(android.R.id.list);

            // hide default Android dividers, use only customized ones
            lv.setDivider(new ColorDrawable(Color.TRANSPARENT));
            lv.setDividerHeight(0);

            // update theme
            setTheme(R.style.AppThemeSettings);

            Preference pref = null;

            // The favorite-teams preference is built here but added only after the halftime
            // checkbox, which fixes its place in the list. Registering this activity as its
            // callback lets it reach callBackCall.
            FavoriteTeamsListPreference myFavoritePref = new FavoriteTeamsListPreference(this);
            myFavoritePref.setPersistent(true);
            myFavoritePref.setKey("SETTING_LIGA_1_FAVORITE_TEAMS" + Globals.getKeyForWorldApp(""));
            myFavoritePref.setDialogTitle(R.string.txtPrefLiveMultiSum);
            myFavoritePref.setMyCallBack(this);

            pref = new CheckBoxPreference(this);
            pref.setKey("SETTING_ALL" + Globals.getKeyForWorldApp(""));
            pref.setDefaultValue(true);
            pref.setTitle(getText(R.string.txtNotificationAll));
            getPreferenceScreen().addPreference(pref);

            pref = new Preference(this);
            pref.setLayoutResource(R.layout.settings_divider);
            getPreferenceScreen().addPreference(pref);

            pref = new CheckBoxPreference(this);
            pref.setKey("SETTING_LIGA_1_GOAL" + Globals.getKeyForWorldApp(""));
            pref.setDefaultValue(true);
            pref.setTitle(getText(R.string.txtPrefLiveNotifyGoalTit));
            pref.setSummary(getText(R.string.txtPrefLiveNotifyGoalSum));
            getPreferenceScreen().addPreference(pref);
            // The dependency is set only after addPreference, once the preference belongs to the
            // same screen as the SETTING_ALL checkbox whose key it looks up.
            pref.setDependency("SETTING_ALL" + Globals.getKeyForWorldApp(""));

            pref = new CheckBoxPreference(this);
            pref.setKey("SETTING_LIGA_1_START_STOP" + Globals.getKeyForWorldApp(""));
            pref.setDefaultValue(true);
            pref.setTitle(getText(R.string.txtPrefLiveNotifyStartEndTit));
            pref.setSummary(getText(R.string.txtPrefLiveNotifyStartEndSum));
            getPreferenceScreen().addPreference(pref);
            pref.setDependency("SETTING_ALL" + Globals.getKeyForWorldApp(""));

            pref = new CheckBoxPreference(this);
            pref.setKey("SETTING_LIGA_1_HALFTIME" + Globals.getKeyForWorldApp(""));
            pref.setDefaultValue(false);
            pref.setTitle(getText(R.string.txtPrefLiveNotifyHalfTimeTit));
            pref.setSummary(getText(R.string.txtPrefLiveNotifyHalfTimeSum));
            getPreferenceScreen().addPreference(pref);
            pref.setDependency("SETTING_ALL" + Globals.getKeyForWorldApp(""));

            myFavoritePref.setTitle(getText(R.string.txtPrefLiveMultiTit));
            myFavoritePref.setSummary(getText(R.string.txtPrefLiveMultiSum));
            getPreferenceScreen().addPreference(myFavoritePref);
            myFavoritePref.setDependency("SETTING_ALL" + Globals.getKeyForWorldApp(""));

            // The lineup checkbox exists only when Push_Table equals exactly "WEurope" or
            // "WFinals". Otherwise no preference has its key and uppercaseTitles skips it.
            if (GlobalsToOverride.Push_Table.equals("WEurope") || GlobalsToOverride.Push_Table.equals("WFinals"))
            {
                pref = new CheckBoxPreference(this);
                pref.setKey("SETTING_LIGA_1_LINEUP" + Globals.getKeyForWorldApp(""));
                pref.setDefaultValue(true);
                pref.setTitle(getText(R.string.txtLiveLineupTitle));
                pref.setSummary(getText(R.string.txtLiveLineupSummary));
                getPreferenceScreen().addPreference(pref);
                pref.setDependency("SETTING_ALL" + Globals.getKeyForWorldApp(""));
            }

            // The sound, ringtone and vibrate entries appear only below API 26 (Android O). On
            // newer devices none of these three keys is offered on this screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            {
                pref = new Preference(this); // Divider
                pref.setLayoutResource(R.layout.settings_divider);
                getPreferenceScreen().addPreference(pref);

                pref = new CheckBoxPreference(this);
                pref.setKey("PLAY_SOUND" + Globals.getKeyForWorldApp(""));
                pref.setDefaultValue(true);
                pref.setTitle(getText(R.string.txtPrefLivePlaySoundTit));
                pref.setSummary(getText(R.string.txtPrefLivePlaySoundSum));
                getPreferenceScreen().addPreference(pref);
                pref.setDependency("SETTING_ALL" + Globals.getKeyForWorldApp(""));

                pref = new RingtonePreference(this);
                pref.setKey("RING_TONE" + Globals.getKeyForWorldApp(""));

                // Until the user picks a sound, the stored value defaults to the system's
                // notification sound URI, and the picker lists notification tones only.
                pref.setDefaultValue("content://settings/system/notification_sound");
                pref.setTitle(getText(R.string.txtPrefLiveRingtoneTit));
                pref.setSummary(getText(R.string.txtPrefLiveRingtoneSum));
                ((RingtonePreference) pref).setRingtoneType(RingtoneManager.TYPE_NOTIFICATION);

                getPreferenceScreen().addPreference(pref);
                // Because PLAY_SOUND itself depends on SETTING_ALL, unchecking the master box
                // disables the sound checkbox and, through it, the ringtone picker.
                pref.setDependency("PLAY_SOUND" + Globals.getKeyForWorldApp(""));

                pref = new CheckBoxPreference(this);
                pref.setKey("VIBRATE" + Globals.getKeyForWorldApp(""));
                pref.setDefaultValue(true);
                pref.setTitle(getText(R.string.txtPrefLiveVibrateTit));
                pref.setSummary(getText(R.string.txtPrefLiveVibrateSum));
                getPreferenceScreen().addPreference(pref);
                pref.setDependency("SETTING_ALL" + Globals.getKeyForWorldApp(""));
            }

            pref = new Preference(this); // Divider
            pref.setLayoutResource(R.layout.settings_divider);
            getPreferenceScreen().addPreference(pref);

            pref = new Preference(this);
            pref.setTitle(getText(R.string.menu_settings));
            pref.setSummary("App...");
            // If building the app-details intent throws, the error is swallowed and the preference
            // is still added below, only without an intent to launch.
            try
            {
                String packageName = getPackageName();
                Intent appSettingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
                // NEW_TASK starts the system's details screen for this package in its own task
                // rather than on top of this activity.
                appSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pref.setIntent(appSettingsIntent);
            }
            catch (Exception eex)
            {

            }
            getPreferenceScreen().addPreference(pref);

            pref = new Preference(this); // Divider
            pref.setLayoutResource(R.layout.settings_divider);
            getPreferenceScreen().addPreference(pref);

            // The privacy entry, which opens AdConsentActivity, is added only when
            // shouldAskForAdConsent returns true.
            if (shouldAskForAdConsent())
            {
                pref = new Preference(this);
                pref.setTitle(getText(R.string.cookie_lort_privacy));
                pref.setSummary(getText(R.string.cookie_lort_link));
                Intent consentFormIntent = new Intent(this, AdConsentActivity.class);
                pref.setIntent(consentFormIntent);
                getPreferenceScreen().addPreference(pref);
            }

            pref = new Preference(this); // Divider
            pref.setLayoutResource(R.layout.settings_divider);
            getPreferenceScreen().addPreference(pref);

            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float density = metrics.density;
            float dimensionPx = getResources().getDimension(R.dimen.testWhichDimen);
            // The testWhichDimen resource converted back to dp. For example, 720 px at density 2.0
            // gives 360.0, which the int cast below shows as 360.
            float dp = dimensionPx / density;

            pref = new Preference(this);
            // The result reads like "2.1.45 (360)" for versionName "2.1", versionCode 45 and 360
            // dp; the fraction of dp is truncated, not rounded. A failing getPackageInfo jumps to
            // the outer catch, so this line is never added.
            pref.setSummary(packageInfo.versionName + "." + packageInfo.versionCode + " (" + String.valueOf((int) dp) + ")");
            getPreferenceScreen().addPreference(pref);


            // Runs last, because the lineup entry and every other entry it renames must already be
            // on the screen.
            uppercaseTitles();
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    /**
     * Returns true for every consent status except NOT_REQUIRED, including the status where
     * consent is still unknown. If reading the status throws, the error is logged and false is
     * returned, which hides the privacy entry.
     */
    private boolean shouldAskForAdConsent()
    {
        try
        {
            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
            int consentStatus = consentInformation.getConsentStatus();
            return consentStatus != ConsentInformation.ConsentStatus.NOT_REQUIRED;
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }

        return false;
    }

    /**
     * The favorite-teams preference calls this through the IMyCallBack interface it was given in
     * onCreate. It simply finishes the activity, and any failure is logged.
     */
    @Override
    public void callBackCall()
    {
        try
        {
            finish();
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }
}
