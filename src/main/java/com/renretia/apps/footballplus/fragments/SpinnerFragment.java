/*
 * Shows a table of live matches for one cup or European competition, with a spinner for picking
 * the round. Creating the view reads the arguments, fills the spinner and selects the stored
 * current round. The first resume, a swipe or a new spinner choice then builds a round and
 * game-type query and downloads it through JSONAsyncTask, which caches the JSON and renders it.
 * While resumed, a one-second timer redraws from the lives held in memory or, failing that, from
 * the cache file for the same query, so match times advance without new downloads. For European
 * game types, matches involving teams known to Team or TeamCup are moved to the top.
 */
package com.renretia.apps.footballplus.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.Globals.GAME_TYPE;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.helpers.NotificationFavorites.MATCH_TYPE;
import com.renretia.apps.footballplus.helpers.Team;
import com.renretia.apps.footballplus.helpers.TeamCup;
import com.renretia.apps.footballplus.models.Live;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class SpinnerFragment extends LiveBaseFragment {
	/**
	 * Holds the arguments once parsed; being non-null marks that parseBundle has already copied
	 * them into the base fields.
	 */
	private Bundle _bundle;
	private Spinner _spRounds;
	private boolean _initialSetSelection = true;
	/**
	 * Kept so onDestroyView can pass the same instance to removeOnScrollChangedListener.
	 */
	private ViewTreeObserver.OnScrollChangedListener _scrollListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			_layoutInflater = inflater;
			_rootView = inflater.inflate(R.layout.spinner_fragment, container, false);

			// parseBundle must run before initSpinner, since both the spinner names and the stored
			// position depend on _gameType.
			parseBundle();
			setElevation(_rootView);
			
			initSpinner(_rootView);

			_tlLive = (TableLayout) _rootView.findViewById(R.id.tlLive);

			_swipe = (SwipeRefreshLayout) _rootView.findViewById(R.id.swipe);
			_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					try {
						// A swipe always downloads, whatever is already in memory or cache.
						refresh(false);
					} catch (Exception ex) {
						Globals.log(ex);
					}
				}
			});

			final ScrollView scroll = (ScrollView) _rootView.findViewById(R.id.scLive);
			// Allowing the swipe only at the top means a pull inside a scrolled table scrolls it
			// instead of starting a download.
			scroll.getViewTreeObserver().addOnScrollChangedListener(_scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
			    @Override
			    public void onScrollChanged() {
			        int scrollY = scroll.getScrollY();

			        // Enables swipe layout only if on the top of the scroll view.
			        _swipe.setEnabled(scrollY == 0);
			    }
			});			
			
			// Banners are set up only when this fragment is not nested in another fragment; the ad
			// container is looked up beside the scroll view.
			if(getParentFragment() == null)
				setupBannersWithSandwich((LinearLayout) ((View) scroll.getParent()).findViewById(R.id.ad));
		} catch (Exception e) {
			Globals.log(e);
		}

		return _rootView;
	}

	private void parseBundle() {
		if (_bundle == null) { // If not already set up.
			_bundle = this.getArguments();
			_extras = _bundle.getString("EXTRAS", "");
			_packageId = _bundle.getString("PACKAGE_ID", "");
			_gameType = GAME_TYPE.fromKey(_bundle.getInt("GAME_TYPE"));
			_matchType = MATCH_TYPE.fromKey(_bundle.getInt("MATCH_TYPE"));
		}
	}

	@Override
    public void onResume() {
        try {
        	super.onResume();
        	// Only the first resume downloads; later resumes rely on timer redraws, swipes and
        	// spinner changes.
        	if(_firstTime) {
        		_firstTime = false;
                refresh(false);
        	}
        	
        	// Create match timer (to refresh match time every second).
            _timerMatchTime = new Timer();
            // A fresh Timer is made on each resume, because onPause cancels and drops the previous
            // one; ticks start after one second and repeat every second.
            _timerMatchTime.schedule(new TimerTask() {
                @Override
                public void run() {
                	TimerMethodMatchTime();
                    }
                }, 1000, 1000);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }
	
	@Override
	public void onPause() {
		try {
			super.onPause();
			// Pairs with the creation in onResume, so further ticks stop while the fragment is
			// paused.
			_timerMatchTime.cancel();
			_timerMatchTime.purge();
			_timerMatchTime = null;
		} catch (Exception e) {
			Globals.log(e);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener sits on the window's observer, which outlives this view.
		getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnScrollChangedListener(_scrollListener);
	}
	
	@Override
	public void refresh(boolean fromCache) {
		try {
			parseBundle();
			// Falls back to the arguments and then to package "2" when no package id was set.
			if (_packageId == null || _packageId.isEmpty()) {
				_packageId = getArguments().getString("PACKAGE_ID", "");
				if (_packageId.isEmpty())
					_packageId = "2";
			}

			// Round defaults to "1". With a spinner present, the key is taken from the extras
			// array at the spinner's selected index; otherwise it is taken at the stored current
			// position, when that position is within range.
			String round = "1";

			// Get round.
			String[] spinnerRounds = getSpinnerExtras();
			if (spinnerRounds != null) {
				if (_spRounds != null)
					round = spinnerRounds[_spRounds.getSelectedItemPosition()];
				else {
					int spinnerPosition = getSpinnerPosition();
					if (spinnerRounds.length > spinnerPosition)
						round = spinnerRounds[spinnerPosition];
				}
			}

			// Starts from the game type's own int code; the competition branches below override
			// it.
			String gt = String.valueOf(_gameType.getIntValue());

			// Get game type.
			if (_gameType != null) {
				if (_gameType == GAME_TYPE.CL)
					gt = round.startsWith("Q-") ? "8" : "6";
				else if (_gameType == GAME_TYPE.EL)
					gt = round.startsWith("Q-") ? "7" : "5";
				else if (_gameType == GAME_TYPE.UECL)
					gt = round.startsWith("Q-") ? "21" : "20";
				else if (_gameType == GAME_TYPE.CUP_WITH_GROUPS)
					gt = "11";
				else if (_gameType == GAME_TYPE.CUP_TWO)
					gt = "12";
				else if (_gameType == GAME_TYPE.INTERNATIONAL)
					gt = "15";
			}

			// The "Q-" prefix only picks the qualifying game type code; it is stripped from the
			// round. Example: CL with round "Q-2" gives "round=2&gt=8", and EL with "1/8" gives
			// "round=1/8&gt=5".
			_extras = "round=" + round.replace("Q-", "") + "&gt=" + gt;

			// Timer ticks pass true. They redraw from _lives once a download has filled it, or
			// else from the cache file named by the package and the query just built, so a changed
			// round reads its own cache. Passing false starts a new download.
			if (fromCache) {
				// Check if data is saved.
				if (_lives != null)
					fillFromArray(true);
				else // Data is not saved
					fillFromJson(Globals.readFromCacheFile(getActivity(), Globals.getCurrentCacheLive(_packageId, _extras)));
			} else
				(new JSONAsyncTask(Globals.getCurrentCacheLive(_packageId, _extras), _packageId, _extras)).execute();
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}

	/**
	 * Timer running every second.
	 */
	private void TimerMethodMatchTime() {
		// The Timer runs on its own thread, so the work is posted to the UI thread; it is skipped
		// once the fragment is detached and getActivity returns null.
		if (getActivity() != null)
			getActivity().runOnUiThread(TimerTickMatchTime);
	}

	/**
	 * Runs on the UI thread.
	 */
	private final Runnable TimerTickMatchTime = () -> refresh(true);

	/**
	 * Get spinner extras (round keys) for the current game type, or null if there are none.
	 */
	private String[] getSpinnerExtras() {
		// CUP, CUP_WITH_GROUPS and INTERNATIONAL share the first cup round list; any other type
		// gives null, and refresh then keeps round "1".
		if(_gameType == GAME_TYPE.CUP || _gameType == GAME_TYPE.CUP_WITH_GROUPS || _gameType == GAME_TYPE.INTERNATIONAL)
			return GlobalsToOverride.getSpinnerExtrasCup1();
		else if(_gameType == GAME_TYPE.CUP_TWO)
			return GlobalsToOverride.getSpinnerExtrasCup2();
		else if(_gameType == GAME_TYPE.CL)
			return getSpinnerExtrasCL();
		else if(_gameType == GAME_TYPE.EL)
			return getSpinnerExtrasEL();
		else if(_gameType == GAME_TYPE.UECL)
			return getSpinnerExtrasUECL();
		return null;
	}

	/**
	 * Get spinner display names for the current game type, or null if there are none.
	 */
	private String[] getSpinnerNames() {
		// Uses the same type branches as getSpinnerExtras, because refresh uses the spinner's
		// selected index to look up a key in the extras array.
		if(_gameType == GAME_TYPE.CUP || _gameType == GAME_TYPE.CUP_WITH_GROUPS || _gameType == GAME_TYPE.INTERNATIONAL)
			return GlobalsToOverride.getSpinnerNamesCup1(getActivity());
		else if(_gameType == GAME_TYPE.CUP_TWO)
			return GlobalsToOverride.getSpinnerNamesCup2(getActivity());
		else if(_gameType == GAME_TYPE.CL)
			return getSpinnerNames(getSpinnerExtrasCL());
		else if(_gameType == GAME_TYPE.EL)
			return getSpinnerNames(getSpinnerExtrasEL());
		else if(_gameType == GAME_TYPE.UECL)
			return getSpinnerNames(getSpinnerExtrasUECL());
		return null;
	}

	/**
	 * Filling lives from JSON.
	 * For the European competitions, interesting lives are moved to the top of the list.
	 *
	 * @param data contains loaded information.
	 */
	private void fillFromJson(String data) {
		try {
			if (data == null || data.isEmpty())
				return;

			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<Live>>() {
			}.getType();
			_lives = gson.fromJson(data, listType);

			if (_lives != null) {
				// This is needed for CL and EL fancy sorting start.
				if(_gameType == GAME_TYPE.CLQ || _gameType == GAME_TYPE.ELQ ||
						_gameType == GAME_TYPE.CL || _gameType == GAME_TYPE.EL || _gameType == GAME_TYPE.UECL ||
						_gameType == GAME_TYPE.UECLQ) {
					// The keys are the indices of matches of interest, iterated in ascending order
					// so those matches keep their original relative order; the -1 values are never
					// read.
					Map<Integer, Integer> map = new TreeMap<>();
					for (int i = 0; i < _lives.size(); i++) {
						// Only matches flagged as European that also involve a team known to Team
						// or TeamCup are moved up.
						if (!_lives.get(i).isEuro())
							continue;

						if (!Team.containsTeamHomeOrTeamAway(getActivity(), _lives.get(i).getIdTeamHome(), _lives.get(i).getIdTeamAway()) &&
								!TeamCup.containsTeamHomeOrTeamAway(_lives.get(i).getIdTeamHome(), _lives.get(i).getIdTeamAway()))
							continue;

						map.put(i, -1);
					}

					ArrayList<Live> list = new ArrayList<>();
					int i = 0;
					for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
						list.add(i++, _lives.get(entry.getKey()));
					}

					// The two flags mark the boundary, on the last moved match and on the first of
					// the rest. Example: lives A, B, C, D with B and D of interest become B, D, A,
					// C, with D marked last and A marked first.
					if (list.size() > 0)
						list.get(list.size() - 1).IsOfSpecialInterestLast = true;

					boolean markFirst = true;
					for (int j = 0; j < _lives.size(); j++) {
						if (!map.containsKey(j)) {
							Live live = _lives.get(j);
							if (markFirst) {
								markFirst = false;
								live.IsOfNoSpecialInterestFirst = true;
							}
							list.add(i++, live);
						}
					}

					// Each index lands in exactly one of the two loops, so the reordered list
					// holds the same matches as _lives.
					if (list.size() == _lives.size())
						_lives = list;
				}
				// This is needed for CL and EL fancy sorting end.

				fillFromArray(false);
			}
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}

	/**
	 * Get position of the spinner for the current round.
	 */
	private int getSpinnerPosition() {
		// Reads the stored current round index for the game type; types not listed stay at
		// position 0. The European getters are given the round list that the index refers to.
		int spinnerPosition = 0;

		if(_gameType == GAME_TYPE.CUP)
			spinnerPosition = Globals.NEW_SETTINGS.getCurrentRoundCup();
		else if(_gameType == GAME_TYPE.CUP_WITH_GROUPS)
			spinnerPosition = Globals.NEW_SETTINGS.getCurrentRoundCupWithGroups();
		else if(_gameType == GAME_TYPE.CUP_TWO)
			spinnerPosition = Globals.NEW_SETTINGS.getCurrentRoundCupTwo();
		else if(_gameType == GAME_TYPE.CL)
			spinnerPosition = Globals.NEW_SETTINGS.getCurrentRoundCL(getSpinnerExtrasCL());
		else if(_gameType == GAME_TYPE.EL)
			spinnerPosition = Globals.NEW_SETTINGS.getCurrentRoundEL(getSpinnerExtrasEL());
		else if(_gameType == GAME_TYPE.UECL)
			spinnerPosition = Globals.NEW_SETTINGS.getCurrentRoundUECL(getSpinnerExtrasUECL());
		else if(_gameType == GAME_TYPE.INTERNATIONAL)
			spinnerPosition = Globals.NEW_SETTINGS.getCurrentRoundEndspiel();

		return spinnerPosition;
	}

	/**
	 * Initialize spinner.
	 */
	private void initSpinner(View rootView) {
		try {
			_spRounds = (Spinner) rootView.findViewById(R.id.spRounds);
			ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_picker, getSpinnerNames());
			adapter.setDropDownViewResource(R.layout.spinner_item);
			_spRounds.setAdapter(adapter);
			int spinnerPosition = getSpinnerPosition();
			// The stored position is applied only when it is below the item count; an out-of-range
			// value leaves the spinner on its default first item.
			if (_spRounds.getCount() > spinnerPosition)
				_spRounds.setSelection(spinnerPosition);
			_initialSetSelection = true;
			_spRounds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						// The interstitial is requested on every selection callback, including the
						// initial one that is swallowed below.
						Globals.showInterstitial(getActivity());
						// The first selection callback after the spinner is set up is swallowed,
						// because it comes from the spinner's own initial selection rather than
						// the user; without this, a second download would follow the one started
						// in onResume. initSpinner sets the flag back to true for each new view.
						boolean selected = _initialSetSelection;
						_initialSetSelection = false;
						if (selected)
							return;
						refresh(false);
					} catch (Exception ex) {
						Globals.log(ex);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} catch (Exception e) {
			Globals.log(e);
		}
	}

	private String[] getSpinnerExtrasCL() {
		return Globals.NEW_SETTINGS.getCLRounds().toArray(new String[0]);
	}

	private String[] getSpinnerExtrasEL() {
		return Globals.NEW_SETTINGS.getELRounds().toArray(new String[0]);
	}

	private String[] getSpinnerExtrasUECL() {
		return Globals.NEW_SETTINGS.getUECLRounds().toArray(new String[0]);

	}

	/**
	 * Keys that match no branch give an empty name and are dropped, so the result can be shorter
	 * than extras. Example: {"Q-2", "3", "1/4"} gives the qualification label plus " 2", the round
	 * label plus " 3", and the spinnerQuarter text.
	 */
	private String[] getSpinnerNames(String[] extras) {
		ArrayList<String> spinnerNames = new ArrayList<>();

		for (int i = 0; i < extras.length; i++) {
			String round = extras[i];
			String name = "";
			if (round.equals("Q-1"))
				name = getText(R.string.spinnerRoundQualification) + " 1";
			else if (round.equals("Q-2"))
				name = getText(R.string.spinnerRoundQualification) + " 2";
			else if (round.equals("Q-3"))
				name = getText(R.string.spinnerRoundQualification) + " 3";
			else if (round.equals("Q-Final"))
				name = getText(R.string.spinnerRoundQualification) + " " + getText(R.string.spinnerFinal);
			else if (Globals.isInt(round))
				name = getText(R.string.spinnerRound) + " " + round;
			else if (round.equals("Q-1/8"))
				name = getText(R.string.spinnerEightQual).toString();
			else if (round.equals("1/32"))
				name = getText(R.string.spinnerThirtyTwo).toString();
			else if (round.equals("1/16"))
				name = getText(R.string.spinnerEightQual).toString();
			else if (round.equals("1/8"))
				name = getText(R.string.spinnerEight).toString();
			else if (round.equals("1/4"))
				name = getText(R.string.spinnerQuarter).toString();
			else if (round.equals("1/2"))
				name = getText(R.string.spinnerSemi).toString();
			else if (round.equals("Final"))
				name = getText(R.string.spinnerFinal).toString();
			if (!name.isEmpty())
				spinnerNames.add(name);
		}

		return spinnerNames.toArray(new String[0]);
	}

	/**
	 * Used for getting data (JSON).
	 */
	private class JSONAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Cache file, package and query are captured when the task is created and shadow the outer
		 * fields, so a later refresh that rebuilds the outer _extras does not change where this
		 * result is written.
		 */
		private String _cacheFile;
		private String _packageId;
		private String _extras;

		public JSONAsyncTask(final String cacheFile, final String packageId, final String extras) {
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
			} catch (Exception e) {
				Globals.log(e);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";

			try {
				// A failed download is logged and leaves result empty, which onPostExecute treats
				// as no data.
				result = Globals.downloadData(_packageId, _extras);
			} catch (Exception ex) {
				Globals.log(ex);
			}

			return result;
		}

		@Override
		protected void onPostExecute(final String data) {
			try {
				// The table is cleared before the emptiness check, so a failed download leaves it
				// empty until the next redraw.
				if (_tlLive != null)
					_tlLive.removeAllViews();

				// The cache is written before rendering, so timer ticks that find _lives unset can
				// read the same data back from the cache file.
				if (!data.isEmpty()) {
					Globals.writeToCacheFile(getActivity(), _cacheFile, data);

					if (_packageId.equals("62"))
						(new NotificationFavorites(getActivity())).setFavoritesForEuroMatches(data);

					fillFromJson(data);
				}
			} catch (Exception ex) {
				Globals.log(ex);
			} finally {
				// Runs in finally so the refresh indicator stops even when caching or parsing
				// throws.
				if (_swipe != null)
					_swipe.setRefreshing(false);
			}
		}
	}
}
