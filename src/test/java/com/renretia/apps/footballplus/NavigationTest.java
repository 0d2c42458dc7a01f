/*
 * Robolectric tests that drive MainActivity through its navigation drawer, tabs, notification
 * intents and options menu, and through DashboardActivity, then check the action bar subtitle, the
 * shown fragment with its tab labels, the bold drawer rows and the saved preferences. Each test
 * starts from AppTestSupport.freshApp() and creates activities with launch(), which idles the main
 * looper so posted work has run before any assert. Private helpers either act (pick, selectTab) or
 * read state back (page, subtitle, tab, checkedRows, matchIds). Several tests destroy one
 * controller and launch another to check what a later start restores.
 */
package com.renretia.apps.footballplus;

import static com.renretia.apps.footballplus.AppTestSupport.idleUntil;
import static com.renretia.apps.footballplus.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renretia.apps.footballplus.activities.DashboardActivity;
import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;
import com.renretia.apps.footballplus.navigation.NavigationAdapter.NavigationType;
import com.renretia.apps.footballplus.navigation.ViewPagerAdapterBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Expected page() value for each drawer row, indexed by row position: fragment simple name, a
     * colon, then the tab labels joined by "|", with nothing after the colon when there is no tabs
     * view. Entries ending in "Activity" are rows that start another activity instead of changing
     * the content: row 11 is the dashboard and row 15 the settings.
     */
    private static final String[] PAGES = {
            "ViewPagerLigaFragment:Live|Table|Fixtures|Relegation/Supercup",
            "ViewPagerLigaExtendedFragment:Live|Table|Table|Fixtures|Table|Table|Relegation",
            "ViewPagerTopScorerFragment:Top scorers|Yellow cards|Red cards|Penalties|Missed penalties",
            "ViewPagerRoundAndGroupFragment:Round|Group", "SpinnerFragment:", "SpinnerFragment:", "LiveFragment:",
            "SpinnerFragment:", "ViewPagerLiveAndGroupFragment:Live|Table", "TopScorerFragment:", "LiveFragment:",
            "DashboardActivity", "ViewPagerRoundAndGroupFragment:Round|Group|Top scorers",
            "ViewPagerRoundAndGroupFragment:Round|Group|Top scorers",
            "ViewPagerRoundAndGroupFragment:Round|Group|Top scorers", "SettingsActivity"};

    @Test
    public void firstLaunchOpensTheDrawerLaterLaunchesDoNot() throws Exception {
        AppTestSupport.freshApp();
        ActivityController<MainActivity> first = launch(null);
        assertTrue(drawerOpen(first.get()));
        // The full pause/stop/destroy lets the first activity run its teardown callbacks before
        // the second one is created.
        first.pause().stop().destroy();
        assertFalse(drawerOpen(launch(null).get()));
    }

    @Test
    public void eachDrawerEntryOpensItsPageWithItsTitleAndTabs() throws Exception {
        AppTestSupport.freshApp();
        MainActivity a = launch(null).get();
        assertEquals("Primeira Liga", subtitle(a));
        assertEquals(PAGES[0], page(a));
        assertEquals(Arrays.asList(0), checkedRows(a));
        // Clears intents queued during launch so startedName only sees the one the picked row
        // starts.
        drainStarted(a);
        for (int p = 1; p < PAGES.length; p++) {
            if (p == 11)
                continue;
            pick(a, p);
            // Activity rows only start an intent and leave the content alone, so the subtitle and
            // checked row are not asserted for them.
            if (PAGES[p].endsWith("Activity")) {
                assertEquals(PAGES[p], startedName(a));
                continue;
            }
            assertEquals(title(a, p), subtitle(a));
            assertEquals(PAGES[p], page(a));
            assertEquals(Arrays.asList(p), checkedRows(a));
        }
        // Row 15 starts settings without changing content, so the last content row, 14, still sets
        // the subtitle.
        assertEquals("Conference League", subtitle(a));
        pick(a, 0);
        Fragment shown = content(a);
        // Picking the row already shown must keep the same fragment instance rather than replace
        // it.
        pick(a, 0);
        assertSame(shown, content(a));
        assertEquals("Primeira Liga", subtitle(a));
        pick(a, 11);
        assertEquals(PAGES[11], startedName(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void lastPageAndEachLeaguesLastTabComeBackOnTheNextStart() throws Exception {
        AppTestSupport.freshApp();
        ActivityController<MainActivity> c = launch(null);
        selectTab(c.get(), 3);
        c.pause().stop().destroy();
        c = launch(null);
        assertEquals(3, tab(c.get()));
        // Tab 3 is read from data already there, without a refresh, and lists these three match
        // ids in this order.
        assertEquals(Arrays.asList("5310", "5301", "5302"), matchIds(c.get(), 3));
        selectTab(c.get(), 2);
        pick(c.get(), 1);
        selectTab(c.get(), 3);
        c.pause().stop().destroy();
        c = launch(null);
        MainActivity a = c.get();
        assertEquals("Liga 2", subtitle(a));
        assertEquals(3, tab(a));
        pick(a, 0);
        assertEquals(2, tab(a));
        pick(a, 1);
        c.pause().stop().destroy();
        // A variant without a push table restores its last page too.
        GlobalsToOverride.Push_Table = "";
        // The last row picked before destroy was row 1, so this start shows "Liga 2".
        assertEquals("Liga 2", subtitle(launch(null).get()));
    }

    @Test
    public void notificationOpensItsCompetitionOnItsTabAndAnEmptyTargetRestoresTheLastPage() throws Exception {
        AppTestSupport.freshApp();
        ActivityController<MainActivity> c = launch(notification("liga2_round4", 3));
        assertEquals("Liga 2", subtitle(c.get()));
        assertEquals(3, tab(c.get()));
        assertEquals(Arrays.asList(1), checkedRows(c.get()));
        pick(c.get(), 2);
        c.pause().stop().destroy();
        ActivityController<MainActivity> last = launch(notification("", 1));
        assertEquals("Statistics", subtitle(last.get()));
        last.pause().stop().destroy();
        assertEquals(Arrays.asList("5310", "5301", "5302"), matchIds(launch(notification("liga1_supercup", 3)).get(), 3));
    }

    @Test
    public void menuRefreshesTheVisibleTabOpensSettingsAndTheDashboard() throws Exception {
        AppTestSupport.freshApp();
        MainActivity a = launch(null).get();
        selectTab(a, 2);
        // The live cache name depends on the arguments "2" and "", and the schedule cache has its
        // own name.
        String live = Globals.getCurrentCacheLive("2", ""), schedule = Globals.getCurrentCacheSchedule();
        // Waits until both caches have been filled with real match data before overwriting them.
        assertTrue(idleUntil(() -> cache(schedule).contains("idSchedule") && cache(live).contains("idSchedule"), 10000));
        Globals.writeToCacheFile(a, live, "[]");
        Globals.writeToCacheFile(a, schedule, "[]");
        // Idles 1.5 s with a condition that never holds, to show nothing refetches the schedule by
        // itself.
        idleUntil(() -> false, 1500);
        assertEquals("[]", cache(schedule));
        shadowOf(a).clickMenuItem(R.id.menu_refresh);
        assertTrue(idleUntil(() -> cache(schedule).contains("idSchedule"), 10000));
        // Refresh refetched the schedule used by tab 2 but left the live cache at "[]", so only
        // the visible tab's data is reloaded.
        assertEquals("[]", cache(live));

        drainStarted(a);
        shadowOf(a).clickMenuItem(R.id.menu_settings);
        assertEquals("SettingsActivity", startedName(a));
        shadowOf(a).clickMenuItem(R.id.menu_dashboard);
        Intent toDashboard = shadowOf(a).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), toDashboard.getComponent().getClassName());
        // Opening the dashboard also finishes MainActivity.
        assertTrue(a.isFinishing());

        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class, toDashboard).setup().get();
        // The dashboard's list is the first child of the activity's content view.
        ListView list = (ListView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0, list.getCheckedItemPosition());
        // Tapping dashboard row 1 starts an intent back to MainActivity and finishes the
        // dashboard. Launching that intent sets Push_Table and the DASH_ITEM preference to
        // "Denmark" and opens row 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent back = shadowOf(d).getNextStartedActivity();
        assertTrue(d.isFinishing());
        MainActivity m = launch(back).get();
        assertEquals("Denmark", GlobalsToOverride.Push_Table);
        assertEquals("Denmark", prefs().getString("DASH_ITEM", ""));
        assertEquals("Liga 2", subtitle(m));
        assertEquals(Arrays.asList(1), checkedRows(m));
    }

    @Test
    public void gotoLigaOpensTheFirstEntryWhoseTagStartsTheTarget() throws Exception {
        AppTestSupport.freshApp();
        String[][] cases = {{"cuptwo_semi", "League Cup"}, {"cup_1/4", "Cup"}, {"intlive", "World Cup live"},
                {"int_final", "World Cup"}, {"cl_group_b", "Champions League"}, {"uecl", "Conference League"},
                {"nothing", "Primeira Liga"}};
        for (String[] c : cases) {
            ActivityController<MainActivity> controller = launch(notification(c[0], 0));
            // c[0] is the failure message, naming the target that failed.
            assertEquals(c[0], c[1], subtitle(controller.get()));
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void savedTabsAreKeptPerLeagueTagAndLastPagesPerPushTable() throws Exception {
        AppTestSupport.freshApp();
        // Preset values: last row 1, tab 5 saved for liga2, tab 6 for liga1, and last row 2 for
        // the Denmark push table.
        prefs().edit().putInt("SETTING_LAST_POSITION", 1).putInt("SETTING_LAST_TABliga2", 5)
                .putInt("SETTING_LAST_TABliga1", 6).putInt("SETTING_LAST_POSITION_Denmark", 2).commit();
        ActivityController<MainActivity> c = launch(notification("liga2", 0));
        // GOTO_TAB 0 does not override the tab saved for liga2, so tab 5 is shown.
        assertEquals(5, tab(c.get()));
        pick(c.get(), 0);
        assertEquals(0, tab(c.get()));
        selectTab(c.get(), 1);
        c.pause().stop().destroy();
        // Selecting tab 1 on row 0 was saved under the liga1 key, and row 0 under the plain
        // position key.
        assertEquals(1, prefs().getInt("SETTING_LAST_TABliga1", -1));
        assertEquals(0, prefs().getInt("SETTING_LAST_POSITION", -1));

        Intent denmark = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("FROM_PUSH_TABLE_NAME", "Denmark");
        c = launch(denmark);
        // With FROM_PUSH_TABLE_NAME "Denmark" the start restores the Denmark key's row 2, not the
        // plain key's row 0.
        assertEquals("Statistics", subtitle(c.get()));
        assertTrue(drawerOpen(c.get()));
        pick(c.get(), 1);
        c.pause().stop().destroy();
        // Picks made under a push table update only that table's key and leave the plain key at 0.
        assertEquals(1, prefs().getInt("SETTING_LAST_POSITION_Denmark", -1));
        assertEquals(0, prefs().getInt("SETTING_LAST_POSITION", -1));
    }

    @Test
    public void navigationTypesRoundTripAndPickTheRoundAndGroupTypes() throws Exception {
        // Each type must map back to itself through its int key, and unknown keys 0 and 99 give
        // null.
        for (NavigationType type : NavigationType.values())
            assertSame(type, NavigationType.fromKey(type.getIntValue()));
        assertNull(NavigationType.fromKey(0));
        assertNull(NavigationType.fromKey(99));

        AppTestSupport.freshApp();
        MainActivity a = launch(null).get();
        // Pairs of drawer row and the GAME_TYPE argument every tab fragment of that row must
        // carry, e.g. row 12 gives 6.
        int[][] gameTypes = {{3, 11}, {12, 6}, {13, 5}, {14, 20}};
        for (int[] g : gameTypes) {
            pick(a, g[0]);
            ViewPagerAdapterBase pager = (ViewPagerAdapterBase) ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter();
            for (int t = 0; t < pager.getCount(); t++) {
                Bundle args = pager.getFragment(t).getArguments();
                assertEquals(g[1], args.getInt("GAME_TYPE"));
            }
        }
    }

    private static ActivityController<MainActivity> launch(Intent intent) {
        // setup() takes the activity through create, start and resume; a null intent lets
        // Robolectric supply a default one.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs work posted to the main looper during startup so callers see the settled state.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * Builds the intent a notification would send: the target league tag and the tab to show.
     */
    private static Intent notification(String liga, int tab) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("FROM_NOTIFICATION", true)
                .putExtra("GOTO_LIGA", liga).putExtra("GOTO_TAB", tab);
    }

    private static boolean drawerOpen(MainActivity a) {
        return ((DrawerLayout) a.findViewById(R.id.layoutDrawer)).isDrawerOpen(a.findViewById(R.id.linearDrawer));
    }

    /** Opens the drawer, taps the row and lets the close animation end (Robolectric does not run it). */
    private static void pick(MainActivity a, int position) {
        DrawerLayout layout = a.findViewById(R.id.layoutDrawer);
        View drawer = a.findViewById(R.id.linearDrawer);
        layout.openDrawer(drawer, false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.listDrawer);
        // The clicked row is a freshly built view, and position is passed as both the position and
        // the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        layout.closeDrawer(drawer, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void selectTab(MainActivity a, int tab) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int tab(MainActivity a) {
        return ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem();
    }

    private static String subtitle(MainActivity a) {
        // String.valueOf turns a missing subtitle into "null" rather than throwing.
        return String.valueOf(a.getSupportActionBar().getSubtitle());
    }

    private static String title(MainActivity a, int position) {
        ListView list = a.findViewById(R.id.listDrawer);
        // Drawer rows are TextViews; a null convertView makes the adapter build a fresh row.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    private static Fragment content(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String page(MainActivity a) {
        View tabs = a.findViewById(R.id.tabs);
        // texts() from AppTestSupport collects the label text under the tabs view.
        return content(a).getClass().getSimpleName() + ":" + (tabs == null ? "" : String.join("|", texts(tabs)));
    }

    /** Rows drawn as the checked one. */
    private static List<Integer> checkedRows(MainActivity a) {
        ListView list = a.findViewById(R.id.listDrawer);
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((TextView) list.getAdapter().getView(i, null, list)).getTypeface() == Typeface.DEFAULT_BOLD)
                out.add(i);
        return out;
    }

    /** The match ids the tab's list shows once it shows any, without a refresh. */
    private static List<String> matchIds(MainActivity a, int tab) {
        ViewPagerAdapterBase pager = (ViewPagerAdapterBase) ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter();
        List<String> ids = new ArrayList<>();
        // Polls for up to 10 s and rebuilds the list on every pass; if nothing appears in time, an
        // empty list is returned.
        idleUntil(() -> {
            ids.clear();
            // The tab fragment's view is null until it has been created, so that pass finds no
            // rows.
            ViewGroup rows = pager.getFragment(tab).getView() == null ? null : pager.getFragment(tab).getView().findViewById(R.id.tlLive);
            for (int i = 0; rows != null && i < rows.getChildCount(); i++)
                ids.add(((TextView) rows.getChildAt(i).findViewById(R.id.tvIdSchedule)).getText().toString());
            return !ids.isEmpty();
        }, 10000);
        return ids;
    }

    private static void drainStarted(MainActivity a) {
        while (shadowOf(a).getNextStartedActivity() != null) ;
    }

    private static String startedName(MainActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Drops everything up to the last dot of the class name, and gives "none" when no activity
        // was started.
        return next == null ? "none" : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    private static String cache(String file) {
        return Globals.readFromCacheFile(RuntimeEnvironment.getApplication(), file);
    }

    private static SharedPreferences prefs() {
        // The default shared preferences the app reads, so tests can preset and check its keys.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
