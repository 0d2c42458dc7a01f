/*
 * Fills a match row's view holder from either a Schedule or a Live model and, on tap, downloads
 * match events and shows them in a popup. The Schedule path turns its data into a Live, hands it
 * to the Live binder, and then sets the status icon, scores, TV logo and divider itself. Tapping a
 * row starts a worker thread that downloads event JSON. A Handler created on the UI thread
 * receives the result and builds a popup with a goals tab, a substitutions tab and, when the
 * lineup is confirmed, a lineup tab. The lineup is downloaded only when its tab is opened while
 * still empty. It is drawn on a pitch view when exactly 22 players are present, and as a plain
 * list otherwise.
 */
package com.renretia.apps.footballplus.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.models.Lineup;
import com.renretia.apps.footballplus.models.LineupItem;
import com.renretia.apps.footballplus.models.Live;
import com.renretia.apps.footballplus.models.LiveMatchInfoExtra;
import com.renretia.apps.footballplus.models.Schedule;
import com.renretia.apps.footballplus.models.Standings;
import com.renretia.apps.footballplus.models.TeamItem;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, so every instance behaves the same and the schedule path can create a new one
 * for each bind.
 */
public class LiveItemBinder {

	// Constructor
	public LiveItemBinder(){
	}
		
	// Bind schedule item with data from the model
	public void bindItem(Schedule lm, final Activity activity, LiveItemViewHolder holder, NotificationFavorites favs, boolean removeBottomPadding) {
		// A row without a schedule id is collapsed to GONE and nothing else is bound. Any
		// exception anywhere in the bind is only logged, so a failing row can stay partly bound.
		try {		
			if (lm.getIdSchedule() == null) {
				holder._vItemView.setVisibility(View.GONE);
				return;
			} else {
				holder._vItemView.setVisibility(View.VISIBLE);
				LiveItemBinder liveItemBinder = new LiveItemBinder();
				// The Live built here carries only the ids, scores, time, half-time scores, lineup
				// flag and logo guids. The delegate is called with useTeamDB true and no
				// standings, so team names come from the online team cache and the delegate does
				// not write the score views.
				Live liveMatch = new Live(lm.getIdSchedule(), lm.getScoreHome(), lm.getScoreAway(), lm.getMatchTime(),
						      lm.getIdTeamHome(), lm.getIdTeamAway(), lm.getScoreHalfTimeHome(), lm.getScoreHalfTimeAway(), lm.isLineupConfirmedStringValue(),
						      lm.getTeamLogoGuid1(), lm.getTeamLogoGuid2());
				
				liveItemBinder.bindItem(liveMatch, activity, holder, true, null, favs);
				
				// This runs after the delegate, so these visibilities win: the favorite button
				// comes back for every unfinished match, even when the delegate hid it through
				// showNotificationFavorite.
				if (lm.isFinished()) {
					holder._ivMatchStatus.setVisibility(View.VISIBLE);
					holder._ibFavorite.setVisibility(View.GONE);
				} else {
					holder._ivMatchStatus.setVisibility(View.GONE);
					holder._ibFavorite.setVisibility(View.VISIBLE);
				}					
				
				// The scores are set here because the delegate writes them only when useTeamDB is
				// false.
				holder._tvScoreHome.setText(lm.getHalfTimeAndLiveScoreHome());
				holder._tvScoreAway.setText(lm.getHalfTimeAndLiveScoreAway());
				
				// The delegate hides the TV logo in both of its branches. It reappears only for an
				// unfinished match with a non-empty TV id, so a finished match stays without it.
				if (lm.getIdTv() == null || lm.getIdTv().equals("")) {
					holder._ivTvLogo.setVisibility(View.GONE);
				} else {
					if (lm.isFinished() == false) {
						holder._ivTvLogo.setVisibility(View.VISIBLE);
						TV.setTvLogo(activity, holder._ivTvLogo, lm.getIdTv());
					}
				}
				
				// Hides the divider below this row when the caller asks for no bottom padding, and
				// shows it otherwise.
				if (removeBottomPadding) {
					holder._llMatchDivider.setVisibility(View.GONE);
				} else {
					holder._llMatchDivider.setVisibility(View.VISIBLE);
				}
			}			
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}

	// Get GameType as string from model
	private String getGameTypeAsString(Context context, Globals.GAME_TYPE gameType) {
		// Maps the game type to a short prefix for the match time line. A relegation game gets the
		// localized txtStandingOut text in parentheses. Any type other than the three listed gets
		// an empty string, so the line starts directly with the time.
		try {
			if (gameType == Globals.GAME_TYPE.RELEGATION) {
				return "(" + context.getString(R.string.txtStandingOut) + ") ";
			} else if (gameType == Globals.GAME_TYPE.SUPERCUP) {
				return "(SC) ";
			} else if (gameType == Globals.GAME_TYPE.LIGAUEFAQUAL) {
				return "(EQ) ";
			} else {
				return "";
			}
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	// Bind item with data from the model
	public void bindItem(final Live live, final Activity activity, final LiveItemViewHolder holder, boolean useTeamDB, ArrayList<Standings> standings, NotificationFavorites favs) {
	
		// Both team items are fetched up front because the name branches below may need either
		// one. The hidden id text views store the schedule, team and league ids on the row.
		try {			
			final TeamItem tiHome = Team.getTeamItemFromOnlineCache(activity, live.getIdTeamHome());
			final TeamItem tiAway = Team.getTeamItemFromOnlineCache(activity, live.getIdTeamAway());
	    	
			holder._tvIdSchedule.setText(live.getIdSchedule());
			
			holder._tvIdTeamHome.setText(live.getIdTeamHome());
			holder._tvIdTeamAway.setText(live.getIdTeamAway());
			holder._tvIdLigaType.setText(live.getLigaTypeId());
			
			// Match time
			String matchTime = getGameTypeAsString(activity, live.getGameType());

			// A group suffix is added only for a non-empty group name. For example, game type
			// SUPERCUP with group A gives "(SC) " + the converted local time + " (" + txtGroup
			// with only its first letter upper case + " A)".
			String groupName = "";
			if (live.getGroupName().equals("") == false) {
				groupName = " (" + Globals.onlyFirstCharIsUpper(activity.getText(R.string.txtGroup).toString()) + " " + live.getGroupName() + ")";
			}				
			
			matchTime = matchTime + Globals.convertUtcMatchTimeToPhoneTimeZone_Long(live.getTimeSince1970()) + groupName;
			
			holder._tvMatchTime.setText(matchTime);
			
			setStatusText(activity, holder._tvStatusText, live);
			
			// An active match gets a blinking status text: alpha falls from 1 to 0 in 100 ms after
			// a 300 ms offset, then reverses, without end. Other matches clear any animation, so a
			// row that was earlier bound to an active match stops blinking.
			if (live.isActive()) {
				Animation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(100); //You can manage the time of the blink with this parameter
				anim.setStartOffset(300); 
				anim.setRepeatMode(Animation.REVERSE);
				anim.setRepeatCount(Animation.INFINITE);
				holder._tvStatusText.startAnimation(anim);
			} else {
				holder._tvStatusText.clearAnimation();
			}
			
			// A finished match shows the status icon instead of the favorite button. For an
			// unfinished match the model decides whether the favorite button appears. The TV logo
			// is hidden in both cases, and only the schedule binder shows it again.
			if (live.isFinished()) {
				holder._ivMatchStatus.setVisibility(View.VISIBLE);
				holder._ibFavorite.setVisibility(View.GONE);				
				holder._ivTvLogo.setVisibility(View.GONE);
			} else {
				holder._ivMatchStatus.setVisibility(View.GONE);
				if (live.showNotificationFavorite()) {
					holder._ibFavorite.setVisibility(View.VISIBLE);
				} else {
					holder._ibFavorite.setVisibility(View.GONE);
				}
				holder._ivTvLogo.setVisibility(View.GONE);
			}		
			
			// The favorite button shows its checked background unless the match id is in the
			// notification exclusion list.
			if (favs.isMatchExcluded(live.getIdSchedule())) {
				holder._ibFavorite.setBackgroundResource(R.drawable.favorite_states_unchecked);
			} else {
				holder._ibFavorite.setBackgroundResource(R.drawable.favorite_states_checked);
			}			
			
			// With team logos turned off, each team gets a coloured dot taken from the live score.
			// At 2:1 the home dot is green and the away dot red; at 1:2 this is reversed; any
			// draw, including 0:0, makes both dots grey.
			if (Globals.NEW_SETTINGS.showTeamLogo()) {
				Team.setTeamLogo(activity, holder._ivTeamIconHome, live.getTeamLogoGuid1());
				Team.setTeamLogo(activity, holder._ivTeamIconAway, live.getTeamLogoGuid2());
			} else {
				if (live.getScoreLiveHomeAsInt() > live.getScoreLiveAwayAsInt()) {
					holder._ivTeamIconHome.setImageResource(R.mipmap.dot_green);
					holder._ivTeamIconAway.setImageResource(R.mipmap.dot_red);
				} else if (live.getScoreLiveHomeAsInt() < live.getScoreLiveAwayAsInt()) {
					holder._ivTeamIconHome.setImageResource(R.mipmap.dot_red);
					holder._ivTeamIconAway.setImageResource(R.mipmap.dot_green);
				} else {
					holder._ivTeamIconHome.setImageResource(R.mipmap.dot_grey);
					holder._ivTeamIconAway.setImageResource(R.mipmap.dot_grey);
				}
			}
			
			// Home team
			if (useTeamDB == true) {
				holder._tvTeamNameHome.setText(tiHome.getTeamName());
			} else {
				if (holder._matchType == NotificationFavorites.MATCH_TYPE.CLEL) {
					holder._tvTeamNameHome.setText(TeamCLEL.TeamNames.get(live.getIdTeamHome()));
				} else if (holder._matchType == NotificationFavorites.MATCH_TYPE.CUP) {
					holder._tvTeamNameHome.setText(TeamCup.getTeamName(live.getIdTeamHome()));
				} else if (holder._matchType == NotificationFavorites.MATCH_TYPE.INTERNATIONAL) {
					holder._tvTeamNameHome.setText(live.getTeamLongNameHome(activity));
				} else {
					// For other match types the league position from the standings is added, such
					// as " (#3)", but only when getStandingPos finds the team with games played.
					if (standings != null) {
						holder._tvTeamNameHome.setText(tiHome.getTeamName() + getStandingPos(standings, live.getIdTeamHome()));
					} else {
						holder._tvTeamNameHome.setText(tiHome.getTeamName());
					}
				}
				holder._tvScoreHome.setText(live.getHalfTimeAndLiveScoreHome());
			}
			
			// Away team
			if (useTeamDB == true) {
				holder._tvTeamNameAway.setText(tiAway.getTeamName());
			} else {
				if (holder._matchType == NotificationFavorites.MATCH_TYPE.CLEL) {
					holder._tvTeamNameAway.setText(TeamCLEL.TeamNames.get(live.getIdTeamAway()));
				} else if (holder._matchType == NotificationFavorites.MATCH_TYPE.CUP) {
					holder._tvTeamNameAway.setText(TeamCup.getTeamName(live.getIdTeamAway()));
				} else if (holder._matchType == NotificationFavorites.MATCH_TYPE.INTERNATIONAL) {
					holder._tvTeamNameAway.setText(live.getTeamLongNameAway(activity));
				} else {
					if (standings != null) {
						holder._tvTeamNameAway.setText(tiAway.getTeamName() + getStandingPos(standings, live.getIdTeamAway()));
					} else {
						holder._tvTeamNameAway.setText(tiAway.getTeamName());
					}
				}
				holder._tvScoreAway.setText(live.getHalfTimeAndLiveScoreAway());
			}
			
			// handlers registration
			holder._vItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                    	final TextView content = new TextView(activity);
                    	// The Handler is created inside onClick, which runs on the main thread, so
                    	// handleMessage also runs there and may touch views. Message 0 only hides
                    	// the progress bar; message 1 also opens the popup.
                    	Handler handler = new Handler() {
                            public void handleMessage(Message msg) {
                            	try {
                            		holder._pbLiveItem.setVisibility(View.GONE);
                            		if (msg.what == 0) {
                            			return;
                            		}
                            		// The team names are read from the row's text views when the
                            		// callback runs, so they include any standing suffix. The
                            		// lineup rendering later trims the part in parentheses.
                            		showLivePopup(content.getText().toString(), activity, view, live.isLineupConfirmed(), holder._tvTeamNameHome.getText().toString(), holder._tvTeamNameAway.getText().toString(), 
                            				live.getIdSchedule());
                            	} catch (Exception ex) {
                            		Globals.log(ex);
                            	}
                            }
                        };
                        Thread runner = new Thread() { 
                            public void run() { 
                            	try {
                            		// The progress bar is shown through runOnUiThread because this
                            		// code runs on the worker thread.
                            		activity.runOnUiThread(new Runnable(){	   			 
				      			    	public void run() {
				      			    		holder._pbLiveItem.setVisibility(View.VISIBLE); 
				      			    	}
                            		});
                            		
		      			    		// getMatchInfoExtra logs its own download exceptions and
		      			    		// returns an empty string, so a failed download still
		      			    		// continues to message 1 with empty text.
		      			    		String text = getMatchInfoExtra(live.getIdSchedule(), holder._matchType);
		      			    		
	
		      			    		// The text travels through a TextView captured by both the
		      			    		// thread and the handler. The handler reads it only after
		      			    		// message 1, which is sent after this assignment.
		      			    		content.setText(text);
		      			    		
		      			    		handler.sendEmptyMessage(1); 
                            	} catch (Exception e) { 
		      			    		Globals.log(e);
		      			    		activity.runOnUiThread(new Runnable(){	   			 
	                                    public void run() {
	                                    	holder._pbLiveItem.setVisibility(View.GONE); 
	                                    }
	                            	});
                            		// Message 0 tells the handler not to open the popup.
                            		handler.sendEmptyMessage(0); 
                            	} 
                            } 
                        }; 
                        runner.start();
                        
                	} catch (Exception ex) {
            			Globals.log(ex);
            		}
                }
            });
			
			// The double divider is set only for CLEL matches. For other types its visibility
			// stays as the layout or an earlier bind left it.
			if (holder._matchType == NotificationFavorites.MATCH_TYPE.CLEL) {
				if (live.IsOfSpecialInterestLast) {
					holder._vMatchDividerDouble.setVisibility(View.VISIBLE);
				} else {
					holder._vMatchDividerDouble.setVisibility(View.GONE);
				}
			}
		
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}	
	
	/**
	 * Parses the event JSON into a list and sorts each event into the goals panel or the
	 * substitutions panel. The panels are then shown in a popup with tabs. Every view here is
	 * built anew on each call; only the lineup panel is filled later, when it is needed.
	 */
	public void showLivePopup(String matchExtraInfo, Activity activity, View view, boolean isLineupConfirmed, final String teamNameHome, final String teamNameAway, final String idSchedule) {
	
		try {
			
			Gson gson = new Gson();
			StringReader strReader;

			strReader = new StringReader(matchExtraInfo);			
			Type typeMatchInfoExtra = new TypeToken<ArrayList<LiveMatchInfoExtra>>() {}.getType();
			
			ArrayList<LiveMatchInfoExtra> listOfMatchInfoExtra = gson.fromJson(strReader, typeMatchInfoExtra);
			
			LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		    final LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.popup_live, null); 
		  	
		    final LinearLayout llPopupLive = (LinearLayout)layout.findViewById(R.id.llPopupLive);
		    
		    final LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
		    		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
		    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		    // Converts 10 dp to pixels by adding 0.5 and truncating. Density 2.0 gives 20.5, which
		    // becomes 20; density 1.35 gives 14.
		    int padding = (int) (10 * metrics.density + 0.5f); // 10dp
		    
		    // The goals and details panels share lparams and padding. The lineup panel gets no
		    // padding here, because the list path in downloadLineup sets its own.
		    final LinearLayout llLiveMatchInfoGoals = new LinearLayout(activity);
		    llLiveMatchInfoGoals.setOrientation(LinearLayout.VERTICAL);
		    llLiveMatchInfoGoals.setBackgroundResource(R.drawable.background_states_popup);			    
		    llLiveMatchInfoGoals.setLayoutParams(lparams);
		    llLiveMatchInfoGoals.setPadding(padding, padding, padding, padding);
					    
		    final LinearLayout llLiveMatchInfoDetails = new LinearLayout(activity);
		    llLiveMatchInfoDetails.setOrientation(LinearLayout.VERTICAL);
		    llLiveMatchInfoDetails.setBackgroundResource(R.drawable.background_states_popup);			    
		    llLiveMatchInfoDetails.setLayoutParams(lparams);
		    llLiveMatchInfoDetails.setPadding(padding, padding, padding, padding);
		    
		    final LinearLayout llLineupLayout = new LinearLayout(activity);
		    llLineupLayout.setOrientation(LinearLayout.VERTICAL);
		    llLineupLayout.setBackgroundResource(R.drawable.background_states_popup);			    
		    llLineupLayout.setLayoutParams(lparams);
		    
		    // llLineupContent is the same object as llLineupLayout. It stays empty until a lineup
		    // download succeeds, and the lineup tab checks its child count to decide whether to
		    // download.
		    final LinearLayout llLineupContent = llLineupLayout;
		      	    
		    // add match extra info
		    boolean hasGoals = false;
		    boolean hasDetails = false;
		   	// A null or empty list adds no event rows. Each event becomes one inflated row whose
		   	// title is the player name, four spaces and the minute, for example "23'". Type ids 8
		   	// and 12 add the penalty label, 9 and 11 the missed-penalty label, and 10 the own-goal
		   	// label. Any other type shows the assist name in parentheses when one is given.
		   	if (listOfMatchInfoExtra != null && listOfMatchInfoExtra.size() > 0) {
		    	for (int i = 0; i < listOfMatchInfoExtra.size(); i++) {	
		    		LinearLayout llLiveItem = (LinearLayout) mInflater.inflate(R.layout.popup_live_item, null); 
		    		
		    		String title = listOfMatchInfoExtra.get(i).getPlayerName() + "    " + listOfMatchInfoExtra.get(i).getMinute() + "'";
	    			((TextView) llLiveItem.findViewById(R.id.tvTitle)).setText(title);                                
	    			
	    			String extraInfo = "";
	    			if (listOfMatchInfoExtra.get(i).getIdEventType().equals("8") || listOfMatchInfoExtra.get(i).getIdEventType().equals("12")) {
	    				extraInfo = "   " + activity.getText(R.string.txtPenalty);
	    			} else if (listOfMatchInfoExtra.get(i).getIdEventType().equals("9") || listOfMatchInfoExtra.get(i).getIdEventType().equals("11")) {
	    				extraInfo = "   " + activity.getText(R.string.txtMissedPenalty);
	    			} else if (listOfMatchInfoExtra.get(i).getIdEventType().equals("10")) {
	    				extraInfo = "   " + activity.getText(R.string.txtOwngoal);
	    			} else if (!listOfMatchInfoExtra.get(i).getAssistName().equals("")) {
	    				extraInfo = "   (" + listOfMatchInfoExtra.get(i).getAssistName() + ")";
	    			}		    			
	    			if (!extraInfo.equals("")) {
	    				TextView tvExtraInfo = (TextView) llLiveItem.findViewById(R.id.tvExtraInfo);
	    				tvExtraInfo.setVisibility(View.VISIBLE);
	    				tvExtraInfo.setText(extraInfo);
	    			}
	    			
	    			// The icon depends on the event type and, for types 32 and 20, on the team.
	    			// Belong-to 1 uses subs_in or subs_out, and belong-to 2 uses the conversely
	    			// variants. Types with no match here, including 32 or 20 with any other team
	    			// value, leave drawable null and get the penalty icon below.
	    			Drawable drawable = null;
	    			String idEventType = listOfMatchInfoExtra.get(i).getIdEventType();
	    			if (idEventType.equals("14")) {
	    				drawable = activity.getResources().getDrawable(R.mipmap.yellowcard);
	    			} else if (idEventType.equals("9") || idEventType.equals("11")) {
	    				drawable = activity.getResources().getDrawable(R.mipmap.missedpenalty);
	    			} else if (idEventType.equals("15")) {
	    				drawable = activity.getResources().getDrawable(R.mipmap.twoyellowcard);
	    			} else if (idEventType.equals("16")) {
	    				drawable = activity.getResources().getDrawable(R.mipmap.redcard);
	    			} else if (idEventType.equals("32") && listOfMatchInfoExtra.get(i).getEventBelongTo().equals("1")) {
	    				drawable = activity.getResources().getDrawable(R.mipmap.subs_in);
	    			} else if (idEventType.equals("20") && listOfMatchInfoExtra.get(i).getEventBelongTo().equals("1")) {
	    				drawable = activity.getResources().getDrawable(R.mipmap.subs_out);
	    			} else if (idEventType.equals("32") && listOfMatchInfoExtra.get(i).getEventBelongTo().equals("2")) {
	    				drawable = activity.getResources().getDrawable(R.mipmap.subs_in_conversely);
	    			} else if (idEventType.equals("20") && listOfMatchInfoExtra.get(i).getEventBelongTo().equals("2")) {
	    				drawable = activity.getResources().getDrawable(R.mipmap.subs_out_conversely);
	    			}
	    			
	    			// 1=Home, 2=Away
	    			if (listOfMatchInfoExtra.get(i).getEventBelongTo().equals("1")) {
		    			ImageView ivLeft = (ImageView) llLiveItem.findViewById(R.id.ivLeft);
		    			if (drawable != null) {
		    				ivLeft.setImageDrawable(drawable);
		    			} else {
		    				ivLeft.setImageResource(R.mipmap.penalty);
		    			}
	    			} else {
		    			ImageView ivRight = (ImageView) llLiveItem.findViewById(R.id.ivRight);
		    			if (drawable != null) {
		    				ivRight.setImageDrawable(drawable);
		    			} else {
		    				ivRight.setImageResource(R.mipmap.penalty);
		    			}
	    			}
	    			
	    			// Types 20 and 32 go to the details panel; everything else, cards included,
	    			// goes to the goals panel. The flags record whether each panel received a real
	    			// row.
	    			if (idEventType.equals("20") || idEventType.equals("32")) { // substitution
		    			llLiveMatchInfoDetails.addView(llLiveItem);
		    			hasDetails = true;
		    		} else {
		    			llLiveMatchInfoGoals.addView(llLiveItem);
		    			hasGoals = true;
		    		}
	    		}
		    }
		    
		    // A panel with no events gets a single row with the no-information text, so every tab
		    // has content.
		    if (hasGoals == false) {
	    		LinearLayout llLiveItem = (LinearLayout) mInflater.inflate(R.layout.popup_live_item, null); 
	    		((TextView) llLiveItem.findViewById(R.id.tvTitle)).setText(activity.getText(R.string.txtNoInformation));
	    		llLiveMatchInfoGoals.addView(llLiveItem);
		    }
		    
		    if (hasDetails == false) {
		    	LinearLayout llLiveItem = (LinearLayout) mInflater.inflate(R.layout.popup_live_item, null); 
	    		((TextView) llLiveItem.findViewById(R.id.tvTitle)).setText(activity.getText(R.string.txtNoInformation));
		    	llLiveMatchInfoDetails.addView(llLiveItem);
		    }
		    
		    // NativePopup receives the content container only when there are events or a confirmed
		    // lineup.
		    if (hasGoals || hasDetails || isLineupConfirmed) {
		    	NativePopup.addNativeAd(activity, llPopupLive);
		    }
		    
		    // With no events and no confirmed lineup there is nothing to separate, so the divider
		    // is hidden.
		    if (hasGoals == false && hasDetails == false && isLineupConfirmed == false) {
		    	layout.findViewById(R.id.live_popup_divider).setVisibility(View.GONE);
		    }
		    
		    // The goals panel is shown first and matches the tab that starts out selected.
		    llPopupLive.addView(llLiveMatchInfoGoals);
		    
		    final RelativeLayout btnPopupLiveGoals = (RelativeLayout)layout.findViewById(R.id.btnPopupLiveGoals);
		    final RelativeLayout btnPopupLiveDetails = (RelativeLayout)layout.findViewById(R.id.btnPopupLiveDetails);
		    final RelativeLayout btnPopupLiveLineup = (RelativeLayout)layout.findViewById(R.id.btnPopupLiveLineup);
		    RelativeLayout btnPopupLiveClose = (RelativeLayout)layout.findViewById(R.id.btnPopupLiveClose);
		    
		    final ProgressBar pb_lineup = (ProgressBar)layout.findViewById(R.id.pb_lineup); 
		    final View pb_lineup_dummy = layout.findViewById(R.id.pb_lineup_dummy);		    
		    
		    // Without a confirmed lineup, the tab menu and the divider are hidden, so only the
		    // goals panel can be reached.
		    if (isLineupConfirmed == false) {
		    	layout.findViewById(R.id.llPopLiveTopMenu).setVisibility(View.GONE);
		    	layout.findViewById(R.id.live_popup_divider).setVisibility(View.GONE);
		    }
		    
		    // Each tab button marks itself as selected and the other two as unselected, then swaps
		    // the single child of llPopupLive. The panels are reused, so their rows are not
		    // rebuilt.
		    btnPopupLiveGoals.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
	    			btnPopupLiveGoals.setBackgroundResource(R.drawable.background_states_button_selected);			    		
		    		btnPopupLiveDetails.setBackgroundResource(R.drawable.background_states_button_unselected);
		    		btnPopupLiveLineup.setBackgroundResource(R.drawable.background_states_button_unselected);
		    		llPopupLive.removeAllViews();
		    		llPopupLive.addView(llLiveMatchInfoGoals);
                }
		    });
		    
		    btnPopupLiveDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
			    	btnPopupLiveGoals.setBackgroundResource(R.drawable.background_states_button_unselected);
		    		btnPopupLiveDetails.setBackgroundResource(R.drawable.background_states_button_selected);
		    		btnPopupLiveLineup.setBackgroundResource(R.drawable.background_states_button_unselected);
		    		llPopupLive.removeAllViews();
		    		llPopupLive.addView(llLiveMatchInfoDetails);
                }
		    });
		    
		    // The popup is created before the lineup listener because that listener reads its
		    // width when the download starts.
		    final MyPopup myPopup = new MyPopup(activity, layout);
		    
		    btnPopupLiveLineup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
			    	btnPopupLiveGoals.setBackgroundResource(R.drawable.background_states_button_unselected);
		    		btnPopupLiveDetails.setBackgroundResource(R.drawable.background_states_button_unselected);
		    		btnPopupLiveLineup.setBackgroundResource(R.drawable.background_states_button_selected);
		    		
		    		llPopupLive.removeAllViews();
		    		
		    		// An empty lineup panel means no download has succeeded yet: the real progress
		    		// bar replaces its placeholder and the download starts. A failed download
		    		// leaves the panel empty, so the next tap on this tab tries again.
		    		if (llLineupContent.getChildCount() == 0) {
		    			pb_lineup_dummy.setVisibility(View.GONE);
		    			pb_lineup.setVisibility(View.VISIBLE);		    			
		    			
                    	downloadLineup(activity, idSchedule, llPopupLive, llLineupContent, teamNameHome, teamNameAway, pb_lineup, pb_lineup_dummy, myPopup.getWidth(), listOfMatchInfoExtra);
                	} else {
        		    	llPopupLive.addView(llLineupContent);
                	}
                }
		    });
		    
		    // Tapping any content panel or the close button dismisses the popup.
		    llLiveMatchInfoGoals.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	myPopup.dismiss();
                }
		    });
		    
		    llLiveMatchInfoDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	myPopup.dismiss();
                }
		    });
		    
		    llLineupContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	myPopup.dismiss();
                }
		    });
		    
		    btnPopupLiveClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	myPopup.dismiss();
                }
		    });
	        
	        // The popup is anchored to the tapped row view.
	        myPopup.show(view, 0.9f);
	        	
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}	
	
	/**
	 * Downloads the lineup for one schedule id on a new thread. On the handler's thread it renders
	 * the lineup into contentView and makes that the only child of parentView. Message 0 means
	 * success. Message 1 only restores the progress placeholder, which leaves parentView as empty
	 * as the tab click left it.
	 */
	private static void downloadLineup(final Context context, final String idSchedule, final LinearLayout parentView,
			final LinearLayout contentView, final String teamNameHome, final String teamNameAway, 
			final ProgressBar pbLineup, final View pb_lineup_dummy, final int popupWidth, final List<LiveMatchInfoExtra> liveMatchInfoExtras) {
		try {
			final TextView content = new TextView(context);
        	// The Handler binds to the calling thread. That is the UI thread when this is reached
        	// from the lineup tab click, so the rendering runs there.
        	Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                	try {
                		pbLineup.setVisibility(View.GONE); 
                		pb_lineup_dummy.setVisibility(View.VISIBLE);
                		
                		if (msg.what == 0) {
                			String data = content.getText().toString();
                			
                			// A full set of 22 players is drawn on the pitch view. Otherwise the
                			// list layout is used, with page padding added around it because that
                			// layout brings none of its own.
                			if (fieldReady(data)) {
                				fillLineupSoccerField(context, data, contentView, teamNameHome, teamNameAway, popupWidth, liveMatchInfoExtras);
                			} else {
                				// add space around headers
                        		int pagePadding = content.getResources().getDimensionPixelSize(R.dimen.pagePadding);
                        		contentView.setPadding(pagePadding, pagePadding, pagePadding, pagePadding);                		
                				fillLineup(context, data, contentView, teamNameHome, teamNameAway);
                			}
                			
                			parentView.removeAllViews();
                			parentView.addView(contentView);                			
                		}
                	} catch (Exception ex) {
                		Globals.log(ex);
                	}
                }
            };
            Thread runner = new Thread() {
            	public void run() {
                	try {
                		String strData = Globals.downloadData("80", "idl=" + idSchedule);

                		// Only a response beginning with "{" is handed to the handler; any other
                		// response is a failure and sends 1.
                		if (strData.startsWith("{")) {
	                		// The response is stored before message 0 is sent, so the handler
	                		// reads the complete text.
	                		content.setText(strData);
	                		handler.sendEmptyMessage(0); 
                		}
                		else
                			handler.sendEmptyMessage(1);
                	} catch (Exception ex) {
                		handler.sendEmptyMessage(1); 
                	}
            	}
            };
            runner.start();			
		} catch (Exception ex) {
    		Globals.log(ex);
    	}
	}
	
	/**
	 * Counts the parsed players of both teams: one for each non-null goalkeeper, plus the sizes of
	 * the non-null defender, midfielder and forward lists. Starters and substitutes are not
	 * counted. Only a total of exactly 22 returns true, for example 1+4+4+2 on each side. A parse
	 * error or a missing team is logged and returns false.
	 */
	private static boolean fieldReady(String data) {
		try {
			int playerCount = 0;
			
			Gson gson = new Gson();
			Type lineupType = new TypeToken<Lineup>() {}.getType();
			Lineup mLineup = gson.fromJson(data, lineupType);	
			
			if (mLineup.getTeamHome().getGoalKeeper() != null) {
				playerCount++;
			}		
			if (mLineup.getTeamHome().getDefenders() != null) {
				playerCount += mLineup.getTeamHome().getDefenders().size();
			}
			if (mLineup.getTeamHome().getMidfielders() != null) {
				playerCount += mLineup.getTeamHome().getMidfielders().size();
			}
			if (mLineup.getTeamHome().getForwarders() != null) {
				playerCount += mLineup.getTeamHome().getForwarders().size();
			}
			
			if (mLineup.getTeamAway().getGoalKeeper() != null) {
				playerCount++;
			}		
			if (mLineup.getTeamAway().getDefenders() != null) {
				playerCount += mLineup.getTeamAway().getDefenders().size();
			}
			if (mLineup.getTeamAway().getMidfielders() != null) {
				playerCount += mLineup.getTeamAway().getMidfielders().size();
			}
			if (mLineup.getTeamAway().getForwarders() != null) {
				playerCount += mLineup.getTeamAway().getForwarders().size();
			}
			
			if (playerCount == 22) {
				return true;
			} else {
				return false;
			}
			
    	} catch (Exception ex) {
    		Globals.log(ex);
    		return false;
    	}
	}
	
	/**
	 * Sizes a LineupView and adds it; the view draws the pitch plus a table for substitutes and
	 * coaches. If building it runs out of memory, the plain list from fillLineup is used instead.
	 */
	private static void fillLineupSoccerField(Context context, String data, LinearLayout contentView, String teamNameHome, String teamNameAway, int popupWidth, 
				List<LiveMatchInfoExtra> liveMatchInfoExtras) {
		try {
			int elementPadding = context.getResources().getDimensionPixelOffset(R.dimen.elementPadding);
    		int pagePadding = context.getResources().getDimensionPixelSize(R.dimen.pagePadding);
    		// The integer division happens before the 0.8 factor. A width of 1000 with element
    		// padding 10 gives 980 / 11 = 89, and 89 × 0.8 = 71.2, cast to 71 pixels per row.
    		int itemSize = (int)((popupWidth - elementPadding * 2) / 11 * 0.8f);
    		
    		int logoSize = context.getResources().getDimensionPixelSize(R.dimen.teamLogoSizeMiddle);
    		
			contentView.removeAllViews();

    		Gson gson = new Gson();
    		Type lineupType = new TypeToken<Lineup>() {}.getType();
    		Lineup mLineup = gson.fromJson(data, lineupType);	
    		
    		int marginTopBottom = elementPadding;
    		int fieldHorizontal = popupWidth;
    		// The pitch height is the width times a fixed factor, so a width of 1000 gives 1513.
    		int fieldVertical = (int)(1.5132743f * fieldHorizontal);
    		int rowsHeight = itemSize;
    		
    		int coachGap = 0;
    		int numberOfCoaches = 0;
    		// Each coach with a non-empty name adds one table row, so coachGap is 0, 1 or 2.
    		if ((mLineup.getTeamHome().getCoach() != null) && (!mLineup.getTeamHome().getCoach().getPersonName().equals(""))) {
    			numberOfCoaches++;
    		}
    		if ((mLineup.getTeamAway().getCoach() != null) && (!mLineup.getTeamAway().getCoach().getPersonName().equals(""))) {
    			numberOfCoaches++;
    		}    		
			coachGap = numberOfCoaches;
    		
    		int headersFields = 0;
    		// Header space is reserved only when the spectators or venue value is non-empty. It is
    		// the logo size plus three margins, for example 40 + 3 × 10 = 70.
    		if (!mLineup.getSpectators().equals("") || !mLineup.getVenueName().equals("")) {
    			headersFields = logoSize + marginTopBottom + marginTopBottom + marginTopBottom;
    		}
    		int headersHeight = headersFields;
    				
    		// The table height is seven page paddings, plus one row and one padding for each
    		// substitute and each counted coach, plus two logo heights. With page padding 8, row
    		// height 71, seven substitutes per side, two coaches and logo size 40, this gives 56 +
    		// 79 × 16 + 80 = 1400.
    		int tablePositions = pagePadding * 7 + (rowsHeight + pagePadding) * (mLineup.getTeamHome().getSubstitutions().size() + mLineup.getTeamAway().getSubstitutions().size() + coachGap) + logoSize * 2;
    			
    		// The team names lose their suffix in parentheses before they reach the view. The
    		// view's total height is the pitch plus the table plus the header.
    		LineupView lineupView = new LineupView(context, popupWidth, fieldVertical, tablePositions, mLineup, liveMatchInfoExtras, trimParanthesisFromTeamName(teamNameHome), trimParanthesisFromTeamName(teamNameAway));
    		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(popupWidth, fieldVertical + tablePositions + headersHeight);
    		lineupView.setLayoutParams(layoutParams);
    		
    		contentView.addView(lineupView);
    	} catch (Exception ex) {
    		Globals.log(ex);
    	} catch (OutOfMemoryError err) {
    		try {
    			fillLineup(context, data, contentView, teamNameHome, teamNameAway);
    		} catch (Exception ex) {
        		Globals.log(ex);
        	}
    	}
	}
	
	/**
	 * Rebuilds contentView as a list, home team first. Each team gets a header, then goalkeeper,
	 * starters, defenders, midfielders and forwards, then the coach in the accent colour and the
	 * substitutes in the light primary colour. addPerson and addPersons catch their own
	 * exceptions, so one bad group does not stop the rest. An exception from the model itself ends
	 * the list where it is and is only logged.
	 */
	private static void fillLineup(Context context, String data, LinearLayout contentView, String teamNameHome, String teamNameAway) {
    	try {
    		contentView.removeAllViews();

    		Gson gson = new Gson();
    		Type lineupType = new TypeToken<Lineup>() {}.getType();
    		Lineup mLineup = gson.fromJson(data, lineupType);	
    		
    		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    		
    		addTeamHeader(context, mInflater, contentView, mLineup.getTeamHome().getTeamLogoGuid(), teamNameHome, mLineup.getFormationHome());
    		addPerson(mInflater, contentView, mLineup.getTeamHome().getGoalKeeper(), context.getResources().getText(R.string.txtLineupTypeGK).toString(), -1);
    		addPersons(mInflater, contentView, mLineup.getTeamHome().getStarters(), context.getResources().getText(R.string.txtLineupTypeSTART).toString(), -1);
    		addPersons(mInflater, contentView, mLineup.getTeamHome().getDefenders(), context.getResources().getText(R.string.txtLineupTypeDEF).toString(), -1);
    		addPersons(mInflater, contentView, mLineup.getTeamHome().getMidfielders(), context.getResources().getText(R.string.txtLineupTypeMID).toString(), -1);
    		addPersons(mInflater, contentView, mLineup.getTeamHome().getForwarders(), context.getResources().getText(R.string.txtLineupTypeFWD).toString(), -1);
    		addPerson(mInflater, contentView, mLineup.getTeamHome().getCoach(), context.getResources().getText(R.string.txtLineupTypeCOACH).toString(), context.getResources().getColor(R.color.accent));
    		addPersons(mInflater, contentView, mLineup.getTeamHome().getSubstitutions(), context.getResources().getText(R.string.txtLineupTypeSUBST).toString(), context.getResources().getColor(R.color.lightPrimary));
    		addTeamHeader(context, mInflater, contentView, mLineup.getTeamAway().getTeamLogoGuid(), teamNameAway, mLineup.getFormationAway());
    		addPerson(mInflater, contentView, mLineup.getTeamAway().getGoalKeeper(), context.getResources().getText(R.string.txtLineupTypeGK).toString(), -1);
    		addPersons(mInflater, contentView, mLineup.getTeamAway().getStarters(), context.getResources().getText(R.string.txtLineupTypeSTART).toString(), -1);
    		addPersons(mInflater, contentView, mLineup.getTeamAway().getDefenders(), context.getResources().getText(R.string.txtLineupTypeDEF).toString(), -1);
    		addPersons(mInflater, contentView, mLineup.getTeamAway().getMidfielders(), context.getResources().getText(R.string.txtLineupTypeMID).toString(), -1);
    		addPersons(mInflater, contentView, mLineup.getTeamAway().getForwarders(), context.getResources().getText(R.string.txtLineupTypeFWD).toString(), -1);
    		addPerson(mInflater, contentView, mLineup.getTeamAway().getCoach(), context.getResources().getText(R.string.txtLineupTypeCOACH).toString(), context.getResources().getColor(R.color.accent));
    		addPersons(mInflater, contentView, mLineup.getTeamAway().getSubstitutions(), context.getResources().getText(R.string.txtLineupTypeSUBST).toString(), context.getResources().getColor(R.color.lightPrimary));    		
       		
		} catch (Exception ex) {
    		Globals.log(ex);
    	}
	}
	
	/**
	 * Inflates a header row with the upper-cased team name, cut before its first parenthesis, and
	 * the formation. The team logo is added only when logos are turned on.
	 */
	private static void addTeamHeader(Context context, LayoutInflater mInflater, LinearLayout contentView, String teamLogoGuid, String teamName, String formation) {
		try {
			LinearLayout llTeamHeader = (LinearLayout) mInflater.inflate(R.layout.popup_lineup_teamheader, null); 
			((TextView) llTeamHeader.findViewById(R.id.tvTeamName)).setText(trimParanthesisFromTeamName(teamName.toUpperCase()));
    		ImageView ivRightLogo = (ImageView)llTeamHeader.findViewById(R.id.ivRightLogo);
    		if (Globals.NEW_SETTINGS.showTeamLogo()) {
    			Team.setTeamLogo(context, ivRightLogo, teamLogoGuid);
    		} else {
    			ivRightLogo.setVisibility(View.GONE);
    		}
    		((TextView) llTeamHeader.findViewById(R.id.tvFormation)).setText(formation);
    		contentView.addView(llTeamHeader);
    	} catch (Exception ex) {
    		Globals.log(ex);
    	}
	}
	
	/**
	 * Adds each entry in list order through addPerson. A null list throws inside the try and is
	 * logged, so that group adds nothing.
	 */
	private static void addPersons(LayoutInflater mInflater, LinearLayout contentView, ArrayList<LineupItem> persons, String positionName, int headerColor) {
    	try {
    		for (int t = 0; t < persons.size(); t++) {
    			addPerson(mInflater, contentView, persons.get(t), positionName, headerColor);
    		}
    	} catch (Exception ex) {
    		Globals.log(ex);
    	}
	}
	
	/**
	 * Adds one row unless the name is empty. A headerColor of -1 keeps the layout's text colours;
	 * any other value colours the number, name and position alike. A shirt number of "" or "0" is
	 * shown as "-", and the position gets a trailing space.
	 */
	private static void addPerson(LayoutInflater mInflater, LinearLayout contentView, LineupItem person, String positionName, int headerColor) {
		try {
			if (!person.getPersonName().equals("")) {
				LinearLayout llLineupItem = (LinearLayout) mInflater.inflate(R.layout.popup_lineup_item, null); 
    				TextView tvPlayerNumber = (TextView)llLineupItem.findViewById(R.id.tvPlayerNumber);
    				TextView tvPersonName = (TextView)llLineupItem.findViewById(R.id.tvPersonName);
    				TextView tvPlayerPosition = (TextView)llLineupItem.findViewById(R.id.tvPlayerPosition);

    				if (headerColor != -1) {
    					tvPlayerNumber.setTextColor(headerColor);
    					tvPersonName.setTextColor(headerColor);
    					tvPlayerPosition.setTextColor(headerColor);
    				}
    				
    				if (person.getShirtNumber().equals("") || person.getShirtNumber().equals("0")) {
    					tvPlayerNumber.setText("-");
    				} else {
    					tvPlayerNumber.setText(person.getShirtNumber());
    				}
    				tvPersonName.setText(person.getPersonName());
    				tvPlayerPosition.setText(positionName + " ");
    				contentView.addView(llLineupItem);
    		}
		} catch (Exception ex) {
    		Globals.log(ex);
    	}
	}
	
	/**
	 * Cuts the string one character before the first "(", so the character in front of the
	 * parenthesis is dropped too: "Team (#3)" becomes "Team". A string without "(" is returned
	 * unchanged.
	 */
	private static String trimParanthesisFromTeamName(String in) {
		if (in.contains("(")) {
			in = in.substring(0, in.indexOf("(") - 1);
		}
		return in;
	}
	
	// Get standing pos of team
	private String getStandingPos(ArrayList<Standings> standings, String idTeam) {
		// Returns " (#position)" for the first standings row whose team id matches and whose
		// games-played count is above zero, for example " (#5)". No match, null standings or no
		// games played give "". A non-numeric games-played value makes Integer.valueOf throw; the
		// caller's catch logs it and leaves the row partly bound.
		if ("PrimeiraLigaHandler".equals("SuperligaHandler")) {
			return "";
		} else {
			if (standings != null) {
				for (int i = 0; i < standings.size(); i++) {
					int gamesPlayed = Integer.valueOf(standings.get(i).getGamesPlayed());
					if (standings.get(i).getIdTeam().equals(idTeam) && gamesPlayed > 0) {
						return " (#" + standings.get(i).getPosition() + ")";
					}
				}
			}
			return "";
		}
	}
	
	/**
	 * Downloads the event data for one schedule id and blocks until it arrives, so the row click
	 * calls it from a worker thread. On any exception it logs and returns an empty string.
	 */
	public String getMatchInfoExtra(String idSchedule, NotificationFavorites.MATCH_TYPE matchType) {
		String data = "";
		try {
			data = Globals.downloadData("6", "idl=" + idSchedule);
		} catch (Exception ex) {
			Globals.log(ex);
		}
		return data;
	}
	
	// Get status text
	private void setStatusText(Context context, TextView textView, Live liveMatch) {
		// Picks the status text for the status id; an empty text leaves the view unchanged. Status
		// 7 with a start time shows the minutes since the start, clamped to 1..45, for example
		// "(text, 12')". Status 9 with a second-half start adds 45 and clamps to 45..90, so 10
		// minutes into it gives 55'. Any other status shows the countdown when one applies, and
		// otherwise the status text alone in parentheses.
		try {
			String text = Text.getStatusText(context, liveMatch.getIdStatus());
			if (text.trim().equals("")) {
				// no status text
			} else {
				if (liveMatch.getIdStatus().equals("7") && liveMatch.getMatchStarted().equals("") == false) {
					long minutes = Globals.getTimeDiffInMinutes(liveMatch.getMatchStarted());
					if (minutes < 1) {
						minutes = 1;
					}
					if (minutes > 45) {
						minutes = 45;
					}
					text = "(" + text + ", " + minutes + "')";
					textView.setText(text);
				} else if (liveMatch.getIdStatus().equals("9") && liveMatch.getSecondHalfStarted().equals("") == false) {
					long minutes = Globals.getTimeDiffInMinutes(liveMatch.getSecondHalfStarted());
					minutes = minutes + 45;
					if (minutes < 45) {
						minutes = 45;
					}
					if (minutes > 90) {
						minutes = 90;
					}
					text = "(" + text + ", " + minutes + "')";
					textView.setText(text);
				} else {
					String countDown = getCountDown(liveMatch.getTimeSince1970(), liveMatch);
					if (countDown.equals("")) {
						text = "(" + text + ") ";
						textView.setText(text);
					} else {
						text = "(" + countDown + ") ";
						textView.setText(text);
					}
				}
			}
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}
	
	/**
	 * Returns "" for finished or postponed matches. Otherwise it negates the value from
	 * getTimeDiffInSeconds and formats the result as hh:mm:ss when it lies between 0 and 86400
	 * inclusive. For example, 3725 seconds give "01:02:05" and exactly 86400 gives "24:00:00".
	 */
	private String getCountDown(String timeSince1970, Live liveMatch) {
		try {
			if (liveMatch.isFinished() || liveMatch.isPostponed()) {
				return "";
			} else {
				// calculate the time for the countdown
				long secondsUntilMatchStarts = - Globals.getTimeDiffInSeconds(timeSince1970);
				if (secondsUntilMatchStarts <= 86400 && secondsUntilMatchStarts >= 0) { // one day or less before match starts
					return String.format("%02d:%02d:%02d", secondsUntilMatchStarts / 3600, ((secondsUntilMatchStarts % 3600) / 60), (secondsUntilMatchStarts % 60));	
				} else {
					return "";
				}
			}
		} catch (Exception ex) {
			throw ex;
		}
	}	
}
