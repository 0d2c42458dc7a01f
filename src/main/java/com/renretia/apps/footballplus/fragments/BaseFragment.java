/*
 * Base class for content fragments that combines a lazy refresh scheme with a shared options menu,
 * banner ads and elevation toggling. Subclasses implement refresh(boolean). The flag is false for
 * the first visible load and for the menu's refresh item, and true for every other call made here.
 * The _firstTime field links onResume and setUserVisibleHint: the first visibility triggers
 * refresh(false) once, while resumes before that and later visibility changes call refresh(true).
 * setupBannersWithSandwich fills a given container with an adaptive banner and rebuilds it each
 * time the ad is closed.
 */
package com.renretia.apps.footballplus.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.activities.DashboardActivity;
import com.renretia.apps.footballplus.activities.SettingsActivity;
import com.renretia.apps.footballplus.helpers.Globals;

public abstract class BaseFragment extends Fragment
{
    protected View _rootView;
    /**
     * Holds the banner created by the latest setupBannersWithSandwich call, and each call replaces
     * it.
     */
    private AdView _adView;

    protected int _listAdsAdded;

    protected String _packageId = "";
    protected String _extras = "";

    /**
     * Stays true until the first visibility hint arrives. Both onResume and setUserVisibleHint
     * read it to choose how to refresh.
     */
    protected boolean _firstTime = true;

    protected void setElevation(View rootView)
    {
        try
        {
            toggleElevation(rootView, 10);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    protected void removeElevation(View rootView)
    {
        try
        {
            toggleElevation(rootView, 0);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    /**
     * Sets the same elevation on llElevation and llElevation2 inside rootView, skipping either one
     * the layout lacks. setElevation passes 10 and removeElevation passes 0, and View.setElevation
     * reads these as pixels.
     */
    private void toggleElevation(View rootView, float value)
    {
        try
        {
            LinearLayout llElevation = (LinearLayout) rootView.findViewById(R.id.llElevation);
            if (llElevation != null)
                llElevation.setElevation(value);

            llElevation = (LinearLayout) rootView.findViewById(R.id.llElevation2);
            if (llElevation != null)
                llElevation.setElevation(value);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try
        {
            // While _firstTime is still set, no visibility hint has come yet, so a resume triggers
            // an automatic refresh. After the first hint, a resume refreshes nothing here.
            if (_firstTime)
                refresh(true);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser)
        {
            try
            {
                // The first visible moment clears the flag and loads with refresh(false). For
                // example, the first hint calls refresh(false) and the second calls refresh(true).
                if (_firstTime)
                {
                    _firstTime = false;
                    refresh(false);
                }
                else
                {
                    refresh(true);
                }
            }
            catch (Exception ex)
            {
                Globals.log(ex);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        try
        {
            super.onActivityCreated(savedInstanceState);
            // Without this, the framework would not call onCreateOptionsMenu for this fragment.
            setHasOptionsMenu(true);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        try
        {
            // Clearing first drops items that were already in the menu, so each fragment shows
            // only the main menu and never a duplicate of it.
            if (menu != null)
                menu.clear();
            inflater.inflate(R.menu.main, menu);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            switch (item.getItemId())
            {
                case R.id.menu_refresh:
                    refresh(false);

                    return true;

                case R.id.menu_settings:
                    // Opens settings with request code 0.
                    startActivityForResult(new Intent(getActivity(), SettingsActivity.class), 0);

                    return true;

                case R.id.menu_dashboard:
                    startActivity(new Intent(getActivity(), DashboardActivity.class));
                    // The host activity is finished after the dashboard starts, so going back does
                    // not return to it.
                    getActivity().finish();

                    return true;
            }
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Converts the screen width to dp and asks for an anchored adaptive banner of that width. For
     * example, 1080 px at density 2.75 gives 392 dp. Any exception is logged and null is returned.
     */
    private static AdSize getAdSize(Activity activity)
    {
        try
        {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            int adWidth = (int) (widthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }

        return null;
    }

    protected void setupBannersWithSandwich(LinearLayout llAd)
    {
        if (llAd == null)
            return;

        try
        {
            // SHOW SPACE FOR AD (ONLY ON THE TOP SCORER TAB!)
            if (this instanceof ViewPagerTopScorerFragment)
            {
                // SHOW SPACE FOR AD
                llAd.setVisibility(View.VISIBLE);
            }

            // A fresh AdView is created on every call, replacing the one held in _adView.
            _adView = new AdView(getActivity());

            AdSize adSize = getAdSize(getActivity());
            // Falls back to the fixed standard banner when getAdSize returned null.
            if (adSize != null)
                _adView.setAdSize(adSize);
            else
                _adView.setAdSize(AdSize.BANNER);

            _adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            AdListener adListener = new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    try
                    {
                        // SHOW SPACE FOR AD
                        llAd.setVisibility(View.VISIBLE);
                    }
                    catch (Exception ex2)
                    {
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError)
                {
                    try
                    {
                        Globals.log("Banner failed to load -> " + loadAdError);
                    }
                    catch (Exception ex2)
                    {
                    }
                }

                @Override
                public void onAdClosed()
                {
                    // Calling the setup again builds a new AdView, which replaces the closed one
                    // in the same container.
                    try
                    {
                        // reload a fresh banner once the ad is closed
                        setupBannersWithSandwich(llAd);
                    }
                    catch (Exception ex2)
                    {
                    }
                }
            };
            _adView.setAdListener(adListener);

            // Removing the old views first keeps only one banner in the container when this method
            // runs again after onAdClosed.
            llAd.removeAllViews();

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            llAd.addView(_adView);
            _adView.loadAd(adRequestBuilder.build());
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    public abstract void refresh(boolean automatic);
}
