package com.renretia.apps.footballplus.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.models.Standings;
import com.renretia.apps.footballplus.models.TeamItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The team database (package 60): names, short names, logo guids and alternative names by team
 * id, cached in a file and refreshed when older than an hour. Also sets team logos, cached in
 * the app's private files like the TV logos.
 */
public class Team
{
    public static Map<String, TeamItem> TeamNames = null;

    /**
     * File names whose logo download hit FileNotFoundException, not requested again until restart.
     */
    private static Map<String, String> TeamLogosFileNotFound;

    private static final String TEAMS_CACHE_FILE = "TEAMS-60";
    private static final long MAX_CACHE_AGE = 3600000; // 1 hour

    /**
     * Loads the cached database and downloads it again when the cache is missing or older than an
     * hour. Runs the download on the calling thread, so call it off the UI thread.
     */
    public static void initWithoutTimer(Context context)
    {
        try
        {
            // A pager page refreshes before it is attached, so its first call has no context: the
            // database then goes into memory only.
            if (context == null)
            {
                if (TeamNames == null)
                    putTeamNamesIntoGlobal(Globals.downloadDataFromSpecificHandler("PrimeiraLigaHandler", "HANDLER_SECRET_PLACEHOLDER", "60", ""));
                return;
            }

            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

            if (TeamNames == null)
                putTeamNamesIntoGlobal(Globals.readFromCacheFile(appContext, TEAMS_CACHE_FILE));

            File cacheFile = appContext.getFileStreamPath(TEAMS_CACHE_FILE);
            if (!cacheFile.exists() || System.currentTimeMillis() - cacheFile.lastModified() > MAX_CACHE_AGE)
            {
                String downloadedData = Globals.downloadDataFromSpecificHandler("PrimeiraLigaHandler", "HANDLER_SECRET_PLACEHOLDER", "60", "");

                // "[]" or less leaves the cached database as it is.
                if (downloadedData != null && downloadedData.trim().startsWith("[") && downloadedData.trim().length() > 2)
                {
                    if (putTeamNamesIntoGlobal(downloadedData))
                        Globals.writeToCacheFile(appContext, TEAMS_CACHE_FILE, downloadedData);
                }
            }

            writeTeamSettings(appContext);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    private static boolean putTeamNamesIntoGlobal(String jsonResult)
    {
        try
        {
            if (jsonResult == null || jsonResult.length() == 0)
                return false;

            ArrayList<TeamItem> teams = new Gson().fromJson(jsonResult, new TypeToken<ArrayList<TeamItem>>(){}.getType());
            if (teams == null)
                return false;

            Map<String, TeamItem> teamNames = new HashMap<String, TeamItem>();
            for (TeamItem team : teams)
            {
                if (team != null && team.getIdTeam() != null && !teamNames.containsKey(team.getIdTeam()))
                    teamNames.put(team.getIdTeam(), team);
            }

            TeamNames = teamNames;
            return true;
        }
        catch (Exception ex)
        {
            Globals.log(ex);
            return false;
        }
    }

    /**
     * Writes the team list of the current table, [{"a": id, "c": name}], for the favourite teams
     * setting: the teams of the cached league table if there is one, else every team of the
     * database.
     */
    private static void writeTeamSettings(Context context)
    {
        try
        {
            Map<String, TeamItem> teamNames = TeamNames;
            JsonArray teams = new JsonArray();

            String cachedStandings = Globals.readFromCacheFile(context, Globals.getCurrentCacheStandingFromSpecificHandler("PrimeiraLigaHandler"));
            ArrayList<Standings> standings = null;
            if (cachedStandings.trim().startsWith("["))
                standings = new Gson().fromJson(cachedStandings, new TypeToken<ArrayList<Standings>>(){}.getType());

            if (standings != null && standings.size() > 0)
            {
                for (Standings standing : standings)
                {
                    if (standing == null || standing.getIdTeam() == null)
                        continue;

                    String name = standing.getTeamLongName(context);
                    if (teamNames != null && teamNames.containsKey(standing.getIdTeam()) && !teamNames.get(standing.getIdTeam()).getTeamName().equals(""))
                        name = teamNames.get(standing.getIdTeam()).getTeamName();

                    teams.add(toTeamItemLight(standing.getIdTeam(), name));
                }
            }
            else if (teamNames != null)
            {
                for (TeamItem team : teamNames.values())
                    teams.add(toTeamItemLight(team.getIdTeam(), team.getTeamName()));
            }

            if (teams.size() == 0)
                return;

            String fileName = "TEAM-SETTINGS-" + Globals.getKeyForWorldApp("");
            String json = teams.toString();
            if (!json.equals(Globals.readFromCacheFile(context, fileName)))
                Globals.writeToCacheFile(context, fileName, json);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    private static JsonObject toTeamItemLight(String idTeam, String teamName)
    {
        JsonObject item = new JsonObject();
        item.addProperty("a", idTeam);
        item.addProperty("c", teamName);
        return item;
    }

    private static Map<String, TeamItem> getTeamNames(Context context)
    {
        if (TeamNames == null && context != null)
        {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            putTeamNamesIntoGlobal(Globals.readFromCacheFile(appContext, TEAMS_CACHE_FILE));
        }
        return TeamNames;
    }

    /**
     * Never null: an unknown id gives a team with that id and an empty name.
     */
    public static TeamItem getTeamItemFromOnlineCache(Context context, String idTeam)
    {
        try
        {
            Map<String, TeamItem> teamNames = getTeamNames(context);
            if (teamNames != null && idTeam != null)
            {
                TeamItem team = teamNames.get(idTeam);
                if (team != null)
                    return team;
            }
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }

        return new TeamItem(idTeam, "");
    }

    /**
     * The team's alternative name, "" when it has none.
     */
    public static String getAlternativeTeamName(Context context, String idTeam)
    {
        return getTeamItemFromOnlineCache(context, idTeam).getAlternativeTeamName();
    }

    /**
     * True when either team is in the team database, i.e. one of this app's own teams.
     */
    public static boolean containsTeamHomeOrTeamAway(Context context, String idTeamHome, String idTeamAway)
    {
        try
        {
            Map<String, TeamItem> teamNames = getTeamNames(context);
            if (teamNames == null)
                return false;

            return (idTeamHome != null && teamNames.containsKey(idTeamHome)) || (idTeamAway != null && teamNames.containsKey(idTeamAway));
        }
        catch (Exception ex)
        {
            Globals.log(ex);
            return false;
        }
    }

    /**
     * The private file a team logo is cached in, e.g. "team_1a2b_.png" for guid "1a2b".
     */
    static String getTeamLogoFileName(String logoGuid)
    {
        return "team_" + logoGuid.replaceAll("[^A-Za-z0-9._-]", "_") + "_.png";
    }

    /**
     * Sets the logo cached in the given private file; an unreadable file leaves the view as it is.
     */
    private static void showLogoFile(Context context, ImageView imageView, String fileName)
    {
        InputStream input = null;
        try
        {
            input = context.getApplicationContext().openFileInput(fileName);
            final Bitmap b = BitmapFactory.decodeStream(input);
            if (b != null)
                imageView.setImageBitmap(b);
        }
        catch (Exception ex) {}
        finally
        {
            try
            {
                if (input != null)
                    input.close();
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Sets the logo from the app's private files. On a cache miss it downloads the logo in the
     * background and sets it once saved.
     */
    public static void setTeamLogo(final Context context, final ImageView imageView, String logoGuid)
    {
        try
        {
            if (logoGuid == null || logoGuid.trim().length() == 0)
                return;

            final String fileName = getTeamLogoFileName(logoGuid.trim());

            if (Globals.fileExists(context.getApplicationContext(), fileName))
            {
                showLogoFile(context, imageView, fileName);
            }
            else
            {
                // Runs on the thread that called setTeamLogo once the worker has written the file.
                final Handler handler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        showLogoFile(context, imageView, fileName);
                    }
                };

                final String logoGuidFinal = logoGuid.trim();

                Thread thread = new Thread()
                {
                    public void run()
                    {
                        InputStream input = null;
                        FileOutputStream output = null;
                        String tempName = fileName + "." + System.nanoTime() + ".tmp";
                        try
                        {
                            synchronized (Team.class)
                            {
                                if (TeamLogosFileNotFound == null)
                                    TeamLogosFileNotFound = new HashMap<String, String>();
                                if (TeamLogosFileNotFound.containsKey(fileName))
                                    return;
                            }

                            URL url = new URL(Globals.getServerUrl("http://logos.example/Images/Teams/" + logoGuidFinal + ".png"));

                            URLConnection conn = url.openConnection();
                            conn.setConnectTimeout(5000); // 5 sec timeout
                            input = conn.getInputStream();

                            // Written under a temporary name and renamed, so a reader never
                            // decodes a half written logo.
                            output = context.getApplicationContext().openFileOutput(tempName, Context.MODE_PRIVATE);
                            byte data[] = new byte[1024];
                            int count;
                            while ((count = input.read(data)) != -1)
                                output.write(data, 0, count);
                            output.close();
                            output = null;

                            if (context.getApplicationContext().getFileStreamPath(tempName).renameTo(context.getApplicationContext().getFileStreamPath(fileName)))
                                handler.sendEmptyMessage(0);
                        }
                        catch (FileNotFoundException f)
                        {
                            synchronized (Team.class)
                            {
                                TeamLogosFileNotFound.put(fileName, "");
                            }
                        }
                        catch (Exception e) {}
                        finally
                        {
                            try
                            {
                                if (output != null)
                                    output.close();
                                if (input != null)
                                    input.close();
                                context.getApplicationContext().getFileStreamPath(tempName).delete();
                            }
                            catch (Exception ex) {}
                        }
                    }
                };
                thread.start();
            }
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }
}
