/*
 * Provides a team picker for the settings screen that keeps a semicolon-joined list of selected
 * team ids as the preference value and shows each team as a checkbox. Before the dialog opens, the
 * team list is built from cached data: the group tables of every group-type navigation item, one
 * league's standings, or the world-app team settings when no league tag is set. Three arrays stay
 * aligned by index: _items, _teamIds and _clickedDialogEntryIndices. On a positive close, the
 * checked ids are stored, unchecked teams are saved as excluded in NotificationFavorites, and a
 * registered callback is notified.
 */
package com.renretia.apps.footballplus.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.models.Standings;
import com.renretia.apps.footballplus.models.TeamItemLight;
import com.renretia.apps.footballplus.navigation.NavigationAdapter;
import com.renretia.apps.footballplus.navigation.NavigationItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoriteTeamsListPreference extends ListPreference {
	
	private List<FavoriteTeamsItem> _items;
	private Context _context;
	private String[] _teamIds;
	private String _ligaTag;
	private boolean[] _clickedDialogEntryIndices;
	private final static String SEPARATOR = ";";
	private IMyCallBack _iMyCallBack;
	private boolean _fromShowMeFirst = false;	//Tjek om vi viser dialog fra showmefirsttime eller ej
	
	public FavoriteTeamsListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		_context = context;
		// Reads the custom myLigaTag attribute. When the attribute is missing or the other
		// constructor is used, _ligaTag stays null, and the world-app team list is used instead.
		_ligaTag = attrs.getAttributeValue("http://renretia.dk", "myLigaTag");
	}

	public FavoriteTeamsListPreference(Context context) {
		super(context);
		
		_context = context;		
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		try {	
			// Rebuilt on every opening so the list reflects the current cache contents.
			_items = new ArrayList<FavoriteTeamsItem>(); 			
			
			if (_ligaTag == null) {
				prepareForWorldApp();
			} else {
			List<Standings> temp = new ArrayList<Standings>();
			
			// Merges the cached group tables of every LIVE_WITH_GROUP navigation item into one
			// list. A group whose cache is empty is skipped, so its teams do not appear.
			if (_ligaTag.equals ("INT_ENDSPIEL")) {
				NavigationAdapter na = GlobalsToOverride.getNavigationAdapter (_context);
				
				for (int i=0; i<na.getCount(); i++) {
					NavigationItem item = na.getItem(i);
					if (item.getNavigationType() == NavigationAdapter.NavigationType.LIVE_WITH_GROUP) {

						String cacheFileName = Globals.getCurrentCacheStandingLiveTable("gt=15&idg=" + item.getLigaTag());
						String cacheData = Globals.readFromCacheFile (_context, cacheFileName);
						
						if (cacheData != null && cacheData.length() > 0) {
							ArrayList<Standings> groupStandings = new Gson().fromJson (cacheData, 
									new TypeToken<ArrayList<Standings>>() {
									}.getType()); 
						
							for (int j=0; j<groupStandings.size(); j++)
								temp.add (groupStandings.get(j).clone());
						}
					}
				}
			} else {
				NavigationAdapter na = GlobalsToOverride.getNavigationAdapter (_context);
				
				NavigationItem nitem = null;
				
				for (int i=0; i<na.getCount(); i++) {
					NavigationItem item = na.getItem(i);

					// Uses the first navigation item whose tag matches this preference's league
					// and loads that handler's cached standings.
					if (item.getLigaTag().equals(_ligaTag)) {
						nitem = item;
						break;
					}				
				}						
				
				String cacheFileName = Globals.getCurrentCacheStandingFromSpecificHandler (nitem.getHandler());
				
				String cacheData = Globals.readFromCacheFile (_context, cacheFileName);
				
				temp = new Gson().fromJson (cacheData, 
						new TypeToken<ArrayList<Standings>>() {
						}.getType());               		        		

			}
			
			Standings st = new Standings();
			st.makeItSortByName(_context);
			// Sorts by team name through the Standings comparator, so checkbox order and _teamIds
			// order match.
			Collections.sort(temp, st);
			
			_teamIds = new String[temp.size()];
			
			for (int i=0; i<temp.size(); i++) {
				FavoriteTeamsItem item = new FavoriteTeamsItem();

				item._teamId = temp.get(i).getIdTeam();
				// Uses the long name, falling back to the name in the online team cache when the
				// long name is empty.
				item._teamName = temp.get(i).getTeamLongName(_context).equals("") ? 
						Team.getTeamItemFromOnlineCache(_context, temp.get(i).getIdTeam()).getTeamName() : temp.get(i).getTeamLongName(_context);
										
				_items.add(item);
				_teamIds[i] = temp.get(i).getIdTeam();
			}

			_clickedDialogEntryIndices = new boolean[temp.size()];
			}
			
        	//Tjek tidligere valgte elementer
        	restoreCheckedEntries();	        	
			
			// The adapter receives the same _items list, so row position i maps to _teamIds[i] and
			// _clickedDialogEntryIndices[i].
			FavoriteTeamsAdapter favoriteTeamsAdapter = new FavoriteTeamsAdapter (_context, R.layout.favorite_teams_listpreference_item, _items);
		
			//Kald den hjemmegjorte adapater
			builder.setAdapter(favoriteTeamsAdapter, null);
		}
		catch (Exception e) {
			Globals.log(e);
		}
	}
	
	public void showMeFirstTime () {
		try {
			_items = new ArrayList<FavoriteTeamsItem>();

			// The flag stops onDialogClosed from firing the callback during this first save. It is
			// cleared before the dialog is shown, so a later close notifies normally.
			_fromShowMeFirst = true;

			// Stores the current selection built from whatever _teamIds holds. If the dialog was
			// never prepared, _teamIds is null and nothing is stored.
			onDialogClosed(true);

			_fromShowMeFirst = false;

			//Vis dialogen
			showDialog (null);
		} catch (Exception e) {
			Globals.log(e);
		}
	}
	
	private void prepareForWorldApp () {
	
		try {
			String cacheData = Globals.readFromCacheFile (_context, "TEAM-SETTINGS-" + Globals.getKeyForWorldApp(""));
			
			// An empty cache leaves _items empty and _teamIds untouched, so the dialog opens with
			// no rows.
			if (!cacheData.equals("")) {
			    ArrayList<TeamItemLight> teams = new Gson().fromJson (cacheData, 
			    		new TypeToken<ArrayList<TeamItemLight>>() {
	        			}.getType());      		
			    
			    for (int i=0; i<teams.size(); i++) {
			    	FavoriteTeamsItem item = new FavoriteTeamsItem();
			    			    	
			    	item._teamId = teams.get(i).getIdTeam();
			    	item._teamName = teams.get(i).getTeamName();
			    	
			    	_items.add(item);			    				    						
			    }
	
				//Sort items
				Collections.sort(_items, new FavoriteTeamsItem());
				
				// Sized one larger than the team count to reserve index 0 for the combined
				// all/none entry. For example, teams B and A sort to A, B, giving ["-1", idA,
				// idB].
				_teamIds = new String[teams.size()+1];
				
				for (int i=0; i<_items.size(); i++) {
					_teamIds[i+1] = _items.get(i)._teamId;
				}
				
				_teamIds[0] = "-1";
				
				FavoriteTeamsItem item = new FavoriteTeamsItem();
				item._teamId = "-1";
				item._teamName = _context.getText(R.string.txtFavoriteTeamAll).toString().toUpperCase() + " / " + _context.getText(R.string.txtFavoriteTeamNone).toString().toUpperCase();
								
				// Inserted after sorting so the all/none entry stays first regardless of its text.
				_items.add(0, item);								
			}
		
			_clickedDialogEntryIndices = new boolean[_items.size()];
		} catch (Exception e) {
			Globals.log(e);
		}
	}
	
    /**
     * Returns null for a value never stored, an empty array for an empty selection, and otherwise
     * the split ids, so "3;7" gives ["3","7"]. A non-null value must be a String at runtime
     * because of the cast.
     */
    public static String[] parseStoredValue(CharSequence val) {
        if (val == null) {
            return null;
        }
        else {
            if ("".equals(val)) {
                return new String[0];
            }
            else {
                return ((String)val).split(SEPARATOR);
            }
        }
    }
    
    /**
     * Same parsing as parseStoredValue, but null and empty input both give an empty set, and
     * duplicate ids collapse.
     */
    public static Set<String> parseStoredValueAsSet(CharSequence val) {
    	Set<String> values = new HashSet<String>();
    	
    	if (val != null) {
            if (!"".equals(val)) {
                String[] parts = ((String)val).split(SEPARATOR);
                
                for (String part : parts)
                	values.add(part);
            }
    	}
    	
    	return values;
    }
	  
    /**
     * A null stored value means nothing has been saved yet, so every team is checked. An empty
     * string checks none. Each stored id marks its first matching index, and ids not in _teamIds
     * are ignored. For example, a stored value of "-1;7" with _teamIds ["-1","3","7"] checks
     * indices 0 and 2.
     */
    private void restoreCheckedEntries() {
    	
    	try {
	    	String[] entryValues = _teamIds;
	    	
	    	String[] vals = parseStoredValue(getValue());
	       
	    	//Hvis der er tekam vals, hvis ikke vaelges alle
	    	if (vals != null) {   
	    		//Loop alle valgte vals
	    		for (int j=0; j<vals.length; j++) {
	    			String val = vals[j].trim();
	    			
	    			//Loop holdids og tjek hvilke der var valgt
	    			for (int i=0; i<entryValues.length; i++) {
	    				CharSequence entry = entryValues[i];
	    				
	    				if (entry.equals(val)) {
	    					_clickedDialogEntryIndices[i] = true;
	    					break;
	    				}
	    			}
	    		}
	    	} else {
	    		
	    		//Loop alle holds og check dem alle
	    		for (int i=0; i<entryValues.length; i++) {
	    			_clickedDialogEntryIndices[i] = true;
	    		}
	    	}
	    	
    	} catch (Exception e) {
    		Globals.log(e);
    	}
    }    

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {

		try {
        	String[] entryValues = _teamIds;
			
	        if (positiveResult && entryValues != null) {
	        	NotificationFavorites nf = new NotificationFavorites(_context);
	        	
	            StringBuffer value = new StringBuffer();
	            
	            // Each checked team is appended and removed from the excluded map, and each
	            // unchecked team is added to it. The map is written once afterwards rather than
	            // per team.
	            for (int i = 0; i < entryValues.length; i++) {
                	//Tjek medtag/undtag holdet
	            	if (_clickedDialogEntryIndices[i]) {
                		value.append(entryValues[i]).append(SEPARATOR);
                		nf.removeFromMapAndSave_ExcludedTeams(entryValues[i].toString(), false);                		
	            	} else {
	            		nf.putInMapAndSave_ExcludedTeams(entryValues[i].toString(), false);
	            	}	            	
	            }

	            //Gem undtagne hold
	            nf.saveNotificationFavorites_ExcludedTeams();

	            // The listener receives the buffer still ending in a separator. If it vetoes the
	            // change, the value is not stored, but the excluded teams were already saved and
	            // favorites are still refreshed below.
	            if (callChangeListener(value)) {
	                String val = value.toString();
	                if (val.length() > 0) {
	                    // Drops the trailing separator, so "3;7;" becomes "3;7". An empty
	                    // selection is stored as an empty string.
	                    val = val.substring(0, val.length()
	                            - SEPARATOR.length());
	                }
	                
	                setValue(val);
	            }
	            
	            nf.setFavoritesBasedOnSettings_FromSettingsScreen();
	        }	        
	        
	        if (_iMyCallBack != null && !_fromShowMeFirst) {
	        	//Opdater headers
	        	_iMyCallBack.callBackCall();
	        }
		} catch (Exception e) {
				Globals.log(e);
		}
	}	
	
   
    public void setMyCallBack (IMyCallBack iMyCallBack) {
    	_iMyCallBack = iMyCallBack;
    }
    
    /**
     * Serves as both the row data and its own name comparator, which is why a bare instance is
     * passed to Collections.sort.
     */
    private static class FavoriteTeamsItem implements Comparator<FavoriteTeamsItem> {
    	private String _teamId;
    	private String _teamName;
    	
		@Override
		public int compare(FavoriteTeamsItem lhs, FavoriteTeamsItem rhs) {
			return lhs._teamName.compareTo(rhs._teamName);
		}    	    	
    }
    
	private class FavoriteTeamsAdapter extends ArrayAdapter<FavoriteTeamsItem>{
		
		private int _resource;
		private Context _context;
		private List<FavoriteTeamsItem> _items;
		
		public FavoriteTeamsAdapter(Context context, int resource, List<FavoriteTeamsItem> items) {
			super(context, resource, items);
			
			_context = context;
			_resource = resource;
			_items = items;
		}
		
		@Override
		public View getView (final int position, View convertView, ViewGroup parent){
			
			try {				
				ViewHolder viewHolder = new ViewHolder();

				LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflates a new row on every call and ignores convertView. As a result,
				// setChecked below runs before any listener exists and does not write back into
				// the array.
				convertView = inflater.inflate(_resource, parent, false);
					
				viewHolder._check_box = (CheckBox) convertView.findViewById(R.id.check_box);
				viewHolder._check_box.setPadding(50,0,0,0);
				// The tag keeps the row position so the listener updates the matching index in
				// _clickedDialogEntryIndices.
				viewHolder._check_box.setTag(position);
				viewHolder._check_box.setText(_items.get(position)._teamName);
				viewHolder._check_box.setChecked(_clickedDialogEntryIndices[position]);
				viewHolder._check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						try {
		            		_clickedDialogEntryIndices[(Integer)buttonView.getTag()] = isChecked;								
						} catch (Exception e) {
							Globals.log(e);
						}
					}				    	
				});
			} catch (Exception e) {
				Globals.log(e);
			}
			
			return convertView;
		}
	}
	
	public interface IMyCallBack {
		void callBackCall();
	}

	private static class ViewHolder {
		protected CheckBox _check_box;
	}
}
