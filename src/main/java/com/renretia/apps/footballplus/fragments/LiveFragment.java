/*
 * Shows a live match list that refreshes itself every second while the fragment is resumed. A
 * Timer posts each tick to the UI thread. The first tick downloads through JSONAsyncTask, which
 * caches the response, may update notification favorites and passes the response to fillFromJson;
 * that method filters by match type and rebuilds the table. Later ticks call refresh(true), which
 * only redraws countdowns once data is loaded and otherwise reads the cache file. Pull-to-refresh
 * also downloads, and it is enabled only while the scroll view sits at the top.
 */
package com.renretia.apps.footballplus.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.helpers.Team;
import com.renretia.apps.footballplus.models.Live;
import com.renretia.apps.footballplus.models.Standings;
import com.renretia.apps.footballplus.navigation.NavigationAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LiveFragment extends LiveBaseFragment {

    private NavigationAdapter.NavigationType _navigationType;
    /**
     * Kept so that onDestroyView can remove this same listener instance.
     */
    private ViewTreeObserver.OnScrollChangedListener _scrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            Bundle bundle = getArguments();

            _layoutInflater = inflater;

            _extras = bundle.getString("EXTRAS", "");
            // The match type decides how fillFromJson parses and filters, and how
            // LiveItemViewHolder sets up each row.
            _matchType = NotificationFavorites.MATCH_TYPE.fromKey(bundle.getInt("MATCH_TYPE"));
            _packageId = bundle.getString("PACKAGE_ID", "");
            _gameType = Globals.GAME_TYPE.fromKey(bundle.getInt("GAME_TYPE"));
            _ligaTag = bundle.getString("LIGA_TAG", "");
            _navigationType = NavigationAdapter.NavigationType.fromKey(bundle.getInt("NAVIGATION_TYPE"));

            // Get root view (with bottom margin if requested)
            if (bundle.getBoolean("SHOW_BOTTOM_MARGIN", false))
                _rootView = inflater.inflate(R.layout.live_clel_fragment, container, false);
            else
                _rootView = inflater.inflate(R.layout.live_fragment, container, false);

            setElevation(_rootView);

            _tlLive = (TableLayout) _rootView.findViewById(R.id.tlLive);

            _swipe = (SwipeRefreshLayout) _rootView.findViewById(R.id.swipe);
            _swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        refresh(false);
                    }
                    catch (Exception ex){
                        Globals.log(ex);
                    }
                }
            });

            // Enable swipe only while scrolled to the top
            final ScrollView scLive = (ScrollView)_rootView.findViewById(R.id.scLive);
            // Enabling the swipe only at scrollY 0 stops a pull gesture from starting a refresh
            // while the list is scrolled down.
            scLive.getViewTreeObserver().addOnScrollChangedListener(_scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (scLive.getScrollY() == 0)
                        _swipe.setEnabled(true);
                    else
                        _swipe.setEnabled(false);
                }
            });

            // Setup banners
            LinearLayout llBanner = (LinearLayout)((View)scLive.getParent()).findViewById(R.id.ad);
            // The banner container is looked up in the scroll view's parent, so it sits beside the
            // list, not inside it.
            setupBannersWithSandwich(llBanner);
        }
        catch (Exception ex) {
            Globals.log(ex);
        }

        return _rootView;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // A new Timer is created on each resume; the first tick comes after 1 s, then one
            // every 1 s, on the timer's own thread.
            _timerMatchTime = new Timer();
            _timerMatchTime.schedule(new TimerTask() {
                @Override
                public void run(){
                    TimerMethodMatchTime();
                }
            }, 1000, 1000);
        }
        catch (Exception ex) {
            Globals.log(ex);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();

            // Stopping the timer here means no ticks run while the fragment is paused; onResume
            // builds a fresh timer.
            _timerMatchTime.cancel();
            _timerMatchTime.purge();
            _timerMatchTime = null;
        }
        catch (Exception ex) {
            Globals.log(ex);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener sits on the window's observer, which outlives this view.
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnScrollChangedListener(_scrollListener);
    }

    @Override
    public void refresh(boolean refreshFromCache) {
        try {
            if (!refreshFromCache){
                // Extras are rebuilt on each network refresh, so a changed liga tag takes effect.
                _extras = "";
                // A refresh before onCreateView reads the game type and liga tag from the arguments.
                if (_ligaTag == null) {
                    Bundle bundle = getArguments();
                    _gameType = Globals.GAME_TYPE.fromKey(bundle.getInt("GAME_TYPE"));
                    _ligaTag = bundle.getString("LIGA_TAG", "");
                }
                if (_gameType != Globals.GAME_TYPE.LIGA && _ligaTag != null && !_ligaTag.equals("")){
                    // For liga1 the code builds "gts=3" and then appends ",4", giving "gts=3,4".
                    if (_ligaTag.equals("liga1")){
                        _extras += "gts=3";
                        _extras += ",4";
                    }
                    else if (_ligaTag.equals("liga2"))
                        _extras += "gts=13,16";
                    else if (_ligaTag.equals("liga3"))
                        _extras += "gts=14";
                }
                // A LIGA game type, an empty tag or an unknown tag leaves the extras empty, so
                // they fall back to the EXTRAS argument.
                if (_extras.equals("")){
                    Bundle bundle = getArguments();
                    _extras = bundle.getString("EXTRAS", "");
                }

                if(_packageId == null || _packageId.equals("")){
                    Bundle bundle = getArguments();
                    _packageId = bundle.getString("PACKAGE_ID", "");
                    // "2" becomes the package id when neither the field nor the arguments supply
                    // one.
                    if(_packageId.equals(""))
                        _packageId = "2";
                }

                (new JSONAsyncTask(Globals.getCurrentCacheLive(_packageId, _extras), _packageId, _extras)).execute();
            } else {
                // Once a download has filled _lives, ticks only update the countdown text instead
                // of parsing the cache again.
                if (_lives != null) {
                    fillFromArray(true);
                } else {
                    // Uses the package id and extras of the last network refresh, which match the
                    // file name the task wrote.
                    String strCache = Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheLive(_packageId, _extras));
                    fillFromJson(strCache);
                }
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * _firstTime makes only the first tick go to the network; every later tick stays on data
     * already loaded.
     */
    private Runnable TimerTickMatchTime = new Runnable(){
        public void run(){
            try {
                if (_firstTime) {
                    _firstTime = false;
                    refresh(false);
                } else {
                    refresh(true);
                }
            } catch (Exception ex) {
                Globals.log(ex);
            }
        }
    };

    private void TimerMethodMatchTime(){
        // The check skips ticks after the fragment is detached, when there is no activity to post
        // to.
        if (getActivity() != null)
            getActivity().runOnUiThread(TimerTickMatchTime);
    }

    private class JSONAsyncTask extends AsyncTask<String, Void, String> {

        private String _cacheFile, _packageId, _extras;
        public JSONAsyncTask(String cacheFile, String packageId, String extras) {
            _cacheFile = cacheFile;
            _packageId = packageId;
            _extras = extras;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try{
                if(_swipe != null)
                    _swipe.setRefreshing(true);
            }
            catch (Exception ex){
                Globals.log(ex);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String strResponse = "";
			try {
                Team.initWithoutTimer(getActivity());
                strResponse = Globals.downloadData(_packageId, _extras);
            } catch (Exception ex) {
                Globals.log(ex);
            }

            // An empty string signals failure; onPostExecute then skips both caching and
            // rendering.
            return strResponse;
        }

        @Override
        protected void onPostExecute(String strResponse) {
            try {
                if (!strResponse.equals("")) {
                    Globals.writeToCacheFile(getActivity(), _cacheFile, strResponse);

                    // For these package ids, favorites are updated from the cache file that was
                    // just written, so the write must happen first.
                    if (_packageId.equals("2") || _packageId.equals("65") || _packageId.equals("67") || _packageId.equals("122")) {
                        NotificationFavorites nf = new NotificationFavorites(getActivity());
                        nf.setFavoritesBasedOnSettings_SpecificCacheFile(_cacheFile, false);
                    }

                    fillFromJson(strResponse);
                }
            } catch (Exception ex) {
                Globals.log(ex);
            }
            finally {
                if(_swipe != null)
                    _swipe.setRefreshing(false);
            }
        }
    }

    private void fillFromJson(String strResponse){
        try {
            if (strResponse != null && !strResponse.equals("")){
                // LIGA also loads standings from the live-table cache for the row binder; an empty
                // cache keeps the previous _standings.
                if (_matchType == NotificationFavorites.MATCH_TYPE.LIGA) {
                    String strStandings = Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheStandingLiveTable(_extras));
                    if (!strStandings.equals(""))
                        _standings = new Gson().fromJson(strStandings, new TypeToken<ArrayList<Standings>>() {}.getType());
                    _lives = new Gson().fromJson(strResponse, new TypeToken<ArrayList<Live>>() {}.getType());
                }
                else if (_matchType == NotificationFavorites.MATCH_TYPE.CLEL) {
                    _lives = new Gson().fromJson(strResponse, new TypeToken<ArrayList<Live>>() {}.getType());
                    // For package "50", only matches whose game type equals this fragment's game
                    // type are kept.
                    if (_packageId.equals("50")) {
                        ArrayList<Live> lives = new ArrayList<>();
                        for (int i = 0; i < _lives.size(); i++)
                            if (_lives.get(i).getGameType() == _gameType)
                                lives.add(_lives.get(i));
                        _lives = lives;
                    }
                }
                else if (_matchType == NotificationFavorites.MATCH_TYPE.CUP || _matchType == NotificationFavorites.MATCH_TYPE.INTERNATIONAL){
                    _lives = new Gson().fromJson(strResponse, new TypeToken<ArrayList<Live>>() {}.getType());
                }

                // A match type not handled above leaves _lives unchanged, and the table is still
                // rebuilt from it.
                fillFromArray(false);
            }
        }
        catch (Exception ex){
            Globals.log(ex);
        }
    }
}
