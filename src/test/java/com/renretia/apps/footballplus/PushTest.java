/*
 * Robolectric tests drive MainActivity and PushMessageService against the DataServer from
 * freshApp, checking device registration with the push server and the notifications that push
 * messages post. Registrations are read back as JSON strings from server.getPushRegistrations(),
 * in arrival order. push() hands a RemoteMessage carrying "liga" and "message" to a new service
 * and finds the posted notification through the "NOTIFICATION_ID" preference. Tapping is simulated
 * by starting MainActivity with the notification's saved intent. Tests share the default
 * SharedPreferences and the static GlobalsToOverride.Push_Table, and each one begins with
 * freshApp().
 */
package com.renretia.apps.footballplus;

import static com.renretia.apps.footballplus.AppTestSupport.freshApp;
import static com.renretia.apps.footballplus.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.activities.PushMessageService;
import com.renretia.apps.footballplus.activities.SettingsActivity;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.helpers.Notifier;
import com.renretia.apps.footballplus.helpers.Team;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import dataserver.DataServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Application context from Robolectric, used both for the default preferences and for the
     * notification manager.
     */
    private final Context _context = RuntimeEnvironment.getApplication();

    /**
     * The intent may be null for a plain launch or a notification's tap intent; setup() takes the
     * activity to resumed, then the wait of up to 15000 ms lets Team.TeamNames load before callers
     * look at teams or tabs.
     */
    private MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleUntil(() -> Team.TeamNames != null, 15000);
        return activity;
    }

    /**
     * Returns the size after the wait rather than a boolean, so a timed-out wait makes the
     * caller's assertEquals report the real count.
     */
    private static int waitForRegistrations(DataServer server, int count) {
        idleUntil(() -> server.getPushRegistrations().size() >= count, 10000);
        return server.getPushRegistrations().size();
    }

    /** The next activity started with a component, past others (the permission request). */
    private static Intent nextStarted(Activity activity) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        // Intents without a component, such as implicit actions, are skipped; the result is null
        // once the queue is empty.
        while (i != null && i.getComponent() == null)
            i = shadowOf(activity).getNextStartedActivity();
        return i;
    }

    /**
     * True only when this launch adds a registration: with 3 already stored it waits for a 4th,
     * and if none comes it returns 3 > 3, false, after the full 10 s wait.
     */
    private boolean startRegisters(DataServer server) {
        int count = server.getPushRegistrations().size();
        start(null);
        return waitForRegistrations(server, count + 1) > count;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(_context);
    }

    /** The Base64 match payload the push server sends: match id, team ids, team names and type. */
    private static String payload(String id, String home, String away, String homeName, String awayName, String type) {
        // The JSON is written with single quotes and turned into double quotes below; info is
        // always empty and only the six arguments vary.
        String json = String.format("{'idSchedule':'%s','idTeamHome':'%s','idTeamAway':'%s','nameTeamHome':'%s',"
                + "'nameTeamAway':'%s','messageType':'%s','info':''}", id, home, away, homeName, awayName, type);
        // UTF-8 bytes keep names such as "Académica" intact before standard Base64 encoding.
        return Base64.getEncoder().encodeToString(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Fixed Liga 1 match 5100 with home team 9772 and away team 9768; only the message type
     * changes between calls.
     */
    private static String liga1(String type) {
        return payload("5100", "9772", "9768", "Benfica", "Sporting CP", type);
    }

    private static final String LIGA2 = payload("5200", "20103", "20101", "Feirense", "Académica", "goal");
    /**
     * Champions League match in which team 9772 plays away.
     */
    private static final String CL_BENFICA = payload("1098", "9925", "9772", "Celtic", "Benfica", "goal");

    private ShadowNotificationManager manager() {
        return shadowOf((NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Delivers a message as the host does and returns the notification it posted, or null. */
    private Notification push(String liga, String message) {
        // The count taken before delivery tells whether this message added a notification; if it
        // did, the notification is looked up under the id kept in NOTIFICATION_ID (default 0).
        int before = manager().size();
        // A new service is set up for each message; Map.of rejects null values, so both liga and
        // message must be non-null.
        Robolectric.setupService(PushMessageService.class).onMessageReceived(new RemoteMessage(Map.of("liga", liga, "message", message)));
        return manager().size() > before ? manager().getNotification(prefs().getInt("NOTIFICATION_ID", 0)) : null;
    }

    /** "title: text" of a notification. */
    private static String shown(Notification n) {
        // Gives strings such as "Goal!: Feirense - Académica", which the assertions compare whole.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static Intent tapIntent(Notification n) {
        // The content PendingIntent's wrapped Intent, which the tests pass to start() as a tap.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static JsonObject registration(DataServer server, int index) {
        // Index counts from the first registration the server received, so callers pass the size
        // recorded before the launch.
        return JsonParser.parseString(server.getPushRegistrations().get(index)).getAsJsonObject();
    }

    @Test
    public void startRegistersDeviceWithSettingsAndUnselectedTeams() throws Exception {
        DataServer server = freshApp();
        int before = server.getPushRegistrations().size();
        MainActivity activity = start(null);
        assertEquals(before + 1, waitForRegistrations(server, before + 1));
        JsonObject body = registration(server, before);
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), body.get("token").getAsString());
        assertEquals(Globals.getLanguage(), body.get("language").getAsString());
        assertEquals(Globals.getOffsetFromUTC(), body.get("timeZone").getAsString());
        assertFalse(body.get("liga1Pause").getAsBoolean());

        // The table tab shown, a favourite team unticked, then Settings closed: registered again.
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The Primeira Liga standing must reach the cache within 15 s before the team exclusion is
        // written.
        assertTrue(idleUntil(() -> Globals.fileExists(_context, Globals.getCurrentCacheStandingFromSpecificHandler("PrimeiraLigaHandler")), 15000));
        new NotificationFavorites(_context).putInMapAndSave_ExcludedTeams("9772", true);
        prefs().edit().putBoolean(Notifier.SETTING_LIGA_1_GOAL, false).commit();
        ListView list = activity.findViewById(R.id.listDrawer);
        DrawerLayout layout = activity.findViewById(R.id.layoutDrawer);
        layout.openDrawer(GravityCompat.START, false);
        // The Settings entry is expected at the drawer's last position.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        layout.closeDrawer(GravityCompat.START, false);
        Intent settings = nextStarted(activity);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Delivering RESULT_OK for the Settings intent is what leads to the second registration
        // awaited next.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(before + 2, waitForRegistrations(server, before + 2));
        body = registration(server, before + 1);
        assertEquals("9772", body.get("unSelectedTeamIdsLiga1").getAsString());
        assertFalse(body.get("liga1Goal").getAsBoolean());
    }

    @Test
    public void registersAgainOnlyWhenVersionTokenOrAgeAskAndKeepsNothingOnFailure() throws Exception {
        DataServer server = freshApp();
        assertTrue(startRegisters(server));
        assertFalse(startRegisters(server));
        // Four days back: 4 × 24 × 3600 × 1000 = 345,600,000 ms before now.
        prefs().edit().putLong("PUSH_LAST_TIME", System.currentTimeMillis() - 4L * 24 * 3600 * 1000).commit();
        assertTrue(startRegisters(server));
        prefs().edit().putString("PUSH_APP_VERSION", "0.9").commit();
        assertTrue(startRegisters(server));
        prefs().edit().remove("PUSH_URL").commit();
        assertTrue(startRegisters(server));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), prefs().getString("PUSH_URL", ""));
        assertEquals(Globals.getAppVersion(), prefs().getString("PUSH_APP_VERSION", ""));

        // A non-200 answer (405 from a wrong path) stores nothing, so the next start registers.
        prefs().edit().clear().commit();
        String serverUrl = System.getProperty("footballplus.server");
        // Appending "/wrong" makes the launch post to a path the server does not serve; the
        // finally block puts the address back so the following launches reach the real server.
        System.setProperty("footballplus.server", serverUrl + "/wrong");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // The condition never holds, so this just idles for 1500 ms to let the failed
            // registration finish.
            idleUntil(() -> false, 1500);
        } finally {
            System.setProperty("footballplus.server", serverUrl);
        }
        assertEquals("", prefs().getString("PUSH_URL", ""));
        assertEquals(0L, prefs().getLong("PUSH_LAST_TIME", 0L));
        assertTrue(startRegisters(server));

        // A 510 answer resets the push table's own registration, so the next start registers again.
        GlobalsToOverride.Push_Table = "Denmark";
        // Answers every request with 510 and an empty body; it is stopped in the finally block
        // before AppTestSupport.server() is called.
        HttpServer refusing = AppTestSupport.pointAtFailingServer(510, "");
        try {
            start(null);
            assertTrue(idleUntil(() -> "1".equals(prefs().getString("PUSH_APP_VERSION_Denmark", "")), 10000));
        } finally {
            refusing.stop(0);
            AppTestSupport.server();
        }
        assertTrue(startRegisters(server));
    }

    @Test
    public void matchMessagesPostTitleAndTeamsWithAlternativeNames() throws Exception {
        freshApp();
        start(null);
        // Half time is off until set, so this is turned on first for the "pause" row to post.
        prefs().edit().putBoolean("SETTING_LIGA_1_HALFTIME", true).commit();
        // Each row pairs a messageType with the string resource expected as the title.
        Object[][] types = {{"goal", R.string.txtNotificationGoals}, {"start", R.string.txtNotificationStart},
                {"pause", R.string.statusId8}, {"anden", R.string.statusId9}, {"stop", R.string.txtNotificationEnd},
                {"yellow", R.string.txtNotificationYellow}, {"red", R.string.txtNotificationRed},
                {"twoyellow", R.string.txtNotificationTwoYellow}, {"lineup", R.string.txtLiveLineupTitle}};
        for (Object[] type : types)
            assertEquals(_context.getString((Integer) type[1]) + ": SL Benfica - Sporting", shown(push("liga1", liga1((String) type[0]))));
        assertEquals("Goal!: Feirense - Académica", shown(push("liga2", LIGA2)));
    }

    @Test
    public void customMessageOpensFirstCompetitionAndOwnAdOpensItsUrl() throws Exception {
        freshApp();
        start(null);
        Notification custom = push("custom¤News", "Benfica signs a new coach");
        assertEquals("News: Benfica signs a new coach", shown(custom));
        assertEquals("liga1", tapIntent(custom).getStringExtra("GOTO_LIGA"));

        Notification ad = push("ownad¤Try it¤Our new app", "https://example.org/app");
        assertEquals("Try it: Our new app", shown(ad));
        MainActivity activity = start(tapIntent(ad));
        // The first started activity is taken as is, so the browser intent must come before any
        // other started activity.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/app", browser.getDataString());
    }

    @Test
    public void tappingOpensCompetitionAndTab() throws Exception {
        freshApp();
        start(null);
        Object[][] cases = {{"rel", liga1("start"), "Primeira Liga", 3},
                {"liga2", LIGA2, "Liga 2", 0},
                {"cl", CL_BENFICA, "Champions League", 0}};
        for (Object[] c : cases) {
            Notification n = push((String) c[0], (String) c[1]);
            MainActivity activity = start(tapIntent(n));
            idleUntil(() -> activity.findViewById(R.id.viewPager) != null, 5000);
            assertEquals(c[2], String.valueOf(activity.getSupportActionBar().getSubtitle()));
            assertEquals(c[3], ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        }
    }

    @Test
    public void settingsExcludedMatchesAndFavouritesSuppress() throws Exception {
        freshApp();
        start(null);
        String[] settings = {"ALL liga1 goal", "LIGA_1 liga1 goal", "LIGA_1_GOAL liga1 goal", "LIGA_1_START_STOP liga1 stop",
                "LIGA_1_LINEUP liga1 lineup", "LIGA_1_HALFTIME liga1 pause", "LIGA_2 liga2 goal", "LIGA_2_GOAL liga2 goal",
                "LIGA_2_START_STOP liga2 start", "LIGA_2_HALFTIME liga2 anden", "LIGA_1 rel goal", "CUP cup goal",
                "CL cl goal", "EL el goal", "UECL uecl goal"};
        for (String setting : settings) {
            // The prefix yields three fields; "LIGA_1 rel goal" gives key SETTING_LIGA_1, liga
            // "rel" and a liga1 payload of type goal.
            String[] s = ("SETTING_" + setting).split(" ");
            prefs().edit().putBoolean(s[0], false).commit();
            assertNull(s[0], push(s[1], liga1(s[2])));
            // Switches stay on after their row, so later rows run with earlier switches enabled.
            prefs().edit().putBoolean(s[0], true).commit();
            assertTrue(s[0], push(s[1], liga1(s[2])) != null);
        }
        // Half time is off until turned on.
        prefs().edit().remove("SETTING_LIGA_1_HALFTIME").commit();
        assertNull(push("liga1", liga1("pause")));

        NotificationFavorites favorites = new NotificationFavorites(_context);
        // Excluding match 5100 suppresses it; once included again, excluding one team still posts
        // because the other team is followed, and excluding both suppresses.
        favorites.toggleMatch("5100", true, true);
        assertNull(push("liga1", liga1("goal")));
        favorites.toggleMatch("5100", false, true);
        favorites.putInMapAndSave_ExcludedTeams("9772", true);
        assertTrue(push("liga1", liga1("goal")) != null);
        favorites.putInMapAndSave_ExcludedTeams("9768", true);
        assertNull(push("liga1", liga1("goal")));

        // A tournament's own list is read beside the general one and leaves it in place.
        Globals.writeToCacheFile(_context, "EXCLUDED_TEAMS_LIGA_Denmark", "{\"9772\":true}");
        // In the Denmark list 9772 is excluded while 9768 counts as a favourite there, although
        // the general list still excludes 9768.
        assertFalse(favorites.isFavoriteTeamSpecificTournament("9772", "Denmark"));
        assertTrue(favorites.isFavoriteTeamSpecificTournament("9768", "Denmark"));
        assertFalse(favorites.isFavoriteTeam("9768"));

        // On another push table, relegation messages follow that table's own Primeira Liga switch.
        GlobalsToOverride.Push_Table = "Denmark";
        // With Push_Table "Denmark", "rel" messages follow SETTING_LIGA_1_Denmark instead of
        // SETTING_LIGA_1.
        prefs().edit().putBoolean("SETTING_LIGA_1_Denmark", false).commit();
        assertNull(push("rel", liga1("goal")));
        prefs().edit().putBoolean("SETTING_LIGA_1_Denmark", true).commit();
        assertTrue(push("rel", liga1("goal")) != null);
    }

    @Test
    public void euroMatchesNeedFollowedTeamOrChosenMatchAndBadBase64ShowsNothing() throws Exception {
        freshApp();
        start(null);
        assertTrue(push("cl", CL_BENFICA) != null);
        assertTrue(push("el", payload("1111", "9748", "9768", "Lyon", "Sporting CP", "goal")) != null);
        String galatasarayReal = payload("5600", "8637", "8633", "Galatasaray", "Real Madrid", "goal");
        assertNull(push("cl", galatasarayReal));

        NotificationFavorites favorites = new NotificationFavorites(_context);
        // Listing the match among the euro matches alone is not enough; the toggleMatch call below
        // is what lets it post.
        favorites.setFavoritesForEuroMatches("[{\"idSchedule\":\"5600\",\"idTeamHome\":\"8637\",\"idTeamAway\":\"8633\"}]");
        assertNull(push("cl", galatasarayReal));
        favorites.toggleMatch("5600", false, true);
        assertTrue(push("cl", galatasarayReal) != null);

        assertNull(push("liga1", "%%% not base64 %%%"));
        assertNull(push("liga1", ""));
    }
}
