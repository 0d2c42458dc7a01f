package com.renretia.apps.footballplus.helpers;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renretia.apps.footballplus.R;

/**
 * Holds the views of one live_item row. The favourite button switches the notifications of the
 * row's match on and off; the match is the one whose schedule id the row currently shows.
 */
public class LiveItemViewHolder {

	View _vItemView;
	ImageView _ivMatchStatus;
	ImageButton _ibFavorite;
	TextView _tvScoreHome;
	TextView _tvScoreAway;
	ImageView _ivTvLogo;
	LinearLayout _llMatchDivider;
	TextView _tvIdSchedule;
	TextView _tvIdTeamHome;
	TextView _tvIdTeamAway;
	TextView _tvIdLigaType;
	TextView _tvMatchTime;
	TextView _tvStatusText;
	ImageView _ivTeamIconHome;
	ImageView _ivTeamIconAway;
	TextView _tvTeamNameHome;
	TextView _tvTeamNameAway;
	ProgressBar _pbLiveItem;
	View _vMatchDividerDouble;
	NotificationFavorites.MATCH_TYPE _matchType;

	// Constructor
	public LiveItemViewHolder(Activity activity, View itemView, NotificationFavorites.MATCH_TYPE matchType, final NotificationFavorites nf) {
		_vItemView = itemView;
		_matchType = matchType;

		_ivMatchStatus = (ImageView) itemView.findViewById(R.id.ivMatchStatus);
		_ibFavorite = (ImageButton) itemView.findViewById(R.id.ibFavorite);
		_tvScoreHome = (TextView) itemView.findViewById(R.id.tvScoreHome);
		_tvScoreAway = (TextView) itemView.findViewById(R.id.tvScoreAway);
		_ivTvLogo = (ImageView) itemView.findViewById(R.id.ivTvLogo);
		_llMatchDivider = (LinearLayout) itemView.findViewById(R.id.llMatchDivider);
		_tvIdSchedule = (TextView) itemView.findViewById(R.id.tvIdSchedule);
		_tvIdTeamHome = (TextView) itemView.findViewById(R.id.tvIdTeamHome);
		_tvIdTeamAway = (TextView) itemView.findViewById(R.id.tvIdTeamAway);
		_tvIdLigaType = (TextView) itemView.findViewById(R.id.tvIdLigaType);
		_tvMatchTime = (TextView) itemView.findViewById(R.id.tvMatchTime);
		_tvStatusText = (TextView) itemView.findViewById(R.id.tvStatusText);
		_ivTeamIconHome = (ImageView) itemView.findViewById(R.id.ivTeamIconHome);
		_ivTeamIconAway = (ImageView) itemView.findViewById(R.id.ivTeamIconAway);
		_tvTeamNameHome = (TextView) itemView.findViewById(R.id.tvTeamNameHome);
		_tvTeamNameAway = (TextView) itemView.findViewById(R.id.tvTeamNameAway);
		_pbLiveItem = (ProgressBar) itemView.findViewById(R.id.pbLiveItem);
		_vMatchDividerDouble = itemView.findViewById(R.id.vMatchDividerDouble);

		// The schedule id is read at click time, so a recycled row toggles the match it shows now.
		_ibFavorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					String idSchedule = _tvIdSchedule.getText().toString();
					boolean exclude = !nf.isMatchExcluded(idSchedule);
					nf.toggleMatch(idSchedule, exclude, true);

					// Same states as LiveItemBinder: excluded is unchecked, otherwise checked.
					if (exclude) {
						_ibFavorite.setBackgroundResource(R.drawable.favorite_states_unchecked);
					} else {
						_ibFavorite.setBackgroundResource(R.drawable.favorite_states_checked);
					}
				} catch (Exception ex) {
					Globals.log(ex);
				}
			}
		});
	}
}
