/*
 * Shows a standings table in a list, loaded either from a cache file or from a background
 * download, and installs a new list adapter on each load. refresh reads the package id, extras and
 * game type from the fragment arguments on first use. It then either reads the cache file keyed by
 * the extras or starts JSONAsyncTask, whose onPostExecute writes that cache and calls
 * fillStandings. For non-international games the task also downloads package "1" into the standing
 * cache before the table itself, so fillStandings reads a fresh copy of it as the second list
 * given to StandingsAdapter. The swipe layout starts a network refresh and shows progress while a
 * task runs.
 */
package com.renretia.apps.footballplus.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.helpers.StandingsAdapter;
import com.renretia.apps.footballplus.helpers.WebViewPopup;
import com.renretia.apps.footballplus.models.Standings;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StandingFragment extends BaseFragment {

    private ListView _lvStandings;
    private View _llOwnAd;
    private View _btnMore;
    private SwipeRefreshLayout _swipe;
    /**
     * Read lazily from the GAME_TYPE argument in refresh; while it is still null, fillStandings
     * and the task treat the table as non-international.
     */
    private Globals.GAME_TYPE _gameType;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            _rootView = inflater.inflate(R.layout.standings_fragment, container, false);
            setElevation(_rootView);

            _lvStandings = _rootView.findViewById(R.id.lvStandings);

            _llOwnAd = _rootView.findViewById(R.id.llOwnAd);
            _btnMore = _rootView.findViewById(R.id.btnMore);

            _swipe = (SwipeRefreshLayout) _rootView.findViewById(R.id.swipe);
            // Pull-to-refresh always goes to the network, never to the cache.
            _swipe.setOnRefreshListener(() -> {
                try {
                    refresh(false);
                } catch (Exception e) {
                    Globals.log(e);
                }
            });
            _lvStandings.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    try {
                        // Top edge of the first visible child. A negative value means the first
                        // row is partly scrolled off, so swiping must stay disabled or it would
                        // refresh while the list still needs to scroll up. An empty list counts as
                        // being at the top.
                        int topRowVerticalPosition =
                                (_lvStandings == null || _lvStandings.getChildCount() == 0) ? 0 : _lvStandings.getChildAt(0).getTop();

                        _swipe.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            });

            if (!Globals.NEW_SETTINGS.showTeamLogo())
                _rootView.findViewById(R.id.ivTeamIcon).setVisibility(View.GONE);

            if (getArguments() != null) {
                NotificationFavorites.MATCH_TYPE matchType = NotificationFavorites.MATCH_TYPE.fromKey(getArguments().getInt("MATCH_TYPE"));
                // INVISIBLE keeps the header's space in the layout, so the other header columns
                // stay aligned with the rows.
                if (matchType != null && matchType == NotificationFavorites.MATCH_TYPE.INTERNATIONAL)
                    _rootView.findViewById(R.id.ivStandingUpDownHeader).setVisibility(View.INVISIBLE);
            }

            // The URI comes from the button's tag, which is read at click time, so it can be set
            // after this listener is attached.
            _btnMore.setOnClickListener(view -> gotoAppStore(_btnMore.getTag()));

            WebViewPopup.showOwnAd(getActivity());
        }
        catch (Exception e) {
            Globals.log(e);
        }

        return _rootView;
    }

    /**
     * Opens the tag as a VIEW intent limited to the com.android.vending package; if no activity
     * matches or the tag is null, the exception is only logged.
     */
    private void gotoAppStore(Object tag) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(tag.toString()));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        }
        catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * _packageId, _extras and _gameType are read from the arguments only while they are still
     * empty or null, so later calls reuse the values from the first call.
     */
    public void refresh(boolean fromCache) {
        try {
            if (_packageId == null || _packageId.equals("")) {
                if (getArguments() != null)
                    _packageId = getArguments().getString("PACKAGE_ID", "");

                // An empty PACKAGE_ID falls back to package "8"; without an argument bundle the id
                // is left as it was.
                if (_packageId != null && _packageId.equals("")) //if it is empty we use standing
                    _packageId = "8";
            }

            if ((_extras == null || _extras.equals("")) && getArguments() != null)
                _extras = getArguments().getString("EXTRAS", "");

            if (_gameType == null && getArguments() != null)
                _gameType = Globals.GAME_TYPE.fromKey(getArguments().getInt("GAME_TYPE"));

            // STANDING_EXTRA is appended as an "se" parameter to the EXTRAS argument. For example,
            // extras "a=1" with STANDING_EXTRA "2" gives "a=1&se=2", and empty extras give "se=2".
            // This runs on every refresh call and gives the same value each time.
            if (getArguments() != null && !getArguments().getString("STANDING_EXTRA","").equals("")) {
                if (!getArguments().getString("EXTRAS", "").equals(""))
                    _extras = getArguments().getString("EXTRAS", "") + "&se=" + getArguments().getString("STANDING_EXTRA");
                else
                    _extras = "se=" + getArguments().getString("STANDING_EXTRA");
            }

            // The cache file name is derived from _extras, so the task (writing) and this branch
            // (reading) must see the same extras string to meet.
            if (fromCache) {

                String strStandings = Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheStandingLiveTable(_extras));
                fillStandings(strStandings);
            } else {

                if (_extras != null) {
                    // Live data is never requested for international tables; for the others it is
                    // requested only when _firstTime is false.
                    if (_gameType == Globals.GAME_TYPE.INTERNATIONAL)
                        new JSONAsyncTask(Globals.getCurrentCacheStandingLiveTable(_extras), _packageId, _extras, false, _gameType).execute();
                    else
                        new JSONAsyncTask(Globals.getCurrentCacheStandingLiveTable(_extras), _packageId, _extras, !_firstTime, _gameType).execute();
                }
            }
        }
        catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Parses the JSON array into Standings rows and replaces the adapter; null or empty input
     * leaves the current list untouched.
     */
    private void fillStandings(String strStandings) {
        try {
            if (strStandings != null && !strStandings.equals("")) {

                StandingsAdapter adapter;
                if (_gameType == Globals.GAME_TYPE.INTERNATIONAL) {

                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<Standings>>() {}.getType();
                    ArrayList<Standings> standings = gson.fromJson(strStandings, listType);

                    // For example, a 4-row table shows the own-ad block and a 7-row table does
                    // not; this method never hides the block again.
                    if (standings != null && standings.size() <= 6)
                        _llOwnAd.setVisibility(View.VISIBLE);

                    // International tables pass no second list to the adapter.
                    adapter = new StandingsAdapter(getActivity(), R.layout.standings_item, null, standings, false);
                }
                else {

                    // The copy of package "1" that the task cached; an empty cache leaves
                    // blitzStandings null.
                    String strBlitzStandings = Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheStanding());

                    ArrayList<Standings> blitzStandings = null;
                    if (!strBlitzStandings.equals("")) {
                        Gson blitzGson = new Gson();
                        Type listBlitzType = new TypeToken<ArrayList<Standings>>() {}.getType();
                        blitzStandings = blitzGson.fromJson(strBlitzStandings, listBlitzType);
                    }

                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<Standings>>() {}.getType();
                    ArrayList<Standings> standings = gson.fromJson(strStandings, listType);

                    // CalcBlitz gets the raw rows plus the extras, and its result, not standings,
                    // is what the adapter shows.
                    ArrayList<Standings> calcStandings = Standings.CalcBlitz(getActivity(), standings, _extras);

                    String currentInfo = "";
                    if (standings != null && standings.size() > 0)
                        currentInfo = standings.get(0).getInfo();

                    // mark each row where the info group changes
                    for (int i = 0; i < standings.size(); i++) {

                        // For infos A, A, B, C the flag is set on index 2 (first B) and index 3
                        // (first C); index 0 is never flagged because currentInfo starts as its
                        // own value.
                        if (!currentInfo.equals(standings.get(i).getInfo())) {

                            standings.get(i).isLastItemOfThisInfoType = true;
                            currentInfo = standings.get(i).getInfo();
                        }
                    }

                    adapter = new StandingsAdapter(getActivity(), R.layout.standings_item, blitzStandings, calcStandings, false);
                }
                _lvStandings.setAdapter(adapter);
            }
        }
        catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Runs the downloads for one refresh; every parameter is copied at construction, so changing
     * the fragment's fields later does not affect a task already started.
     */
    class JSONAsyncTask extends AsyncTask<String, Void, String> {
        private String _cacheFile, _packageId, _extras;
        private boolean _includeLive;
        private Globals.GAME_TYPE _gameType;

        public JSONAsyncTask(String cacheFile, String packageId, String extras, boolean includeLive, Globals.GAME_TYPE gameType) {
            super();
            _cacheFile = cacheFile;
            _packageId = packageId;
            _includeLive = includeLive;
            _gameType = gameType;
            _extras = extras;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (_swipe != null)
                    _swipe.setRefreshing(true);
            }
            catch (Exception e) {
                Globals.log(e);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String strStandings = "";
            try {
                // The live feed is package "2", cached under a key built from the extras.
                if (_includeLive && _gameType != Globals.GAME_TYPE.INTERNATIONAL) {
                    String strLive = Globals.downloadData("2", ""); // live
                    Globals.writeToCacheFile(getActivity(), Globals.getCurrentCacheLive("2", _extras), strLive);
                }

                // The standing cache is written here, before the table download below, so
                // fillStandings in onPostExecute reads this fresh copy.
                if (_gameType != Globals.GAME_TYPE.INTERNATIONAL) {

                    String strBlitz = Globals.downloadData("1", "");
                    Globals.writeToCacheFile(getActivity(), Globals.getCurrentCacheStanding(), strBlitz);
                }

                // All downloads share one try block: if an earlier one throws, this one is skipped
                // and the task returns an empty string.
                strStandings = Globals.downloadData(_packageId, _extras);
            }
            catch (Exception e) {
                Globals.log(e);
            }
            return strStandings;
        }

        @Override
        protected void onPostExecute(String strJSON) {
            try {
                // An empty result keeps the previous cache and list; the spinner is stopped in
                // finally either way.
                if (!strJSON.equals("")) {
                    Globals.writeToCacheFile(getActivity(), _cacheFile, strJSON);
                    fillStandings(strJSON);
                }
            }
            catch (Exception e) {
                Globals.log(e);
            }
            finally {
                if (_swipe != null)
                    _swipe.setRefreshing(false);
            }
        }
    }
}
