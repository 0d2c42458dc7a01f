/*
 * Robolectric tests that check the app's data layer against a local data server set up by
 * AppTestSupport. They check that pages store in cache files exactly what the server answers, that
 * a failed request leaves views and caches as they were, how request URLs and cache names are
 * built, the time conversions, and that the served league table agrees with the finished matches.
 * Most tests call start() for a fresh MainActivity whose first live rows have loaded, move through
 * it with drawer() and tab(), and compare cache files read by cache() with raw answers fetched by
 * get(). The footballplus.server system property chooses the server the app calls, so each test
 * that changes it restores it in a finally block.
 */
package com.renretia.apps.footballplus;

import static com.renretia.apps.footballplus.AppTestSupport.idleUntil;
import static com.renretia.apps.footballplus.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Handler name used for most direct server calls; the cache names built for it must equal
     * those built without a handler.
     */
    private static final String LIGA1 = "PrimeiraLigaHandler";

    /**
     * Each page visited must cache the same text the server gives for its query; cache() waits for
     * the file, so a page that never stores it fails here.
     */
    @Test
    public void pagesCacheWhatTheServerComputed() throws Exception {
        MainActivity activity = start();
        assertEquals(get(LIGA1, "ret=2"), cache(activity, Globals.getCurrentCacheLive("2", "")));
        // TEAMS-60 is a fixed cache name, compared with the ret=60 answer.
        assertEquals(get(LIGA1, "ret=60"), cache(activity, "TEAMS-60"));
        // Tab 1 is expected to store both the live table (ret=8) and the standing (ret=1).
        tab(activity, 1);
        assertEquals(get(LIGA1, "ret=8"), cache(activity, Globals.getCurrentCacheStandingLiveTable("")));
        assertEquals(get(LIGA1, "ret=1"), cache(activity, Globals.getCurrentCacheStanding()));

        // Drawer item 1 switches to SegundaLigaHandler; its tab 2 stores a file whose name starts
        // with this prefix, so the file is found by prefix.
        drawer(activity, 1);
        tab(activity, 2);
        idleUntil(() -> cacheStartingWith(activity, "STANDINGLIVE-SegundaLigaHandler-se_home") != null, 15000);
        String home = cacheStartingWith(activity, "STANDINGLIVE-SegundaLigaHandler-se_home");
        assertEquals(get("SegundaLigaHandler", "ret=8&se=home"), home);
        // Shows that se=home reached the server: the plain ret=8 answer is different.
        assertNotEquals(get("SegundaLigaHandler", "ret=8"), home);

        // Drawer item 5 is a round page; its extras come from the spinner's selected position plus
        // gt=2, so both the request and the cache name depend on the selection.
        drawer(activity, 5);
        Spinner rounds = activity.findViewById(R.id.spRounds);
        String extras = "round=" + GlobalsToOverride.getSpinnerExtrasCup1()[rounds.getSelectedItemPosition()] + "&gt=2";
        assertEquals(get(LIGA1, "ret=72&" + extras), cache(activity, Globals.getCurrentCacheLive("72", extras)));
    }

    /**
     * "(#position)" appears in live rows only after the table tab has cached ret=8; visiting tab
     * 1, coming back and refreshing must add it.
     */
    @Test
    public void liveTabShowsTablePositionsFromTheTableTabsCache() throws Exception {
        MainActivity activity = start();
        ViewGroup rows = activity.findViewById(R.id.tlLive);
        assertFalse(texts(rows).toString().contains("(#"));
        tab(activity, 1);
        tab(activity, 0);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_refresh));
        assertTrue(idleUntil(() -> texts(rows).toString().contains("(#"), 15000));
        for (JsonElement row : JsonParser.parseString(get(LIGA1, "ret=8")).getAsJsonArray()) {
            JsonObject team = row.getAsJsonObject();
            // Team 9772 is shown as Benfica, and its shown position must be the served one.
            if (team.get("idTeam").getAsString().equals("9772"))
                assertTrue(texts(rows).contains("Benfica (#" + team.get("position").getAsString() + ")"));
        }
    }

    @Test
    public void failedRequestLeavesThePageAsItWas() throws Exception {
        MainActivity activity = start();
        ViewGroup rows = activity.findViewById(R.id.tlLive);
        // Countdown clocks change between reads, so every HH:MM:SS is removed before comparing.
        String before = withoutClock(texts(rows));
        String cached = cache(activity, Globals.getCurrentCacheLive("2", ""));
        String server = System.getProperty("footballplus.server");
        // Port 0 picks a free port, and closing the socket at once leaves nothing listening there,
        // so the refresh cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("footballplus.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
        try {
            SwipeRefreshLayout swipe = swipeOf(rows);
            assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_refresh));
            // The refresh spinner must show during the request and stop after the failure; waiting
            // for it to stop is how the test knows the failure was handled.
            assertTrue(swipe.isRefreshing());
            assertTrue(idleUntil(() -> !swipe.isRefreshing(), 15000));
        } finally {
            System.setProperty("footballplus.server", server);
        }
        // The failure must not finish the activity, change the shown rows or overwrite the cached
        // ret=2 answer.
        assertFalse(activity.isFinishing());
        assertEquals(before, withoutClock(texts(rows)));
        assertEquals(cached, cache(activity, Globals.getCurrentCacheLive("2", "")));
    }

    @Test
    public void startRefreshesSettingsFromPackage100() throws Exception {
        AppTestSupport.freshApp();
        JsonObject served = JsonParser.parseString(get(LIGA1, "ret=100")).getAsJsonObject();
        // Precondition: fresh settings differ from the served round, so the wait below can only
        // pass after the download.
        assertNotEquals(served.get("currentRoundLiga1").getAsInt(), Globals.NEW_SETTINGS.getCurrentRoundLiga1());
        MainActivity activity = start();
        assertTrue(idleUntil(() -> Globals.NEW_SETTINGS.getCurrentRoundLiga1() == served.get("currentRoundLiga1").getAsInt(), 15000));
        // The clRounds array must be parsed into the settings and serialize back to the same JSON.
        assertEquals(served.get("clRounds").toString(), new com.google.gson.Gson().toJson(Globals.NEW_SETTINGS.getCLRounds()));
        // Both sides are reparsed, so only content counts; the served settings are kept under
        // SETTINGS-100.
        assertEquals(served.toString(), JsonParser.parseString(cache(activity, "SETTINGS-100")).toString());
    }

    @Test
    public void urlsAndExtrasAreBuiltWithoutDoubledAmpersands() throws Exception {
        List<String> queries = new ArrayList<>();
        // Port 0 lets the system choose a port; the recorder logs each request's path and raw
        // query and answers "[]" so that every download succeeds.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery());
            // Length 2 is the byte count of "[]".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("[]".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        recorder.start();
        AppTestSupport.freshApp();
        String server = System.getProperty("footballplus.server");
        String local = "http://127.0.0.1:" + recorder.getAddress().getPort();
        try {
            // With a trailing slash on the override, getServerUrl keeps only the path and query of
            // any URL and joins them to the override with one slash; scheme, host and port of the
            // input are dropped.
            System.setProperty("footballplus.server", local + "/");
            assertEquals(local + "/Images/TVNew/tv_logo_3.png?a=1", Globals.getServerUrl("http://logos.example/Images/TVNew/tv_logo_3.png?a=1"));
            assertEquals(local + "/X.ashx?ret=1", Globals.getServerUrl("https://data.example:8443/X.ashx?ret=1"));
            // Extras with and without a leading & must give the same query, and empty extras must
            // add nothing; the list checked below holds the four recorded queries in order.
            assertEquals("[]", Globals.downloadDataFromSpecificHandler("H", "M", "6", "&idl=5100"));
            Globals.downloadDataFromSpecificHandler("H", "M", "6", "idl=5100");
            Globals.downloadDataFromSpecificHandler("H", "M", "100", "");
            // downloadData takes no handler and must go to LIGA1 with a check value of its own.
            Globals.downloadData("72", "round=1/4&gt=2");
            // Without the property a URL is returned unchanged.
            System.clearProperty("footballplus.server");
            assertEquals("https://data.example/X.ashx?ret=1", Globals.getServerUrl("https://data.example/X.ashx?ret=1"));
        } finally {
            System.setProperty("footballplus.server", server);
            recorder.stop(0);
        }
        assertEquals(Arrays.asList("/H.ashx?myCheck=M&ret=6&idl=5100", "/H.ashx?myCheck=M&ret=6&idl=5100", "/H.ashx?myCheck=M&ret=100",
                "/" + LIGA1 + ".ashx?myCheck=HANDLER_SECRET_PLACEHOLDER&ret=72&round=1/4&gt=2"), queries);
        // The test server answers ret=999 with 404, which must surface as an IOException, not as
        // text.
        try {
            Globals.downloadDataFromSpecificHandler(LIGA1, "M", "999", "");
            fail("a 404 answer must throw");
        } catch (IOException expected) {
        }
    }

    @Test
    public void cacheNamesAreFileNamesAndHandlerVariantsAgree() throws Exception {
        AppTestSupport.freshApp();
        Context context = RuntimeEnvironment.getApplication();
        // For LIGA1 the handler-specific builders must give the default names, another handler
        // must change the name, and different extras must give different names.
        assertEquals(Globals.getCurrentCacheLive("72", "round=1/8&gt=2"), Globals.getCurrentCacheLiveFromSpecificHandler(LIGA1, "72", "round=1/8&gt=2"));
        assertEquals(Globals.getCurrentCacheSchedule(), Globals.getCurrentCacheScheduleFromSpecificHandler(LIGA1));
        assertEquals(Globals.getCurrentCacheStanding(), Globals.getCurrentCacheStandingFromSpecificHandler(LIGA1));
        assertNotEquals(Globals.getCurrentCacheStanding(), Globals.getCurrentCacheStandingFromSpecificHandler("SegundaLigaHandler"));
        assertNotEquals(Globals.getCurrentCacheLive("72", "round=1/8&gt=2"), Globals.getCurrentCacheLive("72", "round=1/4&gt=2"));
        // Names built from extras with =, & and / must still be plain file names: letters, digits,
        // dot, underscore and hyphen only.
        List<String> names = Arrays.asList(Globals.getCurrentCacheLive("72", "round=1/8&gt=2"), Globals.getCurrentCacheStandingLiveTable("gt=15&idg=A"),
                Globals.getCurrentCacheStandingGroups("63gt=11&tbn=cupgroups"), Globals.getCurrentCacheStandingGroupsNonBlitz("120&x=1"),
                Globals.getCurrentCacheTopScorer() + "15", Globals.getCurrentCacheTeamCounter("14"));
        for (String name : names) {
            assertTrue(name, name.matches("[A-Za-z0-9._-]+"));
            // A missing cache file reads as "", and a written text reads back unchanged.
            assertEquals("", Globals.readFromCacheFile(context, name));
            Globals.writeToCacheFile(context, name, "[" + name + "]");
            assertEquals("[" + name + "]", Globals.readFromCacheFile(context, name));
        }
    }

    @Test
    public void timeDifferenceSignAndConversions() throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        // getTimeDiffInSeconds is now minus the given epoch seconds: 100 s in the past gives 100,
        // with 2 s allowed for the clock to move; a future time gives a negative value.
        long past = Globals.getTimeDiffInSeconds(String.valueOf(now - 100));
        assertTrue(past >= 100 && past <= 102);
        assertTrue(Globals.getTimeDiffInSeconds(String.valueOf(now + 100)) < 0);
        // One hour ahead gives -60 minutes, within 1.
        assertEquals(-60, Globals.getTimeDiffInMinutes(String.valueOf(now + 3600)), 1);
        TimeZone zone = TimeZone.getDefault();
        try {
            // At GMT+2, 23:30 UTC on the epoch's first day becomes 01:30 on 2 January, shown as
            // dd.MM HH:mm; the short form keeps only the date.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
            assertEquals("02.01 01:30", Globals.convertUtcMatchTimeToPhoneTimeZone_Long(String.valueOf(23 * 3600 + 30 * 60)));
            assertEquals("02.01", Globals.convertUtcMatchDateToPhoneTimeZone_Short(String.valueOf(23 * 3600)));
            // An empty time gives an empty string.
            assertEquals("", Globals.convertUtcMatchTimeToPhoneTimeZone_Long(""));
        } finally {
            TimeZone.setDefault(zone);
        }

        MainActivity activity = start();
        // Kick-off of match 5103 as served, in epoch seconds.
        String kickOff = null;
        for (JsonElement match : JsonParser.parseString(get(LIGA1, "ret=2")).getAsJsonArray())
            if (match.getAsJsonObject().get("idSchedule").getAsString().equals("5103"))
                kickOff = match.getAsJsonObject().get("matchTime").getAsString();
        // Row 5103 shows a countdown as (HH:MM:SS); turned into seconds, it must equal the served
        // kick-off minus now within 5 s.
        Matcher shown = Pattern.compile("\\((\\d\\d):(\\d\\d):(\\d\\d)\\)").matcher(String.join(" ", texts(rowOf(activity, "5103"))));
        assertTrue(shown.find());
        long countdown = Long.parseLong(shown.group(1)) * 3600 + Long.parseLong(shown.group(2)) * 60 + Long.parseLong(shown.group(3));
        assertEquals(Long.parseLong(kickOff) - System.currentTimeMillis() / 1000L, countdown, 5);
    }

    @Test
    public void leagueTableCountsTheFinishedMatches() throws Exception {
        AppTestSupport.freshApp();
        Map<String, int[]> expected = new HashMap<>();
        for (JsonElement element : JsonParser.parseString(get(LIGA1, "ret=3")).getAsJsonArray()) {
            JsonObject match = element.getAsJsonObject();
            // Only matches with idStatus 10 and gameType 1 count toward the expected table.
            if (!match.get("idStatus").getAsString().equals("10") || !match.get("gameType").getAsString().equals("1"))
                continue;
            int home = match.get("scoreHome").getAsInt(), away = match.get("scoreAway").getAsInt();
            count(expected, match.get("idTeamHome").getAsString(), home, away);
            count(expected, match.get("idTeamAway").getAsString(), away, home);
        }
        // Rows are read in served order: positions must run 1, 2, 3… and points must never rise.
        int position = 0, lastPoints = Integer.MAX_VALUE;
        for (JsonElement element : JsonParser.parseString(get(LIGA1, "ret=8")).getAsJsonArray()) {
            JsonObject row = element.getAsJsonObject();
            // A team without counted matches must show all zeros.
            int[] team = expected.getOrDefault(row.get("idTeam").getAsString(), new int[4]);
            assertEquals(String.valueOf(++position), row.get("position").getAsString());
            assertEquals(team[0], row.get("gamesPlayed").getAsInt());
            assertEquals(team[1], row.get("goalsFor").getAsInt());
            assertEquals(team[2], row.get("goalsAgainst").getAsInt());
            assertEquals(team[3], row.get("points").getAsInt());
            assertTrue(team[3] <= lastPoints);
            lastPoints = team[3];
        }
        // The table has exactly 8 rows.
        assertEquals(8, position);
    }

    /**
     * Adds one match to a team's row [played, goals for, goals against, points], with 3 points for
     * a win and 1 for a draw; e.g. 2-1 adds 1, 2, 1, 3 to the home team and 1, 1, 2, 0 to the away
     * team.
     */
    private static void count(Map<String, int[]> table, String team, int scored, int conceded) {
        int[] row = table.computeIfAbsent(team, key -> new int[4]);
        row[0]++;
        row[1] += scored;
        row[2] += conceded;
        row[3] += scored > conceded ? 3 : scored == conceded ? 1 : 0;
    }

    /**
     * Resets the app, runs the activity through setup and waits up to 15 s for the first live
     * rows, so callers can read the first page's views and caches at once.
     */
    private static MainActivity start() throws Exception {
        AppTestSupport.freshApp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup rows = activity.findViewById(R.id.tlLive);
        assertTrue(idleUntil(() -> rows.getChildCount() > 0, 15000));
        return activity;
    }

    /**
     * Opens the drawer without animation, clicks the item with a freshly built item view and
     * closes the drawer; the wait condition is always false, so idleUntil just runs for 1.5 s
     * while the new page loads.
     */
    private static void drawer(MainActivity activity, int position) {
        DrawerLayout layout = activity.findViewById(R.id.layoutDrawer);
        View drawer = activity.findViewById(R.id.linearDrawer);
        layout.openDrawer(drawer, false);
        ListView list = activity.findViewById(R.id.listDrawer);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        layout.closeDrawer(drawer, false);
        idleUntil(() -> false, 1500);
    }

    private static void tab(MainActivity activity, int position) {
        // The tab strip is the first child of the tabs view; clicking one of its children switches
        // tab, and 1.5 s of idling lets that tab load.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(position).performClick();
        idleUntil(() -> false, 1500);
    }

    /**
     * Finds the live row whose tvIdSchedule text equals idSchedule and throws AssertionError when
     * none does, so a missing row fails the test.
     */
    private static View rowOf(MainActivity activity, String idSchedule) {
        ViewGroup rows = activity.findViewById(R.id.tlLive);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView id = rows.getChildAt(i).findViewById(R.id.tvIdSchedule);
            if (id != null && id.getText().toString().equals(idSchedule))
                return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + idSchedule);
    }

    /**
     * Walks up the parents until a SwipeRefreshLayout; the view must have one as an ancestor.
     */
    private static SwipeRefreshLayout swipeOf(View view) {
        while (!(view instanceof SwipeRefreshLayout))
            view = (View) view.getParent();
        return (SwipeRefreshLayout) view;
    }

    private static String withoutClock(List<String> texts) {
        return texts.toString().replaceAll("\\d\\d:\\d\\d:\\d\\d", "");
    }

    /**
     * Waits up to 15 s for the file, then reads it; if it never appears, the read gives the empty
     * string a missing file gives.
     */
    private static String cache(Context context, String name) {
        idleUntil(() -> Globals.fileExists(context, name), 15000);
        return Globals.readFromCacheFile(context, name);
    }

    private static String cacheStartingWith(Context context, String prefix) {
        // Returns the first file with the prefix, skipping names ending in .tmp; null when none
        // matches.
        for (String name : context.fileList())
            if (name.startsWith(prefix) && !name.endsWith(".tmp"))
                return Globals.readFromCacheFile(context, name);
        return null;
    }

    private static String get(String handler, String query) throws Exception {
        // Asks the test server directly with a fixed myCheck, so the answer is what the app should
        // have cached for the same handler and query.
        URL url = new URL("http://127.0.0.1:" + AppTestSupport.server().getPort() + "/" + handler + ".ashx?myCheck=x&" + query);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
