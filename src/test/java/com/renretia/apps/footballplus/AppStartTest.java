package com.renretia.apps.footballplus;

import static com.renretia.apps.footballplus.AppTestSupport.idleUntil;
import static com.renretia.apps.footballplus.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;
import com.renretia.apps.footballplus.navigation.NavigationAdapter;
import com.renretia.apps.footballplus.navigation.NavigationAdapter.NavigationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsDrawerAndFirstPageFromServer() throws Exception {
        AppTestSupport.freshApp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup rows = activity.findViewById(R.id.tlLive);
        assertTrue(idleUntil(() -> rows.getChildCount() > 0, 15000));

        List<String> drawer = new ArrayList<>();
        ListView list = activity.findViewById(R.id.listDrawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            drawer.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        NavigationAdapter own = GlobalsToOverride.getNavigationAdapter(activity);
        List<String> expected = new ArrayList<>();
        Set<NavigationType> types = EnumSet.noneOf(NavigationType.class);
        for (int i = 0; i < own.getCount(); i++) {
            expected.add(own.getItem(i).getTitle());
            types.add(own.getItem(i).getNavigationType());
        }
        assertEquals(EnumSet.complementOf(EnumSet.of(NavigationType.CL_LIVE, NavigationType.EL_LIVE, NavigationType.UECL_LIVE,
                NavigationType.SETTINGS, NavigationType.TWITTER)), types);
        for (int id : new int[]{R.string.menu_tournament_cl, R.string.menu_tournament_el, R.string.menu_tournament_uecl, R.string.menu_settings})
            expected.add(activity.getString(id));
        assertEquals(expected, drawer);
        assertEquals(own.getItem(0).getTitle(), activity.getSupportActionBar().getSubtitle());

        JsonArray live = JsonParser.parseString(get("/PrimeiraLigaHandler.ashx?myCheck=x&ret=2")).getAsJsonArray();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.tvIdSchedule)).getText().toString());
        List<String> served = new ArrayList<>();
        for (JsonElement match : live)
            served.add(match.getAsJsonObject().get("idSchedule").getAsString());
        assertEquals(served, shown);
        List<String> page = texts(rows);
        assertTrue(page.toString(), page.contains("Benfica") && page.contains("Sporting CP") && page.contains("2 (1)"));
    }

    private static String get(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(System.getProperty("footballplus.server") + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
