/*
 * Looks up every sub-view of a standings row in its constructor and hands out the stored
 * references through plain getters. Code that binds a row can then reach them without searching
 * the view tree again. It keeps no other state, and each getter returns the same object on every
 * call.
 */
package com.renretia.apps.footballplus.helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretia.apps.footballplus.R;

/**
 * Holds the views of one standings_item row, looked up once when the row is inflated.
 */
public class StandingsItemViewHolder
{
    /**
     * The row's root view, kept so a caller holding only the holder can still reach the whole row.
     */
    private View _itemView;
    private TextView _tvPosition;
    private ImageView _ivTeamIcon;
    private TextView _tvPositionComment;
    private ImageView _ivStandingUpDown;
    private TextView _tvTeamName;
    private TextView _tvGamesPlayed;
    private TextView _tvGoalsDiff;
    private TextView _tvPoints;
    private TextView _tvIdTeam;
    private View _vStandingInfoDivider;
    private View _vMarginTop;

    /**
     * findViewById yields null for an id the layout lacks. Each cast throws ClassCastException if
     * the view with that id is not a TextView or ImageView, so the layout and these casts must
     * agree.
     */
    public StandingsItemViewHolder(View itemView)
    {
        _itemView = itemView;
        _tvPosition = (TextView) itemView.findViewById(R.id.tvPosition);
        _ivTeamIcon = (ImageView) itemView.findViewById(R.id.ivTeamIcon);
        _tvPositionComment = (TextView) itemView.findViewById(R.id.tvPositionComment);
        _ivStandingUpDown = (ImageView) itemView.findViewById(R.id.ivStandingUpDown);
        _tvTeamName = (TextView) itemView.findViewById(R.id.tvTeamName);
        _tvGamesPlayed = (TextView) itemView.findViewById(R.id.tvGamesPlayed);
        _tvGoalsDiff = (TextView) itemView.findViewById(R.id.tvGoalsDiff);
        _tvPoints = (TextView) itemView.findViewById(R.id.tvPoints);
        _tvIdTeam = (TextView) itemView.findViewById(R.id.tvIdTeam);
        // The divider and the top margin are kept as plain View, so any view type works for these
        // two ids.
        _vStandingInfoDivider = itemView.findViewById(R.id.vStandingInfoDivider);
        _vMarginTop = itemView.findViewById(R.id.vMarginTop);
    }

    public View ItemView()
    {
        return _itemView;
    }

    public TextView TvPosition()
    {
        return _tvPosition;
    }

    public ImageView IvTeamIcon()
    {
        return _ivTeamIcon;
    }

    public TextView TvPositionComment()
    {
        return _tvPositionComment;
    }

    public ImageView StandingUpDown()
    {
        return _ivStandingUpDown;
    }

    public TextView TvTeamName()
    {
        return _tvTeamName;
    }

    public TextView TvGamesPlayed()
    {
        return _tvGamesPlayed;
    }

    public TextView TvGoalsDiff()
    {
        return _tvGoalsDiff;
    }

    public TextView TvPoints()
    {
        return _tvPoints;
    }

    public TextView TvIdTeam()
    {
        return _tvIdTeam;
    }

    public View StandingInfoDivider()
    {
        return _vStandingInfoDivider;
    }

    public View MarginTop()
    {
        return _vMarginTop;
    }
}
