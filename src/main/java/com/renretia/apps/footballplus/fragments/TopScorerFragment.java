/*
 * Shows a ranked list of top scorers for one game type, loaded as JSON either from a cache file or
 * by a background download that also rewrites that cache. onCreateView builds the list and the
 * swipe control, reads the game type from the arguments and calls refresh. refresh either reads
 * the cache or starts JSONAsyncTask, and both paths end in fillTopScorer, which parses the JSON
 * with Gson and installs a new TopScorerAdapter. The swipe spinner is turned on in onPreExecute
 * and off in onPostExecute. When no game type is set, tapping a row downloads that player's
 * matches on a plain thread and shows them in a popup through a Handler.
 */
package com.renretia.apps.footballplus.fragments;

import android.app.Activity;
import android.content.Context;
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
import com.renretia.apps.footballplus.models.TopScorer;
import com.renretia.apps.footballplus.models.TopScorerInfoExtra;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TopScorerFragment extends BaseFragment {

    
    
    /**
     * Swipe control whose spinner follows the download task; it is enabled only while the list's
     * first row is fully visible.
     */
    private SwipeRefreshLayout _swipe;
    private RecyclerView _rvTopScorer;

    /**
     * Replaced by a new adapter each time fillTopScorer parses data, rather than updated in place.
     */
    private RecyclerView.Adapter _rvAdapter;
    /**
     * Taken from the GAME_TYPE argument. It picks the cache-file suffix and the download
     * parameter, and when null it makes rows clickable for per-player details.
     */
    private Globals.GAME_TYPE _gameType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;

        try {

            // setup view
            view = inflater.inflate(R.layout.topscorer_fragment, container, false);

            setElevation(view);
            
            // setup recycler
            LinearLayoutManager llManager = new LinearLayoutManager(getActivity());

            _rvTopScorer = (RecyclerView) view.findViewById(R.id.rvTopScorer);
            _rvTopScorer.setLayoutManager(llManager);

            // setup swipe
            _swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
            _swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    try {
                        // A swipe always goes to the network (fromCache false), never to the
                        // cache.
                        refresh(false);
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            });

            // setup scroll listener
            _rvTopScorer.setOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    super.onScrollStateChanged(recyclerView, newState);

                    try {

                        if (_swipe != null) {
                            // findFirstCompletelyVisibleItemPosition returns 0 only when the top
                            // row is fully in view, so pull-to-refresh works only at the top of
                            // the list and not while the user scrolls back up from the middle.
                            _swipe.setEnabled(llManager.findFirstCompletelyVisibleItemPosition() == 0);
                        }

                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            });

            // get game type from arguments
            _gameType = Globals.GAME_TYPE.fromKey(getArguments().getInt("GAME_TYPE"));
             
            // refresh only when a game type is known
            if (_gameType != null) {
                // The first load also goes to the network instead of the cached copy, so the list
                // stays empty until the download finishes.
                refresh(false);
            }
            
        } catch (Exception ex) {

            Globals.log(ex);
        }

        return view;
    }

    /**
     * fromCache true reads the cached copy; false starts a download that rewrites the cache. The
     * cache name gets the game type as a suffix, and a null game type adds an empty suffix.
     */
    @Override
    public void refresh(boolean fromCache) {

        try {
            
            _packageId = "4";
            
            String gameTypeKey = "";
             if (_gameType != null) {
                // The suffix keeps each game type's list in its own cache file.
                gameTypeKey = _gameType.toString();
            }
                 
            // load from cache?
            if (fromCache == true) {
                // readFromCacheFile's result goes straight to fillTopScorer, which returns early
                // on null.
                fillTopScorer(Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheTopScorer() + gameTypeKey));
            } else {            
                // Each call creates a fresh task, because an AsyncTask instance can be executed
                // only once.
                new JSONAsyncTask(Globals.getCurrentCacheTopScorer() + gameTypeKey, _packageId).execute();
            }

        } catch (Exception ex) {

            Globals.log(ex);
        }
    }

    /**
     * Runs on the UI thread, since it is called from refresh or onPostExecute, and it touches the
     * RecyclerView. Null data leaves the current adapter in place. Malformed JSON makes Gson
     * throw; the exception is logged and the adapter is also left as it was.
     */
    private void fillTopScorer(String data) {

        // validate
        if (data == null) {
            return;
        }
        
        try {

            // The anonymous TypeToken subclass keeps the generic ArrayList<TopScorer> type at run
            // time, so Gson builds TopScorer elements for the list.
            Type type = new TypeToken<ArrayList<TopScorer>>() {
            }.getType();

            ArrayList<TopScorer> topScorers = new Gson().fromJson(data, type);
            _rvAdapter = new TopScorerAdapter(getActivity(), topScorers);
            _rvTopScorer.setAdapter(_rvAdapter);

        } catch (Exception ex) {

            Globals.log(ex);
        }
    }

    /*
     * asynk
     */
    class JSONAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * The cache name is fixed when the task is built and is rewritten only after a non-empty
         * download.
         */
        private String _cacheFile;
        private String _packageId;

        public JSONAsyncTask(String cacheFile, String packageId) {
            _cacheFile = cacheFile;
            _packageId = packageId;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            try {

                // swipe
                if (_swipe != null) {
                    // Shows the spinner on the UI thread before work starts. A refresh started by
                    // a swipe already shows it; the first load from onCreateView needs this call.
                    _swipe.setRefreshing(true);
                }

            } catch (Exception ex) {

                Globals.log(ex);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // Chooses the gt query parameter from the game type. A null game type, or any type
                // not listed, sends an empty parameter string.
                String gameTypeParameter = "";
                if (_gameType != null) {
                    if (_gameType.equals(Globals.GAME_TYPE.EL)) {
                        gameTypeParameter = "gt=5";
                    } else if (_gameType.equals(Globals.GAME_TYPE.CL)) {
                        gameTypeParameter = "gt=6";
                    } else if (_gameType.equals(Globals.GAME_TYPE.UECL)) {
                        gameTypeParameter = "gt=20";
                    } else if (_gameType.equals(Globals.GAME_TYPE.INTERNATIONAL)) {
                        gameTypeParameter = "gt=15";
                    }
                }

                // Runs off the UI thread and reads _gameType from the enclosing fragment.
                return Globals.downloadData("4", gameTypeParameter);

            } catch (Exception ex) {

                Globals.log(ex);
            }

            // An empty string tells onPostExecute that the download failed, so both the cache and
            // the list stay unchanged.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            try {

                // validate
                if (result.equals("")){
                    // Returning here still runs the finally block, so the spinner also stops after
                    // a failed download.
                    return;
                }
                
                // save to cache
                Globals.writeToCacheFile(getActivity(), _cacheFile, result);

                // fill top scorer
                fillTopScorer(result);
                
            } catch (Exception ex) {

                Globals.log(ex);
                
            } finally {
                
                if (_swipe != null) {
                    // Runs on every exit path, including the early return and any caught
                    // exception.
                    _swipe.setRefreshing(false);
                }
            }
        }
    }

    /*
     * top scorer adapter
     */
    class TopScorerAdapter extends RecyclerView.Adapter {

        private Activity _activity;
        /**
         * Holds the list passed in by reference; a null list counts as zero rows.
         */
        private ArrayList<TopScorer> _topScorer;

        public TopScorerAdapter(Activity activity, ArrayList<TopScorer> data) {

            _activity = activity;
            _topScorer = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

            RecyclerView.ViewHolder vh = null;

            try {

                Context context = parent.getContext();
                LayoutInflater inflater = LayoutInflater.from(context);

                // Inflate the custom layout
                View view = inflater.inflate(R.layout.topscorer_item, parent, false);

                // If inflation throws, the exception is logged and null is returned to
                // RecyclerView.
                vh = new TopScorerItem(view);

            } catch (Exception ex) {

                Globals.log(ex);
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            try {
                
                // A player name of "-" gives an empty row with no click listener. A recycled holder
                // is cleared, so it shows nothing of the row it was bound to before.
                final TopScorer topScorer = _topScorer.get(position);
                    
                // check player name
                if (topScorer.getPlayerName().equals("-")) {
                    
                    final TopScorerItem blank = ((TopScorerItem) holder);
                    blank._tvNo.setText("");
                    blank._tvPlayerName.setText("");
                    blank._tvTeamShortName.setText("");
                    blank._tvGoals.setText("");
                    blank._tvIdPlayer.setText("");
                    blank._vTopScorerDivider.setVisibility(View.GONE);
                    blank._llTopItemRow.setOnClickListener(null);
                    return;
                }

                // get your item and set your views
                final TopScorerItem item = ((TopScorerItem) holder);

                // The rank comes from list order and is position plus one, so position 0 shows 1
                // and position 10 shows 11.
                item._tvNo.setText(String.valueOf(position + 1));
                item._tvPlayerName.setText(_topScorer.get(position).getPlayerName());
                item._tvTeamShortName.setText(_topScorer.get(position).getTeamShortName());
                item._tvGoals.setText(_topScorer.get(position).getGoals());
                item._tvIdPlayer.setText(_topScorer.get(position).getIdPlayer());

                // divider
                if (((position % 10) == 0) && (position != 0)) {
                    
                    item._vTopScorerDivider.setVisibility(View.VISIBLE);
                } else {

                    item._vTopScorerDivider.setVisibility(View.GONE);
                }

                // click listener
                if(_gameType == null){
                    
                    item._llTopItemRow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            try {

                                // holds the downloaded response
                                final TextView tvResponse = new TextView(_activity);

                                // create handler
                                final Handler handler = new Handler() {

                                    @Override
                                    public void handleMessage(Message msg) {

                                        try {

                                            item._pbTopScorer.setVisibility(View.GONE);

                                            // what 0 comes from the failure path, and what 1 comes
                                            // from the worker's finally block and leads to
                                            // parsing. After a failure both messages arrive, and
                                            // the 1 then reaches the empty-response check below.
                                            if (msg.what == 0) {
                                                // exit from error
                                                return;
                                            }

                                            // validate response
                                            String data = tvResponse.getText().toString();
                                            if (data.equals("")) {
                                                // exit
                                                return;
                                            }

                                            // get games
                                            Type type = new TypeToken<ArrayList<TopScorerInfoExtra>>() {
                                            }.getType();

                                            // Turns the response text into TopScorerInfoExtra
                                            // items, one popup row each.
                                            ArrayList<TopScorerInfoExtra> matches = new Gson().fromJson(tvResponse.getText().toString(), type);

                                            LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                            // Inflated with a null parent because the layout goes
                                            // into a popup, not into this fragment's view tree.
                                            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.popup_topscorer, null);
                                            LinearLayout llLayout = (LinearLayout) layout.findViewById(R.id.llPopupTopScorer);

                                            // fill games
                                            boolean games = false;
                                            if (matches.size() > 0) {

                                                for (int i = 0; i < matches.size(); i++) {

                                                    // Set inside the loop, so it ends true exactly when
                                                    // at least one match row was added.
                                                    games = true;

                                                    LinearLayout llItem = (LinearLayout) inflater.inflate(R.layout.popup_topscorer_item, null);

                                                    TextView tvMatchTime = (TextView) llItem.findViewById(R.id.tvMatchTime);
                                                    TextView tvTeams = (TextView) llItem.findViewById(R.id.tvTeams);

                                                    // Periods are removed from the start time before it
                                                    // is converted to the phone's time zone in short
                                                    // form.
                                                    tvMatchTime.setText(Globals.convertUtcMatchDateToPhoneTimeZone_Short(matches.get(i).getMatchStart().replace(".", "")));
                                                    // Shows the home short name, a hyphen, then the away
                                                    // short name.
                                                    tvTeams.setText(matches.get(i).getTeamHomeShortName() + "-" + matches.get(i).getTeamAwayShortName());

                                                    llLayout.addView(llItem);
                                                }
                                            }

                                            // no information
                                            if (games == false) {

                                                // When no match rows were added, a single
                                                // popup_live_item row with the no-information text
                                                // takes their place.
                                                LinearLayout llItem = (LinearLayout) inflater.inflate(R.layout.popup_live_item, null);

                                                TextView tvTitle = (TextView) llItem.findViewById(R.id.tvTitle);
                                                tvTitle.setText(_activity.getText(R.string.txtNoInformation));

                                                llLayout.addView(llItem);
                                            }

                                            // The popup is built from the whole inflated layout,
                                            // and tapping the inner list closes it.
                                            final MyPopup myPopup = new MyPopup(_activity, layout);

                                            llLayout.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {

                                                    myPopup.dismiss();
                                                }
                                            });

                                            // Anchored to the tapped row, which is the view passed
                                            // to onClick.
                                            myPopup.show(view, 0.7f);

                                        } catch (Exception ex) {

                                            Globals.log(ex);
                                        }

                                    }
                                };

                                // start thread
                                new Thread() {

                                    public void run() {

                                        try {

                                            // The progress bar is shown through runOnUiThread
                                            // because this code runs on the worker thread.
                                            _activity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {

                                                    // show pb
                                                    item._pbTopScorer.setVisibility(View.VISIBLE);
                                                }
                                            });

                                            // id player
                                            String parameters = "idp=" + topScorer.getIdPlayer();

                                            // download data
                                            String data = Globals.downloadData("7", parameters);

                                            // store response
                                            tvResponse.setText(data);

                                        } catch (Exception ex) {

                                            Globals.log(ex);

                                            _activity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {

                                                    // hide pb
                                                    item._pbTopScorer.setVisibility(View.GONE);
                                                }
                                            });

                                            // send response
                                            handler.sendEmptyMessage(0);

                                        } finally {

                                            // Sent on success and after the failure message alike,
                                            // so the handler always receives a 1 last.
                                            handler.sendEmptyMessage(1);
                                        }
                                    }
                                }.start();

                            } catch (Exception ex) {

                                Globals.log(ex);
                            }
                        }
                    });
                }
            } catch (Exception ex) {

                Globals.log(ex);
            }
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows, so an adapter built from a null parse result shows an
            // empty list.
            if (_topScorer != null) {
                return _topScorer.size();
            } else {
                return 0;
            }
        }
    }

    /*
     * top scorer item
     */
    class TopScorerItem extends RecyclerView.ViewHolder {

        /**
         * The row container carries the click listener, and blank rows clear it.
         */
        private LinearLayout _llTopItemRow;
        private TextView _tvNo;
        private TextView _tvPlayerName;
        private TextView _tvTeamShortName;
        private TextView _tvGoals;
        private TextView _tvIdPlayer;
        /**
         * Visible while the row's player details are downloading.
         */
        private ProgressBar _pbTopScorer;
        private View _vTopScorerDivider;

        /**
         * Looks up every child view once per holder, so binding does not repeat findViewById
         * calls.
         */
        public TopScorerItem(View itemView) {

            super(itemView);

            _tvNo = (TextView) itemView.findViewById(R.id.tvNo);
            _tvPlayerName = (TextView) itemView.findViewById(R.id.tvPlayerName);
            _pbTopScorer = (ProgressBar) itemView.findViewById(R.id.pbTopScorer);
            _tvTeamShortName = (TextView) itemView.findViewById(R.id.tvTeamShortName);
            _tvGoals = (TextView) itemView.findViewById(R.id.tvGoals);
            _tvIdPlayer = (TextView) itemView.findViewById(R.id.tvIdPlayer);
            _vTopScorerDivider = itemView.findViewById(R.id.vTopScorerDivider);
            _llTopItemRow = (LinearLayout) itemView.findViewById(R.id.llTopItemRow);
        }
    }
}
