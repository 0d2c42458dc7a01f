/*
 * Robolectric tests for the settings screens, the favourite-team picker and the ad consent flow,
 * run against the test DataServer. startApp launches MainActivity and waits for the live Primeira
 * Liga cache, openSettings clicks the drawer's SETTINGS entry and builds SettingsActivity from the
 * intent it started, and prefs and click work on a PreferenceActivity's list by adapter position.
 * openPicker clicks a preference and returns the newest AlertDialog, whose rows names and
 * checkedNames read through their check_box views. Consent tests set the static
 * Globals.NEW_SETTINGS before each AdConsentActivity run and tell a shown form from a finished
 * activity.
 */
package com.renretia.apps.footballplus;

import static com.renretia.apps.footballplus.AppTestSupport.idleUntil;
import static com.renretia.apps.footballplus.AppTestSupport.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import androidx.drawerlayout.widget.DrawerLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.renretia.apps.footballplus.activities.AdConsentActivity;
import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.activities.SettingsActivity;
import com.renretia.apps.footballplus.activities.SettingsEndspielActivity;
import com.renretia.apps.footballplus.activities.SettingsWorldActivity;
import com.renretia.apps.footballplus.helpers.FavoriteTeamsListPreference;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.models.NewSettings;
import com.renretia.apps.footballplus.navigation.NavigationAdapter;
import com.renretia.apps.footballplus.navigation.NavigationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dataserver.DataServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Cache file name of the Primeira Liga standing, which starts empty and is filled once
     * Settings opens.
     */
    private static final String LIGA1_TABLE = "STANDING-PrimeiraLigaHandler";

    @Test
    public void settingsOpenFromDrawerAndLeavingResendsPush() throws Exception {
        DataServer server = AppTestSupport.freshApp();
        int before = server.getPushRegistrations().size();
        MainActivity main = startApp();
        idleUntil(() -> server.getPushRegistrations().size() > before, 10000);
        SettingsActivity settings = openSettings(main);

        List<String> keys = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (Preference p : prefs(settings)) {
            keys.add(p.getKey());
            titles.add(String.valueOf(p.getTitle()));
        }
        assertFalse(keys.contains("SETTING_LIGA_3") || keys.contains("SETTING_LIGA_3_FAVORITE_TEAMS") || keys.contains("SETTING_LIGA_1_LINEUP"));
        assertTrue(titles.containsAll(Arrays.asList("PRIMEIRA LIGA", "GOALS", "FAVOURITE TEAMS", "LIGA 2", "Cup/Relegation/Supercup")));
        // The summary must end in a dot, digits, a space and digits in brackets, e.g. "4.7 (123)".
        assertTrue(settings.findPreference("settings_version").getSummary().toString().matches(".+\\.\\d+ \\(\\d+\\)"));
        // indexOf returns -1 when no entry is titled "Settings", which makes get throw.
        Preference link = prefs(settings).get(titles.indexOf("Settings"));
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, link.getIntent().getAction());

        click(settings, settings.findPreference("SETTING_LIGA_2"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("SETTING_LIGA_2", true));
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((CheckBoxPreference) again.findPreference("SETTING_LIGA_2")).isChecked());

        int sent = server.getPushRegistrations().size();
        settings.finish();
        // A cancelled result is delivered here, showing that re-registration does not depend on
        // RESULT_OK.
        shadowOf(main).receiveResult(new Intent(main, SettingsActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(idleUntil(() -> server.getPushRegistrations().size() > sent, 10000));
        List<String> bodies = server.getPushRegistrations();
        assertTrue(bodies.get(bodies.size() - 1).contains("\"liga2\":false"));
    }

    @Test
    public void openingSettingsCachesEmptyLeagueTables() throws Exception {
        AppTestSupport.freshApp();
        MainActivity main = startApp();
        assertEquals("", Globals.readFromCacheFile(main, LIGA1_TABLE));
        SettingsActivity settings = openSettings(main);
        assertTrue(idleUntil(() -> Globals.readFromCacheFile(main, LIGA1_TABLE).contains("\"idTeam\":\"9772\""), 10000));
        assertTrue(idleUntil(() -> Globals.readFromCacheFile(main, "STANDING-SegundaLigaHandler").contains("\"idTeam\":\"20101\""), 10000));
        assertEquals(Arrays.asList("Académica", "Feirense", "Leixões", "Oliveirense", "Penafiel", "Tondela"),
                names(openPicker(settings, "SETTING_LIGA_2_FAVORITE_TEAMS")));

        // Cache name for the live table with query "gt=15&idg=A"; it must be empty before
        // SettingsEndspielActivity is built.
        String groupA = Globals.getCurrentCacheStandingLiveTable("gt=15&idg=A");
        assertEquals("", Globals.readFromCacheFile(main, groupA));
        PreferenceActivity endspiel = Robolectric.buildActivity(SettingsEndspielActivity.class).setup().get();
        assertTrue(idleUntil(() -> Globals.readFromCacheFile(main, groupA).contains("\"idTeam\":\"90001\""), 10000));
        assertTrue(names(openPicker(endspiel, "SETTING_LIGA_1_FAVORITE_TEAMS")).containsAll(Arrays.asList("Portugal", "Croatia")));
    }

    @Test
    public void favouritePickerSavesChoiceAndResetsMatchNotifications() throws Exception {
        AppTestSupport.freshApp();
        MainActivity main = startApp();
        new NotificationFavorites(main).toggleMatch("5101", true, true);
        SettingsActivity settings = openSettings(main);
        idleUntil(() -> !Globals.readFromCacheFile(main, LIGA1_TABLE).isEmpty(), 10000);

        AlertDialog dialog = openPicker(settings, "SETTING_LIGA_1_FAVORITE_TEAMS");
        List<String> names = names(dialog);
        List<String> sorted = new ArrayList<>(names);
        // A null comparator sorts by String natural order, so the picker is expected in that exact
        // case-sensitive order.
        sorted.sort(null);
        assertEquals(8, names.size());
        assertEquals(sorted, names);
        assertEquals(names, checkedNames(dialog));

        row(dialog, names.indexOf("Benfica")).performClick();
        row(dialog, names.indexOf("Sporting CP")).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !dialog.isShowing(), 2000);

        String stored = PreferenceManager.getDefaultSharedPreferences(main).getString("SETTING_LIGA_1_FAVORITE_TEAMS", null);
        // Ids are joined with ";", so 8 teams minus the 2 unticked leave 6 parts.
        assertEquals(6, stored.split(";").length);
        assertFalse(stored.contains("9772") || stored.contains("9768"));
        NotificationFavorites favorites = new NotificationFavorites(main);
        assertFalse(favorites.isFavoriteTeam("9772"));
        assertTrue(favorites.isFavoriteTeam("9773"));
        assertTrue(favorites.isMatchExcluded("5100"));
        assertFalse(favorites.isMatchExcluded("5101"));

        List<String> checked = checkedNames(openPicker(settings, "SETTING_LIGA_1_FAVORITE_TEAMS"));
        assertEquals(6, checked.size());
        assertFalse(checked.contains("Benfica") || checked.contains("Sporting CP"));
    }

    @Test
    public void worldSettingsDependOnAllAndPickTeamsWithAllNone() throws Exception {
        AppTestSupport.freshApp();
        MainActivity main = startApp();
        assertTrue(idleUntil(() -> !Globals.readFromCacheFile(main, "TEAM-SETTINGS-").isEmpty(), 10000));
        PreferenceActivity world = Robolectric.buildActivity(SettingsWorldActivity.class).setup().get();

        click(world, world.findPreference("SETTING_ALL"));
        for (String key : new String[]{"SETTING_LIGA_1_GOAL", "SETTING_LIGA_1_START_STOP", "SETTING_LIGA_1_HALFTIME", "SETTING_LIGA_1_FAVORITE_TEAMS"})
            assertFalse(key, world.findPreference(key).isEnabled());
        click(world, world.findPreference("SETTING_ALL"));
        assertTrue(world.findPreference("SETTING_LIGA_1_FAVORITE_TEAMS").isEnabled());

        AlertDialog dialog = openPicker(world, "SETTING_LIGA_1_FAVORITE_TEAMS");
        List<String> names = names(dialog);
        assertEquals("ALL / NONE", names.get(0));
        List<String> teams = names.subList(1, names.size());
        List<String> sorted = new ArrayList<>(teams);
        sorted.sort(null);
        assertEquals(sorted, teams);
        assertTrue(teams.containsAll(Arrays.asList("Benfica", "FC Porto", "Vitória Guimarães")));
        assertEquals(names, checkedNames(dialog));
        row(dialog, names.indexOf("Benfica")).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !dialog.isShowing(), 2000);
        String stored = PreferenceManager.getDefaultSharedPreferences(world).getString("SETTING_LIGA_1_FAVORITE_TEAMS", "");
        // With N rows (one "ALL / NONE" plus N-1 teams), unticking Benfica stores "-1" and the
        // other N-2 team ids, N-1 parts in all.
        assertTrue(stored.startsWith("-1;"));
        assertEquals(names.size() - 1, stored.split(";").length);
        assertFalse(new NotificationFavorites(world).isFavoriteTeam("9772"));
    }

    @Test
    public void privacyEntryRunsConsentFlowUntilNotRequired() throws Exception {
        AppTestSupport.freshApp();
        SettingsActivity settings = openSettings(startApp());
        Preference privacy = prefs(settings).get(prefs(settings).size() - 1);
        assertEquals("Privacy", String.valueOf(privacy.getTitle()));
        click(settings, privacy);
        Intent intent = started(settings, AdConsentActivity.class);
        assertNotNull(intent);
        Activity consent = Robolectric.buildActivity(AdConsentActivity.class, intent).setup().get();
        assertTrue(idleUntil(consent::isFinishing, 5000));

        // Preference file and key are written directly so the next SettingsActivity reads them
        // when it builds its list.
        settings.getSharedPreferences("com.google.android.ump.consent", 0).edit().putInt("consent_status", 1).commit();
        List<String> titles = new ArrayList<>();
        for (Preference p : prefs(Robolectric.buildActivity(SettingsActivity.class).setup().get()))
            titles.add(String.valueOf(p.getTitle()));
        assertFalse(titles.contains("Privacy"));
    }

    @Test
    public void storedValuesParseAndRestoreChecks() throws Exception {
        assertNull(FavoriteTeamsListPreference.parseStoredValue(null));
        assertEquals(0, FavoriteTeamsListPreference.parseStoredValue("").length);
        assertArrayEquals(new String[]{"12", "34"}, FavoriteTeamsListPreference.parseStoredValue("12;34"));
        assertTrue(FavoriteTeamsListPreference.parseStoredValueAsSet(null).isEmpty());
        assertTrue(FavoriteTeamsListPreference.parseStoredValueAsSet("").isEmpty());
        assertEquals(2, FavoriteTeamsListPreference.parseStoredValueAsSet("12;34;12").size());

        AppTestSupport.freshApp();
        MainActivity main = startApp();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
        // An empty string differs from no value: here no team is checked, while a missing value
        // checks all of them.
        sp.edit().putString("SETTING_LIGA_1_FAVORITE_TEAMS", "").commit();
        SettingsActivity settings = openSettings(main);
        idleUntil(() -> !Globals.readFromCacheFile(main, LIGA1_TABLE).isEmpty(), 10000);
        assertTrue(checkedNames(openPicker(settings, "SETTING_LIGA_1_FAVORITE_TEAMS")).isEmpty());

        // Of " 9773;99999", only the id of FC Porto comes back checked.
        sp.edit().putString("SETTING_LIGA_1_FAVORITE_TEAMS", " 9773;99999").commit();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(Arrays.asList("FC Porto"), checkedNames(openPicker(settings, "SETTING_LIGA_1_FAVORITE_TEAMS")));
    }

    @Test
    public void consentFormRepeatsUntilConsentMeetsMinimum() throws Exception {
        AppTestSupport.freshApp();
        settings("{\"askForConsent\":true,\"mvvc\":[0,999],\"mvpc\":[],\"mvvli\":[],\"mvpli\":[]}");
        Activity consent = runConsent();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != form, 2000));
        assertFalse(consent.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(consent::isFinishing, 2000));
        assertFalse(consent.getSharedPreferences("localPreferences", 0).getBoolean("SETTINGS_FORCE_ADMOB_CONSENT_V2", true));

        // consent obtained with all '1's: stored strings are checked against the positions
        assertFalse(formShown());
        settings("{\"askForConsent\":true,\"mvvc\":[],\"mvpc\":[],\"mvvli\":[],\"mvpli\":[1000]}");
        assertTrue(formShown());
        settings("{\"askForConsent\":true,\"mvvc\":[],\"mvpc\":[],\"mvvli\":null,\"mvpli\":[]}");
        assertTrue(formShown());
        settings("{\"askForConsent\":true,\"mvvc\":[],\"mvpc\":[],\"mvvli\":[],\"mvpli\":[]}");
        PreferenceManager.getDefaultSharedPreferences(consent).edit().putString("IABTCF_PurposeConsents", " ").commit();
        assertTrue(formShown());

        // a pending force flag shows the form even when the settings never ask; then any answer is valid
        settings("{\"askForConsent\":false}");
        consent.getSharedPreferences("localPreferences", 0).edit().putBoolean("SETTINGS_FORCE_ADMOB_CONSENT_V2", true).commit();
        consent = runConsent();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(idleUntil(consent::isFinishing, 2000));
    }

    /**
     * Replaces the static Globals.NEW_SETTINGS, which the next AdConsentActivity reads.
     */
    private static void settings(String json) {
        Globals.NEW_SETTINGS = new Gson().fromJson(json, NewSettings.class);
    }

    /**
     * The fixed 300 ms idle gives the consent flow time to show its dialog or finish.
     */
    private static Activity runConsent() {
        Activity consent = Robolectric.buildActivity(AdConsentActivity.class).setup().get();
        idleUntil(() -> false, 300);
        return consent;
    }

    /**
     * The latest dialog is compared by identity before and after a run; a run that neither shows a
     * new dialog nor finishes fails the assertion.
     */
    private static boolean formShown() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Activity consent = runConsent();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        boolean shown = latest != before && latest.isShowing();
        assertTrue(shown || consent.isFinishing());
        return shown;
    }

    /**
     * Waits up to 15 s for the "LIVE-PrimeiraLigaHandler-2-" cache, so the app has finished its
     * first load before settings are touched.
     */
    private static MainActivity startApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> !Globals.readFromCacheFile(main, "LIVE-PrimeiraLigaHandler-2-").isEmpty(), 15000);
        return main;
    }

    /** Settings from the drawer's last entry, started for a result as the app does. */
    private static SettingsActivity openSettings(MainActivity main) {
        ListView drawer = main.findViewById(R.id.listDrawer);
        int position = -1;
        // The last SETTINGS entry wins; with none, position stays -1 and the assertion below
        // fails.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            if (((NavigationItem) drawer.getAdapter().getItem(i)).getNavigationType() == NavigationAdapter.NavigationType.SETTINGS)
                position = i;
        DrawerLayout layout = main.findViewById(R.id.layoutDrawer);
        View linear = main.findViewById(R.id.linearDrawer);
        layout.openDrawer(linear, false);
        drawer.performItemClick(null, position, position);
        layout.closeDrawer(linear, false);
        // Idling the main looper lets the click's activity start be recorded before it is read.
        shadowOf(main.getMainLooper()).idle();
        Intent intent = started(main, SettingsActivity.class);
        assertNotNull("Settings not started", intent);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * Drains the started-activity queue up to the first match; intents for other activities are
     * consumed and lost.
     */
    private static Intent started(Activity from, Class<?> activity) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null)
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName()))
                return intent;
        return null;
    }

    private static List<Preference> prefs(PreferenceActivity activity) {
        // Items come from the list adapter, so category headers are included and indices match the
        // positions click passes on.
        ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
        List<Preference> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            out.add((Preference) adapter.getItem(i));
        return out;
    }

    private static void click(PreferenceActivity activity, Preference preference) {
        // A preference missing from the list gives position -1.
        int position = prefs(activity).indexOf(preference);
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, position, position);
    }

    private static AlertDialog openPicker(PreferenceActivity activity, String key) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(activity, activity.findPreference(key));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must be new, which makes sure the click opened a picker rather than returning
        // one left from an earlier call.
        assertNotSame(before, dialog);
        assertNotNull(dialog.getListView());
        return dialog;
    }

    private static CheckBox row(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // No recycled view is passed, so a new row view is built from the adapter on each call.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.check_box);
    }

    private static List<String> names(AlertDialog dialog) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
            out.add(String.join(" ", texts(row(dialog, i))));
        return out;
    }

    private static List<String> checkedNames(AlertDialog dialog) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
            if (row(dialog, i).isChecked())
                out.add(row(dialog, i).getText().toString());
        return out;
    }
}
