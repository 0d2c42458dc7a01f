package com.renretia.apps.footballplus.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.renretia.apps.footballplus.models.NewSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared state and helpers: the current navigation item's data source, downloads, the file cache
 * and its names, time conversions, the app settings (package 100) and the interstitial ad.
 */
public class Globals
{
    private static final String TAG = "FootballPlus";

    /**
     * The manifest's versionName; keep both equal. getAppVersion has no Context at its call
     * sites (push registration runs before anything else in MainActivity.onCreate).
     */
    private static final String APP_VERSION = "1.0";

    private static final String APP_HANDLER = "PrimeiraLigaHandler";
    private static final String APP_MY_CHECK = "HANDLER_SECRET_PLACEHOLDER";
    private static final String OWN_PUSH_TABLE = "Portugal";
    private static final String SETTINGS_CACHE_FILE = "SETTINGS-100";
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    // Set by MainActivity from the picked navigation item before its page is created.
    public static String CurrentHandler = APP_HANDLER;
    public static String CurrentMyCheck = APP_MY_CHECK;
    public static int CurrentMatchesPerRound = 1;
    public static int CurrentRoundCount = 0;
    public static String CurrentTournamentPrefix = "";
    public static int CurrentGroupsCount = 0;

    public static volatile NewSettings NEW_SETTINGS = new NewSettings();

    private static InterstitialAd _interstitialAd = null;
    private static boolean _interstitialLoading = false;

    /**
     * The game types; the int value is the "gt" code of the data server. No value is 0.
     */
    public enum GAME_TYPE
    {
        LIGA(1),
        CUP(2),
        RELEGATION(3),
        SUPERCUP(4),
        EL(5),
        CL(6),
        ELQ(7),
        CLQ(8),
        LIGAUEFAQUAL(9),
        CUP_WITH_GROUPS(11),
        CUP_TWO(12),
        INTERNATIONAL(15),
        UECL(20),
        UECLQ(21);

        private final int _value;

        GAME_TYPE(int value)
        {
            _value = value;
        }

        public int getIntValue()
        {
            return _value;
        }

        /**
         * Returns null for a code no game type has, e.g. 0 when a bundle holds no GAME_TYPE.
         */
        public static GAME_TYPE fromKey(int key)
        {
            for (GAME_TYPE type : values())
            {
                if (type._value == key)
                    return type;
            }
            return null;
        }
    }

    public static void log(Exception ex)
    {
        if (ex != null)
            Log.e(TAG, String.valueOf(ex.getMessage()), ex);
    }

    public static void log(String message)
    {
        Log.i(TAG, String.valueOf(message));
    }

    //--------------------------
    // Downloads
    //--------------------------

    public static String downloadData(String packageId, String extras) throws IOException
    {
        return downloadDataFromSpecificHandler(CurrentHandler, CurrentMyCheck, packageId, extras);
    }

    /**
     * GETs https://data.example/{handler}.ashx?myCheck={myCheck}&ret={packageId}&{extras} and
     * returns the body. Anything but a 200 answer throws.
     */
    public static String downloadDataFromSpecificHandler(String handler, String myCheck, String packageId, String extras) throws IOException
    {
        StringBuilder url = new StringBuilder();
        url.append("https://data.example/").append(handler).append(".ashx?myCheck=").append(myCheck).append("&ret=").append(packageId);

        if (extras != null && extras.length() > 0)
        {
            if (!extras.startsWith("&"))
                url.append("&");
            url.append(extras);
        }

        HttpURLConnection conn = null;
        InputStream input = null;
        try
        {
            conn = (HttpURLConnection) new URL(getServerUrl(url.toString())).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setUseCaches(false);

            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + code + " for package " + packageId + " of " + handler);

            input = conn.getInputStream();
            return new String(readAll(input), StandardCharsets.UTF_8);
        }
        finally
        {
            try
            {
                if (input != null)
                    input.close();
            }
            catch (Exception ex) {}

            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * With the system property footballplus.server set (e.g. "http://127.0.0.1:8089"), the url's
     * scheme and host (and port) are replaced by it, keeping path and query. Otherwise the url is
     * returned unchanged.
     */
    public static String getServerUrl(String url)
    {
        String server = System.getProperty("footballplus.server");
        if (url == null || server == null || server.trim().length() == 0)
            return url;

        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0)
            return url;

        int pathStart = schemeEnd + 3;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0)
            pathStart++;

        server = server.trim();
        while (server.endsWith("/"))
            server = server.substring(0, server.length() - 1);

        return server + url.substring(pathStart);
    }

    private static byte[] readAll(InputStream input) throws IOException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] data = new byte[4096];
        int count;
        while ((count = input.read(data)) != -1)
            output.write(data, 0, count);
        return output.toByteArray();
    }

    //--------------------------
    // File cache
    //--------------------------

    /**
     * Returns the file's text, or "" when it does not exist or cannot be read.
     */
    public static String readFromCacheFile(Context context, String fileName)
    {
        FileInputStream input = null;
        try
        {
            if (!fileExists(context, fileName))
                return "";

            input = context.openFileInput(fileName);
            return new String(readAll(input), StandardCharsets.UTF_8);
        }
        catch (Exception ex)
        {
            log(ex);
            return "";
        }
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
     * Writes to a temporary file first and renames it, so readers never see a half written file.
     */
    public static void writeToCacheFile(Context context, String fileName, String content)
    {
        if (context == null || fileName == null || content == null)
            return;

        FileOutputStream output = null;
        String tempName = fileName + "." + Thread.currentThread().getId() + "." + System.nanoTime() + ".tmp";
        try
        {
            output = context.openFileOutput(tempName, Context.MODE_PRIVATE);
            output.write(content.getBytes(StandardCharsets.UTF_8));
            output.close();
            output = null;

            File temp = context.getFileStreamPath(tempName);
            File target = context.getFileStreamPath(fileName);
            if (!temp.renameTo(target))
            {
                target.delete();
                if (!temp.renameTo(target))
                    throw new IOException("Cannot write cache file " + fileName);
            }
        }
        catch (Exception ex)
        {
            log(ex);
            context.getFileStreamPath(tempName).delete();
        }
        finally
        {
            try
            {
                if (output != null)
                    output.close();
            }
            catch (Exception ex) {}
        }
    }

    public static boolean fileExists(Context context, String fileName)
    {
        try
        {
            return context.getFileStreamPath(fileName).exists();
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    //--------------------------
    // Cache file names. Each holds the handler it was downloaded from; the FromSpecificHandler
    // variants give the same name as the plain ones while CurrentHandler is that handler.
    //--------------------------

    private static String toFileName(String name)
    {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static String getCurrentCacheLive(String packageId, String extras)
    {
        return getCurrentCacheLiveFromSpecificHandler(CurrentHandler, packageId, extras);
    }

    public static String getCurrentCacheLiveFromSpecificHandler(String handler, String packageId, String extras)
    {
        return toFileName("LIVE-" + handler + "-" + packageId + "-" + (extras == null ? "" : extras));
    }

    public static String getCurrentCacheSchedule()
    {
        return getCurrentCacheScheduleFromSpecificHandler(CurrentHandler);
    }

    public static String getCurrentCacheScheduleFromSpecificHandler(String handler)
    {
        return toFileName("SCHEDULE-" + handler);
    }

    /**
     * The league table (package 1).
     */
    public static String getCurrentCacheStanding()
    {
        return getCurrentCacheStandingFromSpecificHandler(CurrentHandler);
    }

    public static String getCurrentCacheStandingFromSpecificHandler(String handler)
    {
        return toFileName("STANDING-" + handler);
    }

    /**
     * The table of the live table pages (packages 8 and 66), one per extras string.
     */
    public static String getCurrentCacheStandingLiveTable(String extras)
    {
        return toFileName("STANDINGLIVE-" + CurrentHandler + "-" + (extras == null ? "" : extras));
    }

    public static String getCurrentCacheStandingGroups(String key)
    {
        return toFileName("GROUPS-" + CurrentHandler + "-" + (key == null ? "" : key));
    }

    public static String getCurrentCacheStandingGroupsNonBlitz(String key)
    {
        return toFileName("GROUPSNONBLITZ-" + CurrentHandler + "-" + (key == null ? "" : key));
    }

    /**
     * Callers append the game type to this name.
     */
    public static String getCurrentCacheTopScorer()
    {
        return toFileName("TOPSCORER-" + CurrentHandler + "-");
    }

    public static String getCurrentCacheTeamCounter(String packageId)
    {
        return toFileName("TEAMCOUNTER-" + CurrentHandler + "-" + packageId);
    }

    //--------------------------
    // App variant
    //--------------------------

    /**
     * The settings-key suffix of a push table (of Push_Table when table is empty): "" for the
     * app's own table, "_" + table for any other.
     */
    public static String getKeyForWorldApp(String table)
    {
        String pushTable = (table == null || table.length() == 0) ? GlobalsToOverride.Push_Table : table;

        if (pushTable == null || pushTable.length() == 0 || pushTable.equals(OWN_PUSH_TABLE))
            return "";

        return "_" + pushTable;
    }

    public static String getAppVersion()
    {
        return APP_VERSION;
    }

    public static String getLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The phone's current offset from UTC, e.g. "+01:00" or "-03:30".
     */
    public static String getOffsetFromUTC()
    {
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    //--------------------------
    // Time
    //--------------------------

    /**
     * Seconds from the given time (seconds since 1970, UTC) until now; a time in the future gives
     * a negative value.
     */
    public static long getTimeDiffInSeconds(String secondsSince1970)
    {
        return System.currentTimeMillis() / 1000L - Long.parseLong(secondsSince1970.trim());
    }

    public static long getTimeDiffInMinutes(String secondsSince1970)
    {
        return getTimeDiffInSeconds(secondsSince1970) / 60L;
    }

    /**
     * Seconds since 1970 (UTC) as the phone's local date and time, e.g. "24.08 18:30".
     */
    public static String convertUtcMatchTimeToPhoneTimeZone_Long(String secondsSince1970)
    {
        return formatLocal(secondsSince1970, "dd.MM HH:mm");
    }

    /**
     * Seconds since 1970 (UTC) as the phone's local date, e.g. "24.08".
     */
    public static String convertUtcMatchDateToPhoneTimeZone_Short(String secondsSince1970)
    {
        return formatLocal(secondsSince1970, "dd.MM");
    }

    private static String formatLocal(String secondsSince1970, String pattern)
    {
        try
        {
            if (secondsSince1970 == null || secondsSince1970.trim().length() == 0)
                return "";

            long seconds = Long.parseLong(secondsSince1970.trim());
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            format.setTimeZone(TimeZone.getDefault());
            return format.format(new Date(seconds * 1000L));
        }
        catch (Exception ex)
        {
            log(ex);
            return "";
        }
    }

    //--------------------------
    // Text
    //--------------------------

    /**
     * "GROUP" and "group" both give "Group".
     */
    public static String onlyFirstCharIsUpper(String text)
    {
        if (text == null || text.length() == 0)
            return text;

        return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    public static boolean isInt(String text)
    {
        if (text == null)
            return false;

        try
        {
            Integer.parseInt(text.trim());
            return true;
        }
        catch (NumberFormatException ex)
        {
            return false;
        }
    }

    //--------------------------
    // App settings (package 100)
    //--------------------------

    /**
     * Puts the cached settings in place at once, then downloads fresh ones in the background,
     * caches them and replaces NEW_SETTINGS.
     */
    public static void refreshSettings(Context context)
    {
        try
        {
            final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

            NewSettings cached = parseSettings(readFromCacheFile(appContext, SETTINGS_CACHE_FILE));
            if (cached != null)
                NEW_SETTINGS = cached;

            Thread thread = new Thread()
            {
                public void run()
                {
                    try
                    {
                        String data = downloadDataFromSpecificHandler(APP_HANDLER, APP_MY_CHECK, "100", "");
                        NewSettings settings = parseSettings(data);
                        if (settings != null)
                        {
                            writeToCacheFile(appContext, SETTINGS_CACHE_FILE, data);
                            NEW_SETTINGS = settings;
                        }
                    }
                    catch (Exception ex)
                    {
                        log(ex);
                    }
                }
            };
            thread.start();
        }
        catch (Exception ex)
        {
            log(ex);
        }
    }

    private static NewSettings parseSettings(String json)
    {
        try
        {
            if (json == null || !json.trim().startsWith("{"))
                return null;

            return new Gson().fromJson(json, NewSettings.class);
        }
        catch (Exception ex)
        {
            log(ex);
            return null;
        }
    }

    //--------------------------
    // Interstitial
    //--------------------------

    /**
     * Shows the interstitial loaded by an earlier call, if there is one, and loads the next. The
     * first call therefore only loads.
     */
    public static void showInterstitial(Activity activity)
    {
        try
        {
            if (activity == null)
                return;

            InterstitialAd ad = _interstitialAd;
            if (ad != null)
            {
                _interstitialAd = null;
                ad.show(activity);
            }

            loadInterstitial(activity);
        }
        catch (Exception ex)
        {
            log(ex);
        }
    }

    private static void loadInterstitial(Activity activity)
    {
        if (_interstitialLoading || _interstitialAd != null)
            return;

        _interstitialLoading = true;
        try
        {
            InterstitialAd.load(activity, INTERSTITIAL_AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback()
            {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd)
                {
                    _interstitialAd = interstitialAd;
                    _interstitialLoading = false;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError)
                {
                    _interstitialLoading = false;
                    log("Interstitial failed to load -> " + loadAdError);
                }
            });
        }
        catch (RuntimeException ex)
        {
            _interstitialLoading = false;
            throw ex;
        }
    }
}
