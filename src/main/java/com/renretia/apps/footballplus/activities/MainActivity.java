/*
 * Hosts a navigation drawer whose list of competitions decides which fragment fills the content
 * frame. onCreate builds the drawer and fills its adapter through initNavigation. onResume then
 * picks the starting entry from intent extras (push table, notification, dashboard) or falls back
 * to the saved position. A drawer click only records a position, and the fragment is swapped by
 * setFragmentList once the drawer has finished closing. setFragmentList also copies the chosen
 * item's handler and round and group settings into static Globals fields, while onPause saves
 * _lastPosition under a key suffixed by Globals.getKeyForWorldApp.
 */
package com.renretia.apps.footballplus.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.fragments.LiveFragment;
import com.renretia.apps.footballplus.fragments.SpinnerFragment;
import com.renretia.apps.footballplus.fragments.TopScorerFragment;
import com.renretia.apps.footballplus.fragments.ViewPagerLigaExtendedFragment;
import com.renretia.apps.footballplus.fragments.ViewPagerLigaFragment;
import com.renretia.apps.footballplus.fragments.ViewPagerLiveAndGroupFragment;
import com.renretia.apps.footballplus.fragments.ViewPagerRoundAndGroupFragment;
import com.renretia.apps.footballplus.fragments.ViewPagerTopScorerFragment;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;
import com.renretia.apps.footballplus.helpers.NativePopup;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.helpers.Notifier;
import com.renretia.apps.footballplus.helpers.TeamCLEL;
import com.renretia.apps.footballplus.helpers.TeamCup;
import com.renretia.apps.footballplus.navigation.NavigationAdapter;
import com.renretia.apps.footballplus.navigation.NavigationItem;

public class MainActivity extends AppCompatActivity
{
	/**
	 * Filled by initNavigation; every position used in this class (_lastPosition,
	 * _clickedPosition, saved or from extras) indexes into it.
	 */
	private NavigationAdapter _navigationAdapter;
	private DrawerLayout _layoutDrawer;
	private LinearLayout _linearDrawer;
	private ListView _listDrawer;
	private ActionBarDrawerToggleCompat _drawerToggle;
	/**
	 * Both keys are suffixed with Globals.getKeyForWorldApp("") wherever they are read or written,
	 * so each app variant keeps its own flag and saved page.
	 */
	private final String SETTING_NAVIGATION_LEARNED = "SETTING_NAVIGATION_LEARNED";
	private final String SETTING_LAST_POSITION = "SETTING_LAST_POSITION";
	/**
	 * Page currently shown inside this activity; onDrawerClosed never moves it onto an entry for
	 * which isOutsideActivity is true.
	 */
	private int _lastPosition = 0;
	/**
	 * Written by the item click listener and by onResume, consumed in onDrawerClosed.
	 */
	private int _clickedPosition = 0;
	private Fragment _currentFragment;

	/**
	 * Set only by an item click, so closing the drawer by swipe or the home button does not reload
	 * the page.
	 */
	private boolean _fromClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);

			// A non-empty push table name is both saved as DASH_ITEM and kept in
			// GlobalsToOverride.Push_Table, which initNavigation checks later, so this has to run
			// before initNavigation.
			Bundle extras = getIntent()==null ? null : getIntent().getExtras();
			if(extras != null) {
				if(!extras.getString("FROM_PUSH_TABLE_NAME", "").equals("")) {
					GlobalsToOverride.Push_Table = extras.getString("FROM_PUSH_TABLE_NAME", "");
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
					editor.putString("DASH_ITEM", GlobalsToOverride.Push_Table);
					editor.commit();
				}
			}

			Notifier.requestPermission(this);
			Notifier.registerPush(this);
			Globals.refreshSettings(this);

			setContentView(R.layout.activity_main);

			ActionBar ab = getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
			ab.setElevation(0);

			_listDrawer = (ListView) findViewById(R.id.listDrawer);
			_linearDrawer = (LinearLayout) findViewById(R.id.linearDrawer);

			_layoutDrawer = (DrawerLayout) findViewById(R.id.layoutDrawer);
			// The shadow is drawn on the START edge, matching the side the drawer opens from.
			_layoutDrawer.setDrawerShadow(R.mipmap.drawer_shadow, GravityCompat.START);

			_listDrawer.setOnItemClickListener(new DrawerItemClickListener());

			// The toggle is registered as the drawer listener so its onDrawerClosed and
			// onDrawerOpened overrides receive the drawer events.
			_drawerToggle = new ActionBarDrawerToggleCompat(this, _layoutDrawer);

			_layoutDrawer.setDrawerListener(_drawerToggle);

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// Needs _linearDrawer, so it must come after the findViewById calls above.
			setNavigationDrawerHeight();

			initNavigation();

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// On the first launch per app key, the flag is stored and the drawer is opened once so
			// the user sees the navigation.
			if (!prefs.getBoolean(SETTING_NAVIGATION_LEARNED+Globals.getKeyForWorldApp(""), false))
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(SETTING_NAVIGATION_LEARNED+Globals.getKeyForWorldApp(""), true);
				editor.commit();
				_layoutDrawer.openDrawer(_linearDrawer);
			}

			showSettingsFirstTime(prefs);
		}
		catch (Exception ex)
		{
			Globals.log(ex);
		}
	}

	private void showSettingsFirstTime(SharedPreferences prefs)
	{
	}

	@Override
	public void onResume()
	{
		try
		{
			super.onResume();

			NativePopup.prepareNativeAds(this);
			TeamCLEL.initTeamNames(this);

			// _navigationAdapter was filled in onCreate, and cup team names are loaded only when a
			// cup entry exists.
			if (_navigationAdapter.hasCupItem())
			{
				TeamCup.initTeamNames(this);
			}

			// fromNotification ends up meaning "a page was already chosen from the extras"; when
			// it stays false, the saved position is restored below.
			boolean fromNotification = false;
			int selectTab = -1;

			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				fromNotification = extras.getBoolean("FROM_NOTIFICATION");

				final String key_url_ownad = extras.getString("URL_OWNAD");
				// A notification carrying a URL opens it in a viewer, and any failure to start it
				// is ignored; fromNotification is reset so the saved page still loads behind it.
				if (fromNotification && key_url_ownad != null && !key_url_ownad.equals(""))
				{
					try
					{
						Intent browserIntent = new Intent(Intent.ACTION_VIEW);
						browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						browserIntent.setData(Uri.parse(key_url_ownad));
						startActivity(browserIntent);
					}
					catch (Exception ex)
					{

					}
					fromNotification = false;
				}
				else
				{
					if (!fromNotification)
					{
						// Coming from the dashboard, the drawer list is rebuilt and position 1 is
						// shown on tab 0, replacing any saved page.
						if (extras.getBoolean("FROM_DASHBOARD", false))
						{
							initNavigation();
							_clickedPosition = 1;
							_lastPosition = 1;
							setFragmentList(1, 0);
							fromNotification = true;
						}
						else
						{
							fromNotification = false;
						}
						// Removing the extra stops a later onResume, for example after returning
						// from Settings, from routing to the dashboard page again.
						getIntent().removeExtra("FROM_DASHBOARD");
					}
					else
					{
						// GOTO_LIGA picks the first drawer entry whose liga tag is a prefix of it,
						// and GOTO_TAB selects the tab, defaulting to 0.
						String goto_liga = extras.getString("GOTO_LIGA", "");
						if (!goto_liga.equals(""))
						{
							int index = getGotoLigaFromNavigationAdapter(goto_liga);
							_lastPosition = index;
							_clickedPosition = index;
							selectTab = extras.getInt("GOTO_TAB", 0);
							setFragmentList(index, selectTab);
						}
						else
						{
							fromNotification = false;
						}
					}
				}

				// Cleared so that the next resume falls through to the saved position instead of
				// replaying the notification.
				getIntent().removeExtra("FROM_NOTIFICATION");
			}

			// Restore the last shown page unless a notification or the dashboard already chose one
			if(!fromNotification) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
				// With no saved value this is 0, the first drawer entry.
				_lastPosition = prefs.getInt(SETTING_LAST_POSITION+Globals.getKeyForWorldApp(""), 0);
				_clickedPosition = _lastPosition;
				setFragmentList(_clickedPosition, 0);
			}
		}
		catch (Exception ex)
		{
			Globals.log(ex);
		}
	}

	@Override
	public void onPause()
	{
		try
		{
			super.onPause();
			// Entries that launch another activity are never saved, so a later resume never
			// reopens Settings or the dashboard automatically.
			if(!isOutsideActivity(_lastPosition)) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
				editor.putInt(SETTING_LAST_POSITION + Globals.getKeyForWorldApp(""), _lastPosition);
				editor.commit();
			}
		}
		catch (Exception ex)
		{
			Globals.log(ex);
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
        // The toggle handles the home tap first; the switch below only runs when the toggle did
        // not consume it.
        if (_drawerToggle.onOptionsItemSelected(item))
		{
            return true;
		}

		switch (item.getItemId())
		{
			case android.R.id.home:
				if (_layoutDrawer.isDrawerOpen(_linearDrawer))
					_layoutDrawer.closeDrawer(_linearDrawer);
				else
					_layoutDrawer.openDrawer(_linearDrawer);
				return true;
		}
		return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Called after the activity state is restored, so the drawer indicator matches whether the
		// drawer is open.
		_drawerToggle.syncState();
	}

	private void setNavigationDrawerHeight()
	{
		try
        {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics ();
            display.getMetrics(outMetrics);

            // The drawer takes 70% of the screen height; for example, 1920 px gives
            // (int)(1920*0.70) = 1344 px.
            _linearDrawer.getLayoutParams().height = (int)(outMetrics.heightPixels*.70);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
	}

	private void initNavigation()
	{
		try
		{
			_navigationAdapter = GlobalsToOverride.getNavigationAdapter(MainActivity.this);

			// The same handler and check string are passed to all three European competition
			// entries below.
			String handler = "CLHandler";
			String myCheck = "CLffdf44Wfgffffee";

			_navigationAdapter.addItem(new NavigationItem(getResources().getString(R.string.menu_tournament_cl), 1, NavigationAdapter.NavigationType.CL_LIVE, handler, myCheck, -1, -1, "CL", 1, "cl"));
			_navigationAdapter.addItem(new NavigationItem(getResources().getString(R.string.menu_tournament_el), 1, NavigationAdapter.NavigationType.EL_LIVE, handler, myCheck, -1, -1, "EL", 1, "el"));
			_navigationAdapter.addItem(new NavigationItem(getResources().getString(R.string.menu_tournament_uecl), 1, NavigationAdapter.NavigationType.UECL_LIVE, handler, myCheck, -1, -1, "UECL", 1, "uecl"));

			// The Settings entry is added only when a push table name was set, either from the
			// launch extras or elsewhere.
			if (!GlobalsToOverride.Push_Table.isEmpty())
			{
				_navigationAdapter.addItem(new NavigationItem(getResources().getString(R.string.menu_settings), 1, NavigationAdapter.NavigationType.SETTINGS, "", "", -1, -1, "", -1, ""));
			}

			// Defaults the current handler to the first entry; getItem(0) relies on the items
			// added above.
			Globals.CurrentHandler = _navigationAdapter.getItem(0).getHandler();

			_listDrawer.setAdapter(_navigationAdapter);
		}
		catch (Exception ex)
		{
			Globals.log(ex);
		}
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener
	{
		@Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Only records the click; the fragment is switched in onDrawerClosed, after the close
			// animation.
			_fromClick = true;
			_clickedPosition = position;
			_layoutDrawer.closeDrawer(_linearDrawer);
		}
	}

	/**
	 * True for entry types that do not show a fragment in this activity; position must be a valid
	 * adapter index.
	 */
	private boolean isOutsideActivity(int position) {
		if(_navigationAdapter.getItem(position).getNavigationType() == NavigationAdapter.NavigationType.SETTINGS)
			return true;

		if(_navigationAdapter.getItem(position).getNavigationType() == NavigationAdapter.NavigationType.TWITTER)
			return true;

		if(_navigationAdapter.getItem(position).getNavigationType() == NavigationAdapter.NavigationType.DASHBOARD)
			return true;

		return false;
	}

	private class ActionBarDrawerToggleCompat extends ActionBarDrawerToggle
	{
		public ActionBarDrawerToggleCompat(Activity activity, DrawerLayout drawerLayout)
		{
			// Passes 0 for both accessibility description string resources.
			super(activity, drawerLayout, 0, 0);
		}

		@Override
		public void onDrawerClosed(View drawerView)
		{
			if (_fromClick)
			{
				_fromClick = false;
				// Clicking the current entry does nothing. For an outside entry, the page launches
				// but _lastPosition is kept: for example, on page 2 with a click on Settings at 4,
				// it stays 2 and onPause saves 2.
				if(_clickedPosition != _lastPosition) {
					if(!isOutsideActivity(_clickedPosition)) {
						_lastPosition = _clickedPosition;
					}

					setFragmentList(_clickedPosition, 0);
				}
			}
		}

		@Override
		public void onDrawerOpened (View drawerView)
		{
			// Refreshes the list on each open so the checked entry set by setFragmentList is
			// drawn.
			_navigationAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Forwarded so the drawer indicator adapts to the new configuration.
		_drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			super.onActivityResult(requestCode, resultCode, data);
			// Runs after every returning result whatever the codes, including the return from
			// Settings, which is started with request code 0.
			Notifier.sentToWanida(this);
		}
		catch (Exception ex)
		{
			Globals.log(ex);
		}
	}

	public void setFragmentList(int position, int selectTab)
	{
		try
		{
			// An out-of-range position throws here, and the exception is caught and logged below.
			NavigationItem item = _navigationAdapter.getItem(position);
			if (item.getNavigationType() == NavigationAdapter.NavigationType.SETTINGS)
			{
				// Started for a result so onActivityResult runs when Settings closes.
				startActivityForResult(new Intent(getApplicationContext(), SettingsActivity.class), 0);
			}
			else if (item.getNavigationType() == NavigationAdapter.NavigationType.DASHBOARD) {
				startActivity(new Intent(MainActivity.this, DashboardActivity.class));
				// The dashboard replaces this activity rather than stacking above it.
				finish();
			} else
			{
				setSubtitleActionBar(position);

				// The Globals fields are set before the fragment is created, with values taken
				// from the chosen item.
				Globals.CurrentHandler = item.getHandler();
				Globals.CurrentMyCheck = item.getMyCheck();
				Globals.CurrentMatchesPerRound = item.getMatchesPerRound();
				Globals.CurrentRoundCount = item.getRoundCount();
				Globals.CurrentTournamentPrefix = item.getTournamentPrefix();
				Globals.CurrentGroupsCount = item.getGroupsCount();

				// Each navigation type fills its own argument keys; the three live competition
				// types differ only in the NAVIGATION_TYPE value passed.
				Bundle bundle = new Bundle();

				if (item.getNavigationType() == NavigationAdapter.NavigationType.LIGA)
				{
					_currentFragment = new ViewPagerLigaFragment();

					bundle.putString("LIGA_TAG", item.getLigaTag());
					bundle.putInt("GOTO_TAB", selectTab);
				}
				else if (item.getNavigationType() == NavigationAdapter.NavigationType.LIGA_EXTENTED)
				{
					_currentFragment = new ViewPagerLigaExtendedFragment();

					bundle.putString("LIGA_TAG", item.getLigaTag());
					bundle.putInt("GOTO_TAB", selectTab);
				}
				else if (item.getNavigationType() == NavigationAdapter.NavigationType.STAT_HIGHSCORE)
				{
					_currentFragment = new ViewPagerTopScorerFragment();
					bundle.putString("LIGA_TAG", item.getLigaTag());
				}
				else if (item.getNavigationType() == NavigationAdapter.NavigationType.CL_LIVE)
				{
					_currentFragment = new ViewPagerRoundAndGroupFragment();
					bundle.putInt("NAVIGATION_TYPE", NavigationAdapter.NavigationType.CL_LIVE.getIntValue());
				}
				else if (item.getNavigationType() == NavigationAdapter.NavigationType.EL_LIVE)
				{
					_currentFragment = new ViewPagerRoundAndGroupFragment();
					bundle.putInt("NAVIGATION_TYPE", NavigationAdapter.NavigationType.EL_LIVE.getIntValue());
				}
				else if (item.getNavigationType() == NavigationAdapter.NavigationType.UECL_LIVE)
				{
					_currentFragment = new ViewPagerRoundAndGroupFragment();
					bundle.putInt("NAVIGATION_TYPE", NavigationAdapter.NavigationType.UECL_LIVE.getIntValue());
				}
				else if (item.getNavigationType() == NavigationAdapter.NavigationType.CUP)
				{
					_currentFragment = new SpinnerFragment();
					// The package id strings are passed through unchanged; the live international
					// entry uses a different one.
					bundle.putString("PACKAGE_ID", "72");
					bundle.putInt("GAME_TYPE", Globals.GAME_TYPE.CUP.getIntValue());
					bundle.putInt("MATCH_TYPE", NotificationFavorites.MATCH_TYPE.CUP.getIntValue());
				}
				else if (item.getNavigationType() == NavigationAdapter.NavigationType.CUP_TWO)
				{
					_currentFragment = new SpinnerFragment();
					bundle.putString("PACKAGE_ID", "72");
					bundle.putInt("GAME_TYPE", Globals.GAME_TYPE.CUP_TWO.getIntValue());
					bundle.putInt("MATCH_TYPE", NotificationFavorites.MATCH_TYPE.CUP.getIntValue());
				}
				else if (item.getNavigationType() == NavigationAdapter.NavigationType.INTERNATIONAL)
				{
					_currentFragment = new SpinnerFragment();
					bundle.putString("PACKAGE_ID", "72");
					bundle.putInt("GAME_TYPE", Globals.GAME_TYPE.INTERNATIONAL.getIntValue());
					bundle.putInt("MATCH_TYPE", NotificationFavorites.MATCH_TYPE.INTERNATIONAL.getIntValue());
				}
				else if (item.getNavigationType() == NavigationAdapter.NavigationType.INTERNATIONAL_LIVE)
				{
					_currentFragment = new LiveFragment();
					bundle.putString("PACKAGE_ID", "67");
					bundle.putInt("GAME_TYPE", Globals.GAME_TYPE.INTERNATIONAL.getIntValue());
					bundle.putInt("MATCH_TYPE", NotificationFavorites.MATCH_TYPE.INTERNATIONAL.getIntValue());
					bundle.putBoolean("SHOW_BOTTOM_MARGIN", true);
					bundle.putInt("NAVIGATION_TYPE", NavigationAdapter.NavigationType.INTERNATIONAL_LIVE.getIntValue());
				}
				else if (item.getNavigationType() == NavigationAdapter.NavigationType.CUP_WITH_GROUPS)
				{
					_currentFragment = new ViewPagerRoundAndGroupFragment();
					bundle.putInt("NAVIGATION_TYPE", NavigationAdapter.NavigationType.CUP_WITH_GROUPS.getIntValue());
				}
				else if (item.getNavigationType() == NavigationAdapter.NavigationType.LIVE_WITH_GROUP)
				{
					_currentFragment = new ViewPagerLiveAndGroupFragment();
					bundle.putString("LIGA_TAG", item.getLigaTag());
				}
				else if (item.getNavigationType() == NavigationAdapter.NavigationType.TOP_SCORER)
				{
					_currentFragment = new TopScorerFragment();
					// Only the "int" liga tag adds a game type; other top scorer entries get an
					// empty bundle.
					if (item.getLigaTag().equals("int"))
					{
						bundle.putInt("GAME_TYPE", Globals.GAME_TYPE.INTERNATIONAL.getIntValue());
					}
				}
				else if (item.getNavigationType() == NavigationAdapter.NavigationType.ONLY_LIVE)
				{
					_currentFragment = new LiveFragment();
					bundle.putString("PACKAGE_ID", "72");
					bundle.putInt("MATCH_TYPE", NotificationFavorites.MATCH_TYPE.INTERNATIONAL.getIntValue());
					bundle.putString("EXTRAS", item.getLigaTag());
				}

				_currentFragment.setArguments(bundle);

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.setCustomAnimations(R.anim.fade, R.anim.disappear);
				// Replaces whatever fragment is in content_frame using fade animations; commit
				// schedules the change rather than running it at once.
				transaction.replace(R.id.content_frame, _currentFragment).commit();

				// Clearing all checks first leaves exactly the shown position highlighted.
				_navigationAdapter.resetCheck();
				_navigationAdapter.setChecked(position, true);
			}
		}
		catch (Exception ex)
		{
			Globals.log(ex);
		}
	}

	private void setSubtitleActionBar(int position)
	{
		try
		{
			String title = _navigationAdapter.getItem(position).getTitle();
			getSupportActionBar().setSubtitle(title);
		}
		catch (Exception ex)
		{
			Globals.log(ex);
		}
	}

	/**
	 * Returns the first index whose non-empty liga tag prefixes goto_liga, or 0 when the adapter
	 * is null or nothing matches. For example, with tags "cl", "el" and "uecl", the value "ueclx"
	 * matches neither "cl" nor "el" and returns the index of "uecl".
	 */
	private int getGotoLigaFromNavigationAdapter(String goto_liga)
	{
		if (_navigationAdapter==null)
		{
			return 0;
		}

		for (int i=0; i<_navigationAdapter.getCount(); i++)
		{
			// Empty tags are skipped because every string starts with "", so they would match
			// anything.
			if (!_navigationAdapter.getItem(i).getLigaTag().equals(""))
			{
				if (goto_liga.startsWith(_navigationAdapter.getItem(i).getLigaTag()))
				{
					return i;
				}
			}
		}
		return 0;
	}
}
