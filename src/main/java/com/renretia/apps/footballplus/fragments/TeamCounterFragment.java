/*
 * Lists teams ranked by a counter in a RecyclerView, and on a row tap shows a popup with per-entry
 * counts for that team. refresh either reads the cache file keyed by the package id or starts
 * JSONAsyncTask, which downloads the package, writes the cache and calls fillTeamCounter to build
 * a new TeamCounterAdapter. Each row click starts its own thread that downloads package "23" for
 * the row's team and the event types from getEventType. That thread then posts to a main-thread
 * Handler, which builds the popup. refresh relies on the package id and list view that
 * onCreateView sets up.
 */
package com.renretia.apps.footballplus.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.MyPopup;
import com.renretia.apps.footballplus.helpers.Team;
import com.renretia.apps.footballplus.models.TeamCounter;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TeamCounterFragment extends BaseFragment {

    private RecyclerView _rvTeamCounter;
    private RecyclerView.Adapter _rvAdapter;
    private SwipeRefreshLayout _swipe;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // PACKAGE_ID selects both the list download and, through getEventType, the event types
            // the row popup requests.
            Bundle args = getArguments();
            _extras = args.getString("EXTRAS", "");
            _packageId = args.getString("PACKAGE_ID", "");

            view = inflater.inflate(R.layout.teamcounter_fragment, container, false);
            setElevation(view);

            final LinearLayoutManager llManager = new LinearLayoutManager(getActivity());
            _rvTeamCounter = (RecyclerView) view.findViewById(R.id.rvTeamCounter);
            _rvTeamCounter.setLayoutManager(llManager);

            _swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
            _swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        refresh(false);
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            });

            // Re-evaluated only when the scroll state changes: swiping is enabled only while item
            // 0 is fully visible, so pulling down mid-list scrolls instead of refreshing.
            _rvTeamCounter.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    try {
                        if (_swipe != null)
                            _swipe.setEnabled(llManager.findFirstCompletelyVisibleItemPosition() == 0);

                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            });
        }
        catch (Exception e) {
            Globals.log(e);
        }
        return view;
    }

    /**
     * true shows whatever was last cached for this package id without a network call; false
     * downloads and updates the cache.
     */
    public void refresh(boolean fromCache) {
        try {
            if (fromCache) {
                String strTeamCounter = Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheTeamCounter(_packageId));
                fillTeamCounter(strTeamCounter);
            } else {
                new JSONAsyncTask(Globals.getCurrentCacheTeamCounter(_packageId), _packageId).execute();
            }
        }
        catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * One download per refresh; the cache name and package id are fixed when the task is created.
     */
    class JSONAsyncTask extends AsyncTask<String, Void, String> {
        private String _cacheFile, _packageId;

        public JSONAsyncTask(String cacheFile, String packageId) {
            super();
            _cacheFile = cacheFile;
            _packageId = packageId;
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
            String strTeamCounter = "";
            try {
                // The list is requested with no extras; a failure is logged and yields an empty
                // string.
                strTeamCounter = Globals.downloadData(_packageId, "");
            }
            catch (Exception e) {
                Globals.log(e);
            }
            return strTeamCounter;
        }

        @Override
        protected void onPostExecute(String strJSON) {
            try {
                // An empty result keeps the old cache and adapter; the spinner stops in finally
                // regardless.
                if (!strJSON.equals("")) {
                    Globals.writeToCacheFile(getActivity(), _cacheFile, strJSON);
                    fillTeamCounter(strJSON);
                }
            } catch (Exception e) {
                Globals.log(e);
            } finally {
                if (_swipe != null)
                    _swipe.setRefreshing(false);
            }
        }
    }

    /**
     * Each fill builds a new adapter instead of updating the old one, so ranks always follow the
     * newest JSON order; null or empty input changes nothing.
     */
    private void fillTeamCounter(String strTeamCounter) {
        try {
            if (strTeamCounter != null && !strTeamCounter.equals("")) {

                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<TeamCounter>>() {}.getType();
                ArrayList<TeamCounter> topTeamCounter = gson.fromJson(strTeamCounter, listType);

                _rvAdapter = new TeamCounterAdapter(getActivity(), topTeamCounter);
                _rvTeamCounter.setAdapter(_rvAdapter);
            }
        }
        catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Binds the ranked rows and runs the per-row popup flow; the rank is the list position plus
     * one, so the JSON order is the ranking.
     */
    class TeamCounterAdapter extends RecyclerView.Adapter {

        private ArrayList<TeamCounter> _teamCounts;
        private Activity _activity;

        public TeamCounterAdapter(Activity activity, ArrayList<TeamCounter> teamCounts) {
            _activity = activity;
            _teamCounts = teamCounts;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            try {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.teamcounter_item, parent, false);
                return new TeamCounterItem(v);
            } catch (Exception e) {
                Globals.log(e);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
            try {
                final TeamCounter teamCounter = _teamCounts.get(i);

                final TeamCounterItem item = (TeamCounterItem) viewHolder;
                item._tvNo.setText(String.valueOf(i + 1));
                // The name is looked up by team id in Team's online cache, while the raw id is
                // also shown in its own text view.
                item._tvTeamName.setText(Team.getTeamItemFromOnlineCache(_activity, _teamCounts.get(i).getIdTeam()).getTeamName());
                item._tvTeamCounter.setText(_teamCounts.get(i).getCounter());
                item._tvIdTeam.setText(_teamCounts.get(i).getIdTeam());

                // Dividers appear on positions 10, 20, 30 (ranks 11, 21, 31), splitting the list
                // into blocks of ten; position 0 is excluded even though 0 % 10 is 0. Both
                // branches set visibility because holders are recycled.
                if (i % 10 == 0 && i != 0)
                    item._vTeamCounterDivider.setVisibility(View.VISIBLE);
                else
                    item._vTeamCounterDivider.setVisibility(View.GONE);

                item._llTeamCounterItemRow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        try {
                            // An unattached TextView that carries the downloaded text from the
                            // worker thread to the handler.
                            final TextView content = new TextView(_activity);
                            // Created in onClick on the UI thread, so its messages are handled
                            // there and it may change views.
                            final Handler handler = new Handler() {
                                public void handleMessage(Message msg) {
                                    try {
                                        item._pbTeamCounter.setVisibility(View.GONE);

                                        // Message 0, sent on failure, only hides the progress bar.
                                        // The popup needs a non-zero message and non-empty
                                        // content, and after a failure the finally block still
                                        // sends 1, so the empty-content check is what stops a
                                        // popup then.
                                        if (msg.what != 0 && !content.getText().toString().equals("")) {
                                            Type listType = new TypeToken<ArrayList<TeamCounter>>() {}.getType();
                                            ArrayList<TeamCounter> teamCounter = new Gson().fromJson(content.getText().toString(), listType);

                                            LayoutInflater layoutInflater = (LayoutInflater) _activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
                                            final LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.popup_teamcounter, null);
                                            final LinearLayout llList = (LinearLayout) linearLayout.findViewById(R.id.llPopupTeamCounter);

                                            boolean rowAdded = false;

                                            if (teamCounter.size() > 0) {

                                                // Each entry becomes one popup row, with the id
                                                // field in the name column and the counter beside
                                                // it; this i shadows the bound row position.
                                                for (int i = 0; i < teamCounter.size(); i++) {
                                                    final LinearLayout childLayout = (LinearLayout) layoutInflater.inflate(R.layout.popup_teamcounter_item, null);
                                                    final TextView tvPlayerName = (TextView) childLayout.findViewById(R.id.tvPlayerName);
                                                    final TextView tvCounter = (TextView) childLayout.findViewById(R.id.tvCounter);

                                                    tvPlayerName.setText(teamCounter.get(i).getIdTeam());
                                                    tvCounter.setText(teamCounter.get(i).getCounter());

                                                    llList.addView(childLayout);
                                                    rowAdded = true;
                                                }
                                            }

                                            // When the array was empty, a single "no information"
                                            // row is shown instead of an empty popup.
                                            if (!rowAdded) { //no information
                                                final LinearLayout childLayout = (LinearLayout) layoutInflater.inflate(R.layout.popup_live_item, null);
                                                TextView tvTitle = (TextView) childLayout.findViewById(R.id.tvTitle);
                                                tvTitle.setText(_activity.getText(R.string.txtNoInformation));
                                                llList.addView(childLayout);
                                            }
                                            final MyPopup myPopup = new MyPopup(_activity, linearLayout);

                                            // Tapping anywhere in the list closes the popup.
                                            llList.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    myPopup.dismiss();
                                                }
                                            });
                                            // The popup is shown against the view that was
                                            // clicked.
                                            myPopup.show(view, 0.80f);
                                        }
                                    } catch (Exception e) {
                                        Globals.log(e);
                                    }
                                }
                            };

                            Thread thread = new Thread() {

                                @Override
                                public void run() {
                                    try {
                                        // The download runs on this worker thread, and only the
                                        // progress-bar change is posted back to the UI thread.
                                        _activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                item._pbTeamCounter.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        // For team id 42 under package "14" the extras become
                                        // "&idt=42&evt=14,15".
                                        String strTeamEventCounter = Globals.downloadData("23", "&idt=" + teamCounter.getIdTeam() + "&evt=" + getEventType());
                                        content.setText(strTeamEventCounter);
                                    }
                                    catch (Exception e) {
                                        Globals.log(e);
                                        _activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                item._pbTeamCounter.setVisibility(View.GONE);
                                            }
                                        });
                                        // On failure the handler gets two messages: 0 from here
                                        // and then 1 from finally.
                                        handler.sendEmptyMessage(0);
                                    } finally {
                                        // Sent on success and on failure, so the handler hides the
                                        // progress bar at least once per click.
                                        handler.sendEmptyMessage(1);
                                    }
                                }
                            };
                            thread.start();
                        }
                        catch (Exception e) {
                            Globals.log(e);
                        }
                    }
                });
            }
            catch (Exception e) {
                Globals.log(e);
            }
        }

        @Override
        public int getItemCount() {
            // A null list, for example from the JSON "null", which Gson parses to null, shows zero
            // rows.
            return _teamCounts != null ? _teamCounts.size() : 0;
        }

        // event type ids requested for the current package
        private String getEventType() {
            // Reads the fragment's _packageId at click time; a package outside 14 to 17 yields an
            // empty value, so the request goes out with "evt=" and no ids.
            if (_packageId.equals("14"))
                return "14,15";
            else if (_packageId.equals(("15")))
                return "16";
            else if (_packageId.equals(("16")))
                return "8";
            else if (_packageId.equals(("17")))
                return "9";
            else
                return "";
        }
    }

    /**
     * Finds each row view once when the holder is created, so binding reuses them; the adapter and
     * the popup handler read these fields directly.
     */
    class TeamCounterItem extends RecyclerView.ViewHolder {
        private TextView _tvNo, _tvTeamName, _tvTeamCounter, _tvIdTeam;
        private ProgressBar _pbTeamCounter;
        private View _vTeamCounterDivider;
        private LinearLayout _llTeamCounterItemRow;

        public TeamCounterItem(View itemView) {
            super(itemView);
            _tvNo = (TextView) itemView.findViewById(R.id.tvNo);
            _pbTeamCounter = (ProgressBar) itemView.findViewById(R.id.pbTeamCounter);
            _tvTeamName = (TextView) itemView.findViewById(R.id.tvTeamName);
            _tvTeamCounter = (TextView) itemView.findViewById(R.id.tvTeamCounter);
            _tvIdTeam = (TextView) itemView.findViewById(R.id.tvIdTeam);

            _vTeamCounterDivider = itemView.findViewById(R.id.vTeamCounterDivider);
            _llTeamCounterItemRow = (LinearLayout)itemView.findViewById(R.id.llTeamCounterItemRow);
        }
    }
}
