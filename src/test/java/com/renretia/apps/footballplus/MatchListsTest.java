/*
 * Robolectric tests that drive MainActivity against the local data server and check round
 * spinners, row order and dividers, status texts, notification bells, popup tabs, the drawn
 * line-up field and logo caching. Each test builds activities through start(), which keeps their
 * controllers so that stopActivities can shut them down after the test. open() and tab() switch
 * pages, page() finds the fragment view now shown, and awaitRows() waits until its rows carry
 * exactly the expected ids in order, which is how a test knows data has loaded. Popups are opened
 * by popupAfterClick and read through items().
 */
package com.renretia.apps.footballplus;

import static com.renretia.apps.footballplus.AppTestSupport.idleUntil;
import static com.renretia.apps.footballplus.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.LineupView;
import com.renretia.apps.footballplus.helpers.LiveItemBinder;
import com.renretia.apps.footballplus.helpers.LiveItemViewHolder;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.helpers.TV;
import com.renretia.apps.footballplus.models.Lineup;
import com.renretia.apps.footballplus.models.LineupItem;
import com.renretia.apps.footballplus.models.Live;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCanvas;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Match lists, match popups and line-ups, run from MainActivity against the data server. */
@RunWith(RobolectricTestRunner.class)
public class MatchListsTest {
    /**
     * Matches a shown countdown such as (01:02:03).
     */
    private static final String COUNTDOWN = "\\(\\d\\d:\\d\\d:\\d\\d\\)";
    /**
     * Controllers of the activities this test started; a test that stops one early removes it
     * first, so no activity is destroyed twice.
     */
    private final List<ActivityController<MainActivity>> _started = new ArrayList<>();

    @After
    public void stopActivities() {
        for (ActivityController<MainActivity> c : _started)
            c.pause().stop().destroy();
    }

    private MainActivity start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        _started.add(c);
        return c.get();
    }

    /**
     * Clicks the drawer item, then calls onDrawerClosed on the private _drawerToggle through
     * reflection as if the drawer had closed; idling the main looper runs the work this queued.
     */
    private void open(MainActivity a, int position) throws Exception {
        ((ListView) a.findViewById(R.id.listDrawer)).performItemClick(null, position, position);
        java.lang.reflect.Field toggle = MainActivity.class.getDeclaredField("_drawerToggle");
        toggle.setAccessible(true);
        ((DrawerLayout.DrawerListener) toggle.get(a)).onDrawerClosed(a.findViewById(R.id.linearDrawer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tab(MainActivity a, int tab) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page shown in the content frame, or its tab's page (tab >= 0). */
    private View page(MainActivity a, int tab) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (f != null && tab >= 0)
            f = f.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
        return f == null ? null : f.getView();
    }

    /**
     * Children of the page's tlLive table; the list is empty when the page or table is missing, so
     * callers can poll before loading ends.
     */
    private List<View> rows(View page) {
        List<View> out = new ArrayList<>();
        TableLayout tl = page == null ? null : page.findViewById(R.id.tlLive);
        for (int i = 0; tl != null && i < tl.getChildCount(); i++)
            out.add(tl.getChildAt(i));
        return out;
    }

    private static String id(View row) {
        return text(row, R.id.tvIdSchedule);
    }

    private List<String> ids(View page) {
        return rows(page).stream().map(MatchListsTest::id).collect(Collectors.toList());
    }

    private View row(View page, String id) {
        return rows(page).stream().filter(r -> id(r).equals(id)).findFirst().orElse(null);
    }

    /**
     * Trimmed text of a TextView inside the row; the row must contain that view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    private static String status(View row) {
        return text(row, R.id.tvStatusText);
    }

    private static boolean doubleDivider(View row) {
        return row.findViewById(R.id.vMatchDividerDouble).getVisibility() == View.VISIBLE;
    }

    /**
     * Waits up to 15 s for the ids to equal the expected list, order included; the failure message
     * shows the ids last seen.
     */
    private View awaitRows(MainActivity a, int tab, String... expected) {
        List<String> want = Arrays.asList(expected);
        assertTrue("rows " + ids(page(a, tab)), idleUntil(() -> ids(page(a, tab)).equals(want), 15000));
        return page(a, tab);
    }

    /**
     * Resource id the drawable was created from, read through Robolectric's shadow; 0 when there
     * is no drawable.
     */
    private static int resId(Drawable d) {
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /**
     * Width of the shown bitmap, or 0 when the drawable is no bitmap, so a logo's source can be
     * told from its size.
     */
    private static int bitmapWidth(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** The content of the popup a click on the row opens. */
    private View popupAfterClick(View row) {
        // Recording the latest popup before the click lets the wait tell a new popup from an older
        // one.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        row.performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before, 10000);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != before && popup.isShowing());
        return popup.getContentView();
    }

    /**
     * Entries of the tab shown in a popup, taken from the last child of llPopupLive; when it is
     * empty, getChildAt(-1) gives null and the list stays empty.
     */
    private static List<View> items(View popup) {
        List<View> out = new ArrayList<>();
        ViewGroup shown = popup.findViewById(R.id.llPopupLive);
        ViewGroup tab = (ViewGroup) shown.getChildAt(shown.getChildCount() - 1);
        for (int i = 0; tab != null && i < tab.getChildCount(); i++)
            out.add(tab.getChildAt(i));
        return out;
    }

    @Test
    public void euroRoundPagesListRoundsPutOwnTeamsFirstAndCountDown() throws Exception {
        AppTestSupport.freshApp();
        MainActivity a = start();
        open(a, 12);
        // Drawer item 12 opens on Round 2 of 9, with 1098 (away team Benfica) first and only the
        // first row showing the double divider.
        View cl = awaitRows(a, 0, "1098", "1104", "5600", "1099");
        Spinner rounds = cl.findViewById(R.id.spRounds);
        assertEquals(9, rounds.getCount());
        assertEquals("Round 2", rounds.getSelectedItem());
        assertEquals(Arrays.asList(true, false, false, false), rows(cl).stream().map(MatchListsTest::doubleDivider).collect(Collectors.toList()));
        assertEquals("Benfica", text(row(cl, "1098"), R.id.tvTeamNameAway));
        String countdown = status(row(cl, "1098"));
        assertTrue(countdown, countdown.matches(COUNTDOWN));
        // The countdown must tick: its text has to change within 3 s.
        assertTrue(idleUntil(() -> !status(row(cl, "1098")).equals(countdown), 3000));

        // Spinner position 2 loads another round; its first row is finished and still carries the
        // double divider.
        rounds.setSelection(2);
        awaitRows(a, 0, "1096", "1102", "1097", "1103");
        assertTrue(status(row(cl, "1096")).contains("Finished") && doubleDivider(row(cl, "1096")));

        // Items 13 and 14 are other round pages whose first rows also get the double divider.
        open(a, 13);
        assertTrue(doubleDivider(row(awaitRows(a, 0, "1111", "1112"), "1111")));
        open(a, 14);
        assertTrue(doubleDivider(row(awaitRows(a, 0, "1117", "1118"), "1117")));
    }

    @Test
    public void cupAndInternationalRoundPagesOpenOnTheirCurrentRound() throws Exception {
        AppTestSupport.freshApp();
        MainActivity a = start();
        open(a, 5);
        // These pages have no tabs, so tab -1 is used; each opens on its current round, and a row
        // shows (Finished), (Cancelled), a countdown or the live half and minute.
        View cup = awaitRows(a, -1, "5401", "5402");
        assertEquals("Quarter-finals", ((Spinner) cup.findViewById(R.id.spRounds)).getSelectedItem());
        assertTrue(texts(row(cup, "5401")).containsAll(Arrays.asList("(Finished)", "Benfica", "FC Porto")));
        assertTrue(status(row(cup, "5402")).matches(COUNTDOWN));

        open(a, 4);
        View cupTwo = awaitRows(a, -1, "5501", "5502");
        assertEquals("Semi-finals", ((Spinner) cupTwo.findViewById(R.id.spRounds)).getSelectedItem());
        assertEquals("(Cancelled)", status(row(cupTwo, "5502")));

        open(a, 7);
        View world = awaitRows(a, -1, "5702", "5700", "5701", "5703");
        assertEquals("Round 2", ((Spinner) world.findViewById(R.id.spRounds)).getSelectedItem());
        assertTrue(texts(row(world, "5700")).containsAll(Arrays.asList("Portugal", "Croatia")));
        assertTrue(status(row(world, "5700")).matches("\\(1st half, \\d+'\\)"));
    }

    @Test
    public void livePagesShowTheirMatches() throws Exception {
        AppTestSupport.freshApp();
        MainActivity a = start();
        View live = awaitRows(a, 0, "5102", "5100", "5101", "5103");
        assertTrue(texts(row(live, "5100")).containsAll(Arrays.asList("2 (1)", "1 (1)")));
        assertTrue(text(row(live, "5100"), R.id.tvTeamNameHome).startsWith("Benfica"));
        assertTrue(status(row(live, "5100")).matches("\\(2nd half, \\d+'\\)"));
        assertEquals("(Half time)", status(row(live, "5101")));
        tab(a, 3);
        View cups = awaitRows(a, 3, "5310", "5301", "5302");
        // On tab 3 the first text of a row starts with its competition in parentheses.
        assertTrue(texts(row(cups, "5310")).get(0).startsWith("(SC) "));
        assertTrue(texts(row(cups, "5301")).get(0).startsWith("(Relegation) "));
        // Drawer item 1, tab 6 is a play-off page.
        open(a, 1);
        tab(a, 6);
        View playOff = awaitRows(a, 6, "5250", "5251");
        assertTrue(texts(row(playOff, "5250")).containsAll(Arrays.asList("Tondela", "2 (1)", "1 (0)", "Penafiel")));


        // Items 6 and 8 both list matches 5700 and 5701, item 8 mixed with other ids; item 10
        // shows only 5799.
        open(a, 6);
        awaitRows(a, -1, "5702", "5700", "5701", "5703");
        open(a, 8);
        awaitRows(a, 0, "1123", "1124", "5700", "5701", "1125", "1126");
        open(a, 10);
        assertTrue(texts(row(awaitRows(a, -1, "5799"), "5799")).containsAll(Arrays.asList("Portugal", "France")));
    }

    @Test
    public void scheduleOpensAtTheCurrentRoundUnderStickyHeaders() throws Exception {
        AppTestSupport.freshApp();
        MainActivity a = start();
        tab(a, 2);
        // Tab 2 is the schedule with 56 entries; it must open scrolled to position 16, whose
        // sticky header reads Round 5 / 14 and whose first visible row is 5102.
        assertTrue(idleUntil(() -> page(a, 2) != null && ((StickyListHeadersListView) page(a, 2).findViewById(R.id.lvSchedule)).getCount() == 56, 15000));
        StickyListHeadersListView list = page(a, 2).findViewById(R.id.lvSchedule);
        idleUntil(() -> list.getFirstVisiblePosition() == 16, 2000);
        assertEquals(16, list.getFirstVisiblePosition());
        assertTrue(texts(list).contains("Round 5 / 14"));
        assertEquals("5102", id(list.getListChildAt(0)));

        list.setSelection(0);
        // The looper advances in 50 ms steps, at most 20 times, until position 0 is first; the
        // header must then read Round 1 / 14 alone.
        for (int i = 0; i < 20 && list.getFirstVisiblePosition() != 0; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(texts(list).contains("Round 1 / 14") && !texts(list).contains("Round 5 / 14"));
    }

    @Test
    public void bellSwitchesMatchNotificationsAndKeepsItAfterRestart() throws Exception {
        AppTestSupport.freshApp();
        MainActivity a = start();
        // 5103's bell starts checked; each click toggles both its background and the stored
        // exclusion, so three clicks end unchecked and excluded.
        View bell = row(awaitRows(a, 0, "5102", "5100", "5101", "5103"), "5103").findViewById(R.id.ibFavorite);
        assertEquals(R.drawable.favorite_states_checked, resId(bell.getBackground()));
        bell.performClick();
        assertEquals(R.drawable.favorite_states_unchecked, resId(bell.getBackground()));
        assertTrue(new NotificationFavorites(a).isMatchExcluded("5103"));
        bell.performClick();
        assertFalse(new NotificationFavorites(a).isMatchExcluded("5103"));
        bell.performClick();
        // Removed from _started before being destroyed, so stopActivities will not destroy it
        // again.
        _started.remove(0).pause().stop().destroy();

        // A new activity must show the stored state: 5103 stays unchecked and 5100, never clicked,
        // stays checked.
        MainActivity b = start();
        View again = row(awaitRows(b, 0, "5102", "5100", "5101", "5103"), "5103").findViewById(R.id.ibFavorite);
        assertEquals(R.drawable.favorite_states_unchecked, resId(again.getBackground()));
        assertEquals(R.drawable.favorite_states_checked, resId(row(page(b, 0), "5100").findViewById(R.id.ibFavorite).getBackground()));
        assertTrue(new NotificationFavorites(b).isMatchExcluded("5103"));
    }

    @Test
    public void matchPopupShowsGoalsDetailsAndTheFieldOfBothElevens() throws Exception {
        AppTestSupport.freshApp();
        MainActivity a = start();
        View popup = popupAfterClick(row(awaitRows(a, 0, "5102", "5100", "5101", "5103"), "5100"));
        // A popup opens on its goals entries, which for 5100 include these texts.
        List<String> goals = texts(popup);
        assertTrue(goals.toString(), goals.containsAll(Arrays.asList("Martim Gomes    12'", "(Martim Soares)", "Tiago Lopes    41'", "Penalty")));
        popup.findViewById(R.id.btnPopupLiveLineup).performClick();
        // After the line-up button the tab must hold a single LineupView, the drawn field.
        assertTrue(idleUntil(() -> items(popup).size() == 1 && items(popup).get(0) instanceof LineupView, 10000));
        LineupView field = (LineupView) items(popup).get(0);
        // Robolectric's ShadowCanvas records each piece of drawn text, so the field's words can be
        // read back after draw().
        Canvas canvas = new Canvas(Bitmap.createBitmap(field.getLayoutParams().width, field.getLayoutParams().height, Bitmap.Config.ARGB_8888));
        field.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++)
            words.add(drawn.getDrawnTextEvent(i).text);
        // The same line-up fetched directly (ret=80 for match 5100) gives the 22 starters to look
        // for.
        Lineup lineup = new Gson().fromJson(Globals.downloadDataFromSpecificHandler("PrimeiraLigaHandler", "x", "80", "idl=5100"), Lineup.class);
        List<LineupItem> starters = new ArrayList<>();
        for (Lineup.LineupTeam team : Arrays.asList(lineup.getTeamHome(), lineup.getTeamAway())) {
            starters.add(team.getGoalKeeper());
            starters.addAll(team.getDefenders());
            starters.addAll(team.getMidfielders());
            starters.addAll(team.getForwarders());
        }
        assertEquals(22, starters.size());
        for (LineupItem p : starters) {
            // Each starter's last name, the part after the last space, must end some drawn word,
            // so the field may shorten or drop the first name.
            String last = p.getPersonName().substring(p.getPersonName().lastIndexOf(' ') + 1);
            assertTrue(p.getPersonName(), words.stream().anyMatch(w -> w.endsWith(last)));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lineupFieldDrawsBothTeamLogosInNativeGraphics() throws Exception {
        AppTestSupport.freshApp();
        MainActivity a = start();
        View live = awaitRows(a, 0, "5102", "5100", "5101", "5103");
        Lineup lineup = new Gson().fromJson(Globals.downloadDataFromSpecificHandler("PrimeiraLigaHandler", "x", "80", "idl=5100"), Lineup.class);
        List<File> logos = new ArrayList<>();
        // Team logos are cached in the files dir as team_<guid>_.png; both must exist before the
        // popup opens, so the field can draw them.
        for (Lineup.LineupTeam team : Arrays.asList(lineup.getTeamHome(), lineup.getTeamAway()))
            logos.add(a.getFileStreamPath("team_" + team.getTeamLogoGuid() + "_.png"));
        assertTrue(idleUntil(() -> logos.stream().allMatch(File::exists), 15000));
        View popup = popupAfterClick(row(live, "5100"));
        popup.findViewById(R.id.btnPopupLiveLineup).performClick();
        assertTrue(idleUntil(() -> items(popup).size() == 1 && items(popup).get(0) instanceof LineupView, 10000));
        LineupView field = (LineupView) items(popup).get(0);
        Bitmap drawn = Bitmap.createBitmap(field.getLayoutParams().width, field.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        field.draw(new Canvas(drawn));
        // Every colour of the drawn field is collected; each logo's centre pixel must be among
        // them, which shows that logo was drawn.
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        Set<Integer> colours = new HashSet<>();
        for (int pixel : pixels)
            colours.add(pixel);
        for (File logo : logos) {
            BufferedImage image = ImageIO.read(logo);
            assertTrue(logo.getName(), colours.contains(image.getRGB(image.getWidth() / 2, image.getHeight() / 2)));
        }
    }

    @Test
    public void logosAreDownloadedOnceThenTakenFromTheCache() throws Exception {
        AppTestSupport.freshApp();
        MainActivity a = start();
        tab(a, 2);
        // The schedule tab shows a row whose TV and home-team logos are 32-px bitmaps once
        // downloaded.
        assertTrue(idleUntil(() -> logoRow(a, 32) != null, 15000));
        File[] logos = a.getFilesDir().listFiles((d, name) -> name.startsWith("tv_") || name.startsWith("team_"));
        assertTrue(Arrays.stream(logos).anyMatch(f -> f.getName().equals("tv_1_.png")));
        // Each cached logo is overwritten with a 5×5 image; after the refresh, a row with 5-px
        // logos proves they came from the cache, not from a new download.
        for (File f : logos)
            ImageIO.write(new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB), "png", f);

        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_refresh));
        assertTrue(idleUntil(() -> logoRow(a, 5) != null, 15000));

        // A download cut off midway keeps no file, so the next call fetches the logo again.
        new File(a.getFilesDir(), "tv_1_.png").delete();
        HttpServer failing = AppTestSupport.pointAtFailingServer(200, "\u0089PNG\r\n");
        TV.setTvLogo(a, new ImageView(a), "1");
        idleUntil(() -> false, 1000);
        failing.stop(0);
        // The failing server is stopped and the normal one brought back, so setTvLogo must fetch
        // the full 32-px logo again.
        AppTestSupport.server();
        ImageView tv = new ImageView(a);
        TV.setTvLogo(a, tv, "1");
        assertTrue(idleUntil(() -> bitmapWidth(tv) == 32, 10000));
    }

    /** A shown schedule row whose TV and home-team logos are both bitmaps of the given width. */
    private View logoRow(MainActivity a, int width) {
        StickyListHeadersListView list = page(a, 2) == null ? null : page(a, 2).findViewById(R.id.lvSchedule);
        for (int i = 0; list != null && i < list.getListChildCount(); i++) {
            View r = list.getListChildAt(i);
            ImageView tv = r.findViewById(R.id.ivTvLogo);
            if (tv.getVisibility() == View.VISIBLE && bitmapWidth(tv) == width && bitmapWidth(r.findViewById(R.id.ivTeamIconHome)) == width)
                return r;
        }
        return null;
    }

    @Test
    public void statusTextShowsClampedMinutesAndTheLastDayCountdown() throws Exception {
        AppTestSupport.freshApp();
        MainActivity a = start();
        long now = System.currentTimeMillis() / 1000;
        // Times are epoch seconds around now. Status 7 counts minutes from matchStarted, kept
        // within 1 to 45: 600 s ago gives 10', 30 s ahead gives 1', two hours ago gives 45'.
        assertEquals("(1st half, 10')", bound(a, "7", now - 600, now - 600, 0));
        assertEquals("(1st half, 1')", bound(a, "7", now + 30, now + 30, 0));
        assertEquals("(1st half, 45')", bound(a, "7", now - 7200, now - 7200, 0));
        // Status 9 counts 45 plus the minutes since secondHalfStarted, kept within 45 to 90: a
        // start 60 s ahead gives 45', 3000 s ago gives 45 + 50 = 95, shown as 90'.
        assertEquals("(2nd half, 45')", bound(a, "9", now - 3600, now - 3600, now + 60));
        assertEquals("(2nd half, 90')", bound(a, "9", now - 9000, now - 9000, now - 3000));
        assertEquals("(Half time)", bound(a, "8", now - 3000, now - 3000, 0));
        // Status 1 counts down while kick-off is less than a day away: 3725 s is 01:02:05, with
        // two seconds allowed to pass; 90000 s ahead (more than 86400) or a past kick-off give Not
        // started.
        assertTrue(bound(a, "1", now + 3725, 0, 0).matches("\\(01:02:0[3-5]\\)"));
        assertEquals("(Not started)", bound(a, "1", now + 90000, 0, 0));
        assertEquals("(Not started)", bound(a, "1", now - 60, 0, 0));
        // Status 11 shows Postponed, whatever the time.
        assertEquals("(Postponed)", bound(a, "11", now + 3600, 0, 0));
    }

    /** The status text LiveItemBinder gives a row of a match with these times (0 = none). */
    private String bound(MainActivity a, String idStatus, long kickOff, long started, long secondHalf) {
        // A 0 becomes an empty string in the JSON, which is how a missing time is given.
        return status(boundRow(a, "{'idSchedule':'5100','idStatus':'" + idStatus + "','matchTime':'" + kickOff + "','matchStarted':'"
                + (started == 0 ? "" : started) + "','secondHalfStarted':'" + (secondHalf == 0 ? "" : secondHalf) + "'}"));
    }

    /**
     * Inflates one live_item and binds the parsed Live through LiveItemBinder with a LIGA view
     * holder, so a single status can be checked away from any page.
     */
    private View boundRow(MainActivity a, String json) {
        View v = LayoutInflater.from(a).inflate(R.layout.live_item, null);
        NotificationFavorites nf = new NotificationFavorites(a);
        new LiveItemBinder().bindItem(new Gson().fromJson(json, Live.class), a, new LiveItemViewHolder(a, v, NotificationFavorites.MATCH_TYPE.LIGA, nf), false, null, nf);
        return v;
    }

    @Test
    public void euroSortingKeepsTheOrderOfOwnTeamsAndMarksTheLastOfThem() throws Exception {
        AppTestSupport.freshApp();
        MainActivity a = start();
        open(a, 14);
        View uecl = awaitRows(a, 0, "1117", "1118");
        ((Spinner) uecl.findViewById(R.id.spRounds)).setSelection(1);
        // On item 14, round position 1 keeps 1121 before 1122, and only 1122, the last own-team
        // row, carries the double divider.
        awaitRows(a, 0, "1121", "1122");
        assertFalse(doubleDivider(row(uecl, "1121")));
        assertTrue(doubleDivider(row(uecl, "1122")));
    }

    @Test
    public void lineupTabListsThePlayersWhenTheFieldIsNotComplete() throws Exception {
        AppTestSupport.freshApp();
        MainActivity a = start();
        View popup = popupAfterClick(row(awaitRows(a, 0, "5102", "5100", "5101", "5103"), "5101"));
        popup.findViewById(R.id.btnPopupLiveLineup).performClick();
        // 5101's line-up is not complete, so instead of a field the tab lists the players as
        // separate views.
        assertTrue(idleUntil(() -> items(popup).size() > 1, 10000));
        assertTrue(items(popup).stream().noneMatch(v -> v instanceof LineupView));
        List<String> shown = texts(popup);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("BRAGA", "4-4-2", "FC PORTO", "Goalkeeper", "Starting eleven", "Coach", "Substitutes")));
        // Each starter carries a "Starting eleven" label, and there are nine position headings in
        // all.
        assertEquals(11, shown.stream().filter("Starting eleven"::equals).count());
        assertEquals(9, shown.stream().filter(t -> t.matches("Goalkeeper|Defenders|Midfielders|Forwards")).count());
    }

    @Test
    public void eventsGoToTheGoalsOrTheDetailsTabAndEmptyTabsSayNoInformation() throws Exception {
        AppTestSupport.freshApp();
        MainActivity a = start();
        View live = awaitRows(a, 0, "5102", "5100", "5101", "5103");
        View popup = popupAfterClick(row(live, "5100"));
        List<View> goals = items(popup);
        // 5100 has five goals entries: the first has a penalty icon on the left and none on the
        // right, the second a yellow card on the right.
        assertEquals(5, goals.size());
        assertEquals(R.mipmap.penalty, resId(((ImageView) goals.get(0).findViewById(R.id.ivLeft)).getDrawable()));
        assertNull(((ImageView) goals.get(0).findViewById(R.id.ivRight)).getDrawable());
        assertEquals(R.mipmap.yellowcard, resId(((ImageView) goals.get(1).findViewById(R.id.ivRight)).getDrawable()));
        // The details tab holds the substitutions, out before in.
        popup.findViewById(R.id.btnPopupLiveDetails).performClick();
        List<View> details = items(popup);
        assertEquals(R.mipmap.subs_out_conversely, resId(((ImageView) details.get(0).findViewById(R.id.ivRight)).getDrawable()));
        assertEquals(R.mipmap.subs_in_conversely, resId(((ImageView) details.get(1).findViewById(R.id.ivRight)).getDrawable()));
        // 5101 has no details, so that tab shows only the no-information text.
        View noDetails = popupAfterClick(row(live, "5101"));
        noDetails.findViewById(R.id.btnPopupLiveDetails).performClick();
        assertEquals(Arrays.asList("No information available"), texts(noDetails.findViewById(R.id.llPopupLive)));

        // For finished 5102 the tab menu is hidden; its fourth entry is a missed penalty with its
        // own text and icon.
        View finished = popupAfterClick(row(live, "5102"));
        assertEquals(View.GONE, finished.findViewById(R.id.llPopLiveTopMenu).getVisibility());
        View missed = items(finished).get(3);
        assertEquals("Missed penalty", ((TextView) missed.findViewById(R.id.tvExtraInfo)).getText().toString().trim());
        assertEquals(R.mipmap.missedpenalty, resId(((ImageView) missed.findViewById(R.id.ivRight)).getDrawable()));

        // A row bound from bare JSON, with no events, opens a popup that says No information
        // available and hides both the divider and the menu.
        View empty = popupAfterClick(boundRow(a, "{'idSchedule':'9999','idStatus':'1','matchTime':'0'}"));
        assertEquals(Arrays.asList("No information available"), texts(empty.findViewById(R.id.llPopupLive)));
        assertEquals(View.GONE, empty.findViewById(R.id.live_popup_divider).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.llPopLiveTopMenu).getVisibility());
    }
}
