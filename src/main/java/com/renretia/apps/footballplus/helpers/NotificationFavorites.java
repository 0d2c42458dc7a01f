/*
 * Keeps three String-to-Boolean maps: per-match notification exclusion flags, excluded team ids,
 * and the Euro match ids that have already been given a first setting. Each map is stored as Gson
 * JSON in its own cache file. Each map field starts null and is filled by its init method, which
 * reads the file only while the field is still null; the teams map is also reloaded whenever a
 * tournament tag is passed. The bulk methods read cached schedule or live match lists. For each
 * match they call toggleMatch with saving deferred, marking it excluded unless its home or away
 * team is a favorite, and then write the whole map once.
 */
package com.renretia.apps.footballplus.helpers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.models.Live;
import com.renretia.apps.footballplus.models.Schedule;
import com.renretia.apps.footballplus.navigation.NavigationAdapter;
import com.renretia.apps.footballplus.navigation.NavigationItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotificationFavorites 
{
    /**
     * Links each match category to an integer key. fromKey does a linear search over values() and
     * returns null when no constant matches: fromKey(72) gives CUP, fromKey(1) gives null.
     */
    public enum MATCH_TYPE
    {
    	/**
    	 * The enum values below are compared with raw integer keys in fromKey.
    	 */
    	LIGA(2), SCHEDULE(3), CUP(72), CLEL(50), INTERNATIONAL(60), REL_SUPER_LIGAUEFA(74);

	    public int intValue;

	    MATCH_TYPE(int value) {
	        intValue = value;
	    }

	    public int getIntValue() {
	        return intValue;
	    }

	    public static MATCH_TYPE fromKey(int key) {       
	        for(MATCH_TYPE type :MATCH_TYPE.values()) {
	            if(type.getIntValue() == key) {
	                return type;
	            }
	        }
	        return null;
	    }
    }
    
    /**
     * Cache file names for the three maps. The teams file name also gets the suffix from
     * Globals.getKeyForWorldApp appended.
     */
    private final String EXCLUDED_MATCHES =   	"EXCLUDED_MATCHES";
    private final String INITIAL_EURO_MATCHES = "INITIAL_EURO_MATCHES";
    private final String EXCLUDED_TEAMS_LIGA = 	"EXCLUDED_TEAMS_LIGA";
    
    private Context _context;
    /**
     * Null means not loaded yet; a true value means notifications for that match id are off.
     */
    private Map<String, Boolean> _excludedMatches = null;
    /**
     * Only the key matters here: a present id means the Euro match was already given its first
     * setting by setFavoritesForEuroMatches.
     */
    private Map<String, Boolean> _initielEuroMatches = null;
    private Map<String, Boolean> _excludedTeamsLiga = null;
    
    public NotificationFavorites(Context context)
    {
    	_context = context;
    }
    
    /**
     * Returns true only when the id is present and mapped to true. An absent id, or one explicitly
     * stored as false, counts as not excluded.
     */
    public boolean isMatchExcluded(String matchId)
    {
    	initNotificationFavorites_ExcludedMatches();
    	
    	if (_excludedMatches.containsKey(matchId))
    	{
    		if (_excludedMatches.get(matchId) == true)
    		{
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Removing and then putting has the same effect as overwriting the entry. Bulk callers pass
     * saveToCacheFile false and save once after their loop, so the file is not rewritten for every
     * match.
     */
    public void toggleMatch(String matchId, boolean exclude, boolean saveToCacheFile)
    {
    	initNotificationFavorites_ExcludedMatches();
    	if (_excludedMatches.containsKey(matchId))
    	{    		
    		_excludedMatches.remove(matchId);	    		
    		_excludedMatches.put(matchId, exclude);	    			    		
    	}
    	else
    	{
    		_excludedMatches.put(matchId, exclude);	    		
    	}
    	
		if (saveToCacheFile == true)
		{
			saveNotificationFavorites_ExcludedMatches();
		}
    }
    
    /**
     * Once the field is set it is not reread from the file for the life of this instance. The
     * empty map is assigned before reading, so if reading or parsing throws, the field stays an
     * empty map and not null.
     */
    private void initNotificationFavorites_ExcludedMatches()
    {
        try 
        {        	
        	if (_excludedMatches == null)
        	{        		
        		_excludedMatches = new HashMap<String, Boolean>();
        		
                Gson gson = new Gson();
                java.lang.reflect.Type favType = new TypeToken<HashMap<String, Boolean>>(){}.getType();   
                String content = Globals.readFromCacheFile(_context, EXCLUDED_MATCHES);
                // An empty string keeps the freshly created empty map.
                if (!content.equals(""))
                {                	
                    _excludedMatches = gson.fromJson(content, favType);            	
                }		
        	}
        } 
        catch (Exception e) 
        {            	
            Globals.log(e);
        }
    }
    
    /**
     * Overwrites the file with the whole map. The init call first loads a map that was never read,
     * so the saved JSON is built from the stored entries and is not a null field.
     */
    private void saveNotificationFavorites_ExcludedMatches()
    {
        try 
        {            
        	initNotificationFavorites_ExcludedMatches();
        	
    		Gson gson = new Gson();
            java.lang.reflect.Type favType = new TypeToken<HashMap<String, Boolean>>(){}.getType();                
            String json = gson.toJson(_excludedMatches, favType);
            
            Globals.writeToCacheFile(_context, EXCLUDED_MATCHES, json);
        } 
        catch (Exception e) 
        {            	
            Globals.log(e);
        }            
    }           
    
    /**
     * Reads one cache file, parsing it as a Schedule list when isSchedule is true and as a Live
     * list otherwise. It only adds match ids that are not yet in the excluded-matches map, so
     * existing choices are kept. Example: for a new match whose home team is in the excluded-teams
     * map and whose away team is not, isFavoriteTeam(away) returns true, and the match is stored
     * as false (not excluded). If both teams are excluded, the match is stored as true.
     */
    public void setFavoritesBasedOnSettings_SpecificCacheFile(String cacheFile, boolean isSchedule)
    {
		try
		{			
			String content = Globals.readFromCacheFile(_context, cacheFile);			
			if (content != null && content.length() > 0)
			{				
				if (isSchedule)
				{
					Gson gson = new Gson();
					java.lang.reflect.Type arrayOfSchedule = new TypeToken<ArrayList<Schedule>>(){}.getType();
					ArrayList<Schedule> schedulesJSON = gson.fromJson(content, arrayOfSchedule);
					
					if (schedulesJSON != null)
					{		
						initNotificationFavorites_ExcludedMatches();
						initNotificationFavorites_ExcludedTeamsLiga();
						for (int i = 0; i < schedulesJSON.size(); i++)
						{
							Schedule schedule = schedulesJSON.get(i);
							// Matches that already have an entry are skipped, whatever their
							// value.
							if (_excludedMatches.containsKey(schedule.getIdSchedule()) == false)
							{							
								if (isFavoriteTeam(schedule.getIdTeamHome()) == true || isFavoriteTeam(schedule.getIdTeamAway()) == true)
								{
									toggleMatch(schedule.getIdSchedule(), false, false);
								}
								else
								{
									toggleMatch(schedule.getIdSchedule(), true, false);
								}
							}
						}											
						// One write after the loop covers every toggle made with saving deferred.
						saveNotificationFavorites_ExcludedMatches();					
					}			
				}
				else
				{
					Gson gson = new Gson();
					java.lang.reflect.Type arrayOfLive = new TypeToken<ArrayList<Live>>(){}.getType();
					ArrayList<Live> livesJSON = gson.fromJson(content, arrayOfLive);
					
					if (livesJSON != null)
					{								
						initNotificationFavorites_ExcludedMatches();
						initNotificationFavorites_ExcludedTeamsLiga();
						for (int i = 0; i < livesJSON.size(); i++)
						{
							Live live = livesJSON.get(i);
							if (_excludedMatches.containsKey(live.getIdSchedule()) == false)
							{							
								if (isFavoriteTeam(live.getIdTeamHome()) == true || isFavoriteTeam(live.getIdTeamAway()) == true)
								{
									toggleMatch(live.getIdSchedule(), false, false);
								}
								else
								{
									toggleMatch(live.getIdSchedule(), true, false);
								}
							}
						}							
						saveNotificationFavorites_ExcludedMatches();					
					}	
				}
			}
		}
		catch(Exception ex)
		{	
			Globals.log(ex);
		}	
    }
    
    /**
     * Unlike setFavoritesBasedOnSettings_SpecificCacheFile, this method overwrites the flag of
     * every cached match it finds, so a change to the excluded teams is applied to matches that
     * already have an entry. It walks the navigation items. For LIGA items it reads both a
     * schedule cache and a live cache, for LIVE_WITH_GROUP and INTERNATIONAL_LIVE items it reads a
     * live cache, and it ignores other item types.
     */
    public void setFavoritesBasedOnSettings_FromSettingsScreen()
    {
		try
		{
			NavigationAdapter navigationAdapter = GlobalsToOverride.getNavigationAdapter(_context);  
			// Reused for each cache read; each read assigns it a new value before the length
			// check.
			String content = "";
			for (int i = 0; i < navigationAdapter.getCount(); i++)
			{
				NavigationItem navItem = navigationAdapter.getItem(i);
				
				if (navItem.getNavigationType() == NavigationAdapter.NavigationType.LIGA)
    			{					
    				String cacheKey = Globals.getCurrentCacheScheduleFromSpecificHandler(navItem.getHandler());
    				content = Globals.readFromCacheFile(_context, cacheKey);
    				
    				if (content != null && content.length() > 0)
        			{
	    				Gson gson = new Gson();
	    				java.lang.reflect.Type arrayOfSchedule = new TypeToken<ArrayList<Schedule>>(){}.getType();   
	    				ArrayList<Schedule> schedulesJSON = gson.fromJson(content, arrayOfSchedule);
	    				
	    				if (schedulesJSON != null)
	    				{
							initNotificationFavorites_ExcludedMatches();
							initNotificationFavorites_ExcludedTeamsLiga();
							for (int x = 0; x < schedulesJSON.size(); x++)
							{
								Schedule schedule = schedulesJSON.get(x);
								if (isFavoriteTeam(schedule.getIdTeamHome()) == true || isFavoriteTeam(schedule.getIdTeamAway()) == true)
								{
									toggleMatch(schedule.getIdSchedule(), false, false);
								}
								else
								{
									toggleMatch(schedule.getIdSchedule(), true, false);
								}
							}											
							saveNotificationFavorites_ExcludedMatches();
	    				}
        			}
					
    				// The live cache key depends on the call type: "122" when
    				// Globals.CurrentHandler is one of the two named handlers, "2" otherwise. The
    				// check uses the global current handler and not the item's handler.
    				String callType =  "2";
    				if (Globals.CurrentHandler.equals("SuperligaHandler") ||
						Globals.CurrentHandler.equals("NordicBetHandler"))
    				{						
    					callType = "122";	    				
    				}				
    				
    				cacheKey = Globals.getCurrentCacheLiveFromSpecificHandler(navItem.getHandler(), callType, "");
    				content = Globals.readFromCacheFile(_context, cacheKey);				
    				if (content != null && content.length() > 0)
    				{
	    				Gson gson = new Gson();
	    				java.lang.reflect.Type arrayOfLive = new TypeToken<ArrayList<Live>>(){}.getType();
	    				ArrayList<Live> livesJSON = gson.fromJson(content, arrayOfLive);
	    				
	    				if (livesJSON != null)
	    				{								
							initNotificationFavorites_ExcludedMatches();
							initNotificationFavorites_ExcludedTeamsLiga();
							for (int x = 0; x < livesJSON.size(); x++)
							{
								Live live = livesJSON.get(x);							
								
								if (isFavoriteTeam(live.getIdTeamHome()) == true || isFavoriteTeam(live.getIdTeamAway()) == true)
								{
									toggleMatch(live.getIdSchedule(), false, false);
								}
								else
								{
									toggleMatch(live.getIdSchedule(), true, false);
								}
							}							
							saveNotificationFavorites_ExcludedMatches();
	    				}	
    				}
    			}
				else if (navItem.getNavigationType() == NavigationAdapter.NavigationType.LIVE_WITH_GROUP)
    			{
					String callType = "65";				
					// The group live cache key combines call type "65" with a query that carries
					// this item's liga tag.
					String cacheKey = Globals.getCurrentCacheLive(callType, "gt=15&idg=" + navItem.getLigaTag());
    				content = Globals.readFromCacheFile(_context, cacheKey);				
    				if (content != null && content.length() > 0)
    				{
	    				Gson gson = new Gson();
	    				java.lang.reflect.Type arrayOfLive = new TypeToken<ArrayList<Live>>(){}.getType();
	    				ArrayList<Live> livesJSON = gson.fromJson(content, arrayOfLive);
	    				
	    				if (livesJSON != null)
	    				{								
							initNotificationFavorites_ExcludedMatches();
							initNotificationFavorites_ExcludedTeamsLiga();
							for (int x = 0; x < livesJSON.size(); x++)
							{
								Live live = livesJSON.get(x);							
								
								if (isFavoriteTeam(live.getIdTeamHome()) == true || isFavoriteTeam(live.getIdTeamAway()) == true)
								{
									toggleMatch(live.getIdSchedule(), false, false);
								}
								else
								{
									toggleMatch(live.getIdSchedule(), true, false);
								}
							}
														
							saveNotificationFavorites_ExcludedMatches();			    				
	    				}	
    				}
    			}					
				else if (navItem.getNavigationType() == NavigationAdapter.NavigationType.INTERNATIONAL_LIVE)
    			{					
					String callType = "67";				
					// International live uses call type "67" with an empty query, so every
					// INTERNATIONAL_LIVE item reads the same cache file.
					String cacheKey = Globals.getCurrentCacheLive(callType, "");
    				content = Globals.readFromCacheFile(_context, cacheKey);				
    				if (content != null && content.length() > 0)
    				{
	    				Gson gson = new Gson();
	    				java.lang.reflect.Type arrayOfLive = new TypeToken<ArrayList<Live>>(){}.getType();
	    				ArrayList<Live> livesJSON = gson.fromJson(content, arrayOfLive);
	    				
	    				if (livesJSON != null)
	    				{								
	    					initNotificationFavorites_ExcludedMatches();
	    					initNotificationFavorites_ExcludedTeamsLiga();
	    					for (int x = 0; x < livesJSON.size(); x++)
							{
								Live live = livesJSON.get(x);							
								
								if (isFavoriteTeam(live.getIdTeamHome()) == true || isFavoriteTeam(live.getIdTeamAway()) == true)
								{
									toggleMatch(live.getIdSchedule(), false, false);
								}
								else
								{
									toggleMatch(live.getIdSchedule(), true, false);
								}
							}						
	    					saveNotificationFavorites_ExcludedMatches();			    		
	    				}	
    				}
    			}	 											
			}						
		}
		catch(Exception ex)
		{	
			Globals.log(ex);
		}
    }
    
    /**
     * Only the presence of the key counts; the Boolean stored for the team is not read. If loading
     * throws, the team is treated as a favorite.
     */
    public boolean isFavoriteTeam(String teamId)
    {
    	// A team counts as favorite unless it is present in the excluded teams map
    	
    	try
    	{
    		initNotificationFavorites_ExcludedTeamsLiga();    		
    		if (_excludedTeamsLiga.containsKey(teamId))
        	{
        		return false;
        	}
    		
    		return true;
    	}
    	catch(Exception ex)
    	{    	
    		return true;
    	}
    }
    
    /**
     * A non-empty tag makes the init method reread the tournament's own file on every call. With
     * an empty tag, an already loaded general map is used as is.
     */
    public boolean isFavoriteTeamSpecificTournament(String teamId, String tournamentTag)
    {
    	try
    	{
    		// The tournament's map is loaded through the shared field, which then gets its own map
    		// back, so later isFavoriteTeam calls and saves still use the general teams.
    		Map<String, Boolean> excludedTeams = _excludedTeamsLiga;
    		initNotificationFavorites_ExcludedTeamsLiga(tournamentTag);
    		Map<String, Boolean> excludedTeamsTournament = _excludedTeamsLiga;
    		_excludedTeamsLiga = excludedTeams;
    		if (excludedTeamsTournament.containsKey(teamId))
        	{
        		return false;
        	}
    		
    		return true;
    	}
    	catch(Exception ex)
    	{    	
    		return true;
    	}
    }
    
    /**
     * Adds the team with the value true only when it is absent, so a second call for the same id
     * changes nothing. Exceptions are swallowed without logging. Passing false for isSaveActions
     * lets callers batch several changes and then call saveNotificationFavorites_ExcludedTeams
     * once.
     */
    public void putInMapAndSave_ExcludedTeams(String teamId, boolean isSaveActions)
    {
    	try
    	{
    		initNotificationFavorites_ExcludedTeamsLiga();
    		if (_excludedTeamsLiga.containsKey(teamId) == false)
    		{
    			_excludedTeamsLiga.put(teamId, true);
    		}
        	
        	if (isSaveActions == true)
        	{
        		saveNotificationFavorites_ExcludedTeams();
        	}
    	}
    	catch(Exception ex)
    	{    	
    	}
    }
    
    /**
     * Removing the id makes isFavoriteTeam return true for it again. Removing an absent id does
     * nothing.
     */
    public void removeFromMapAndSave_ExcludedTeams(String teamId, boolean isSaveActions)
    {
    	try
    	{
    		initNotificationFavorites_ExcludedTeamsLiga();
    		if (_excludedTeamsLiga.containsKey(teamId) == true)
    		{
    			_excludedTeamsLiga.remove(teamId);
    		}
        	
        	if (isSaveActions == true)
        	{
        		saveNotificationFavorites_ExcludedTeams();
        	}
    	}
    	catch(Exception ex)
    	{    		    	
    	}
    }
    
    /**
     * Always writes to the general teams file, built with an empty tag, whatever tournament file
     * was read last.
     */
    public void saveNotificationFavorites_ExcludedTeams()
    {    	
        try 
        {  
        	initNotificationFavorites_ExcludedTeamsLiga();
        	
    		Gson gson = new Gson();
            java.lang.reflect.Type favType = new TypeToken<HashMap<String, Boolean>>(){}.getType();         
            String json = gson.toJson(_excludedTeamsLiga, favType);    
            
            // The file name is the fixed prefix plus the key from getKeyForWorldApp with an empty
            // tag.
            Globals.writeToCacheFile(_context, EXCLUDED_TEAMS_LIGA + Globals.getKeyForWorldApp(""), json);
        } 
        catch (Exception e) 
        {            	
            Globals.log(e);
        }        
    }    
    
    /**
     * Loads the general excluded-teams map. The empty tag means the file is read only while the
     * field is null.
     */
    private void initNotificationFavorites_ExcludedTeamsLiga()
    {
    	try
        {
        	initNotificationFavorites_ExcludedTeamsLiga("");
        }
        catch(Exception ex)
        {        	
            Globals.log(ex);
        }        
    }        
    
    /**
     * A non-empty tag replaces the shared field with that tournament's map, so a caller using a
     * tag has to restore the previous map afterwards, as isFavoriteTeamSpecificTournament does.
     * The field is set to an empty map before reading, so a failed read leaves it empty and not
     * null.
     */
    private void initNotificationFavorites_ExcludedTeamsLiga(String tournamentTag)
    {
    	try
        {
        	if (_excludedTeamsLiga == null || tournamentTag.isEmpty() == false)
        	{
        		_excludedTeamsLiga = new HashMap<String, Boolean>();
        		               
                String content = Globals.readFromCacheFile(_context, EXCLUDED_TEAMS_LIGA + Globals.getKeyForWorldApp(tournamentTag));
                if (!content.equals(""))
                {             	   		
               	 	java.lang.reflect.Type favType = new TypeToken<HashMap<String, Boolean>>(){}.getType();
                    Gson gson = new Gson();
                    _excludedTeamsLiga = gson.fromJson(content, favType);
                }
        	}
        }
        catch(Exception ex)
        {        	
            Globals.log(ex);
        }        
    }    
    
    /**
     * Loads the Euro map on first use; the stored value is ignored.
     */
    public boolean containsInitielEuroMatches(String matchId)
    {
    	initNotificationFavorites_InitielEuroMatches();
    	
    	return _initielEuroMatches.containsKey(matchId);
    }
    
    /**
     * Parses the given JSON string directly as a Live list instead of reading a cache file. A
     * match is handled only if its id is in neither the excluded-matches map nor the Euro map. It
     * is then recorded in the Euro map and marked excluded unless Team.containsTeamHomeOrTeamAway
     * or TeamCup.containsTeamHomeOrTeamAway returns true for its two teams.
     */
    public void setFavoritesForEuroMatches(String jsonString)
    {
    	try
		{
    		Gson gson = new Gson();
    		java.lang.reflect.Type arrayOfLive = new TypeToken<ArrayList<Live>>(){}.getType();
    		ArrayList<Live> livesJSON = gson.fromJson(jsonString, arrayOfLive);
			
    		if (livesJSON != null)
			{								
    			initNotificationFavorites_ExcludedMatches();
				initNotificationFavorites_ExcludedTeamsLiga();				
				initNotificationFavorites_InitielEuroMatches();
				for (int i = 0; i < livesJSON.size(); i++)
				{
					Live live = livesJSON.get(i);
					if (_excludedMatches.containsKey(live.getIdSchedule()) == false && containsInitielEuroMatches(live.getIdSchedule()) == false)
					{							
						// Recording the id first means a second copy of the same id in this list,
						// or in any later call, is skipped. Each Euro match is therefore given a
						// setting only once.
						_initielEuroMatches.put(live.getIdSchedule(), true);
												
						if (Team.containsTeamHomeOrTeamAway(_context, live.getIdTeamHome(), live.getIdTeamAway()) == true || TeamCup.containsTeamHomeOrTeamAway(live.getIdTeamHome(), live.getIdTeamAway()) == true)
						{
							toggleMatch(live.getIdSchedule(), false, false);
						}
						else
						{
							toggleMatch(live.getIdSchedule(), true, false);
						}
					}
				}							
				
				// Both maps changed in the loop, so both are written.
				saveNotificationFavorites_InitielEuroMatches();
				saveNotificationFavorites_ExcludedMatches();	
			}							
		}
		catch(Exception ex)
		{	
			Globals.log(ex);
		}
    }
    
    /**
     * Same lazy pattern as the excluded-matches map: the map is created empty first, filled from
     * its file only on first use, and not reread after that.
     */
    private void initNotificationFavorites_InitielEuroMatches()
    {
        try 
        {        	
        	if (_initielEuroMatches == null)
        	{        		
        		_initielEuroMatches = new HashMap<String, Boolean>();
        		
                Gson gson = new Gson();
                java.lang.reflect.Type favType = new TypeToken<HashMap<String, Boolean>>(){}.getType();   
                String content = Globals.readFromCacheFile(_context, INITIAL_EURO_MATCHES);
                if (!content.equals(""))
                {                	
                    _initielEuroMatches = gson.fromJson(content, favType);            	
                }		
        	}
        } 
        catch (Exception e) 
        {            	
            Globals.log(e);
        }
    }
    
    /**
     * Overwrites the Euro file with the full map after making sure it is loaded.
     */
    private void saveNotificationFavorites_InitielEuroMatches()
    {
        try 
        {            
        	initNotificationFavorites_InitielEuroMatches();
        	
    		Gson gson = new Gson();
            java.lang.reflect.Type favType = new TypeToken<HashMap<String, Boolean>>(){}.getType();                
            String json = gson.toJson(_initielEuroMatches, favType);
            
            Globals.writeToCacheFile(_context, INITIAL_EURO_MATCHES, json);
        } 
        catch (Exception e) 
        {            	
            Globals.log(e);
        }            
    }      
}
