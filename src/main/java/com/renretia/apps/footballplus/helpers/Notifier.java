/*
 * Registers this device for push messages with a server and turns incoming push payloads into
 * system notifications. registerPush decides whether a registration is due and calls sentToWanida,
 * which gets the Firebase token, posts the token and the user's notification settings as JSON on a
 * background thread, and on success stores the app version, token and time. registerPush reads
 * those same values on its next call. Notify checks an incoming tag and payload against the same
 * SETTING_* preferences and the favourite teams, builds a title, message and icon, then passes
 * them to showNotification. That method posts on the channel that createChannel sets up under the
 * package name. All state lives in the default SharedPreferences, including the rolling
 * notification id counter.
 */
package com.renretia.apps.footballplus.helpers;

import static com.renretia.apps.footballplus.helpers.GlobalsToOverride.Push_Table;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.models.PushAndroid;
import com.renretia.apps.footballplus.models.PushMessage;
import com.renretia.apps.footballplus.models.Standings;
import com.renretia.apps.footballplus.navigation.NavigationAdapter;
import com.renretia.apps.footballplus.navigation.NavigationItem;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

public class Notifier {
    /**
     * Registration bookkeeping keys, each stored with the Globals.getKeyForWorldApp("") suffix.
     * They are written by sentToWanida after a server reply and read by registerPush to decide
     * whether to register again.
     */
    private static final String PUSH_LAST_TIME = "PUSH_LAST_TIME";
    private static final String PUSH_APP_VERSION = "PUSH_APP_VERSION";
    private static final String PUSH_URL = "PUSH_URL";

    /**
     * Preference keys that are sent to the server in sentToWanida and checked again locally in
     * Notify. Both places use the same defaults: true for everything except the HALFTIME keys,
     * which default to false. SETTING_ALL and the LIGA_1 keys carry the getKeyForWorldApp("")
     * suffix, while the LIGA_2, LIGA_3 and cup keys are used as plain strings.
     */
    public static final String SETTING_ALL = "SETTING_ALL";
    public static final String SETTING_LIGA_1 = "SETTING_LIGA_1";
    public static final String SETTING_LIGA_1_GOAL = "SETTING_LIGA_1_GOAL";
    public static final String SETTING_LIGA_1_START_STOP = "SETTING_LIGA_1_START_STOP";
    public static final String SETTING_LIGA_1_HALFTIME = "SETTING_LIGA_1_HALFTIME";
    public static final String SETTING_LIGA_1_LINEUP = "SETTING_LIGA_1_LINEUP";

    public static final String SETTING_LIGA_2 = "SETTING_LIGA_2";
    public static final String SETTING_LIGA_2_GOAL = "SETTING_LIGA_2_GOAL";
    public static final String SETTING_LIGA_2_START_STOP = "SETTING_LIGA_2_START_STOP";
    public static final String SETTING_LIGA_2_HALFTIME = "SETTING_LIGA_2_HALFTIME";

    public static final String SETTING_LIGA_3 = "SETTING_LIGA_3";
    public static final String SETTING_LIGA_3_GOAL = "SETTING_LIGA_3_GOAL";
    public static final String SETTING_LIGA_3_START_STOP = "SETTING_LIGA_3_START_STOP";
    public static final String SETTING_LIGA_3_HALFTIME = "SETTING_LIGA_3_HALFTIME";

    public static final String SETTING_CUP = "SETTING_CUP";
    public static final String SETTING_CL = "SETTING_CL";
    public static final String SETTING_EL = "SETTING_EL";
    public static final String SETTING_UECL = "SETTING_UECL";


    /**
     * On Android 13 (TIRAMISU) and later, asks for the POST_NOTIFICATIONS runtime permission with
     * request code 0; on older versions nothing happens because the permission is granted at
     * install.
     */
    public static void requestPermission(final Activity activity) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(
                        activity, Manifest.permission.POST_NOTIFICATIONS);

                // The request is made only when the system says no rationale is needed, which is
                // the case on the first ask and after a permanent denial. After a single denial
                // the rationale flag is true and the method does nothing.
                if (!shouldShow) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
                }
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Re-registers only when the app has a non-empty Push_Table and one of three checks below
     * fires, so it can be called on every start without sending a request each time.
     */
    public static void registerPush(Context context) {
        try {
            if (!Push_Table.isEmpty()) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                boolean resendToWanida = false;

                // First check: the stored version differs from the running one. This covers a
                // fresh install, where the stored value is "", and any app update.
                if (!sp.getString(PUSH_APP_VERSION + Globals.getKeyForWorldApp(""), "").equals(Globals.getAppVersion())) {
                    resendToWanida = true;
                }

                if (!resendToWanida) {
                    // Second check: no token has ever been stored. The "not-found" default tells a
                    // missing key apart from a stored empty string.
                    if (sp.getString(PUSH_URL + Globals.getKeyForWorldApp(""), "not-found").equals("not-found")) {
                        resendToWanida = true;
                    }
                }

                if (!resendToWanida) {
                    // Third check: the last registration is too old. A missing time reads as 0, so
                    // the elapsed time is huge and a resend happens.
                    long lastPush = sp.getLong(PUSH_LAST_TIME + Globals.getKeyForWorldApp(""), 0L);
                    // The limit is 1000*60*60*24*3 = 259,200,000 ms, which is three days. Because
                    // sentToWanida stores a time pushed up to one day into the future, resends
                    // land between three and four days after a success.
                    if (System.currentTimeMillis() - lastPush > (1000 * 60 * 60 * 24 * 3)) {
                        resendToWanida = true;
                    }
                }

                if (resendToWanida) {
                    sentToWanida(context);
                }
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Returns a comma-separated list of team ids from the cached standings of the given league tag
     * that are not marked as favourites, or "" when nothing is cached or parsing fails. For
     * example, cached teams 5, 7 and 9 with only 7 as a favourite give "5,9".
     */
    private static String getUnselectedTeamIdsFromLiga(final Context context, final String liga) {
        String unselectedTeamIds = "";
        try {
            ArrayList<Standings> standings = new ArrayList<>();
            NavigationAdapter mAdapter = GlobalsToOverride.getNavigationAdapter(context);
            // Walks the navigation items and uses the first one whose liga tag matches and whose
            // standings cache file has content. If several items share a tag but have an empty
            // cache, the loop keeps looking.
            for (int i=0; i< mAdapter.getCount(); i++) {
                final NavigationItem item = mAdapter.getItem(i);
                if (mAdapter.getItem(i).getLigaTag().equals(liga)) {
                    String fileContent = Globals.readFromCacheFile(context, Globals.getCurrentCacheStandingFromSpecificHandler(item.getHandler()));
                    // An empty cache leaves standings as the empty list it started as, so the loop
                    // below adds nothing.
                    if (!fileContent.isEmpty()) {
                        Gson gson = new Gson();
                        standings = gson.fromJson(fileContent, new TypeToken<ArrayList<Standings>>() {}.getType());
                        break;
                    }
                }
            }

            // Gson returns null when the file content is the JSON literal null, which is why this
            // check is needed even after a non-empty read.
            if (standings != null) {
                for (int i = 0; i < standings.size(); i++) {
                    NotificationFavorites notifyFavorites = new NotificationFavorites(context);
                    if (!notifyFavorites.isFavoriteTeam(standings.get(i).getIdTeam())) {
                        unselectedTeamIds = unselectedTeamIds + standings.get(i).getIdTeam() + ",";
                    }
                }
            }

            // Every id is appended with a trailing comma, so the last one is cut off here; an
            // empty string is left as it is.
            if (unselectedTeamIds.endsWith(",")) {
                unselectedTeamIds = unselectedTeamIds.substring(0, unselectedTeamIds.length() - 1);
            }

        } catch (Exception ex) { }

        return unselectedTeamIds;
    }

    /**
     * Fetches the Firebase messaging token without blocking, then does the HTTP registration on a
     * new thread. Network access is not allowed on the main thread, where the completion listener
     * runs.
     */
    public static void sentToWanida(final Context context) {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            try {
                                // getResult throws when the token task failed; the outer catch
                                // logs that and no thread is started.
                                final String tokenReturned = task.getResult();
                                // A plain thread is started per call with no queueing, so two
                                // quick calls send two registrations, and the later reply wins the
                                // stored values.
                                Thread t = new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

                                            // Nothing is sent without a token and a push table
                                            // name. The stored bookkeeping is left untouched in
                                            // that case, so the next registerPush tries again.
                                            if ((!tokenReturned.isEmpty()) && (Push_Table != null) && (!Push_Table.isEmpty())) {
                                                PushAndroid push = new PushAndroid();
                                                push.setToken(tokenReturned);
                                                push.setIsPro("0");
                                                push.setAppVersion(Globals.getAppVersion());
                                                push.setPushTableSuffix(Push_Table);
                                                push.setLanguage(Globals.getLanguage());

                                                push.setTimeZone(Globals.getOffsetFromUTC());

                                                // The defaults here must match the ones Notify uses.
                                                // Otherwise the server filtering and the local
                                                // filtering would disagree for users who never
                                                // opened the settings.
                                                push.setHasAll(sp.getBoolean(SETTING_ALL + Globals.getKeyForWorldApp(""), true));
                                                push.setLiga1(sp.getBoolean(SETTING_LIGA_1 + Globals.getKeyForWorldApp(""), true));
                                                push.setLiga1Goal(sp.getBoolean(SETTING_LIGA_1_GOAL + Globals.getKeyForWorldApp(""), true));
                                                push.setLiga1StartStop(sp.getBoolean(SETTING_LIGA_1_START_STOP + Globals.getKeyForWorldApp(""), true));
                                                push.setLiga1Pause(sp.getBoolean(SETTING_LIGA_1_HALFTIME + Globals.getKeyForWorldApp(""), false));
                                                // These keys are read without the world-app suffix,
                                                // the same way Notify reads them.
                                                push.setLiga2(sp.getBoolean(SETTING_LIGA_2, true));
                                                push.setLiga2Goal(sp.getBoolean(SETTING_LIGA_2_GOAL, true));
                                                push.setLiga2StartStop(sp.getBoolean(SETTING_LIGA_2_START_STOP, true));
                                                push.setLiga2Pause(sp.getBoolean(SETTING_LIGA_2_HALFTIME, false));
                                                push.setLiga3(sp.getBoolean(SETTING_LIGA_3, true));
                                                push.setLiga3Goal(sp.getBoolean(SETTING_LIGA_3_GOAL, true));
                                                push.setLiga3StartStop(sp.getBoolean(SETTING_LIGA_3_START_STOP, true));
                                                push.setLiga3Pause(sp.getBoolean(SETTING_LIGA_3_HALFTIME, false));
                                                push.setCup(sp.getBoolean(SETTING_CUP, true));
                                                push.setCL(sp.getBoolean(SETTING_CL, true));
                                                push.setEL(sp.getBoolean(SETTING_EL, true));
                                                push.setUECL(sp.getBoolean(SETTING_UECL, true));
                                                push.setLiga1Lineup(sp.getBoolean(SETTING_LIGA_1_LINEUP + Globals.getKeyForWorldApp(""), true));

                                                // Each league gets the teams the user has not
                                                // chosen, computed from that league's cached
                                                // standings. A league with no cache sends "".
                                                push.setUnSelectedTeamIdsLiga1(getUnselectedTeamIdsFromLiga(context, "liga1"));
                                                push.setUnSelectedTeamIdsLiga2(getUnselectedTeamIdsFromLiga(context, "liga2"));
                                                push.setUnSelectedTeamIdsLiga3(getUnselectedTeamIdsFromLiga(context, "liga3"));


                                                Gson gson = new Gson();
                                                String jsondata = gson.toJson(push);
                                                URL url = new URL(Globals.getServerUrl("https://push-service.example/Pusher/AndroidRegisterToken.ashx?myCheck=CHECK_PLACEHOLDER"));
                                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                                conn.setConnectTimeout(10000);
                                                conn.setRequestMethod("POST");
                                                conn.setRequestProperty("Accept", "application/json");
                                                conn.setRequestProperty("Content-type", "application/json");
                                                conn.setDoOutput(true);
                                                // DataOutputStream.writeBytes keeps only the low
                                                // byte of each char, so the JSON body goes out as
                                                // single-byte characters.
                                                DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                                                os.writeBytes(jsondata);
                                                os.flush();
                                                os.close();

                                                // getResponseCode sends the request and waits for
                                                // the reply; only HTTP 200 and 510 change stored
                                                // state, and any other status leaves it so
                                                // registerPush will retry later.
                                                int status = conn.getResponseCode();
                                                if (status == HttpURLConnection.HTTP_OK) {
                                                    SharedPreferences.Editor edit = sp.edit();
                                                    edit.putString(PUSH_APP_VERSION + Globals.getKeyForWorldApp(""), Globals.getAppVersion());
                                                    edit.putString(PUSH_URL + Globals.getKeyForWorldApp(""), tokenReturned);

                                                    Random rand = new Random();
                                                    // The stored time is now plus a random 0 to 24
                                                    // hours. This spreads later re-registrations of many
                                                    // devices instead of having them all fall due
                                                    // together three days on.
                                                    edit.putLong(PUSH_LAST_TIME + Globals.getKeyForWorldApp(""), System.currentTimeMillis() + rand.nextInt(1000 * 60 * 60 * 24));
                                                    edit.commit();
                                                } else if (status == 510) {
                                                    SharedPreferences.Editor edit = sp.edit();
                                                    edit.putString(PUSH_APP_VERSION + Globals.getKeyForWorldApp(""), "1");
                                                    edit.putString(PUSH_URL + Globals.getKeyForWorldApp(""), "");
                                                    edit.putLong(PUSH_LAST_TIME + Globals.getKeyForWorldApp(""), 0L);
                                                    edit.commit();
                                                }
                                                conn.disconnect();
                                            }

                                        } catch (Exception ex) {
                                            Globals.log(ex);
                                        }
                                    }
                                };
                                t.start();

                            } catch (Exception ex) {
                                Globals.log(ex);
                            }
                        }
                    });
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Turns one incoming push into a notification, or returns silently when the tag or payload is
     * empty or a filter rejects it. Tags starting with "ownad" carry title and message in the tag
     * itself. Tags starting with "custom" carry the title in the tag and the text in pushMessage.
     * Every other tag is a league tag whose payload is a Base64-encoded JSON match event.
     */
    public static <T> void Notify(Context context, String liga, String pushMessage, Class<T> otherActivityClass) {
        try {
            // Empty input is dropped before any preferences are read.
            if ((liga == null) || (liga.equals("")) || (pushMessage == null) || (pushMessage.equals(""))) {
                return;
            }

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String message = "";
            String title = "";
            int icon = R.mipmap.penalty;
            Bitmap largeIcon = null;
            String url = "";

            //-------------------------------------
            // Show ownads notification
            //-------------------------------------
            if (liga.startsWith("ownad") && sp.getBoolean("LIVE_NOTIFY", true)) {
                // The ownad tag is split on the ¤ separator into at least three parts: index 1 is
                // the title, index 2 is the message, and pushMessage becomes the URL handed to the
                // opened activity. When LIVE_NOTIFY is false this branch is skipped and the tag is
                // handled by the branches below.
                String[] tagParts = liga.split("¤");
                title = tagParts[1];
                message = tagParts[2];
                largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_new);
                url = pushMessage;
            }

            //-------------------------------------
            // Show custom notification
            //-------------------------------------
            else if (liga.startsWith("custom")) {
                // The master switch SETTING_ALL stops custom messages as well as match events.
                if (!sp.getBoolean(SETTING_ALL + Globals.getKeyForWorldApp(""), true)) {
                    return;
                }

                String[] tagParts = liga.split("¤");
                title = tagParts[1];
                message = pushMessage;
                largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_new);

                // A custom message opens the first navigation item's league, and gotoTab later
                // resolves to 0 unless that tag is one of the remapped ones.
                NavigationAdapter mAdapter = GlobalsToOverride.getNavigationAdapter(context);
                final NavigationItem item = mAdapter.getItem(0);
                liga = item.getLigaTag();

            } else {
                if (!sp.getBoolean(SETTING_ALL + Globals.getKeyForWorldApp(""), true)) {
                    return;
                }

                //---------------------------------------
                // Skip excluded and unfollowed matches
                //---------------------------------------
                NotificationFavorites notifyFavorites = new NotificationFavorites(context);

                // The payload is Base64-decoded and turned into a String with the platform default
                // charset before Gson parses it as a PushMessage.
                byte[] data = Base64.decode(pushMessage, Base64.DEFAULT);
                String realPushMessage = new String(data);
                Gson gson = new Gson();
                PushMessage pushData = gson.fromJson(realPushMessage, new TypeToken<PushMessage>() {}.getType());
                // Gson returns null for an empty decoded string, so an empty payload is dropped
                // here.
                if (pushData == null) {
                    return;
                }

                // Filters run in a fixed order: excluded match, then European match relevance,
                // then favourite teams, then per-league settings. Any one of them ends the method.
                if (notifyFavorites.isMatchExcluded(pushData.getIdSchedule())) {
                    return;
                }

                // For Champions League and Europa League tags a match is kept if any of three
                // sources knows it: the initial euro match list, Team's teams, or TeamCup's teams.
                if (liga.startsWith("cl") || liga.startsWith("el")) {
                    if ((!notifyFavorites.containsInitielEuroMatches(pushData.getIdSchedule())) &&
                            (!Team.containsTeamHomeOrTeamAway(context, pushData.getIdTeamHome(), pushData.getIdTeamAway())) &&
                            (!TeamCup.containsTeamHomeOrTeamAway(pushData.getIdTeamHome(), pushData.getIdTeamAway()))) {
                        return;
                    }
                }

                // For league tags at least one of the two teams has to be a favourite; a match
                // between two non-favourites is dropped.
                if (liga.startsWith("liga")) {
                    if (!notifyFavorites.isFavoriteTeam(pushData.getIdTeamHome())) {
                        if (!notifyFavorites.isFavoriteTeam(pushData.getIdTeamAway())) {
                            return;
                        }
                    }
                }

                //---------------------------------------
                // Filter notifications from settings
                //---------------------------------------
                if (liga.equals("liga1") || liga.equals("int")) {
                    // "int" shares the Liga 1 settings. Half-time messages ("pause" and "anden")
                    // default to off, so by default they are dropped until the user turns
                    // SETTING_LIGA_1_HALFTIME on, while goals, start/stop and lineups default to
                    // on.
                    if ((!sp.getBoolean(SETTING_LIGA_1 + Globals.getKeyForWorldApp(""), true)) ||
                            (pushData.getMessageType().equals("lineup") && (!sp.getBoolean(SETTING_LIGA_1_LINEUP + Globals.getKeyForWorldApp(""), true))) ||
                            (pushData.getMessageType().equals("goal") && (!sp.getBoolean(SETTING_LIGA_1_GOAL + Globals.getKeyForWorldApp(""), true))) ||
                            ((pushData.getMessageType().equals("start") || pushData.getMessageType().equals("stop")) && (!sp.getBoolean(SETTING_LIGA_1_START_STOP + Globals.getKeyForWorldApp(""), true))) ||
                            ((pushData.getMessageType().equals("pause") || pushData.getMessageType().equals("anden")) && (!sp.getBoolean(SETTING_LIGA_1_HALFTIME + Globals.getKeyForWorldApp(""), false)))) {
                        return;
                    }
                } else if (liga.equals("liga2")) {
                    if ((!sp.getBoolean(SETTING_LIGA_2, true)) ||
                            (pushData.getMessageType().equals("goal") && (!sp.getBoolean(SETTING_LIGA_2_GOAL, true))) ||
                            ((pushData.getMessageType().equals("start") || pushData.getMessageType().equals("stop")) && (!sp.getBoolean(SETTING_LIGA_2_START_STOP, true))) ||
                            ((pushData.getMessageType().equals("pause") || pushData.getMessageType().equals("anden")) && (!sp.getBoolean(SETTING_LIGA_2_HALFTIME, false)))) {
                        return;
                    }
                } else if (liga.equals("liga3")) {
                    if ((!sp.getBoolean(SETTING_LIGA_3, true)) ||
                            (pushData.getMessageType().equals("goal") && (!sp.getBoolean(SETTING_LIGA_3_GOAL, true))) ||
                            ((pushData.getMessageType().equals("start") || pushData.getMessageType().equals("stop")) && (!sp.getBoolean(SETTING_LIGA_3_START_STOP, true))) ||
                            ((pushData.getMessageType().equals("pause") || pushData.getMessageType().equals("anden")) && (!sp.getBoolean(SETTING_LIGA_3_HALFTIME, false)))) {
                        return;
                    }
                } else if (liga.equals("rel")) {
                    // Relegation messages only follow the main Liga 1 switch, not its per-event
                    // switches.
                    if (!sp.getBoolean(SETTING_LIGA_1 + Globals.getKeyForWorldApp(""), true)) {
                        return;
                    }
                } else if ((liga.equals("cup")) ||
                        (liga.equals("cuptwo")) ||
                        (liga.equals("cupwithgroups")) ||
                        (liga.equals("sc")) ||
                        (liga.equals("usc")) ||
                        (liga.equals("luq"))) {
                    // All listed cup-like tags share the single SETTING_CUP switch. Since the rel
                    // and luq checks come first in this chain, "sc" and "usc" also land here.
                    if (!sp.getBoolean(SETTING_CUP, true)) {
                        return;
                    }
                } else if (liga.startsWith("cl")) {
                    if (!sp.getBoolean(SETTING_CL, true)) {
                        return;
                    }
                } else if (liga.startsWith("el")) {
                    if (!sp.getBoolean(SETTING_EL, true)) {
                        return;
                    }
                } else if (liga.startsWith("uecl")) {
                    if (!sp.getBoolean(SETTING_UECL, true)) {
                        return;
                    }
                }

                //--------------------------
                // Fix Team Name
                //--------------------------
                if (liga.equals("liga1")) {
                    // Only Liga 1 names are replaced, and only when Team returns a non-empty
                    // alternative. Otherwise the server's names are kept.
                    String altTeamName = Team.getAlternativeTeamName(context, pushData.getIdTeamHome());
                    String altTeamTwoName = Team.getAlternativeTeamName(context, pushData.getIdTeamAway());
                    if (!altTeamName.equals("")) {
                        pushData.setNameTeamHome(altTeamName);
                    }
                    if (!altTeamTwoName.equals("")) {
                        pushData.setNameTeamAway(altTeamTwoName);
                    }
                }

                // The body is always "Home - Away". The title and small icon depend on the event
                // type, and an unknown type gives an empty title with the launcher icon.
                message = pushData.getNameTeamHome() + " - " + pushData.getNameTeamAway();
                switch (pushData.getMessageType()) {
                    case "lineup":
                        title = context.getString(R.string.txtLiveLineupTitle);
                        icon = R.mipmap.ic_live_lineup;
                        break;
                    case "goal":
                        // A goal whose info is "del" is announced as a cancelled goal; it keeps
                        // the default penalty icon like a normal goal.
                        if (pushData.getInfo().equals("del")) {
                            title = context.getString(R.string.txtNotificationGoalCancelled);
                        } else {
                            title = context.getString(R.string.txtNotificationGoals);
                        }
                        break;
                    case "start":
                        title = context.getString(R.string.txtNotificationStart);
                        icon = R.mipmap.ic_notification_whistle;
                        break;
                    case "pause":
                        title = context.getString(R.string.statusId8);
                        icon = R.mipmap.ic_notification_whistle;
                        break;
                    case "anden":
                        title = context.getString(R.string.statusId9);
                        icon = R.mipmap.ic_notification_whistle;
                        break;
                    case "stop":
                        title = context.getString(R.string.txtNotificationEnd);
                        icon = R.mipmap.ic_notification_whistle;
                        break;
                    case "yellow":
                        title = context.getString(R.string.txtNotificationYellow);
                        icon = R.mipmap.yellowcard;
                        break;
                    case "red":
                        title = context.getString(R.string.txtNotificationRed);
                        icon = R.mipmap.redcard;
                        break;
                    case "twoyellow":
                        title = context.getString(R.string.txtNotificationTwoYellow);
                        icon = R.mipmap.twoyellowcard;
                        break;
                    default:
                        title = "";
                        icon = R.mipmap.ic_launcher_new;
                        break;
                }

                // The launcher bitmap is decoded for each notification and recycled by
                // showNotification after posting.
                largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_new);
            }


            // Relegation and super cup notifications open the related league on tab 3
            int gotoTab = 3;
            // Remaps some tags to the league the app should open and targets tab 3. For example,
            // "rel" opens liga1 on tab 3 and "sc" opens liga1 on tab 3, while "liga2" stays as it
            // is with tab 0.
            if (liga.equals("rel")) {
                liga = "liga1";
            } else if (liga.equals("reltwo")) {
                liga = "liga2";
            } else if (liga.equals("relthree")) {
                liga = "liga3";
            } else if (liga.equals("luq")) {
                liga = "liga1";
            } else if (liga.equals("sc")) {
                liga = "liga1";
            } else {
                gotoTab = 0;
            }

            // fromPushTableName is "", so the sound and vibration settings are read with the
            // getKeyForWorldApp("") suffix.
            showNotification(context, icon, largeIcon, title, message, liga, gotoTab, otherActivityClass, url, "");

        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Returns the next id from a counter kept in preferences, cycling 1, 2, …, 1000, 0, 1, … On
     * any failure it returns 0.
     */
    private static int getNewNotificationId(Context context) {
        int notificationId = 0;

        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            notificationId = sp.getInt("NOTIFICATION_ID", 0);
            // The first call ever reads the default 0 and returns 1.
            notificationId++;

            // When the count passes 1000 it wraps to 0, so at most 1001 distinct ids exist. A new
            // notification then replaces the one posted 1001 notifications earlier if it is still
            // shown.
            if (notificationId > 1000) {
                notificationId = 0;
            }

            SharedPreferences.Editor edit = sp.edit();
            edit.putInt("NOTIFICATION_ID", notificationId);
            edit.commit();
        } catch (Exception ex) { }

        return notificationId;
    }

    /**
     * On Android O and later, creates the high-importance channel whose id is the package name;
     * showNotification builds with that same id. Creating an existing channel again only updates
     * its name, so calling this before every notification is harmless.
     */
    public static void createChannel(Context context) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String id = context.getPackageName();
                String name = context.getString(R.string.app_name);

                android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                android.app.NotificationChannel mChannel = new android.app.NotificationChannel(id, name,
                        android.app.NotificationManager.IMPORTANCE_HIGH);

                // Public lock-screen visibility shows the full content on a locked screen on
                // Android O and later. The builder calls for older versions do the same.
                mChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        } catch (Exception ex) { }
    }

    /**
     * Builds and posts one notification that opens otherActivityClass with extras that tell it
     * which league and tab to show. The notification id, from getNewNotificationId, is also used
     * as the PendingIntent request code.
     */
    private static void showNotification(Context context, int icon, Bitmap largeIcon, String title, String message, String liga, int tab, Class<?> otherActivityClass, String url, String fromPushTableName) {
        try {
            int notificationId = getNewNotificationId(context);
            // The extras bundle carries FROM_NOTIFICATION, GOTO_LIGA, GOTO_TAB and
            // FROM_PUSH_TABLE_NAME, plus URL_OWNAD only for ownad messages; the target activity is
            // expected to read these keys.
            Intent notificationIntent = new Intent(context, otherActivityClass);

            Bundle bundle = new Bundle();
            bundle.putBoolean("FROM_NOTIFICATION", true);
            bundle.putString("GOTO_LIGA", liga);
            bundle.putInt("GOTO_TAB", tab);
            bundle.putString("FROM_PUSH_TABLE_NAME", fromPushTableName);

            if (!url.equals("")) {
                bundle.putString("URL_OWNAD", url);
            }

            notificationIntent.putExtras(bundle);
            // FLAG_ACTIVITY_CLEAR_TOP means that if the activity is already in the task, the
            // activities above it are closed and it is reused.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // A distinct request code per id keeps each notification's PendingIntent separate, so
            // earlier notifications keep their own league and tab extras. FLAG_IMMUTABLE is
            // required on Android 12 and later.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            long[] pattern = null;
            Uri sound = null;

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // Sound falls back to the system default notification tone unless a ringtone URI
            // string is stored; with PLAY_SOUND off, sound stays null and none is set.
            boolean playSound = sp.getBoolean("PLAY_SOUND" + Globals.getKeyForWorldApp(fromPushTableName), true);
            if (playSound) {
                sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                String ringtone = sp.getString("RING_TONE" + Globals.getKeyForWorldApp(fromPushTableName), "");
                if (!ringtone.equals("")) {
                    sound = Uri.parse(ringtone);
                }
            }

            boolean vibrate = sp.getBoolean("VIBRATE" + Globals.getKeyForWorldApp(fromPushTableName), true);
            if (vibrate) {
                // In an Android vibration pattern the first value is the delay, so this waits 300
                // ms and then vibrates for 300 ms.
                pattern = new long[] { 300, 300 };
            }

            Bitmap imgBackground = BitmapFactory.decodeResource(context.getResources(), R.mipmap.wear_background);

            NotificationCompat.WearableExtender wearableExtender =
                    new NotificationCompat.WearableExtender().setBackground(imgBackground);


            // On Android O and later, the channel's settings control importance, sound and
            // vibration, and the builder's values are used only below O.
            String ChannelId = context.getPackageName();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ChannelId);

            builder.setVibrate(pattern)
                    .setSound(sound)
                    .setSmallIcon(icon)
                    .setContentIntent(contentIntent)
                    .setLargeIcon(largeIcon)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .extend(wearableExtender)
                    .setAllowSystemGeneratedContextualActions(false)
                    .setContentText(message);

            // The channel is created just before posting, so notifications work even if
            // createChannel was never called at startup.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Notifier.createChannel(context);

                android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(notificationId, builder.build());
            } else {
                // Priority and visibility are set only for older versions, because there the
                // channel does not exist and the builder controls them.
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManagerCompat nm = NotificationManagerCompat.from(context);
                nm.notify(notificationId, builder.build());
            }

            // Both bitmaps are released only after notify has been called with the built
            // notification.
            if (largeIcon != null) {
                largeIcon.recycle();
            }

            if (imgBackground != null) {
                imgBackground.recycle();
            }

        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

}
