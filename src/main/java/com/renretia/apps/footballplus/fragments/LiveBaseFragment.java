/*
 * Base for live-match lists: it draws one row per Live into a table and keeps the countdowns
 * before kick-off ticking. fillFromArray(false) rebuilds every row from _lives through
 * LiveItemBinder. fillFromArray(true) only rewrites the status text of rows already on screen, so
 * a full fill must come first. Subclasses load _lives, _standings and the layout fields before
 * calling it.
 */
package com.renretia.apps.footballplus.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.LiveItemBinder;
import com.renretia.apps.footballplus.helpers.LiveItemViewHolder;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.models.Live;
import com.renretia.apps.footballplus.models.Standings;

import java.util.ArrayList;
import java.util.Timer;

public abstract class LiveBaseFragment extends BaseFragment {
    protected String _ligaTag;
    protected LayoutInflater _layoutInflater;
    /**
     * Parsed matches shared by the full rebuild and the timer update; rows are matched back to
     * entries by schedule id, not by position.
     */
    protected ArrayList<Live> _lives;
    protected ArrayList<Standings> _standings;

    protected TableLayout _tlLive;
    /**
     * Created and cancelled by subclasses around the time the fragment is visible.
     */
    protected Timer _timerMatchTime;
    protected SwipeRefreshLayout _swipe;
    protected Globals.GAME_TYPE _gameType;
    protected NotificationFavorites.MATCH_TYPE _matchType;

    protected void fillFromArray(boolean updateOnlyTimers){
        try{
            if(updateOnlyTimers) {
                // Each remaining match is found by comparing its schedule id with the hidden
                // tvIdSchedule text of every row, so the cost grows with matches times rows.
                for(int i = 0; i < _lives.size(); i++){
                    String idStatus = _lives.get(i).getIdStatus();
                    if (idStatus.equals("7") || idStatus.equals("9"))
                        continue;

                    // Countdown is only shown within 24 hours before kick-off
                    String time = getCountDown(_lives.get(i));
                    if(time.equals(""))
                        continue;

                    for(int j = 0; j < _tlLive.getChildCount(); j++){
                        // Each table child must be a LinearLayout; any other type throws, and the
                        // catch ends the whole pass.
                        LinearLayout llRow = (LinearLayout) _tlLive.getChildAt(j);
                        if (llRow != null){
                            TextView idSchedule = (TextView) llRow.findViewById(R.id.tvIdSchedule);
                            TextView status = null;
                            if (idSchedule != null && idSchedule.getText().toString().equals(_lives.get(i).getIdSchedule()))
                                status = (TextView) llRow.findViewById(R.id.tvStatusText);

                            if(status != null){
                                status.setText("(" + time + ") ");
                            }
                        }
                    }
                }
            } else {
                _tlLive.removeAllViews();
                // Reset because the rebuild removed every row, including any ads counted among
                // them.
                _listAdsAdded = 0;

                // One NotificationFavorites instance is shared by all rows of this pass instead of
                // one per row.
                NotificationFavorites nf = new NotificationFavorites(getActivity());
                for(int i = 0; i<_lives.size(); i++){
                    View v = _layoutInflater.inflate(R.layout.live_item, _tlLive, false);
                    LiveItemViewHolder viewHolder = new LiveItemViewHolder(getActivity(),v, _matchType, nf);
                    new LiveItemBinder().bindItem(_lives.get(i), getActivity(), viewHolder, false, _standings, nf);

                    _tlLive.addView(v);
                }
            }
        }
        catch(Exception ex){
            Globals.log(ex);
        }
    }

    /**
     * Returns "HH:MM:SS" for matches that are not finished, postponed or cancelled and whose
     * secondsLeft lies in 0..86400; otherwise it returns "". For example, 3725 gives "01:02:05", and
     * the upper bound 86400 gives "24:00:00".
     */
    private String getCountDown(Live live) {
        String countDown = "";
        if (!live.isFinished() && !live.isPostponed() && !live.isCancelled()) {
            // The sign of the time difference is flipped, so only a kick-off up to a day ahead
            // gives a value in range; a past kick-off turns negative and yields "".
            long secondsLeft = - Globals.getTimeDiffInSeconds(live.getTimeSince1970());
            if (secondsLeft <= 24 * 3600 && secondsLeft >= 0) {
                // Example: 86399 s gives 23 h; then 86399 - 82800 = 3599 gives 59 min, which
                // leaves 59 s.
                long hours = secondsLeft / 3600;
                long minutes = (secondsLeft - (hours * 3600)) / 60;
                long seconds = secondsLeft - ((hours * 3600) + (minutes * 60));

                countDown = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            }
        }
        return countDown;
    }
}
