package com.renretia.apps.footballplus.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.models.TeamItemLight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TeamCup
{
	public static Map<String, String> TeamNames = null;

	// Loads the cached team names and refreshes them from the server when they are older than 1 hour (3,600,000 ms)
	public static void initTeamNames(final Context context)
	{
		try
		{
			SharedPreferences storage = PreferenceManager.getDefaultSharedPreferences(context);
			// There is no seeded default here, unlike TeamCLEL. On first run TeamNames stays null
			// until the download thread fills it.
			String teamNames = storage.getString("TEAM_NAMES_CUP", "");
			
			if (teamNames != null && teamNames.length() > 0)
			{
				if (TeamNames == null)
				{
					TeamNames = new HashMap<String, String>();					
					
					putTeamNamesIntoGlobal(teamNames);
				}
				
				long lastTime = storage.getLong("TEAM_NAMES_LAST_TIME_CUP", 0);
				long currentTime = System.currentTimeMillis();
				
				if (currentTime - lastTime > DateUtils.HOUR_IN_MILLIS) // First check that 1 hour has passed
					downloadTeamNames(context);
			}
			else
			{
				// No Team Names found in cache so download fresh data
				downloadTeamNames(context);
			}
		}
		catch (Exception ex)
		{
			Globals.log(ex);
		}
	}

	/**
	 * Returns false until the names are loaded. After that it returns true when either id is in
	 * this list.
	 */
	public static boolean containsTeamHomeOrTeamAway(String teamHome, String teamAway)
	{
		if (TeamNames == null)
			return false;
		else 
			return TeamNames.containsKey(teamHome) || TeamNames.containsKey(teamAway);
	}
	
	/**
	 * Returns the name for a team id, falling back to Team.TeamNames when this list has none. If
	 * TeamNames is still null or neither list has the id, the lookup throws, the exception is
	 * logged, and "" is returned.
	 */
	public static String getTeamName(String team)
	{
		String teamName = "";
		
		try
		{
			teamName = TeamNames.get(team);
			
			// Fall back to the general team list
			if (teamName == null || teamName.equals(""))
				teamName = Team.TeamNames.get(team).getTeamName();
		}
		catch (Exception ex)
		{
			Globals.log(ex);
			teamName = "";
		}
		
		return teamName;
	}
	
	private static void putTeamNamesIntoGlobal(String jsonResult)
	{
		try
		{
			if (jsonResult == null || jsonResult.length() == 0)
				return;
			
			// Filled before it is published, so readers never see a half-filled map.
			HashMap<String, String> names = new HashMap<String, String>();
			
			ArrayList<TeamItemLight> teamNames = new Gson().fromJson(jsonResult, new TypeToken<ArrayList<TeamItemLight>>(){}.getType());
									
			// Put into Global
			for (int i = 0; i < teamNames.size(); i++)
				if (!names.containsKey(teamNames.get(i).getIdTeam()))
					names.put(teamNames.get(i).getIdTeam(), teamNames.get(i).getTeamName());
			TeamNames = names;
		}
		catch (Exception ex)
		{
			Globals.log(ex);
		}
	}
	
	private static void downloadTeamNames(final Context context)
	{
		try
		{
			Thread downloadThread = new Thread()
			{
				public void run()
				{
					try
					{
						String downloadedData = Globals.downloadDataFromSpecificHandler("PrimeiraLigaHandler", "HANDLER_SECRET_PLACEHOLDER", "71", "");
						
						// Responses of two characters or fewer, such as "[]", leave the cached
						// list and its timestamp unchanged.
						if (downloadedData != null && downloadedData.length() > 2)
						{
							// A reply that is no team list, such as an error page, throws here,
							// so nothing is saved.
							new Gson().fromJson(downloadedData, new TypeToken<ArrayList<TeamItemLight>>(){}.getType());

							// Save in Shared Prefs
							SharedPreferences storage = PreferenceManager.getDefaultSharedPreferences(context);
							SharedPreferences.Editor editor = storage.edit();
							editor.putString("TEAM_NAMES_CUP", downloadedData);
							editor.putLong("TEAM_NAMES_LAST_TIME_CUP", System.currentTimeMillis());
							editor.commit();
							
							putTeamNamesIntoGlobal(downloadedData);
						}
					}
					catch (Exception ex)
					{
						Globals.log(ex);
					}
				}
			};
			
			downloadThread.start();
		}
		catch (Exception ex)
		{
			Globals.log(ex);
		}	
	}	
}
