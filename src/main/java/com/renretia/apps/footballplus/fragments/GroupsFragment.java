/*
 * Shows league standings as one card per group, each card made of a header and a list with a fixed
 * height. refresh(false) starts background downloads through JSONAsyncTask, which caches each
 * response and, for the main package, passes it to fillStandingGroups. refresh(true) renders
 * straight from the cache file instead. For the SuperligaHandler and NordicBetHandler handlers,
 * three packages are fetched, and fillStandingGroups pairs the rendered groups with the cached
 * "120" groups and the "122" live data. onCreateView must run first, because it sets the ids taken
 * from the arguments and the views that the other methods use.
 */
package com.renretia.apps.footballplus.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.StandingsAdapter;
import com.renretia.apps.footballplus.models.GroupStanding;
import com.renretia.apps.footballplus.models.Standings;

import java.util.ArrayList;

public class GroupsFragment extends BaseFragment {

    /**
     * Drives the refresh spinner: every download turns it on before it starts and off when it
     * finishes.
     */
    private SwipeRefreshLayout _swipe;
    /**
     * Container that fillStandingGroups empties and then refills with one inflated card per group.
     */
    private LinearLayout _llGroups;
    private View _rootView;
    /**
     * Read from the arguments; a CUP_WITH_GROUPS value turns off the schedule icon in the plain
     * standings lists.
     */
    private Globals.GAME_TYPE _gameType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            Bundle bundle = this.getArguments();
            // The package id and extras are joined to name the standings cache file, so both must
            // be set before any refresh.
            _extras = bundle.getString("EXTRAS", "");
            _packageId = bundle.getString("PACKAGE_ID", "");
            _gameType = Globals.GAME_TYPE.fromKey(bundle.getInt("GAME_TYPE"));

            // Get root view
            _rootView = inflater.inflate(R.layout.groups_fragment, container, false);

            _llGroups = (LinearLayout)_rootView.findViewById(R.id.llGroups);

            // Set refresh callback
            this._swipe = (SwipeRefreshLayout)_rootView.findViewById(R.id.swipe);
            // A pull always goes to the network, never to the cache.
            this._swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        GroupsFragment.this.refresh(false);
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            });
        }
        catch (Exception e) {
            Globals.log(e);
        }

        return _rootView;
    }

    @Override
    public void refresh(boolean refreshFromCachedData) {
        try {
            if (!refreshFromCachedData) {
                // Handler names are compared as plain strings, and any other handler takes the
                // single-download path. In the two-handler path the order matters: AsyncTask's
                // default serial executor runs the tasks one by one, so the "120" and "122"
                // responses are cached before the "121" result renders and reads them back.
                if (!Globals.CurrentHandler.equals("SuperligaHandler") && !Globals.CurrentHandler.equals("NordicBetHandler"))
                    (new JSONAsyncTask(Globals.getCurrentCacheStandingGroups(_packageId + _extras), _packageId, _extras)).execute();
                else {
                    (new JSONAsyncTask(Globals.getCurrentCacheStandingGroupsNonBlitz("120" + _extras), "120", _extras)).execute();
                    (new JSONAsyncTask(Globals.getCurrentCacheLive("122", ""), "122", "")).execute();
                    (new JSONAsyncTask(Globals.getCurrentCacheStandingGroups("121"), "121", "")).execute();
                }
            } else {
                // Reads the same file name that JSONAsyncTask writes for this fragment's own
                // package; an empty result makes fillStandingGroups return without touching the
                // views.
                String strCache = Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheStandingGroups(_packageId + _extras));
                fillStandingGroups(strCache);
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Downloads one package, writes it to its cache file and renders it. The "120" and "122"
     * responses are only cached, never rendered.
     */
    class JSONAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * The task's own copies shadow the fragment's fields, so the render check below uses the
         * package this task fetched.
         */
        private String _cacheFile, _packageId, _extras;
        public JSONAsyncTask(String cacheFile, String packageId, String extras) {
            _cacheFile = cacheFile;
            _packageId = packageId;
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
            try {
                return Globals.downloadData(_packageId, _extras);
            } catch (Exception e) {
                Globals.log(e);
                // An empty string marks failure; onPostExecute then leaves both the cache file and
                // the shown groups untouched.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String strResponse) {
            try {
                if (!strResponse.equals("")) {
                    // The cache is written before rendering, so a later refresh(true) sees the
                    // same data.
                    Globals.writeToCacheFile(getActivity(), _cacheFile, strResponse);

                    // The "120" and "122" data are read back from cache by fillStandingGroups and
                    // paired with the rendered groups there.
                    if (!_packageId.equals("120") && !_packageId.equals("122"))
                        fillStandingGroups(strResponse);
                }
            } catch (Exception ex) {
                Globals.log(ex);
            }
            finally {
                // Placed in finally so the spinner stops even when writing or parsing throws.
                if (_swipe != null)
                    _swipe.setRefreshing(false);
            }
        }
    }

    private void fillStandingGroups(String strResponse) {
        try {
            if (strResponse == null || strResponse.equals(""))
                return;

            ArrayList<GroupStanding> groups = new Gson().fromJson(strResponse, new TypeToken<ArrayList<GroupStanding>>(){}.getType());

            ArrayList<GroupStanding> groupsNonBlitz = null;
            if (Globals.CurrentHandler.equals("SuperligaHandler") || Globals.CurrentHandler.equals("NordicBetHandler")) {
                // The cached "120" groups are matched to the rendered ones by list position; if
                // that cache is empty, Gson yields null and the plain adapter below is used.
                strResponse = Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheStandingGroupsNonBlitz("120" + _extras));
                groupsNonBlitz = new Gson().fromJson(strResponse, new TypeToken<ArrayList<GroupStanding>>(){}.getType());
            }

            // Clearing first keeps a repeated refresh from stacking duplicate cards.
            _llGroups.removeAllViews();

            for (int index = 0; index < groups.size(); index++) {
                if (Globals.CurrentHandler.equals("SuperligaHandler") || Globals.CurrentHandler.equals("NordicBetHandler")) {
                    // The "122" live cache is read again for every group and passed to
                    // Standings.setIsLive to mark that group's live rows.
                    strResponse = Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheLive("122", ""));
                    Standings.setIsLive(groups.get(index).getStandings(), strResponse);
                }

                View vGroup = getActivity().getLayoutInflater().inflate(R.layout.standing_multiple_groups, null);

                // Hide up/down arrows
                (vGroup.findViewById(R.id.ivStandingUpDownHeader)).setVisibility(View.GONE);

                // Hide team logo if set so in settings
                if (!Globals.NEW_SETTINGS.showTeamLogo())
                    vGroup.findViewById(R.id.ivTeamIcon).setVisibility(View.GONE);

                TextView tvGroupHeader = (TextView) vGroup.findViewById(R.id.tvGroupHeaderText);

                // Get group text
                String groupName = "";
                // A name such as "A_2" becomes the txtGroup text, then " A (", the lowercased
                // txtPhase text and " 2)". Only the first underscore splits, so "A_2_b" keeps
                // "2_b" as the phase.
                if (groups.get(index).getGroupName().contains("_")) {
                    int underscoreIndex = groups.get(index).getGroupName().indexOf("_");
                    groupName = getActivity().getText(R.string.txtGroup) + " " + groups.get(index).getGroupName().substring(0, underscoreIndex)
                            + " (" + getActivity().getText(R.string.txtPhase).toString().toLowerCase() + " " + groups.get(index).getGroupName().substring(underscoreIndex + 1, groups.get(index).getGroupName().length()) + ")";
                }
                else {
                    // Without an underscore, these two handlers show the raw name, while other
                    // handlers put the txtGroup text in front of it.
                    if (Globals.CurrentHandler.equals("SuperligaHandler") || Globals.CurrentHandler.equals("NordicBetHandler"))
                        groupName = groups.get(index).getGroupName();
                    else
                        groupName = getActivity().getText(R.string.txtGroup) + " " + groups.get(index).getGroupName();
                }

                tvGroupHeader.setText(groupName);

                ListView lvStandings = (ListView) vGroup.findViewById(R.id.lvStandings);

                boolean showScheduleIcon = (_gameType != Globals.GAME_TYPE.CUP_WITH_GROUPS);

                StandingsAdapter adapter;
                // The paired adapter is used only when both lists hold the same number of groups,
                // so pairing by index cannot run past groupsNonBlitz; this adapter always hides
                // the schedule icon.
                if ((Globals.CurrentHandler.equals("SuperligaHandler") || Globals.CurrentHandler.equals("NordicBetHandler")) && groupsNonBlitz != null && groups.size() == groupsNonBlitz.size())
                    adapter = new StandingsAdapter(getActivity(), R.layout.standings_item, groupsNonBlitz.get(index).getStandings(), groups.get(index).getStandings(), false);
                else
                    adapter = new StandingsAdapter(getActivity(), R.layout.standings_item, null, groups.get(index).getStandings(), showScheduleIcon);
                lvStandings.setAdapter(adapter);

                // Fixes the list height so the whole group shows inside the card instead of the
                // list scrolling on its own. The height is the first row's measured height times
                // the row count, for example 60 px x 4 rows = 240 px, on the assumption that all
                // rows are equal; an empty group gets 50 px.
                int totalHeight = 50;
                if (adapter.getCount() > 0) {
                    View item = adapter.getView(0, null, lvStandings);
                    item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    totalHeight = item.getMeasuredHeight() * adapter.getCount();
                }

                ViewGroup.LayoutParams params = lvStandings.getLayoutParams();
                params.height = totalHeight;
                lvStandings.setLayoutParams(params);
                lvStandings.requestLayout();

                setElevation(vGroup);

                _llGroups.addView(vGroup);
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }
}
