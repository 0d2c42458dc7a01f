/*
 * Fills one table row per standings entry and, when a row is tapped, opens a popup with that
 * team's detailed record. getView recycles row views through a view holder kept in the view's tag,
 * and bindItem writes the entry into it: a coloured position circle chosen from the entry's info
 * code, the team name, an up, down or live icon found by comparing with the earlier standings, and
 * the divider and top margin. For tables flagged with _isClEl the popup also gets a tab bar whose
 * players tab calls downloadPlayers. That download runs on a worker thread and hands its result
 * back through a Handler to fillPlayers, which builds one row per player through addPlayers and
 * addPlayer.
 */
package com.renretia.apps.footballplus.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.models.Standings;
import com.renretia.apps.footballplus.models.TeamPlayerItem;
import com.renretia.apps.footballplus.models.TeamPlayers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Displays and counts the list passed as standings; the earlier list passed beside it is only
 * read, to choose the position-change icons.
 */
public class StandingsAdapter extends ArrayAdapter<Standings>
{
    private final LayoutInflater _layoutInflater;
    private int _itemLayoutResource;
    private Activity _activity;
    /**
     * Picks the TeamCLEL.TeamNames lookup for team names and turns on the popup's tab bar with its
     * players download.
     */
    private boolean _isClEl;
    /**
     * Earlier standings matched to current rows by team id; when null, bindItem skips the
     * position-change icon step entirely.
     */
    private ArrayList<Standings> _standingsBeforeCalc;

    public StandingsAdapter(Activity activity, int itemLayoutResource, ArrayList<Standings> standingsBeforeCalc, List<Standings> standings, boolean isClEl)
    {
        super(activity, itemLayoutResource, standings);
        this._itemLayoutResource = itemLayoutResource;
        this._layoutInflater = LayoutInflater.from(activity);
        this._activity = activity;
        this._isClEl = isClEl;
        this._standingsBeforeCalc = standingsBeforeCalc;
    }

    /**
     * On any exception the error is logged and the view is returned as it stood when the exception
     * was thrown.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        StandingsItemViewHolder viewHolder;
        View view = convertView;
        try
        {
            // A new view gets a fresh holder stored in its tag; a recycled view reuses the holder
            // from its tag, so every view built here carries one.
            if (convertView == null)
            {
                view = this._layoutInflater.inflate(_itemLayoutResource, parent, false);
                viewHolder = new StandingsItemViewHolder(view);
                view.setTag(viewHolder);
            }
            else
            {
                view = convertView;
                viewHolder = (StandingsItemViewHolder) view.getTag();
            }
            bindItem(position, viewHolder);
            return view;
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
        return view;
    }

    /**
     * Sets both outcomes of each visual choice on every call, because the holder may belong to a
     * recycled row still showing another team. Any exception is logged and ends binding, leaving
     * later fields as they were.
     */
    private void bindItem(int position, StandingsItemViewHolder viewHolder)
    {
        try
        {
            Standings standing = getItem(position);

            viewHolder.TvPosition().setText(standing.getPosition());
            // Layouts without a team icon view are allowed; the logo setting is applied only when
            // the view exists.
            if (viewHolder.IvTeamIcon() != null)
            {
                if (Globals.NEW_SETTINGS.showTeamLogo())
                {
                    viewHolder.IvTeamIcon().setVisibility(View.VISIBLE);
                    Team.setTeamLogo(this._activity, viewHolder.IvTeamIcon(), standing.getTeamLogoGuid());
                }
                else
                    viewHolder.IvTeamIcon().setVisibility(View.GONE);
            }
            // Under these two handlers the colour depends on the info code alone: codes 1, 2, 3,
            // 4, 7, 8 and 10 give green, 5 and 6 give red, and any other code gives grey.
            if (Globals.CurrentHandler.equals("SuperligaHandler") || Globals.CurrentHandler.equals("NordicBetHandler"))
            {
                if (standing.getInfo().equals("1") || standing.getInfo().equals("2") || standing.getInfo().equals("3") || standing.getInfo().equals("4") || standing.getInfo().equals("7") || standing.getInfo().equals("8") || standing.getInfo().equals("10"))
                    viewHolder.TvPosition().setBackgroundResource(R.drawable.circle_background_green);
                else if (standing.getInfo().equals("6"))
                    viewHolder.TvPosition().setBackgroundResource(R.drawable.circle_background_red);
                else if (standing.getInfo().equals("5"))
                    viewHolder.TvPosition().setBackgroundResource(R.drawable.circle_background_red);
                else
                    viewHolder.TvPosition().setBackgroundResource(R.drawable.circle_background_grey);
            }
            else
            {
                // Here code 8 turns red instead of green, and code 6 depends on the place, with
                // the cut at position 9: code 6 at position 5 gives green, at position 12 red.
                if (standing.getInfo().equals("1") || standing.getInfo().equals("2") || standing.getInfo().equals("3") || standing.getInfo().equals("4") || standing.getInfo().equals("7") || standing.getInfo().equals("10"))
                    viewHolder.TvPosition().setBackgroundResource(R.drawable.circle_background_green);
                else if (standing.getInfo().equals("6") && standing.getPositionAsInt() < 9)
                    viewHolder.TvPosition().setBackgroundResource(R.drawable.circle_background_green);
                else if (standing.getInfo().equals("6") && standing.getPositionAsInt() >= 9)
                    viewHolder.TvPosition().setBackgroundResource(R.drawable.circle_background_red);
                else if (standing.getInfo().equals("5") || standing.getInfo().equals("8"))
                    viewHolder.TvPosition().setBackgroundResource(R.drawable.circle_background_red);
                else
                    viewHolder.TvPosition().setBackgroundResource(R.drawable.circle_background_grey);
            }

            // Cleared first, so a recycled row keeps no comment of the team it showed before.
            viewHolder.TvPositionComment().setText("");

            // Chosen in order: the entry's own long name when non-empty, then TeamCLEL.TeamNames
            // for _isClEl tables, else the team from the online cache. Only that last case also
            // fills the position comment from the info code.
            String TeamLongName;
            if (!standing.getTeamLongName(this._activity).equals(""))
                TeamLongName = standing.getTeamLongName(this._activity);
            else if (this._isClEl)
                TeamLongName = TeamCLEL.TeamNames.get(standing.getIdTeam());
            else
            {
                TeamLongName = Team.getTeamItemFromOnlineCache(_activity, standing.getIdTeam()).getTeamName();
                viewHolder.TvPositionComment().setText(Text.getStandingInfoTextFromId(_activity, standing.getInfo()));
            }

            // A larger position number means a lower place in the table. If a team moved from 3
            // before to 5 now, it shows the down icon. From 5 to 3 it shows the up icon. If it is
            // live and unchanged, it shows the live icon. Otherwise it shows no icon.
            if (this._standingsBeforeCalc != null)
            {
                // Cleared before the search, so a team missing from the earlier list, or one that
                // is not live, shows no icon.
                viewHolder.StandingUpDown().setImageBitmap(null);
                // Every earlier entry is scanned, so if a team id appears more than once, the last
                // match decides the icon.
                for (int i=0; i<this._standingsBeforeCalc.size(); i++)
                {
                    if (this._standingsBeforeCalc.get(i).getIdTeam().equals(standing.getIdTeam()))
                    {
                        if (this._standingsBeforeCalc.get(i).getPositionAsInt() < standing.getPositionAsInt() && standing.isLive)
                            viewHolder.StandingUpDown().setImageResource(R.mipmap.ic_standing_down);
                        else if (this._standingsBeforeCalc.get(i).getPositionAsInt() > standing.getPositionAsInt() && standing.isLive)
                            viewHolder.StandingUpDown().setImageResource(R.mipmap.ic_standing_up);
                        else if (standing.isLive)
                            viewHolder.StandingUpDown().setImageResource(R.mipmap.ic_standing_live);
                        else if (this._standingsBeforeCalc.get(i).getPositionAsInt() == standing.getPositionAsInt())
                            viewHolder.StandingUpDown().setImageBitmap(null);
                    }
                }
            }

            viewHolder.TvTeamName().setText(TeamLongName);
            viewHolder.TvGamesPlayed().setText(standing.getGamesPlayed());
            viewHolder.TvGoalsDiff().setText(standing.getGoalsDiff());
            viewHolder.TvPoints().setText(standing.getPoints());
            viewHolder.TvIdTeam().setText(standing.getIdTeam());

            // Copied into a final local so the click listener can read the name chosen above.
            final String teamName = TeamLongName;
            // Replaced on every bind, so a recycled row opens the popup for the team it shows now.
            viewHolder.ItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        LayoutInflater layoutInflater= (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        LinearLayout mainLayout = (LinearLayout) layoutInflater.inflate(R.layout.popup_standings, null);
                        LinearLayout llPopupStanding = (LinearLayout) mainLayout.findViewById(R.id.llPopupStanding);

                        // Main layout:
                        LinearLayout.LayoutParams H = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Converts dp to pixels with rounding: at density 1.75, 10 dp gives 17.5,
                        // and adding 0.5 before the int cast yields 18 px.
                        int h_padding_dp = 10;
                        float h_scale=_activity.getResources().getDisplayMetrics().density;
                        int h_padding_pixel=(int) (h_padding_dp * h_scale + 0.5f);
                        // Holds the player rows. It stays empty until a download fills it, and the
                        // players tab uses its child count to decide whether to download.
                        final LinearLayout llStandingPlayers = new LinearLayout(_activity);
                        llStandingPlayers.setOrientation(LinearLayout.VERTICAL);
                        llStandingPlayers.setBackgroundResource(R.drawable.background_states_popup);
                        llStandingPlayers.setLayoutParams(H);
                        llStandingPlayers.setPadding(h_padding_pixel,h_padding_pixel,h_padding_pixel,h_padding_pixel);

                        // Extra info:
                        final LinearLayout LlStandingsInfoExtra = (LinearLayout) layoutInflater.inflate(R.layout.popup_standings_info_extra, null);

                        // Dismissed by a tap on the content container, on the player list, or on
                        // the close button when the tab bar is shown.
                        final MyPopup myPopup = new MyPopup(_activity, mainLayout);
                        llPopupStanding.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                myPopup.dismiss();
                            }
                        });

                        // While players download, this view is hidden and the progress bar shown;
                        // the download handler reverses both.
                        final View LlFadeOverlay =  mainLayout.findViewById(R.id.pb_players_dummy);

                        TextView TvTeamName = (TextView) mainLayout.findViewById(R.id.tvTeamName);

                        TextView TvWonValue = (TextView) LlStandingsInfoExtra.findViewById(R.id.tvWonValue);
                        TextView TvDrawValue = (TextView) LlStandingsInfoExtra.findViewById(R.id.tvDrawValue);
                        TextView TvLostValue = (TextView) LlStandingsInfoExtra.findViewById(R.id.tvLostValue);
                        TextView TvScoredValue = (TextView) LlStandingsInfoExtra.findViewById(R.id.tvScoredValue);
                        TextView TvReceivedValue = (TextView) LlStandingsInfoExtra.findViewById(R.id.tvReceivedValue);

                        // The extra-info panel is filled once here and reused each time its tab is
                        // picked.
                        TvTeamName.setText(teamName);
                        TvWonValue.setText(standing.getGamesWon());
                        TvDrawValue.setText(standing.getGamesDraw());
                        TvLostValue.setText(standing.getGamesLost());
                        TvScoredValue.setText(standing.getGoalsFor());
                        TvReceivedValue.setText(standing.getGoalsAgainst());

                        ImageView IvRightLogo = (ImageView) mainLayout.findViewById(R.id.ivRightLogo);
                        if (Globals.NEW_SETTINGS.showTeamLogo())
                            Team.setTeamLogo(_activity, IvRightLogo, standing.getTeamLogoGuid());
                        else
                            IvRightLogo.setVisibility(View.GONE);

                        // Only _isClEl tables get the tab bar; other tables show the extra-info
                        // panel with no way to reach the player list.
                        if (_isClEl)
                        {
                            mainLayout.findViewById(R.id.llPopupStandingTopMenu).setVisibility(View.VISIBLE);
                            mainLayout.findViewById(R.id.live_popup_divider).setVisibility(View.VISIBLE);
                            final RelativeLayout btnPopupStandingExtInfo = (RelativeLayout) mainLayout.findViewById(R.id.btnPopupStandingExtInfo);
                            final RelativeLayout btnPopupStandingPlayers = (RelativeLayout) mainLayout.findViewById(R.id.btnPopupStandingPlayers);
                            RelativeLayout btnPopupStandingClose = (RelativeLayout) mainLayout.findViewById(R.id.btnPopupStandingClose);

                            final ProgressBar LstandingPlayersPb = (ProgressBar) mainLayout.findViewById(R.id.pb_players);

                            btnPopupStandingExtInfo.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    btnPopupStandingExtInfo.setBackgroundResource(R.drawable.background_states_button_selected);
                                    btnPopupStandingPlayers.setBackgroundResource(R.drawable.background_states_button_unselected);
                                    // Each view can have only one parent, and the container shows
                                    // one panel at a time, so it is emptied before the chosen
                                    // panel is added.
                                    llPopupStanding.removeAllViews();
                                    llPopupStanding.addView(LlStandingsInfoExtra);
                                }
                            });
                            final String idTeam = standing.getIdTeam();
                            btnPopupStandingPlayers.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    btnPopupStandingExtInfo.setBackgroundResource(R.drawable.background_states_button_unselected);
                                    btnPopupStandingPlayers.setBackgroundResource(R.drawable.background_states_button_selected);
                                    // An empty list means no successful download yet. After a
                                    // failed download it is still empty, so tapping the tab again
                                    // retries.
                                    if (llStandingPlayers.getChildCount() == 0)
                                    {
                                        LlFadeOverlay.setVisibility(View.GONE);
                                        LstandingPlayersPb.setVisibility(View.VISIBLE);
                                        downloadPlayers(_activity, idTeam, llPopupStanding, llStandingPlayers, LstandingPlayersPb, LlFadeOverlay);
                                    }
                                    else
                                    {
                                        llPopupStanding.removeAllViews();
                                        llPopupStanding.addView(llStandingPlayers);
                                    }
                                }
                            });
                            btnPopupStandingClose.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    myPopup.dismiss();
                                }
                            });
                        }
                        else
                        {
                            mainLayout.findViewById(R.id.llPopupStandingTopMenu).setVisibility(View.GONE);
                            mainLayout.findViewById(R.id.live_popup_divider).setVisibility(View.GONE);
                        }

                        llStandingPlayers.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View v) {
                                myPopup.dismiss();
                            }
                        });

                        // The popup opens on the extra-info panel; the players panel replaces it
                        // only after a tab switch.
                        llPopupStanding.addView(LlStandingsInfoExtra);
                        myPopup.show(viewHolder.ItemView(), 0.8f);
                    }
                    catch (Exception ex)
                    {
                        Globals.log(ex);
                    }
                }
            });

            // Marker for qualifications etc.:
            if (GlobalsToOverride.Push_Table.equals("Denmark"))
            {
                // For this table the divider is fixed by place: of a 14-row list, only the row at
                // zero-based position 6, the seventh row, shows it.
                if (position == 6 && this.getCount() == 14)
                    viewHolder.StandingInfoDivider().setVisibility(View.VISIBLE);
                else
                    viewHolder.StandingInfoDivider().setVisibility(View.GONE);
            }
            else
            {
                // Every other table takes the divider from the entry's own
                // isLastItemOfThisInfoType flag.
                if (standing.isLastItemOfThisInfoType)
                    viewHolder.StandingInfoDivider().setVisibility(View.VISIBLE);
                else
                    viewHolder.StandingInfoDivider().setVisibility(View.GONE);
            }

            // Margin top is only visible in first row:
            if (position == 0)
                viewHolder.MarginTop().setVisibility(View.VISIBLE);
            else
                viewHolder.MarginTop().setVisibility(View.GONE);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    /**
     * Returns at once after starting a worker thread. The Handler, built on the calling thread's
     * Looper, runs handleMessage there when the worker sends what 0 on success or 1 on failure.
     * The downloaded text passes from worker to handler through TvHelper, a TextView that is never
     * added to a layout.
     */
    private static void downloadPlayers(final Activity activity, final String idTeam, final LinearLayout LlPopUp, final LinearLayout llStandingPlayers, final ProgressBar LstandingPlayersPb, final View LlFadeOverlay)
    {
        try
        {
            final TextView TvHelper = new TextView(activity);
            final Handler handler=new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    try
                    {
                        // Both outcomes hide the progress bar and restore the overlay. Only
                        // success swaps the popup content to the filled player list; after a
                        // failure the extra-info panel stays in place.
                        LstandingPlayersPb.setVisibility(View.GONE);
                        LlFadeOverlay.setVisibility(View.VISIBLE);
                        if (msg.what==0)
                        {
                            String lineup = TvHelper.getText().toString();
                            fillPlayers(activity, lineup, llStandingPlayers);
                            LlPopUp.removeAllViews();
                            LlPopUp.addView(llStandingPlayers);
                        }
                    }
                    catch (Exception ex) {}
                }
            };
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        // The team id is sent as the tid value; any exception while downloading or
                        // storing the text is reported as message 1.
                        String URLStr = "tid=" + idTeam;
                        String PlayersResult = Globals.downloadData("91", URLStr);
                        TvHelper.setText(PlayersResult);
                        handler.sendEmptyMessage(0);
                    }
                    catch (Exception e)
                    {
                        handler.sendEmptyMessage(1);
                    }
                }
            }.start();
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    /**
     * Clears the container first, so each call leaves only this response's rows. Rows are added in
     * a fixed order: the coach in the accent colour, then goalkeepers, defenders, midfielders and
     * forwards in white, each with its localized group title. A parse failure or null result stops
     * all rows. A null group list is logged inside addPlayers, and the next group still runs.
     */
    private static void fillPlayers(final Activity activity, String lineup, LinearLayout LlParent)
    {
        try
        {
            LlParent.removeAllViews();

            Gson gson = new Gson();
            Type collectionType = new TypeToken<TeamPlayers>(){}.getType();
            TeamPlayers players = gson.fromJson(lineup, collectionType);

            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            addPlayer(layoutInflater, LlParent, players.getCoach(), activity.getResources().getText(R.string.txtLineupTypeCOACH).toString(), activity.getResources().getColor(R.color.accent));
            addPlayers(layoutInflater, LlParent, players.getGoalKeepers(), activity.getResources().getText(R.string.txtLineupTypeGK).toString(), activity.getResources().getColor(R.color.white));
            addPlayers(layoutInflater, LlParent, players.getDefenders(), activity.getResources().getText(R.string.txtLineupTypeDEF).toString(), activity.getResources().getColor(R.color.white));
            addPlayers(layoutInflater, LlParent, players.getMidfielders(), activity.getResources().getText(R.string.txtLineupTypeMID).toString(), activity.getResources().getColor(R.color.white));
            addPlayers(layoutInflater, LlParent, players.getForwarders(), activity.getResources().getText(R.string.txtLineupTypeFWD).toString(), activity.getResources().getColor(R.color.white));

            // -1 makes addPlayer keep the row layout's own text colours, and the empty title
            // leaves the position column showing a single space.
            addPlayers(layoutInflater, LlParent, players.getPlayers(), "", -1);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    /**
     * Adds rows in list order; an empty list adds nothing.
     */
    private static void addPlayers(LayoutInflater layoutInflater, LinearLayout LlParent, ArrayList<TeamPlayerItem> list, String title, int color)
    {
        try
        {
            for (int i=0; i<list.size(); i++)
                addPlayer(layoutInflater, LlParent, list.get(i), title, color);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    /**
     * Entries with an empty name add no row. A shirt number of "" or "0" shows as "-", so "0"
     * gives "-" and "7" gives "7".
     */
    @SuppressLint("SetTextI18n")
    private static void addPlayer(LayoutInflater layoutInflater, LinearLayout LlParent, TeamPlayerItem TI, String title, int color)
    {
        try
        {
            if (TI.getPersonName().equals(""))
                return;

            LinearLayout Ll_playerRowMain = (LinearLayout) layoutInflater.inflate(R.layout.popup_standings_players_item, null);
            TextView TvPlayerNumber = (TextView) Ll_playerRowMain.findViewById(R.id.tvPlayerNumber);
            TextView TvPersonName = (TextView) Ll_playerRowMain.findViewById(R.id.tvPersonName);
            TextView TvPlayerPosition = (TextView) Ll_playerRowMain.findViewById(R.id.tvPlayerPosition);
            if (color != -1)
            {
                TvPlayerNumber.setTextColor(color);
                TvPersonName.setTextColor(color);
                TvPlayerPosition.setTextColor(color);
            }
            if (TI.getShirtNumber().equals("") || TI.getShirtNumber().equals("0"))
                TvPlayerNumber.setText("-");
            else
                TvPlayerNumber.setText(TI.getShirtNumber());
            TvPersonName.setText(TI.getPersonName());
            TvPlayerPosition.setText(title + " ");
            LlParent.addView(Ll_playerRowMain);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }
}
