/*
 * Robolectric tests that drive MainActivity through its drawer and pagers and check where ads
 * appear. They cover banners on every page, an interstitial on round and tab changes, a native ad
 * inside a match popup, and the own-ad popup controlled by the settings, plus a check of
 * RobotoCreator's fonts. Each test resets app state with freshApp, starts the activity through
 * start, opens pages with pick and polls with idleUntil until the expected views or dialogs
 * appear.
 */
package com.renretia.apps.footballplus;

import static com.renretia.apps.footballplus.AppTestSupport.freshApp;
import static com.renretia.apps.footballplus.AppTestSupport.idleUntil;
import static com.renretia.apps.footballplus.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.helpers.FontCache;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.RobotoCreator;
import com.renretia.apps.footballplus.helpers.WebViewPopup;
import com.renretia.apps.footballplus.models.NewSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Drawer row positions of the pages these tests open; pick passes them to the drawer list as
     * item positions.
     */
    private static final int STATISTICS = 2, CUP = 5, GROUP_A = 8, SCORERS = 9, DASHBOARD = 11;

    /**
     * Takes the activity through setup, then waits up to 15 seconds until the content frame holds
     * more than 12 texts, so each test begins on a filled first page.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> texts(content(activity)).size() > 12, 15000);
        return activity;
    }

    private static ViewGroup content(MainActivity activity) {
        return activity.findViewById(R.id.content_frame);
    }

    /** Picks a drawer row as a user does: the drawer open, the row tapped, the drawer closed. */
    private static void pick(MainActivity activity, int position) {
        DrawerLayout layout = activity.findViewById(R.id.layoutDrawer);
        // Opening and closing without animation keeps the drawer state immediate.
        // executePendingTransactions then applies any fragment transaction queued by the click, so
        // callers see the new page straight away.
        layout.openDrawer(GravityCompat.START, false);
        ((ListView) activity.findViewById(R.id.listDrawer)).performItemClick(null, position, 0);
        layout.closeDrawer(GravityCompat.START, false);
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** The views of the tree, shown or not, that pass the test, in layout order. */
    private static List<View> find(View view, Predicate<View> test) {
        // Depth-first with the parent before its children; visibility is not checked, so hidden
        // views are returned too.
        List<View> out = new ArrayList<>();
        if (test.test(view))
            out.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(find(((ViewGroup) view).getChildAt(i), test));
        return out;
    }

    /** The banner slots of the page that hold a banner. */
    private static List<View> slots(MainActivity activity) {
        // A slot counts only once its first child is an AdView, so empty ad containers are left
        // out.
        return find(content(activity), v -> v.getId() == R.id.ad && ((ViewGroup) v).getChildAt(0) instanceof AdView);
    }

    private static boolean bannersShown(MainActivity activity) {
        List<View> slots = slots(activity);
        // False while no slot holds a banner, so polling waits for at least one; after that, every
        // slot must be shown and contain the text Ad.
        return !slots.isEmpty() && slots.stream().allMatch(slot -> slot.isShown() && texts(slot).contains("Ad"));
    }

    private static boolean adShown(Dialog before) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog equal to before short-circuits to false, which also covers the case where no
        // dialog has ever been shown.
        return d != before && d.isShowing() && texts(d.getWindow().getDecorView()).contains("Ad");
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void resetOwnAd() throws Exception {
        // Clears WebViewPopup's static _shown flag by reflection, so a value set by an earlier
        // test in the same process does not carry over.
        java.lang.reflect.Field shown = WebViewPopup.class.getDeclaredField("_shown");
        shown.setAccessible(true);
        shown.set(null, false);
    }

    @Test
    public void everyPageShowsBannerAndClosingItLoadsAFreshOne() throws Exception {
        freshApp();
        MainActivity activity = start();
        assertTrue(idleUntil(() -> bannersShown(activity), 5000));
        // Rows 1 to 14, except the dashboard and the scorer list, must each show their banners
        // within ten seconds.
        for (int position = 1; position <= 14; position++) {
            if (position == DASHBOARD || position == SCORERS) // the dashboard leaves; the scorer list has no slot
                continue;
            pick(activity, position);
            // Only the top-scorer pager shows its slot before the banner has loaded.
            assertEquals("page " + position, position == STATISTICS, slots(activity).get(0).getVisibility() == View.VISIBLE);
            assertTrue("page " + position, idleUntil(() -> bannersShown(activity), 10000));
        }

        ViewGroup slot = (ViewGroup) slots(activity).get(0);
        // The banner's first inner view is clicked next. After its dialog is dismissed, the slot
        // must hold a different banner object that again contains Ad.
        View banner = slot.getChildAt(0);
        ((ViewGroup) banner).getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // The result is ignored here; assertNotSame below reports a timeout.
        idleUntil(() -> slot.getChildAt(0) != banner, 3000);
        assertNotSame(banner, slot.getChildAt(0));
        assertTrue(texts(slot).contains("Ad"));
    }

    @Test
    public void roundAndTabChangesShowTheInterstitialLoadedAhead() throws Exception {
        freshApp();
        MainActivity activity = start();
        pick(activity, CUP);
        Spinner rounds = activity.findViewById(R.id.spRounds);
        // Waits for a second round to exist and for content to appear. The extra 500 ms idle lets
        // pending work settle before the dialog baseline is recorded.
        idleUntil(() -> rounds.getCount() > 1 && !texts(content(activity)).isEmpty(), 10000);
        idleUntil(() -> false, 500);
        Dialog before = ShadowDialog.getLatestDialog();
        // Selects whichever round is not current, so the spinner always reports a change.
        rounds.setSelection(rounds.getSelectedItemPosition() == 0 ? 1 : 0);
        assertTrue(idleUntil(() -> adShown(before), 3000));
        ShadowDialog.getLatestDialog().dismiss();

        pick(activity, 0);
        idleUntil(() -> activity.findViewById(R.id.viewPager) != null, 5000);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        Dialog beforeTab = ShadowDialog.getLatestDialog();
        // Two tab changes in a row. The check only needs some new ad dialog since beforeTab,
        // whichever change showed it.
        pager.setCurrentItem(1);
        idleUntil(() -> false, 500);
        pager.setCurrentItem(2);
        assertTrue(idleUntil(() -> adShown(beforeTab), 3000));
    }

    @Test
    public void matchPopupCarriesTheNativeAd() throws Exception {
        freshApp();
        MainActivity activity = start();
        // The row of match 5100, found by its hidden match id.
        Predicate<View> row = v -> v.hasOnClickListeners()
                && !find(v, t -> t instanceof TextView && ((TextView) t).getText().toString().equals("5100")).isEmpty();
        // The match list loads asynchronously, so the test polls for the row. Because find lists
        // parents first, get(0) is the outermost clickable view that contains the id.
        assertTrue(idleUntil(() -> !find(content(activity), row).isEmpty(), 10000));
        find(content(activity), row).get(0).performClick();
        assertTrue(idleUntil(() -> latestPopup() != null && latestPopup().isShowing(), 10000));
        List<String> shown = texts(latestPopup().getContentView());
        // The popup's full text list is the failure message, so a miss shows what the popup did
        // contain.
        assertTrue(shown.toString(), shown.contains("A placeholder advertisement from the Mobile Ads stand-in."));
    }

    @Test
    public void tablePageShowsTheOwnAdTheSettingsNameAndItsButtonOpensTheStore() throws Exception {
        freshApp();
        resetOwnAd();
        NewSettings initial = Globals.NEW_SETTINGS;
        MainActivity activity = start();
        // Waits until startup has replaced the settings object, then installs settings whose only
        // field is ownAdUrl before opening the group page.
        assertTrue(idleUntil(() -> Globals.NEW_SETTINGS != initial, 5000));
        Globals.NEW_SETTINGS = new Gson().fromJson("{\"ownAdUrl\":\"https://example.org/own-ad\"}", NewSettings.class);
        pick(activity, GROUP_A);
        assertTrue(idleUntil(() -> latestPopup() != null && latestPopup().isShowing(), 5000));
        WebView webView = (WebView) find(latestPopup().getContentView(), v -> v instanceof WebView).get(0);
        // The popup's WebView must have loaded exactly the URL taken from the settings.
        assertEquals("https://example.org/own-ad", shadowOf(webView).getLastLoadedUrl());
        latestPopup().dismiss();

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Moves to the second tab, then waits for a btnMore that is actually visible.
        Predicate<View> more = v -> v.getId() == R.id.btnMore && v.isShown();
        assertTrue(idleUntil(() -> !find(content(activity), more).isEmpty(), 10000));
        find(content(activity), more).get(0).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Skips other activity starts recorded earlier until the first VIEW intent.
        while (store != null && !Intent.ACTION_VIEW.equals(store.getAction()))
            store = shadowOf(activity).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(activity.getString(R.string.lblOwnAdLink), store.getDataString());
        // The intent must carry the lblOwnAdLink string as its data and be aimed at the store
        // app's package.
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void noOwnAdWhenTheSettingsNameNone() throws Exception {
        freshApp();
        resetOwnAd();
        MainActivity activity = start();
        pick(activity, GROUP_A);
        // One second of idling gives any popup time to open; under the startup settings, none may
        // appear.
        idleUntil(() -> false, 1000);
        assertNull(latestPopup());
    }

    @Test
    public void robotoCreatorGivesTheCondensedFontOfEachStyle() throws Exception {
        freshApp();
        // start returns the activity, which is used here only as a Context.
        Context context = start();
        RobotoCreator creator = new RobotoCreator();
        // Each row pairs a base typeface with the expected font-file suffix; null maps to Regular,
        // the same as DEFAULT.
        Object[][] styles = {{Typeface.DEFAULT, "Regular"}, {null, "Regular"}, {Typeface.DEFAULT_BOLD, "Bold"},
                {Typeface.defaultFromStyle(Typeface.ITALIC), "Italic"}, {Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), "BoldItalic"}};
        for (Object[] style : styles) {
            Typeface font = creator.createFont(context, (Typeface) style[0]);
            assertNotNull(font);
            // assertSame requires the exact instance cached by FontCache, not merely an equal
            // font.
            assertSame(String.valueOf(style[1]), FontCache.get(context, "RobotoCondensed-" + style[1] + ".ttf"), font);
        }
    }
}
