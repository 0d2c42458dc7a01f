/*
 * Robolectric tests that reach standings, group tables, scorer lists and team counters as a user
 * does. open() calls AppTestSupport.freshApp, waits for the team database, then clicks a
 * navigation drawer item. tab() switches the ViewPager page, and table(), groups() or recycler()
 * wait until that page's list is filled. Rows are rebuilt through each list's adapter and
 * flattened by describe(), colour() and arrow() into strings that are compared with expected text.
 * The other tests call Standings.CalcBlitz, StandingsAdapter and the by-name comparator directly,
 * on rows built from compact strings by standings() and match(), after writing live matches to
 * cache files.
 */
package com.renretia.apps.footballplus;

import static com.renretia.apps.footballplus.AppTestSupport.idleUntil;
import static com.renretia.apps.footballplus.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.fragments.BaseFragment;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.StandingsAdapter;
import com.renretia.apps.footballplus.helpers.Team;
import com.renretia.apps.footballplus.models.Standings;
import com.renretia.apps.footballplus.navigation.ViewPagerAdapterBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TablesTest {
    /**
     * Positions in the navigation drawer list that open() clicks; the tests then pick tabs of the
     * page each position shows.
     */
    private static final int LIGA1 = 0, LIGA2 = 1, STATS = 2, CUP_GROUPS = 3, INT_GROUP_A = 8, INT_SCORERS = 9, CL = 12, UECL = 14;

    @Test
    public void leagueTableIsLiveWithArrowsInfoAndDividers() throws Exception {
        // Each expected string comes from describe(): "| " when the info divider row shows, then
        // the row's texts, the position circle colour and the arrow name, trimmed when there is no
        // arrow.
        ListView lv = table(tab(open(LIGA1), 1), 8);
        assertEquals(Arrays.asList(
                "1 Vitória Guimarães Champions League 5 7 13 green",
                "| 2 Nacional Champions League qualification 3 6 9 green",
                "| 3 Rio Ave Europa League 5 1 7 green",
                "| 4 Sporting CP Conference League 5 0 6 green live",
                "| 5 Estoril 4 0 6 grey",
                "6 FC Porto 4 -4 6 grey up",
                "| 7 Braga Relegation play-off 5 -4 3 red down",
                "| 8 Benfica Relegation 5 -6 3 red live"), describe(lv));
        // Row 1 carries a visible divider, so its bottom must not reach into the box that holds
        // the position, or the divider would overlap the row's content.
        View shown = lv.getChildAt(1);
        assertTrue(shown.findViewById(R.id.vStandingInfoDivider).getBottom() <= ((View) shown.findViewById(R.id.tvPosition).getParent()).getTop());

        MainActivity liga2 = open(LIGA2);
        assertEquals("1 Feirense Promotion 4 1 7 green up", describe(table(tab(liga2, 2), 6)).get(0));
        // Pulling to refresh again asks for the same home table under the same cache name.
        fragment(liga2, 2).refresh(false);
        // homeTables counts cache files whose names start with the home-table prefix, so two
        // refreshes that wrote under different names would count 2.
        fragment(liga2, 2).refresh(false);
        // The wait is expected to time out: it gives the refreshes up to 1500 ms to create a
        // second file before the assert proves there is only one.
        idleUntil(() -> homeTables(liga2) > 1, 1500);
        assertEquals(1, homeTables(liga2));
        assertEquals("1 Leixões Promotion 4 -2 6 green", describe(table(tab(liga2, 4), 6)).get(0));
        assertEquals("1 Feirense Promotion 4 2 8 green up", describe(table(tab(liga2, 5), 6)).get(0));
    }

    @Test
    public void groupTablesShowOneCardPerGroupWithPhase() throws Exception {
        LinearLayout cup = groups(tab(open(CUP_GROUPS), 1), 2);
        assertEquals(Arrays.asList("Group A (phase 2)", "Group B (phase 2)"), headers(cup));
        assertEquals(Arrays.asList("Académica", "Rio Ave", "Estoril", "Leixões"), teams(cup.getChildAt(0)));
        // The cup group card hides its up/down column entirely (GONE), while the international
        // group below only makes it INVISIBLE, which keeps its space.
        assertEquals(View.GONE, cup.getChildAt(0).findViewById(R.id.ivStandingUpDownHeader).getVisibility());

        LinearLayout cl = groups(tab(open(CL), 1), 2);
        assertEquals(Arrays.asList("Group A", "Group B"), headers(cl));
        assertEquals(Arrays.asList("Club Brugge", "Real Madrid", "Galatasaray", "Ajax"), teams(cl.getChildAt(1)));
        LinearLayout uecl = groups(tab(open(UECL), 1), 1);
        assertEquals(Arrays.asList("Maribor", "Braga", "Zrinjski Mostar", "Legia"), teams(uecl.getChildAt(0)));
    }

    @Test
    public void internationalGroupTableShowsOwnAd() throws Exception {
        MainActivity a = open(INT_GROUP_A);
        View page = tab(a, 1);
        ListView lv = table(page, 4);
        assertEquals(Arrays.asList("1 Portugal 1 3 3 green", "2 Poland 1 2 3 green", "3 Croatia 1 -2 0 green", "4 Spain 1 -3 0 grey"), describe(lv));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.ivStandingUpDownHeader).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.llOwnAd).getVisibility());
        // The own ad's button must start an ACTION_VIEW intent aimed at the Play Store package
        // with the link from lblOwnAdLink; shadowOf(a) records the intent instead of launching it.
        page.findViewById(R.id.btnMore).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(a.getString(R.string.lblOwnAdLink), store.getDataString());
    }

    @Test
    public void tableRowOpensTeamPopupAndClPlayersLoadOnce() throws Exception {
        table(tab(open(LIGA1), 1), 8).getChildAt(0).performClick();
        // popup(null) accepts any popup that is showing, because none was opened before in this
        // test.
        PopupWindow team = popup(null);
        assertEquals(Arrays.asList("Vitória Guimarães", "Won", "4", "Drawn", "1", "Lost", "0", "Scored", "13", "Conceded", "6"), texts(team.getContentView()));

        LinearLayout cl = groups(tab(open(CL), 1), 2);
        ((ListView) cl.getChildAt(0).findViewById(R.id.lvStandings)).getChildAt(1).performClick();
        // Passing the first popup makes the wait skip it and hold out for the CL team popup, which
        // adds Info, Players and X buttons to the counters.
        View content = popup(team).getContentView();
        assertEquals(Arrays.asList("Benfica", "Info", "Players", "X", "Won", "1", "Drawn", "0", "Lost", "0", "Scored", "3", "Conceded", "2"), texts(content));
        content.findViewById(R.id.btnPopupStandingPlayers).performClick();
        // Players load asynchronously after the button is pressed, so the wait allows up to 10 s
        // for the coach's name to appear.
        assertTrue(idleUntil(() -> texts(content).contains("Rui Vitorino"), 10000));
        assertEquals(Arrays.asList("-", "Rui Vitorino", "Coach", "1", "Fábio Alves", "Goalkeeper"), texts(content).subList(4, 10));
        content.findViewById(R.id.btnPopupStandingExtInfo).performClick();
        assertTrue(texts(content).contains("Conceded"));
        // No wait after this click: the players must show at once, from the list loaded before,
        // with the progress bar hidden; this is what "load once" in the test name checks.
        content.findViewById(R.id.btnPopupStandingPlayers).performClick();
        assertTrue(texts(content).contains("Rui Vitorino"));
        assertEquals(View.GONE, content.findViewById(R.id.pb_players).getVisibility());
    }

    @Test
    public void topScorersAndPlayerMatches() throws Exception {
        RecyclerView clScorers = recycler(tab(open(CL), 2));
        assertEquals(Arrays.asList("1", "Arda Janssens", "GAL", "2"), texts(clScorers.getChildAt(0)));
        clScorers.getChildAt(0).findViewById(R.id.llTopItemRow).performClick();
        // An idle of 500 ms whose condition never holds gives a popup time to appear before
        // asserting that tapping a CL scorer opened none.
        idleUntil(() -> false, 500);
        assertNull(popup());

        // This page has no tabs, so the scorer list is searched for directly inside the activity's
        // content frame.
        RecyclerView intScorers = recycler(open(INT_SCORERS).findViewById(R.id.content_frame));
        assertEquals(Arrays.asList("1", "Jorge Pereira", "PRT", "3"), texts(intScorers.getChildAt(0)));

        MainActivity stats = open(STATS);
        RecyclerView scorers = recycler(tab(stats, 0));
        assertEquals(Arrays.asList("1", "Daniel Tavares", "NAC", "3"), texts(scorers.getChildAt(0)));
        scorers.getChildAt(0).findViewById(R.id.llTopItemRow).performClick();
        // Only texts containing "-" are kept, which leaves the match labels of the player's games
        // and drops names and numbers.
        List<String> matches = texts(popup(null).getContentView()).stream().filter(s -> s.contains("-")).collect(Collectors.toList());
        assertEquals(Arrays.asList("BEN-NAC", "NAC-BRA", "NAC-SCP", "PEN-NAC"), matches);

        // A row of a player named "-" stays empty, also in a holder that showed another player.
        Globals.writeToCacheFile(stats, Globals.getCurrentCacheTopScorer(),
                "[{'playerName':'Daniel Tavares','teamShortName':'NAC','goals':'3','idPlayer':'1'},{'playerName':'-'}]".replace('\'', '"'));
        // refresh(true) makes the fragment read the rewritten scorer cache, so the adapter now has
        // two rows, the second named "-".
        fragment(stats, 0).refresh(true);
        RecyclerView.Adapter adapter = scorers.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(scorers, 0);
        adapter.bindViewHolder(holder, 0);
        // Binding row 0 first fills the holder with Daniel Tavares; binding row 1 into the same
        // holder must then clear those texts and remove the click listener.
        adapter.bindViewHolder(holder, 1);
        assertEquals(Collections.emptyList(), texts(holder.itemView));
        assertFalse(holder.itemView.findViewById(R.id.llTopItemRow).hasOnClickListeners());
    }

    @Test
    public void teamCountersAndTheirPlayers() throws Exception {
        MainActivity a = open(STATS);
        String[][] expected = {
                {"Yellow cards", "1 Benfica 10", "Hélder Ramos 2"},
                {"Red cards", "1 Sporting CP 1", "Carlos Mendes 1"},
                {"Penalties", "1 Sporting CP 2", "Tiago Lopes 1"},
                {"Missed penalties", "1 Nacional 1", "Samuel Silva 1"}};
        // Each loop pass hands the previous popup to popup(), so it waits for a new one rather
        // than reading the counter popup of the tab before.
        PopupWindow last = null;
        for (int t = 1; t <= 4; t++) {
            RecyclerView rv = recycler(tab(a, t));
            assertEquals(expected[t - 1][0], ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter().getPageTitle(t));
            assertEquals(expected[t - 1][1], String.join(" ", texts(rv.getChildAt(0))));
            rv.getChildAt(0).findViewById(R.id.llTeamCounterItemRow).performClick();
            last = popup(last);
            // Only the first two texts of the popup are compared: the top player's name and count.
            assertEquals(expected[t - 1][2], String.join(" ", texts(last.getContentView()).subList(0, 2)));
        }
    }

    @Test
    public void calcBlitzRanksLiveScoresAndSetsArrows() throws Exception {
        MainActivity a = app();
        // Each bracket is [team, points, goal difference, goals for, info]; standings() numbers
        // the positions in this order and derives goals against, e.g. A has 8 for and 3 against.
        ArrayList<Standings> before = standings("['A',9,5,8,'1'],['B',7,0,5,'1'],['C',6,1,6,'0'],['D',6,1,5,'0'],['E',6,1,4,'0'],['F',3,-2,3,'5'],['G',1,-5,2,'5']");
        String finished = match("A", "B", "10", 5, 0, 2, 0);
        // Only the matches with status 7, 8 and 9 change the table in this data: A wins 0-1 away
        // at B, so A goes from 9 to 12 points, goal difference 5 to 6 and goals for 8 to 9, while
        // status 10 (5-0) and status 1 (4-4) leave A, B and C untouched.
        String live = "[" + String.join(",", match("D", "F", "9", 2, 2, 1, 0), match("C", "E", "8", 0, 0, 0, 0),
                match("B", "A", "7", 0, 1, 0, 0), finished, match("B", "C", "1", 4, 4, 4, 4)) + "]";
        // The same live list is cached under the three option strings the calls below pass, while
        // "x=1" gets only the status 10 match.
        for (String extras : new String[]{"", "se=home", "se=ht"})
            Globals.writeToCacheFile(a, Globals.getCurrentCacheLive("2", extras), live);
        Globals.writeToCacheFile(a, Globals.getCurrentCacheLive("2", "x=1"), "[" + finished + "]");
        List<String> was = summary(before);

        // Ties on 7 points are ordered by goal difference, then goals for: D (1, 7), C (1, 6), E
        // (1, 4), B (-1, 5). The info codes stay with the positions (1,1,0,0,0,5,5), and "last"
        // falls on C and F, the first rows whose code differs from the row above.
        ArrayList<Standings> after = Standings.CalcBlitz(a, before, "");
        assertEquals(Arrays.asList("1 A 12 6 9 1 live", "2 D 7 1 7 1 live", "3 C 7 1 6 0 live last", "4 E 7 1 4 0 live",
                "5 B 7 -1 5 0 live", "6 F 4 -2 5 5 live last", "7 G 1 -5 2 5"), summary(after));
        // The summaries of before are unchanged, so CalcBlitz builds its result without altering
        // the rows it was given.
        assertEquals(was, summary(before));

        StandingsAdapter adapter = new StandingsAdapter(a, R.layout.standings_item, before, after, false);
        List<String> arrows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            arrows.add(arrow(adapter.getView(i, null, new ListView(a))));
        // A team that moved shows up or down even when it is live (D 4 to 2 up, E 5 to 4 up, B 2
        // to 5 down); live teams that kept their place (A, C, F) show the live icon, and G,
        // neither moved nor live, shows nothing.
        assertEquals(Arrays.asList("live", "up", "live", "up", "down", "live", ""), arrows);
        // A recycled row shows no arrow for a team that moved but is not live.
        View recycled = adapter.getView(0, null, new ListView(a));
        // The recycled view came from row 0, which showed the live icon, so the adapter must clear
        // that drawable rather than leave it in place.
        assertEquals("", arrow(new StandingsAdapter(a, R.layout.standings_item, after, before, false).getView(1, recycled, new ListView(a))));

        // With "se=home" only the home side of each counted match changes: A, playing away at B,
        // keeps 9 points, while B at home takes the 0-1 loss; only D, C and B are marked live.
        assertEquals(Arrays.asList("1 A 9 5 8 1", "2 D 7 1 7 1 live", "3 C 7 1 6 0 live last", "4 B 7 -1 5 0 live",
                "5 E 6 1 4 0", "6 F 3 -2 3 5 last", "7 G 1 -5 2 5"), summary(Standings.CalcBlitz(a, before, "se=home")));
        // With "se=ht" D against F counts at its half-time score of 1-0: D goes from 6 to 9
        // points, goal difference 1 to 2 and goals for 5 to 6, and F drops to goal difference -3.
        assertEquals(Arrays.asList("1 A 12 6 9 1 live", "2 D 9 2 6 1 live", "3 C 7 1 6 0 live last", "4 E 7 1 4 0 live",
                "5 B 7 -1 5 0 live", "6 F 3 -3 3 5 live last", "7 G 1 -5 2 5"), summary(Standings.CalcBlitz(a, before, "se=ht")));
        // When the cache holds only the status 10 match, CalcBlitz returns the very list it was
        // given; it does the same when the cached text cannot be parsed as JSON.
        assertSame(before, Standings.CalcBlitz(a, before, "x=1"));
        Globals.writeToCacheFile(a, Globals.getCurrentCacheLive("2", "x=1"), "not json");
        assertSame(before, Standings.CalcBlitz(a, before, "x=1"));
    }

    @Test
    public void infoCodesGiveColourAndText() throws Exception {
        MainActivity a = app();
        ArrayList<Standings> rows = standings("['1',0,0,0,'1'],['2',0,0,0,'2'],['3',0,0,0,'3'],['4',0,0,0,'4'],['5',0,0,0,'7'],['6',0,0,0,'10'],"
                + "['7',0,0,0,'6'],['8',0,0,0,'0'],['9',0,0,0,'6'],['10',0,0,0,'5'],['11',0,0,0,'8'],['12',0,0,0,'9']");
        // One row per info code in the order of rows; code 6 appears twice and gives green at
        // position 7 but red at position 9, while codes 0 and 9 give grey with no text.
        assertEquals(Arrays.asList("green Champions League", "green Champions League qualification", "green Europa League",
                "green Conference League", "green Promotion", "green Conference League qualification",
                "green Championship / relegation round", "grey", "red Championship / relegation round", "red Relegation",
                "red Relegation play-off", "grey"), colours(a, rows));
        // Under this handler only two colours change: the code 6 row at position 7 turns red and
        // the code 8 row turns green.
        Globals.CurrentHandler = "SuperligaHandler";
        assertEquals(Arrays.asList("green", "green", "green", "green", "green", "green", "red", "grey", "red", "red", "green", "grey"),
                colours(a, rows).stream().map(c -> c.split(" ")[0]).collect(Collectors.toList()));
    }

    @Test
    public void sortByNameUsesLongNameOrTeamDatabase() throws Exception {
        MainActivity a = app();
        // The comparator reads names from the team database, so the test waits up to 10 s until
        // team 9772 has a name.
        assertTrue(idleUntil(() -> !Team.getTeamItemFromOnlineCache(a, "9772").getTeamName().equals(""), 10000));
        ArrayList<Standings> rows = new Gson().fromJson("[{'idTeam':'9781','points':'13'},{'idTeam':'9772','points':'0'},"
                + "{'idTeam':'1','teamLongName':'académica','points':'1'},{'idTeam':'9768','points':'6'}]".replace('\'', '"'), new TypeToken<ArrayList<Standings>>() {}.getType());
        Standings byName = new Standings();
        byName.makeItSortByName(a);
        Collections.sort(rows, byName);
        // The order is neither by points (13, 0, 1, 6) nor by id; the row that gives only a long
        // name, "académica", sorts first, and the rest follow their database names.
        assertEquals(Arrays.asList("1", "9772", "9768", "9781"), rows.stream().map(Standings::getIdTeam).collect(Collectors.toList()));
    }

    // --- the app as a user reaches it

    private MainActivity app() throws Exception {
        AppTestSupport.freshApp();
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MainActivity open(int position) throws Exception {
        MainActivity a = app();
        // Waits up to 15 s for the team database, since rows and popups show names from it.
        assertTrue(idleUntil(() -> !Team.getTeamItemFromOnlineCache(a, "9772").getTeamName().equals(""), 15000));
        ListView drawer = a.findViewById(R.id.listDrawer);
        DrawerLayout layout = a.findViewById(R.id.layoutDrawer);
        View panel = a.findViewById(R.id.linearDrawer);
        // The drawer is opened and closed without animation around the click, and the 300 ms idle
        // after lets the chosen page attach its fragments.
        layout.openDrawer(panel, false);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        layout.closeDrawer(panel, false);
        idleUntil(() -> false, 300);
        return a;
    }

    private View tab(MainActivity a, int tab) {
        ViewPager pager = a.findViewById(R.id.viewPager);
        pager.setCurrentItem(tab);
        ViewPagerAdapterBase adapter = (ViewPagerAdapterBase) pager.getAdapter();
        // Setting the page does not create the fragment at once, so this waits up to 5 s for both
        // the fragment and its view.
        assertTrue(idleUntil(() -> adapter.getFragment(tab) != null && adapter.getFragment(tab).getView() != null, 5000));
        return adapter.getFragment(tab).getView();
    }

    private static BaseFragment fragment(MainActivity a, int tab) {
        return (BaseFragment) ((ViewPagerAdapterBase) ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter()).getFragment(tab);
    }

    private static long homeTables(MainActivity a) {
        return Arrays.stream(a.fileList()).filter(name -> name.startsWith("STANDINGLIVE-SegundaLigaHandler-se_home")).count();
    }

    private ListView table(View page, int rows) {
        ListView lv = page.findViewById(R.id.lvStandings);
        // Besides the row count, at least one child must be laid out, because callers use
        // getChildAt and performClick on rows.
        assertTrue(idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows && lv.getChildCount() > 0, 10000));
        return lv;
    }

    private LinearLayout groups(View page, int cards) {
        LinearLayout groups = page.findViewById(R.id.llGroups);
        assertTrue(idleUntil(() -> groups.getChildCount() == cards, 10000));
        // After the card count is reached, 300 ms more let each card's inner list fill before it
        // is read.
        idleUntil(() -> false, 300);
        return groups;
    }

    private RecyclerView recycler(View page) {
        RecyclerView rv = find(page, RecyclerView.class);
        assertNotNull(rv);
        assertTrue(idleUntil(() -> rv.getChildCount() > 0, 10000));
        return rv;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search for the first visible view of the type; a hidden match is skipped,
        // but its children are still searched.
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE)
            return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    private static PopupWindow popup() {
        // Robolectric keeps the latest popup the application showed, so this returns null until
        // one is shown in the current test.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits for a popup other than the given one, shown. */
    private static PopupWindow popup(PopupWindow previous) {
        // The check compares references, so a popup that is shown again counts as the same one.
        assertTrue(idleUntil(() -> popup() != null && popup() != previous && popup().isShowing(), 10000));
        return popup();
    }

    private static List<String> headers(LinearLayout groups) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < groups.getChildCount(); i++)
            out.add(texts(groups.getChildAt(i).findViewById(R.id.tvGroupHeaderText)).get(0));
        return out;
    }

    private static List<String> teams(View card) {
        ListView lv = card.findViewById(R.id.lvStandings);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            out.add(texts(lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvTeamName)).get(0));
        return out;
    }

    // --- what a row shows

    private static List<String> describe(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // Rows are rebuilt through the adapter like teams(), so every row is described, not
            // only the laid-out ones.
            String divider = row.findViewById(R.id.vStandingInfoDivider).getVisibility() == View.VISIBLE ? "| " : "";
            out.add((divider + String.join(" ", texts(row)) + " " + colour(row) + " " + arrow(row)).trim());
        }
        return out;
    }

    private static String colour(View row) {
        // The position circle is recognised by comparing its colour with the colours of the three
        // circle drawables; "?" means none matched.
        int colour = ((GradientDrawable) row.findViewById(R.id.tvPosition).getBackground()).getColor().getDefaultColor();
        String[] names = {"green", "red", "grey"};
        int[] ids = {R.drawable.circle_background_green, R.drawable.circle_background_red, R.drawable.circle_background_grey};
        for (int i = 0; i < ids.length; i++)
            if (((GradientDrawable) row.getContext().getDrawable(ids[i])).getColor().getDefaultColor() == colour)
                return names[i];
        return "?";
    }

    private static String arrow(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.ivStandingUpDown)).getDrawable();
        // A BitmapDrawable without a bitmap counts as no arrow, the same as no drawable at all.
        if (d == null || (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == null))
            return "";
        String[] names = {"up", "down", "live"};
        int[] ids = {R.mipmap.ic_standing_up, R.mipmap.ic_standing_down, R.mipmap.ic_standing_live};
        for (int i = 0; i < ids.length; i++)
            if (row.getContext().getDrawable(ids[i]).getConstantState() == d.getConstantState())
                return names[i];
        return "?";
    }

    private static List<String> colours(MainActivity a, ArrayList<Standings> rows) {
        // With null as the earlier list, only the position colour and the info text of each row
        // are read.
        StandingsAdapter adapter = new StandingsAdapter(a, R.layout.standings_item, null, rows, false);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, new ListView(a));
            // A row with no info text reduces to its colour alone, e.g. "grey".
            out.add((colour(row) + " " + texts(row.findViewById(R.id.tvPositionComment)).stream().findFirst().orElse("")).trim());
        }
        return out;
    }

    // --- data for the rules: rows [team, points, goal difference, goals for, info], positions in order

    private static ArrayList<Standings> standings(String rows) {
        StringBuilder json = new StringBuilder("[");
        // The outer brackets are stripped and the rest split on "],[", so a row must not contain
        // that sequence.
        String[] parts = rows.substring(1, rows.length() - 1).split("\\],\\[");
        for (int i = 0; i < parts.length; i++) {
            String[] f = parts[i].replace("'", "").split(",");
            int gd = Integer.parseInt(f[2]), gf = Integer.parseInt(f[3]);
            // All values are written as JSON strings, e.g. ['A',9,5,8,'1'] at index 0 becomes
            // position 1, points 9, goalsDiff 5, goalsFor 8, goalsAgainst 3, info 1.
            json.append(i == 0 ? "" : ",").append(String.format("{'idTeam':'%s','position':'%d','points':'%s','goalsDiff':'%d','goalsFor':'%d','goalsAgainst':'%d','info':'%s'}",
                    f[0], i + 1, f[1], gd, gf, gf - gd, f[4]));
        }
        return new Gson().fromJson(json.append("]").toString().replace('\'', '"'), new TypeToken<ArrayList<Standings>>() {}.getType());
    }

    private static String match(String home, String away, String status, int sh, int sa, int hh, int ha) {
        // Full-time and half-time scores are kept apart, so "se=ht" can count the half-time score
        // while other options use the full score.
        return String.format("{'idStatus':'%s','idTeamHome':'%s','idTeamAway':'%s','scoreHome':'%d','scoreAway':'%d','scoreHalfTimeHome':'%d','scoreHalfTimeAway':'%d'}",
                status, home, away, sh, sa, hh, ha).replace('\'', '"');
    }

    private static List<String> summary(List<Standings> rows) {
        // Fields joined in the order position, team, points, goal difference, goals for, info,
        // then the live and last flags when set.
        return rows.stream().map(s -> String.join(" ", s.getPosition(), s.getIdTeam(), s.getPoints(), s.getGoalsDiff(), s.getGoalsFor(), s.getInfo())
                + (s.isLive ? " live" : "") + (s.isLastItemOfThisInfoType ? " last" : "")).collect(Collectors.toList());
    }
}
