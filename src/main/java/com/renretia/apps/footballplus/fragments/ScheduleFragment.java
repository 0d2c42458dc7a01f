/*
 * Shows a league's match schedule as a list grouped under sticky round headers, loaded from a
 * cache file or downloaded in the background. refresh either parses the cached JSON at once or
 * starts JSONAsyncTask, which downloads, writes the cache, updates notification favorites and then
 * calls fillListView. fillListView turns the JSON into Schedule items, may pad missing rounds,
 * builds the adapter and scrolls to the current round or back to the remembered position. The
 * scroll listener keeps _currentPosition up to date, so fillListView jumps to the current round
 * only while it is still 0.
 */
package com.renretia.apps.footballplus.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.LiveItemBinder;
import com.renretia.apps.footballplus.helpers.LiveItemViewHolder;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.models.Schedule;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ScheduleFragment extends BaseFragment
{
    /**
     * Pull-to-refresh is disabled in onCreateView; the layout serves only as a loading indicator
     * during downloads.
     */
    private SwipeRefreshLayout _swipe;
    private ScheduleAdapter _scheduleAdapter;
    private StickyListHeadersListView _lvSchedule;
    /**
     * Selects which league's current round fillListView scrolls to: "liga1", "liga2" or "liga3".
     * Any other value keeps the list at the top.
     */
    private String _ligaTag;
    /**
     * First visible row index, written by the scroll listener. A value of 0 makes fillListView
     * treat the next fill as the first one.
     */
    private int _currentPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            // Defaults to an empty string so the equals checks in fillListView do not fail when
            // the argument is absent.
            _ligaTag = getArguments().getString("LIGA_TAG", "");

            _rootView = inflater.inflate(R.layout.schedule_fragment, container, false);
            _lvSchedule = (StickyListHeadersListView) _rootView.findViewById(R.id.lvSchedule);

            _swipe = (SwipeRefreshLayout) _rootView.findViewById(R.id.swipe);
            _swipe.setEnabled(false);

            _lvSchedule.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {
                    // Runs on every scroll callback, so a later fillListView can restore this row
                    // instead of jumping to the current round.
                    _currentPosition = firstVisibleItem;
                }
            });
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }

        return _rootView;
    }

    @Override
    public void refresh(boolean loadFromCacheOnly)
    {
        try
        {
            // Package "123" is used for the two handlers checked below and "3" for all others.
            // JSONAsyncTask receives this value and compares against the same two ids.
            _packageId = "3";

            if (Globals.CurrentHandler.equals("SuperligaHandler") || Globals.CurrentHandler.equals("NordicBetHandler"))
            {
                _packageId = "123";
            }

            if (loadFromCacheOnly)
            {
                String cachedData = Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheSchedule());

                // An empty or missing cache leaves the list as it is rather than clearing it.
                if (cachedData != null && !cachedData.equals(""))
                {
                    fillListView(cachedData);
                }
            }
            else
            {
                new JSONAsyncTask(Globals.getCurrentCacheSchedule(), _packageId).execute();
            }
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    /**
     * For the two named handlers, scans for the first item whose round equals the current liga1
     * round and falls through to 0 if none matches. For other handlers, assumes a fixed number of
     * matches per round: round 5 with 6 matches per round gives (5 - 1) * 6 = 24. Any exception
     * also yields 0.
     */
    private int findFirstWithCurrentRoundForLiga1(ArrayList<Schedule> list)
    {
        try
        {
            if (Globals.CurrentHandler.equals("SuperligaHandler") || Globals.CurrentHandler.equals("NordicBetHandler"))
            {
                for (int i = 0; i < list.size(); i++)
                {
                    if (list.get(i).getRoundAsInt() == Globals.NEW_SETTINGS.getCurrentRoundLiga1())
                    {
                        return i;
                    }
                }
            }
            else
            {
                return (Globals.NEW_SETTINGS.getCurrentRoundLiga1() - 1) * Globals.CurrentMatchesPerRound;
            }
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }

        return 0;
    }

    private int getMaxRoundNumberInArray(ArrayList<Schedule> list)
    {
        // Starting at 1 makes an empty list report round 1. Rounds 3, 7 and 5 give 7.
        int result = 1;

        try
        {
            for (int i = 0; i < list.size(); i++)
            {
                result = Math.max(result, list.get(i).getRoundAsInt());
            }
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }

        return result;
    }

    private void fillListView(String json)
    {
        try
        {
            if (json != null && !json.equals(""))
            {
                ArrayList<Schedule> schedule = new Gson().fromJson(json, new TypeToken<ArrayList<Schedule>>()
                {
                }.getType());

                // Pad with empty rounds up to the total round count
                if (schedule != null && Globals.CurrentHandler.equals("SuperligaHandler") || Globals.CurrentHandler.equals("NordicBetHandler"))
                {
                    // Adds one empty Schedule per round number after the highest round present up
                    // to CurrentRoundCount. For example, a highest round of 10 and a round count
                    // of 33 add rounds 11 through 33, so later rounds still get headers.
                    for (int i = getMaxRoundNumberInArray(schedule) + 1; i <= Globals.CurrentRoundCount; i++)
                    {
                        // The placeholder carries only a round number, so getHeaderId puts it
                        // under its own round header.
                        Schedule item = new Schedule();
                        item.setRound(String.valueOf(i));

                        schedule.add(item);
                    }
                }

                // A new adapter is built on each fill, so the saved position below is reapplied
                // rather than kept by the list.
                _scheduleAdapter = new ScheduleAdapter(getActivity(), R.layout.live_item, schedule);
                _lvSchedule.setAdapter(_scheduleAdapter);

                if (_currentPosition == 0)
                {
                    if (_ligaTag.equals("liga1"))
                    {
                        _lvSchedule.setSelection(findFirstWithCurrentRoundForLiga1(schedule));
                    }
                    else if (_ligaTag.equals("liga2"))
                    {
                        // Same fixed-size arithmetic as in findFirstWithCurrentRoundForLiga1:
                        // round 3 with 8 matches per round selects row 16.
                        _lvSchedule.setSelection((Globals.NEW_SETTINGS.getCurrentRoundLiga2() - 1) * Globals.CurrentMatchesPerRound);
                    }
                    else if (_ligaTag.equals("liga3"))
                    {
                        _lvSchedule.setSelection((Globals.NEW_SETTINGS.getCurrentRoundLiga3() - 1) * Globals.CurrentMatchesPerRound);
                    }

                    _currentPosition = _lvSchedule.getWrappedList().getFirstVisiblePosition();
                } else
                {
                    // Returns to the remembered row offset by one. Scrolling to the current round
                    // happens only on the first fill.
                    _lvSchedule.setSelection(_currentPosition + 1);
                }
            }
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    private class ScheduleAdapter extends ArrayAdapter<Schedule> implements StickyListHeadersAdapter
    {
        private final LayoutInflater _layoutInflater;
        private final NotificationFavorites _notificationFavorites;

        public ScheduleAdapter(Context context, int resource, List<Schedule> items)
        {
            super(context, resource, items);

            this._layoutInflater = LayoutInflater.from(context);

            this._notificationFavorites = new NotificationFavorites(context);
        }

        @Override
        public long getHeaderId(int position)
        {
            // Rows with the same round number share one sticky header. The list is expected to be
            // ordered by round, since headers follow row order.
            return getItem(position).getRoundAsInt();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent)
        {
            HeaderViewHolder holder;

            if (convertView == null)
            {
                holder = new HeaderViewHolder();

                convertView = _layoutInflater.inflate(R.layout.schedule_header, parent, false);

                holder._tvRound = (TextView) convertView.findViewById(R.id.tvRound);

                convertView.setTag(holder);
            }
            else
            {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            // Only the header for position 0 gets elevation; recycled header views have it removed
            // so it does not carry over.
            if (position == 0)
            {
                setElevation(convertView);
            }
            else
            {
                removeElevation(convertView);
            }

            // Produces text such as the round label, then "10 / 33" for round 10 of 33.
            String text = getText(R.string.txtScheduleRound) + " " + getItem(position).getRound() + " / " + Globals.CurrentRoundCount;

            holder._tvRound.setText(text);

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            try
            {
                LiveItemViewHolder holder;
                
                if (convertView == null)
                {
                    convertView = _layoutInflater.inflate(R.layout.live_item, parent, false);

                    holder = new LiveItemViewHolder(getActivity(), convertView, NotificationFavorites.MATCH_TYPE.LIGA, _notificationFavorites);

                    convertView.setTag(holder);
                }
                else
                {
                    holder = (LiveItemViewHolder) convertView.getTag();
                }

                // Marks the last match of each fixed-size round. With 6 matches per round,
                // positions 5, 11 and 17 are true. Position 0 is excluded, which matters only when
                // a round has one match.
                boolean isLast = position > 0 && position % Globals.CurrentMatchesPerRound == Globals.CurrentMatchesPerRound-1;

                new LiveItemBinder().bindItem(getItem(position), getActivity(), holder, _notificationFavorites, isLast);
            }
            catch (Exception ex)
            {
                Globals.log(ex);
            }

            return convertView;
        }
    }

    /**
     * Caches the header's TextView so recycled header views skip findViewById.
     */
    private class HeaderViewHolder
    {
        TextView _tvRound;
    }

    private class JSONAsyncTask extends AsyncTask<String, Void, String>
    {
        private String _cacheFile;
        private String _packageId;

        public JSONAsyncTask(final String cacheFile, final String packageId)
        {
            this._cacheFile = cacheFile;
            this._packageId = packageId;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            try
            {
                if (_swipe != null)
                {
                    _swipe.setRefreshing(true);
                }
            }
            catch (Exception ex)
            {
                Globals.log(ex);
            }
        }

        @Override
        protected String doInBackground(String... urls)
        {
            try
            {
                // The urls parameter is ignored; the download is chosen only by the package id
                // passed to the constructor. A failure is logged and turned into "", which
                // onPostExecute skips.
                return Globals.downloadData(_packageId, "");
            }
            catch (Exception ex)
            {
                Globals.log(ex);
            }

            return "";
        }

        @Override
        protected void onPostExecute(String jsonStr)
        {
            try
            {
                // A null result would throw here; the exception is logged and the finally block
                // still hides the spinner.
                if (!jsonStr.equals(""))
                {
                    // The cache is written before the list is filled, so a later refresh(true)
                    // shows this same data.
                    Globals.writeToCacheFile(getActivity(), _cacheFile, jsonStr);

                    if (_packageId.equals("3") || _packageId.equals("123"))
                    {
                        // Favorites are recomputed from the freshly written cache file. This is
                        // why the write has to come first.
                        new NotificationFavorites(getActivity()).setFavoritesBasedOnSettings_SpecificCacheFile(_cacheFile, true);
                    }

                    fillListView(jsonStr);
                }
            }
            catch (Exception ex)
            {
                Globals.log(ex);
            }
            finally
            {
                // Runs on success, empty result or error, so the refresh indicator never stays
                // visible.
                if (_swipe != null)
                {
                    _swipe.setRefreshing(false);
                }
            }
        }
    }
}
