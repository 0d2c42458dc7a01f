/*
 * Keeps a static map from team id to team name, built from a JSON list held in the default shared
 * preferences, with a built-in list used when nothing is stored. initTeamNames builds the map from
 * that JSON on its first call and, when the stored timestamp is more than an hour old, starts a
 * worker thread. The thread downloads a fresh list, checks that it parses, saves it with a new
 * timestamp and rebuilds the map. The map is only ever swapped for a newly built one, so a reader
 * holding the old reference still sees a complete map. Errors at each step are logged and
 * swallowed, so callers get no failure signal.
 */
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

public class TeamCLEL
{
	/**
	 * Null until the first initTeamNames call that finds stored JSON. Callers must check for null
	 * before reading it, because the download thread can also set it later.
	 */
	public static Map<String, String> TeamNames = null;

	// Loads the cached team names and refreshes them from the server when they are older than 1 hour (3,600,000 ms)
	public static void initTeamNames(final Context context)
	{
		try
		{
			SharedPreferences storage = PreferenceManager.getDefaultSharedPreferences(context);
			// With no stored value, the built-in JSON list is returned, so a fresh install has
			// names at once. The else branch below runs only when the stored value is an empty
			// string.
			String teamNames = storage.getString("TEAM_NAMES_CLEL", "[{\"a\":\"1576\",\"c\":\"RoPS\"},{\"a\":\"1601\",\"c\":\"Ruch Chorzow\"},{\"a\":\"1604\",\"c\":\"Folgore\"},{\"a\":\"1665\",\"c\":\"Rudar Velenje\"},{\"a\":\"1703\",\"c\":\"Cliftonville\"},{\"a\":\"1853\",\"c\":\"Dundalk\"},{\"a\":\"1854\",\"c\":\"St. Patrick's Athletic\"},{\"a\":\"1907\",\"c\":\"SKN St. Polten\"},{\"a\":\"1937\",\"c\":\"Crusaders\"},{\"a\":\"1956\",\"c\":\"Glenavon\"},{\"a\":\"2095\",\"c\":\"Ironi Kiryat Shmona\"},{\"a\":\"2103\",\"c\":\"Inter Baku\"},{\"a\":\"2107\",\"c\":\"FC Daugava\"},{\"a\":\"2108\",\"c\":\"Jeunesse Esch\"},{\"a\":\"2134\",\"c\":\"AEL Limassol\"},{\"a\":\"2139\",\"c\":\"Valletta\"},{\"a\":\"2182\",\"c\":\"Lech Poznan\"},{\"a\":\"2190\",\"c\":\"Aberystwyth\"},{\"a\":\"2196\",\"c\":\"Bangor City\"},{\"a\":\"2200\",\"c\":\"Airbus UK Broughton\"},{\"a\":\"2211\",\"c\":\"Shirak\"},{\"a\":\"2223\",\"c\":\"Zestafoni\"},{\"a\":\"2234\",\"c\":\"Shkendija 79\"},{\"a\":\"2245\",\"c\":\"Sutjeska\"},{\"a\":\"2429\",\"c\":\"Astra Giurgiu\"},{\"a\":\"2476\",\"c\":\"Diosgyor\"},{\"a\":\"4113\",\"c\":\"Karabukspor\"},{\"a\":\"4548\",\"c\":\"Dudelange\"},{\"a\":\"4574\",\"c\":\"Klaipedos Atlantas\"},{\"a\":\"4616\",\"c\":\"Zalgiris Vilnius\"},{\"a\":\"4617\",\"c\":\"FK Neftchi\"},{\"a\":\"4662\",\"c\":\"Trnava\"},{\"a\":\"4666\",\"c\":\"Vikingur\"},{\"a\":\"4667\",\"c\":\"Fuglaførdur\"},{\"a\":\"5755\",\"c\":\"Gyori ETO\"},{\"a\":\"5772\",\"c\":\"Koper\"},{\"a\":\"6019\",\"c\":\"Slovan Bratislava\"},{\"a\":\"6033\",\"c\":\"Viktoria Plzen\"},{\"a\":\"6291\",\"c\":\"Fram Reykjavik\"},{\"a\":\"6343\",\"c\":\"Stjarnan\"},{\"a\":\"6345\",\"c\":\"Pyunik\"},{\"a\":\"6361\",\"c\":\"Sligo Rovers\"},{\"a\":\"6374\",\"c\":\"Cukaricki\"},{\"a\":\"6406\",\"c\":\"Vojvodina\"},{\"a\":\"6413\",\"c\":\"PEC Zwolle\"},{\"a\":\"6496\",\"c\":\"Trencin\"},{\"a\":\"6497\",\"c\":\"Kosice\"},{\"a\":\"6597\",\"c\":\"VPS\"},{\"a\":\"6605\",\"c\":\"Honka\"},{\"a\":\"6652\",\"c\":\"HB Tórshavn\"},{\"a\":\"7755\",\"c\":\"Din. Tbilisi\"},{\"a\":\"7770\",\"c\":\"Zorya\"},{\"a\":\"7841\",\"c\":\"Rio Ave\"},{\"a\":\"7842\",\"c\":\"Estoril\"},{\"a\":\"7852\",\"c\":\"TNS\"},{\"a\":\"7855\",\"c\":\"Maccabi Tel Aviv\"},{\"a\":\"7893\",\"c\":\"SV Groedig\"},{\"a\":\"7951\",\"c\":\"Differdang03\"},{\"a\":\"7968\",\"c\":\"Sioni Bolnisi\"},{\"a\":\"7971\",\"c\":\"Linfield\"},{\"a\":\"7972\",\"c\":\"Gorica\"},{\"a\":\"7976\",\"c\":\"FC Mika\"},{\"a\":\"7979\",\"c\":\"FC Banants\"},{\"a\":\"7980\",\"c\":\"Sliema W.\"},{\"a\":\"7981\",\"c\":\"FK Karabakh\"},{\"a\":\"7990\",\"c\":\"Tiraspol\"},{\"a\":\"7998\",\"c\":\"Partizan Belgrad\"},{\"a\":\"8000\",\"c\":\"Aktobe\"},{\"a\":\"8001\",\"c\":\"Birkirkara\"},{\"a\":\"8002\",\"c\":\"B36 Torshavn\"},{\"a\":\"8003\",\"c\":\"Apollon Limassol\"},{\"a\":\"8014\",\"c\":\"Elfsborg\"},{\"a\":\"8015\",\"c\":\"Ekranas\"},{\"a\":\"8018\",\"c\":\"Chikhura\"},{\"a\":\"8027\",\"c\":\"Zawisza Bydgoszcz\"},{\"a\":\"8037\",\"c\":\"Kairat Almaty\"},{\"a\":\"8039\",\"c\":\"Zimbru\"},{\"a\":\"8040\",\"c\":\"Hibernians\"},{\"a\":\"8044\",\"c\":\"Omonia Nicosia\"},{\"a\":\"8076\",\"c\":\"FK Qabala\"},{\"a\":\"8095\",\"c\":\"MYPA\"},{\"a\":\"8113\",\"c\":\"FC Midtjylland\"},{\"a\":\"8130\",\"c\":\"KR Reykjavik\"},{\"a\":\"8138\",\"c\":\"Rabotnicki\"},{\"a\":\"8151\",\"c\":\"FH Hafnarfjordur\"},{\"a\":\"8178\",\"c\":\"Bayer Leverkusen\"},{\"a\":\"8180\",\"c\":\"Strømsgodset\"},{\"a\":\"8222\",\"c\":\"Ferencvaros\"},{\"a\":\"8241\",\"c\":\"Shakhter Karagandy\"},{\"a\":\"8285\",\"c\":\"Esbjerg fB\"},{\"a\":\"8302\",\"c\":\"Sevilla\"},{\"a\":\"8315\",\"c\":\"Athletic Bilbao\"},{\"a\":\"8338\",\"c\":\"Derry City\"},{\"a\":\"8340\",\"c\":\"Maribor\"},{\"a\":\"8342\",\"c\":\"Club Brugge\"},{\"a\":\"8349\",\"c\":\"AIK\"},{\"a\":\"8369\",\"c\":\"Debrecen\"},{\"a\":\"8391\",\"c\":\"FC København\"},{\"a\":\"8422\",\"c\":\"Rosenborg\"},{\"a\":\"8455\",\"c\":\"Chelsea\"},{\"a\":\"8456\",\"c\":\"Manchester City\"},{\"a\":\"8467\",\"c\":\"St.Johnstone\"},{\"a\":\"8470\",\"c\":\"AaB\"},{\"a\":\"8485\",\"c\":\"Aberdeen\"},{\"a\":\"8501\",\"c\":\"Brommapojkarna\"},{\"a\":\"8512\",\"c\":\"FK Haugesund\"},{\"a\":\"8535\",\"c\":\"Fiorentina\"},{\"a\":\"8560\",\"c\":\"Real Sociedad\"},{\"a\":\"8586\",\"c\":\"Tottenham\"},{\"a\":\"8593\",\"c\":\"Ajax\"},{\"a\":\"8595\",\"c\":\"Broendby IF\"},{\"a\":\"8608\",\"c\":\"Tromsø\"},{\"a\":\"8611\",\"c\":\"FC Twente\"},{\"a\":\"8619\",\"c\":\"PAOK Thessaloniki FC\"},{\"a\":\"8621\",\"c\":\"APOEL Nicosia\"},{\"a\":\"8624\",\"c\":\"Ventspils\"},{\"a\":\"8627\",\"c\":\"Buducnost P\"},{\"a\":\"8628\",\"c\":\"Dnipro\"},{\"a\":\"8633\",\"c\":\"Real Madrid\"},{\"a\":\"8634\",\"c\":\"Barcelona\"},{\"a\":\"8635\",\"c\":\"Anderlecht\"},{\"a\":\"8636\",\"c\":\"Inter\"},{\"a\":\"8637\",\"c\":\"Galatasaray\"},{\"a\":\"8638\",\"c\":\"Olympiakos\"},{\"a\":\"8639\",\"c\":\"Lille\"},{\"a\":\"8640\",\"c\":\"PSV Eindhoven\"},{\"a\":\"8650\",\"c\":\"Liverpool\"},{\"a\":\"8666\",\"c\":\"Chernomorets O.\"},{\"a\":\"8667\",\"c\":\"Hull City\"},{\"a\":\"8668\",\"c\":\"Everton\"},{\"a\":\"8673\",\"c\":\"Legia\"},{\"a\":\"8674\",\"c\":\"FC Groningen\"},{\"a\":\"8686\",\"c\":\"Roma\"},{\"a\":\"8688\",\"c\":\"Dynamo Kiev\"},{\"a\":\"8698\",\"c\":\"Zenit Petersburg\"},{\"a\":\"8705\",\"c\":\"FK Rostov\"},{\"a\":\"8710\",\"c\":\"Lok. Moscow\"},{\"a\":\"8721\",\"c\":\"Wolfsburg\"},{\"a\":\"9723\",\"c\":\"Steaua Bucuresti\"},{\"a\":\"9728\",\"c\":\"Shakhtar Donetsk\"},{\"a\":\"9729\",\"c\":\"FC Sheriff\"},{\"a\":\"9731\",\"c\":\"CFR Cluj\"},{\"a\":\"9744\",\"c\":\"Metalist Kharkiv\"},{\"a\":\"9747\",\"c\":\"Guingamp\"},{\"a\":\"9748\",\"c\":\"Lyon\"},{\"a\":\"9752\",\"c\":\"Trabzonspor\"},{\"a\":\"9754\",\"c\":\"Hapoel Beer Sheva\"},{\"a\":\"9760\",\"c\":\"CSKA Moscow\"},{\"a\":\"9763\",\"c\":\"Dinamo Moscow\"},{\"a\":\"9768\",\"c\":\"Sporting CP\"},{\"a\":\"9772\",\"c\":\"Benfica\"},{\"a\":\"9773\",\"c\":\"FC Porto\"},{\"a\":\"9788\",\"c\":\"Borussia Monchengladbach\"},{\"a\":\"9789\",\"c\":\"Borussia Dortmund\"},{\"a\":\"9804\",\"c\":\"Torino\"},{\"a\":\"9823\",\"c\":\"Bayern Munich\"},{\"a\":\"9824\",\"c\":\"FC Vaduz\"},{\"a\":\"9825\",\"c\":\"Arsenal\"},{\"a\":\"9829\",\"c\":\"Monaco\"},{\"a\":\"9847\",\"c\":\"Paris Saint Germain\"},{\"a\":\"9853\",\"c\":\"Saint Etienne\"},{\"a\":\"9861\",\"c\":\"Helsinki\"},{\"a\":\"9875\",\"c\":\"SSC Napoli\"},{\"a\":\"9885\",\"c\":\"Juventus\"},{\"a\":\"9893\",\"c\":\"IFK Gothenburg\"},{\"a\":\"9905\",\"c\":\"Mainz 05\"},{\"a\":\"9906\",\"c\":\"Atletico Madrid\"},{\"a\":\"9917\",\"c\":\"Molde\"},{\"a\":\"9925\",\"c\":\"Celtic\"},{\"a\":\"9927\",\"c\":\"Motherwell\"},{\"a\":\"9931\",\"c\":\"Basel\"},{\"a\":\"9956\",\"c\":\"Grasshoppers\"},{\"a\":\"9985\",\"c\":\"Standard Liege\"},{\"a\":\"9994\",\"c\":\"Lokeren\"},{\"a\":\"10000\",\"c\":\"Zulte-Waregem\"},{\"a\":\"10013\",\"c\":\"Salzburg\"},{\"a\":\"10015\",\"c\":\"Rapid Wien\"},{\"a\":\"10030\",\"c\":\"Flamurtari\"},{\"a\":\"10031\",\"c\":\"Laci\"},{\"a\":\"10033\",\"c\":\"Skenderbeu\"},{\"a\":\"10042\",\"c\":\"FC Santa Coloma\"},{\"a\":\"10049\",\"c\":\"Sant Julia\"},{\"a\":\"10058\",\"c\":\"Dinamo Minsk\"},{\"a\":\"10061\",\"c\":\"Neman Grodno\"},{\"a\":\"10063\",\"c\":\"BATE Borisov\"},{\"a\":\"10068\",\"c\":\"Shakhtyor Soligorsk\"},{\"a\":\"10105\",\"c\":\"FK Sarajevo\"},{\"a\":\"10107\",\"c\":\"Zrinjski Mostar\"},{\"a\":\"10108\",\"c\":\"Zeljeznicar\"},{\"a\":\"10112\",\"c\":\"Siroki Brijeg\"},{\"a\":\"10127\",\"c\":\"CSKA Sofia\"},{\"a\":\"10131\",\"c\":\"Botev Plovdiv\"},{\"a\":\"10144\",\"c\":\"Litex Lovech\"},{\"a\":\"10154\",\"c\":\"Hajduk Split\"},{\"a\":\"10156\",\"c\":\"Dinamo Zagreb\"},{\"a\":\"10162\",\"c\":\"Rijeka\"},{\"a\":\"10180\",\"c\":\"M Boleslav\"},{\"a\":\"10181\",\"c\":\"Hapoel Tel Aviv\"},{\"a\":\"10183\",\"c\":\"Levadia Tallinn\"},{\"a\":\"10187\",\"c\":\"Atromitos\"},{\"a\":\"10188\",\"c\":\"Besiktas\"},{\"a\":\"10189\",\"c\":\"Schalke 04\"},{\"a\":\"10192\",\"c\":\"Young Boys\"},{\"a\":\"10199\",\"c\":\"Luzern\"},{\"a\":\"10200\",\"c\":\"Panathinaikos\"},{\"a\":\"10205\",\"c\":\"Villarreal\"},{\"a\":\"10214\",\"c\":\"Nacional\"},{\"a\":\"10235\",\"c\":\"Feyenoord\"},{\"a\":\"10237\",\"c\":\"Malmo FF\"},{\"a\":\"10243\",\"c\":\"FC Zurich\"},{\"a\":\"10245\",\"c\":\"Liberec\"},{\"a\":\"10247\",\"c\":\"Sparta Prague\"},{\"a\":\"10270\",\"c\":\"Bursaspor\"},{\"a\":\"80654\",\"c\":\"Asteras Tripolis\"},{\"a\":\"88835\",\"c\":\"SP Libertas\"},{\"a\":\"89513\",\"c\":\"FK Lovcen\"},{\"a\":\"112483\",\"c\":\"JK Sillamae Kalev\"},{\"a\":\"112484\",\"c\":\"Nomme JK Kalju\"},{\"a\":\"131916\",\"c\":\"FK Turnovo\"},{\"a\":\"131917\",\"c\":\"Fk Metalurg Skopje\"},{\"a\":\"132044\",\"c\":\"Fola\"},{\"a\":\"141580\",\"c\":\"Jagodina\"},{\"a\":\"154789\",\"c\":\"Ermis Aradippou\"},{\"a\":\"155305\",\"c\":\"UE Santa Coloma\"},{\"a\":\"163541\",\"c\":\"La Fiorita Montegiardino\"},{\"a\":\"166865\",\"c\":\"FC Astana\"},{\"a\":\"167578\",\"c\":\"FK Daugava Riga\"},{\"a\":\"168719\",\"c\":\"FC Krasnodar\"},{\"a\":\"169157\",\"c\":\"Banga Gargzdai\"},{\"a\":\"187865\",\"c\":\"RNK Split\"},{\"a\":\"187981\",\"c\":\"Celik\"},{\"a\":\"188187\",\"c\":\"Petrolul Ploiesti\"},{\"a\":\"192962\",\"c\":\"FK Jelgava\"},{\"a\":\"210173\",\"c\":\"PFC Ludogorets Razgrad\"},{\"a\":\"288599\",\"c\":\"Kukesi\"},{\"a\":\"354557\",\"c\":\"FC Veris\"},{\"a\":\"545012\",\"c\":\"Lincoln Red Imps FC\"},{\"a\":\"545013\",\"c\":\"College Europa FC\"},{\"a\":\"550428\",\"c\":\"FC Santos Tartu\"}]");
			
			if (teamNames != null && teamNames.length() > 0)
			{
				// Only the first call parses the stored JSON; later calls keep the map already in
				// memory and only check whether it needs a refresh.
				if (TeamNames == null)
				{
					// The empty map is assigned before parsing. If the stored JSON fails to parse,
					// TeamNames stays empty rather than null, and later calls do not try to parse
					// the stored JSON again.
					TeamNames = new HashMap<String, String>();					
					
					putTeamNamesIntoGlobal(teamNames);
				}
				
				// A missing timestamp reads as 0. On first start, currentTime - 0 is far above
				// 3,600,000, so the built-in list is shown and a download starts right away.
				long lastTime = storage.getLong("TEAM_NAMES_LAST_TIME_CLEL", 0);
				long currentTime = System.currentTimeMillis();
				
				// The test is strict, so an age of exactly 3,600,000 ms does not refresh. A
				// negative difference, as after the clock is set back, skips the download until
				// the elapsed time passes an hour again.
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
			// Covers only this thread's work. Failures inside the download thread are logged there
			// and never reach this catch.
			Globals.log(ex);
		}
	}
	
	/**
	 * Turns a JSON array of TeamItemLight objects into the id-to-name map and publishes it. A null
	 * or empty string leaves the current map untouched.
	 */
	private static void putTeamNamesIntoGlobal(String jsonResult)
	{
		try
		{
			if (jsonResult == null || jsonResult.length() == 0)
				return;
			
			// A new map replaces the old one instead of being merged into it, so ids absent from
			// the new data are dropped. It is filled before it is published, so readers never
			// see a half-filled map.
			HashMap<String, String> names = new HashMap<String, String>();
			
			// The loop below keeps the first name seen for a repeated id. For example, two entries
			// with id "8455" and names "X" then "Y" give "8455" -> "X". Malformed JSON throws
			// here, so TeamNames keeps its previous map.
			ArrayList<TeamItemLight> teamNames = new Gson().fromJson(jsonResult, new TypeToken<ArrayList<TeamItemLight>>(){}.getType());
									
			// Put into Global
			for (int i = 0; i < teamNames.size(); i++)
				if (!names.containsKey(teamNames.get(i).getIdTeam()))
					names.put(teamNames.get(i).getIdTeam(), teamNames.get(i).getTeamName());
			// A JSON list with no entries publishes an empty map.
			TeamNames = names;
		}
		catch (Exception ex)
		{
			// A parse failure here does not undo a save already made by the download thread, so
			// the stored JSON and the map can differ until the next start.
			Globals.log(ex);
		}
	}
	
	/**
	 * Returns as soon as the thread starts; the map changes later on that thread. Each call made
	 * while the timestamp is stale starts its own thread, so two quick calls can download twice.
	 */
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
						// May return null; the check below treats null the same as a reply that is
						// too short.
						String downloadedData = Globals.downloadDataFromSpecificHandler("PrimeiraLigaHandler", "HANDLER_SECRET_PLACEHOLDER", "61", "");
						
						// Requiring more than two characters rejects "" and "[]". An empty reply
						// therefore never replaces the cache or resets the timestamp, and the next
						// stale call retries.
						if (downloadedData != null && downloadedData.length() > 2)
						{
							// A reply that is no team list, such as an error page, throws here,
							// so nothing is saved.
							new Gson().fromJson(downloadedData, new TypeToken<ArrayList<TeamItemLight>>(){}.getType());

							// Save in Shared Prefs
							SharedPreferences storage = PreferenceManager.getDefaultSharedPreferences(context);
							// The string and the timestamp go through one editor, so they are
							// committed together.
							SharedPreferences.Editor editor = storage.edit();
							editor.putString("TEAM_NAMES_CLEL", downloadedData);
							// The hour is counted from the last successful download, not from the
							// last attempt.
							editor.putLong("TEAM_NAMES_LAST_TIME_CLEL", System.currentTimeMillis());
							// commit writes to disk synchronously, which is acceptable here
							// because this runs on the worker thread, not the caller's thread.
							editor.commit();
							
							// The data is persisted before it goes into the map, so the next start
							// loads the same list even if this process ends right after the save.
							putTeamNamesIntoGlobal(downloadedData);
						}
					}
					catch (Exception ex)
					{
						// Network and parse errors end the thread quietly. The cache and timestamp
						// stay as they were, so the next initTeamNames call tries again.
						Globals.log(ex);
					}
				}
			};
			
			// The thread is neither joined nor kept, so nothing waits for it and it cannot be
			// cancelled.
			downloadThread.start();
		}
		catch (Exception ex)
		{
			// Reached only if creating or starting the thread throws; no download happens then.
			Globals.log(ex);
		}	
	}	
}
