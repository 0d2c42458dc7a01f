/*
 * Stand-in for the app's data servers, which cannot be reached here: the football data handlers
 * (GET /{Handler}.ashx?myCheck=..&ret={package}&...), the push registration service
 * (POST /Pusher/AndroidRegisterToken.ashx) and the logo image servers (any GET path ending in
 * .png). Every answer is computed from one JSON data file (stubs/server/data.json): teams, players,
 * competitions, matches with their events and line-ups, and the app settings. Kick-off times in the
 * data are minutes relative to the moment the server starts, so there are always matches in play,
 * matches within the next 24 hours and finished ones. stubs/server/README.md lists the packages.
 */
package dataserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataServer {

    // Event types that do not change the score: missed penalties, cards, substitutions.
    private static final Set<String> NON_SCORING = new HashSet<>(Arrays.asList("9", "11", "14", "15", "16", "20", "32"));
    // Event types that do not count for the scorer: the above and own goals.
    private static final Set<String> NOT_A_SCORER_GOAL = new HashSet<>(Arrays.asList("9", "10", "11", "14", "15", "16", "20", "32"));
    private static final Set<String> EURO_GAME_TYPES = new HashSet<>(Arrays.asList("5", "6", "7", "8", "20", "21"));
    private static final Set<String> CUP_GAME_TYPES = new HashSet<>(Arrays.asList("2", "11", "12"));
    private static final String LIGA = "1";

    private final HttpServer _server;
    private final ExecutorService _executor;
    private final Data _data;
    private final long _now;
    private final List<String> _pushRegistrations = Collections.synchronizedList(new ArrayList<String>());
    private final Gson _gson = new GsonBuilder().disableHtmlEscaping().create();

    private DataServer(int port, Data data) throws IOException {
        _data = data;
        _now = System.currentTimeMillis() / 1000L;
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "dataserver");
            thread.setDaemon(true);
            return thread;
        });
        _server.setExecutor(_executor);
        _server.createContext("/", this::handle);
    }

    /**
     * Loads the data file and starts serving on 127.0.0.1 (port 0 picks a free port).
     */
    public static DataServer start(int port, Path dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        String json = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        Data data = new Gson().fromJson(json, Data.class);
        data.link();
        DataServer server = new DataServer(port, data);
        server._server.start();
        return server;
    }

    public int getPort() {
        return _server.getAddress().getPort();
    }

    public void stop() {
        _server.stop(0);
        _executor.shutdownNow();
    }

    /**
     * The bodies of the push registrations received so far, oldest first.
     */
    public List<String> getPushRegistrations() {
        synchronized (_pushRegistrations) {
            return new ArrayList<>(_pushRegistrations);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dataFile = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs", "server", "data.json");
        DataServer server = start(port, dataFile);
        System.out.println("Data server on http://127.0.0.1:" + server.getPort() + " (data: " + dataFile + ")");
    }

    //--------------------------
    // HTTP
    //--------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (method.equals("POST") && path.equals("/Pusher/AndroidRegisterToken.ashx")) {
                _pushRegistrations.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                send(exchange, 200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
            } else if (!method.equals("GET")) {
                sendText(exchange, 405, "method not allowed");
            } else if (path.toLowerCase().endsWith(".png")) {
                send(exchange, 200, "image/png", placeholderPng(path));
            } else if (path.endsWith(".ashx") && path.lastIndexOf('/') == 0) {
                String handler = path.substring(1, path.length() - ".ashx".length());
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                Object answer = answer(handler, query);
                send(exchange, 200, "application/json; charset=utf-8", _gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                sendText(exchange, 404, "not found: " + path);
            }
        } catch (HttpError error) {
            sendText(exchange, error.status, error.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            sendText(exchange, 500, String.valueOf(ex));
        } finally {
            exchange.close();
        }
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String part : rawQuery.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int equals = part.indexOf('=');
            String key = equals < 0 ? part : part.substring(0, equals);
            String value = equals < 0 ? "" : part.substring(equals + 1);
            query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    // A small square in a colour taken from the path, with a darker frame.
    private static byte[] placeholderPng(String path) throws IOException {
        int hash = path.hashCode();
        Color color = new Color(64 + (hash & 0x7F), 64 + ((hash >> 8) & 0x7F), 64 + ((hash >> 16) & 0x7F));
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color.darker());
        graphics.fillRect(0, 0, 32, 32);
        graphics.setColor(color);
        graphics.fillRect(3, 3, 26, 26);
        graphics.dispose();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ImageIO.write(image, "png", output);
        return output.toByteArray();
    }

    private static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static String require(Map<String, String> query, String key) {
        String value = query.get(key);
        if (value == null || value.isEmpty()) {
            throw new HttpError(400, "missing parameter " + key);
        }
        return value;
    }

    private static Set<String> list(String value) {
        Set<String> values = new LinkedHashSet<>();
        if (value != null) {
            for (String item : value.split(",")) {
                if (!item.trim().isEmpty()) {
                    values.add(item.trim());
                }
            }
        }
        return values;
    }

    //--------------------------
    // Packages
    //--------------------------

    private Object answer(String handler, Map<String, String> query) {
        String ret = query.get("ret");
        if (ret == null) {
            throw new HttpError(404, "no package (ret) given");
        }
        // The team database and the settings are the same for every handler.
        if (ret.equals("60")) {
            return teamDatabase();
        }
        if (ret.equals("100")) {
            return _data.settings;
        }
        if (!_data.handlers.contains(handler)) {
            throw new HttpError(404, "unknown handler " + handler);
        }
        switch (ret) {
            case "1":
                return table(matches(handler, LIGA), "");
            case "8":
                return table(matches(handler, LIGA), query.getOrDefault("se", ""));
            case "2":
                return currentRoundWindow(handler, query.containsKey("gts") ? list(query.get("gts")) : Collections.singleton(LIGA));
            case "3":
                return schedule(handler);
            case "4":
                return topScorers(matches(handler, query.getOrDefault("gt", LIGA)));
            case "6":
                return events(match(require(query, "idl")));
            case "7":
                return playerMatches(handler, require(query, "idp"));
            case "14":
                return teamCounters(matches(handler, LIGA), list("14,15"));
            case "15":
                return teamCounters(matches(handler, LIGA), list("16"));
            case "16":
                return teamCounters(matches(handler, LIGA), list("8"));
            case "17":
                return teamCounters(matches(handler, LIGA), list("9"));
            case "23":
                return playerCounters(matches(handler, LIGA), require(query, "idt"), list(require(query, "evt")));
            case "61":
                return teamNames(EURO_GAME_TYPES);
            case "71":
                return teamNames(CUP_GAME_TYPES);
            case "62":
            case "72":
                return roundMatches(handler, require(query, "round"), require(query, "gt"));
            case "63":
                return groupTables(handler, query.containsKey("gt") ? query.get("gt") : ("cupgroups".equals(query.get("tbn")) ? "11" : ""));
            case "65":
                return liveJson(groupMatches(handler, require(query, "gt"), require(query, "idg")));
            case "66":
                return table(groupMatches(handler, require(query, "gt"), require(query, "idg")), "");
            case "67":
                return internationalToday(handler);
            case "73":
                return gameTypeMatches(handler, list(query.get("gts")));
            case "80":
                return lineup(match(require(query, "idl")));
            case "91":
                return squad(team(require(query, "tid")));
            default:
                throw new HttpError(404, "unknown package " + ret);
        }
    }

    private Match match(String idSchedule) {
        Match match = _data.matchById.get(idSchedule);
        if (match == null) {
            throw new HttpError(404, "unknown match " + idSchedule);
        }
        return match;
    }

    private Team team(String idTeam) {
        Team team = _data.teamById.get(idTeam);
        if (team == null) {
            throw new HttpError(404, "unknown team " + idTeam);
        }
        return team;
    }

    // The handler's matches of one game type, in kick-off order.
    private List<Match> matches(String handler, String gameType) {
        List<Match> result = new ArrayList<>();
        for (Match match : _data.matches) {
            if (match.comp.handler.equals(handler) && match.comp.gameType.equals(gameType)) {
                result.add(match);
            }
        }
        return result;
    }

    private List<Match> groupMatches(String handler, String gameType, String group) {
        List<Match> result = new ArrayList<>();
        for (Match match : matches(handler, gameType)) {
            if (match.group.equals(group) || match.groupBase().equals(group)) {
                result.add(match);
            }
        }
        return result;
    }

    /**
     * Per game type, the round of the match that kicked off last (or, before any kick-off, of the
     * first upcoming match), plus every match in play.
     */
    private List<Map<String, Object>> currentRoundWindow(String handler, Set<String> gameTypes) {
        List<Match> result = new ArrayList<>();
        for (String gameType : gameTypes) {
            List<Match> candidates = matches(handler, gameType);
            Match reference = null;
            for (Match match : candidates) {
                if (match.kickOff <= 0 && (reference == null || match.kickOff >= reference.kickOff)) {
                    reference = match;
                }
            }
            if (reference == null) {
                for (Match match : candidates) {
                    if (reference == null || match.kickOff < reference.kickOff) {
                        reference = match;
                    }
                }
            }
            for (Match match : candidates) {
                if ((reference != null && match.round.equals(reference.round)) || match.inPlay()) {
                    result.add(match);
                }
            }
        }
        return liveJson(result);
    }

    private List<Map<String, Object>> schedule(String handler) {
        List<Match> result = matches(handler, LIGA);
        result.sort(Comparator.comparingInt((Match match) -> toInt(match.round)).thenComparingInt(match -> match.kickOff).thenComparing(match -> match.idSchedule));
        return liveJson(result);
    }

    private List<Map<String, Object>> roundMatches(String handler, String round, String gameType) {
        List<Match> result = new ArrayList<>();
        for (Match match : matches(handler, gameType)) {
            if (match.round.equals(round)) {
                result.add(match);
            }
        }
        return liveJson(result);
    }

    private List<Map<String, Object>> gameTypeMatches(String handler, Set<String> gameTypes) {
        List<Match> result = new ArrayList<>();
        for (String gameType : gameTypes) {
            result.addAll(matches(handler, gameType));
        }
        return liveJson(result);
    }

    // International matches in play, or kicking off less than 24 hours before or after now.
    private List<Map<String, Object>> internationalToday(String handler) {
        List<Match> result = new ArrayList<>();
        for (Match match : matches(handler, "15")) {
            if (match.inPlay() || Math.abs(match.kickOff) < 24 * 60) {
                result.add(match);
            }
        }
        return liveJson(result);
    }

    private List<Map<String, Object>> liveJson(List<Match> matches) {
        List<Match> sorted = new ArrayList<>(matches);
        sorted.sort(Comparator.comparingInt((Match match) -> match.kickOff).thenComparing(match -> match.idSchedule));
        List<Map<String, Object>> result = new ArrayList<>();
        for (Match match : sorted) {
            result.add(liveJson(match));
        }
        return result;
    }

    private String time(long minutesFromNow) {
        return String.valueOf(_now + minutesFromNow * 60L);
    }

    private Map<String, Object> liveJson(Match match) {
        Map<String, Object> json = new LinkedHashMap<>();
        boolean started = match.started();
        boolean halfTimeReached = match.status.equals("8") || match.status.equals("9") || match.finished();
        int[] score = match.score(false);
        int[] halfTime = match.score(true);
        json.put("idSchedule", match.idSchedule);
        json.put("idStatus", match.status);
        json.put("round", match.round);
        json.put("gameType", match.comp.gameType);
        json.put("ligaTypeId", match.comp.ligaTypeId);
        json.put("groupName", match.groupBase());
        json.put("matchTime", time(match.kickOff));
        json.put("matchStarted", started ? time(match.kickOff) : "");
        json.put("secondHalfStarted", match.status.equals("9") || match.finished() ? time(match.kickOff + 60) : "");
        json.put("idTeamHome", match.home);
        json.put("idTeamAway", match.away);
        json.put("teamLongNameHome", match.comp.sendTeamNames ? match.homeTeam.teamName : "");
        json.put("teamLongNameAway", match.comp.sendTeamNames ? match.awayTeam.teamName : "");
        json.put("teamLogoGuid1", match.homeTeam.teamLogoGuid);
        json.put("teamLogoGuid2", match.awayTeam.teamLogoGuid);
        json.put("scoreHome", started ? String.valueOf(score[0]) : "");
        json.put("scoreAway", started ? String.valueOf(score[1]) : "");
        json.put("scoreHalfTimeHome", halfTimeReached ? String.valueOf(halfTime[0]) : "");
        json.put("scoreHalfTimeAway", halfTimeReached ? String.valueOf(halfTime[1]) : "");
        json.put("lineupConfirmed", match.lineup != null ? "1" : "0");
        json.put("idTv", match.idTv == null ? "" : match.idTv);
        return json;
    }

    /**
     * The table of the teams of the given matches from their finished matches: "home" counts only
     * home games, "away" only away games, "ht" the half-time scores. Ranked by points, goal
     * difference, goals scored, then name; the info codes come from the competition by position.
     */
    private List<Map<String, Object>> table(List<Match> matches, String standingExtra) {
        Map<String, int[]> rows = new LinkedHashMap<>(); // played, won, drawn, lost, for, against
        List<String> info = Collections.emptyList();
        boolean sendNames = false;
        for (Match match : matches) {
            rows.putIfAbsent(match.home, new int[6]);
            rows.putIfAbsent(match.away, new int[6]);
            if (match.comp.tableInfo != null) {
                info = match.comp.tableInfo;
            }
            sendNames = sendNames || match.comp.sendTeamNames;
        }
        for (Match match : matches) {
            if (!match.finished()) {
                continue;
            }
            int[] score = match.score(standingExtra.equals("ht"));
            if (!standingExtra.equals("away")) {
                addResult(rows.get(match.home), score[0], score[1]);
            }
            if (!standingExtra.equals("home")) {
                addResult(rows.get(match.away), score[1], score[0]);
            }
        }
        List<String> teams = new ArrayList<>(rows.keySet());
        teams.sort(Comparator.comparingInt((String id) -> -points(rows.get(id)))
                .thenComparingInt(id -> -(rows.get(id)[4] - rows.get(id)[5]))
                .thenComparingInt(id -> -rows.get(id)[4])
                .thenComparing(id -> _data.teamById.get(id).teamName));
        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = 0; i < teams.size(); i++) {
            int[] row = rows.get(teams.get(i));
            Team team = _data.teamById.get(teams.get(i));
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("idTeam", team.idTeam);
            json.put("position", String.valueOf(i + 1));
            json.put("gamesPlayed", String.valueOf(row[0]));
            json.put("gamesWon", String.valueOf(row[1]));
            json.put("gamesDraw", String.valueOf(row[2]));
            json.put("gamesLost", String.valueOf(row[3]));
            json.put("goalsFor", String.valueOf(row[4]));
            json.put("goalsAgainst", String.valueOf(row[5]));
            json.put("goalsDiff", String.valueOf(row[4] - row[5]));
            json.put("points", String.valueOf(points(row)));
            json.put("info", i < info.size() ? info.get(i) : "0");
            json.put("teamLogoGuid", team.teamLogoGuid);
            json.put("teamLongName", sendNames ? team.teamName : "");
            result.add(json);
        }
        return result;
    }

    private static void addResult(int[] row, int scored, int conceded) {
        row[0]++;
        if (scored > conceded) {
            row[1]++;
        } else if (scored == conceded) {
            row[2]++;
        } else {
            row[3]++;
        }
        row[4] += scored;
        row[5] += conceded;
    }

    private static int points(int[] row) {
        return row[1] * 3 + row[2];
    }

    private List<Map<String, Object>> groupTables(String handler, String gameType) {
        Map<String, List<Match>> groups = new TreeMap<>();
        for (Match match : matches(handler, gameType)) {
            if (!match.group.isEmpty()) {
                groups.computeIfAbsent(match.group, key -> new ArrayList<>()).add(match);
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map.Entry<String, List<Match>> group : groups.entrySet()) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("groupName", group.getKey());
            json.put("standings", table(group.getValue(), ""));
            result.add(json);
        }
        return result;
    }

    private List<Map<String, Object>> topScorers(List<Match> matches) {
        Map<String, Integer> goals = new HashMap<>();
        for (Match match : matches) {
            for (Event event : match.events) {
                if (!NOT_A_SCORER_GOAL.contains(event.type)) {
                    goals.merge(event.player, 1, Integer::sum);
                }
            }
        }
        List<String> players = new ArrayList<>(goals.keySet());
        players.sort(Comparator.comparingInt((String id) -> -goals.get(id)).thenComparing(id -> _data.playerById.get(id).personName));
        List<Map<String, Object>> result = new ArrayList<>();
        for (String id : players) {
            Player player = _data.playerById.get(id);
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("idPlayer", player.idPlayer);
            json.put("playerName", player.personName);
            json.put("idTeam", player.idTeam);
            json.put("teamShortName", _data.teamById.get(player.idTeam).teamShortName);
            json.put("goals", String.valueOf(goals.get(id)));
            result.add(json);
        }
        return result;
    }

    private List<Map<String, Object>> events(Match match) {
        List<Event> events = new ArrayList<>(match.events);
        events.sort(Comparator.comparingInt(event -> event.minute));
        List<Map<String, Object>> result = new ArrayList<>();
        for (Event event : events) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("idEventType", event.type);
            json.put("minute", String.valueOf(event.minute));
            json.put("idPlayer", event.player);
            json.put("playerName", _data.playerById.get(event.player).personName);
            json.put("assistName", event.assist == null ? "" : _data.playerById.get(event.assist).personName);
            json.put("eventBelongTo", String.valueOf(event.side));
            result.add(json);
        }
        return result;
    }

    private List<Map<String, Object>> playerMatches(String handler, String idPlayer) {
        if (!_data.playerById.containsKey(idPlayer)) {
            throw new HttpError(404, "unknown player " + idPlayer);
        }
        List<Match> played = new ArrayList<>();
        for (Match match : _data.matches) {
            if (!match.comp.handler.equals(handler)) {
                continue;
            }
            for (Event event : match.events) {
                if (event.player.equals(idPlayer) && !NOT_A_SCORER_GOAL.contains(event.type)) {
                    played.add(match);
                    break;
                }
            }
        }
        played.sort(Comparator.comparingInt(match -> match.kickOff));
        List<Map<String, Object>> result = new ArrayList<>();
        for (Match match : played) {
            int goals = 0;
            for (Event event : match.events) {
                if (event.player.equals(idPlayer) && !NOT_A_SCORER_GOAL.contains(event.type)) {
                    goals++;
                }
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("idSchedule", match.idSchedule);
            json.put("matchStart", time(match.kickOff));
            json.put("teamHomeShortName", match.homeTeam.teamShortName);
            json.put("teamAwayShortName", match.awayTeam.teamShortName);
            json.put("goals", String.valueOf(goals));
            result.add(json);
        }
        return result;
    }

    private List<Map<String, Object>> teamCounters(List<Match> matches, Set<String> eventTypes) {
        Map<String, Integer> counts = new HashMap<>();
        for (Match match : matches) {
            for (Event event : match.events) {
                if (eventTypes.contains(event.type)) {
                    counts.merge(event.side == 1 ? match.home : match.away, 1, Integer::sum);
                }
            }
        }
        List<String> teams = new ArrayList<>(counts.keySet());
        teams.sort(Comparator.comparingInt((String id) -> -counts.get(id)).thenComparing(id -> _data.teamById.get(id).teamName));
        List<Map<String, Object>> result = new ArrayList<>();
        for (String id : teams) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("idTeam", id);
            json.put("counter", String.valueOf(counts.get(id)));
            result.add(json);
        }
        return result;
    }

    // One team's players for an event counter; the row's idTeam carries the player's name.
    private List<Map<String, Object>> playerCounters(List<Match> matches, String idTeam, Set<String> eventTypes) {
        team(idTeam);
        Map<String, Integer> counts = new HashMap<>();
        for (Match match : matches) {
            for (Event event : match.events) {
                String eventTeam = event.side == 1 ? match.home : match.away;
                if (eventTypes.contains(event.type) && eventTeam.equals(idTeam)) {
                    counts.merge(event.player, 1, Integer::sum);
                }
            }
        }
        List<String> players = new ArrayList<>(counts.keySet());
        players.sort(Comparator.comparingInt((String id) -> -counts.get(id)).thenComparing(id -> _data.playerById.get(id).personName));
        List<Map<String, Object>> result = new ArrayList<>();
        for (String id : players) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("idTeam", _data.playerById.get(id).personName);
            json.put("counter", String.valueOf(counts.get(id)));
            result.add(json);
        }
        return result;
    }

    // Teams of the competitions marked inTeamDatabase (the app's own teams).
    private List<Map<String, Object>> teamDatabase() {
        Set<String> ids = new HashSet<>();
        for (Match match : _data.matches) {
            if (match.comp.inTeamDatabase) {
                ids.add(match.home);
                ids.add(match.away);
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Team team : sortedTeams(ids)) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("idTeam", team.idTeam);
            json.put("teamName", team.teamName);
            json.put("teamShortName", team.teamShortName);
            json.put("teamLogoGuid", team.teamLogoGuid);
            json.put("alternativeTeamName", team.alternativeTeamName == null ? "" : team.alternativeTeamName);
            result.add(json);
        }
        return result;
    }

    private List<Map<String, Object>> teamNames(Set<String> gameTypes) {
        Set<String> ids = new HashSet<>();
        for (Match match : _data.matches) {
            if (gameTypes.contains(match.comp.gameType)) {
                ids.add(match.home);
                ids.add(match.away);
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Team team : sortedTeams(ids)) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("a", team.idTeam);
            json.put("c", team.teamName);
            result.add(json);
        }
        return result;
    }

    private List<Team> sortedTeams(Set<String> ids) {
        List<Team> teams = new ArrayList<>();
        for (String id : ids) {
            teams.add(_data.teamById.get(id));
        }
        teams.sort(Comparator.comparing(team -> team.teamName));
        return teams;
    }

    private Map<String, Object> lineup(Match match) {
        if (match.lineup == null) {
            throw new HttpError(404, "no line-up for match " + match.idSchedule);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("formationHome", nullToEmpty(match.lineup.formationHome));
        json.put("formationAway", nullToEmpty(match.lineup.formationAway));
        json.put("spectators", nullToEmpty(match.lineup.spectators));
        json.put("venueName", nullToEmpty(match.lineup.venueName));
        json.put("teamHome", lineupTeam(match.homeTeam, match.lineup.home));
        json.put("teamAway", lineupTeam(match.awayTeam, match.lineup.away));
        return json;
    }

    private Map<String, Object> lineupTeam(Team team, LineupTeam lineup) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("teamLogoGuid", team.teamLogoGuid);
        if (lineup.goalKeeper != null) {
            json.put("goalKeeper", person(_data.playerById.get(lineup.goalKeeper)));
        }
        json.put("defenders", persons(lineup.defenders));
        json.put("midfielders", persons(lineup.midfielders));
        json.put("forwarders", persons(lineup.forwarders));
        json.put("starters", persons(lineup.starters));
        json.put("substitutions", persons(lineup.substitutions));
        json.put("coach", coach(team));
        return json;
    }

    private List<Map<String, Object>> persons(List<String> ids) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                result.add(person(_data.playerById.get(id)));
            }
        }
        return result;
    }

    private static Map<String, Object> person(Player player) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("idPlayer", player.idPlayer);
        json.put("personName", player.personName);
        json.put("shirtNumber", nullToEmpty(player.shirtNumber));
        return json;
    }

    private static Map<String, Object> coach(Team team) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("personName", nullToEmpty(team.coach));
        json.put("shirtNumber", "");
        return json;
    }

    private Map<String, Object> squad(Team team) {
        Map<String, List<Map<String, Object>>> byPosition = new LinkedHashMap<>();
        for (String key : Arrays.asList("GK", "DEF", "MID", "FWD", "")) {
            byPosition.put(key, new ArrayList<>());
        }
        for (Player player : _data.players) {
            if (player.idTeam.equals(team.idTeam)) {
                byPosition.get(nullToEmpty(player.position)).add(person(player));
            }
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("coach", coach(team));
        json.put("goalKeepers", byPosition.get("GK"));
        json.put("defenders", byPosition.get("DEF"));
        json.put("midfielders", byPosition.get("MID"));
        json.put("forwarders", byPosition.get("FWD"));
        json.put("players", byPosition.get(""));
        return json;
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    //--------------------------
    // Data file
    //--------------------------

    static class Data {
        JsonObject settings;
        List<Competition> competitions;
        List<Team> teams;
        List<Player> players;
        List<Match> matches;

        transient Set<String> handlers = new HashSet<>();
        transient Map<String, Competition> competitionById = new HashMap<>();
        transient Map<String, Team> teamById = new HashMap<>();
        transient Map<String, Player> playerById = new HashMap<>();
        transient Map<String, Match> matchById = new HashMap<>();

        // Resolves the references between the parts and rejects data that does not fit together.
        void link() {
            if (settings == null || competitions == null || teams == null || players == null || matches == null) {
                throw new IllegalArgumentException("data needs settings, competitions, teams, players and matches");
            }
            handlers = new HashSet<>();
            competitionById = new HashMap<>();
            teamById = new HashMap<>();
            playerById = new HashMap<>();
            matchById = new HashMap<>();
            for (Competition competition : competitions) {
                competitionById.put(competition.id, competition);
                handlers.add(competition.handler);
            }
            for (Team team : teams) {
                teamById.put(team.idTeam, team);
            }
            for (Player player : players) {
                if (!teamById.containsKey(player.idTeam)) {
                    throw new IllegalArgumentException("player " + player.idPlayer + ": unknown team " + player.idTeam);
                }
                if (playerById.put(player.idPlayer, player) != null) {
                    throw new IllegalArgumentException("player id used twice: " + player.idPlayer);
                }
            }
            for (Match match : matches) {
                if (matchById.put(match.idSchedule, match) != null) {
                    throw new IllegalArgumentException("match id used twice: " + match.idSchedule);
                }
                match.comp = competitionById.get(match.competition);
                match.homeTeam = teamById.get(match.home);
                match.awayTeam = teamById.get(match.away);
                if (match.comp == null || match.homeTeam == null || match.awayTeam == null) {
                    throw new IllegalArgumentException("match " + match.idSchedule + ": unknown competition or team");
                }
                if (match.group == null) {
                    match.group = "";
                }
                if (match.events == null) {
                    match.events = new ArrayList<>();
                }
                for (Event event : match.events) {
                    Player player = playerById.get(event.player);
                    if (player == null || (event.assist != null && !playerById.containsKey(event.assist)) || (event.side != 1 && event.side != 2)) {
                        throw new IllegalArgumentException("match " + match.idSchedule + ": bad event at minute " + event.minute);
                    }
                    String sideTeam = event.side == 1 ? match.home : match.away;
                    String otherTeam = event.side == 1 ? match.away : match.home;
                    if (!player.idTeam.equals(event.type.equals("10") ? otherTeam : sideTeam)) {
                        throw new IllegalArgumentException("match " + match.idSchedule + ": player " + player.idPlayer + " is on the wrong side at minute " + event.minute);
                    }
                }
                if (match.lineup != null) {
                    checkLineup(match, match.lineup.home, match.home);
                    checkLineup(match, match.lineup.away, match.away);
                }
            }
        }

        private void checkLineup(Match match, LineupTeam lineup, String idTeam) {
            if (lineup == null) {
                throw new IllegalArgumentException("match " + match.idSchedule + ": line-up needs home and away");
            }
            List<String> ids = new ArrayList<>();
            if (lineup.goalKeeper != null) {
                ids.add(lineup.goalKeeper);
            }
            for (List<String> part : Arrays.asList(lineup.defenders, lineup.midfielders, lineup.forwarders, lineup.starters, lineup.substitutions)) {
                if (part != null) {
                    ids.addAll(part);
                }
            }
            for (String id : ids) {
                Player player = playerById.get(id);
                if (player == null || !player.idTeam.equals(idTeam)) {
                    throw new IllegalArgumentException("match " + match.idSchedule + ": line-up player " + id + " is not of team " + idTeam);
                }
            }
        }
    }

    static class Competition {
        String id;
        String handler;
        String gameType;
        String ligaTypeId;
        boolean inTeamDatabase;
        boolean sendTeamNames;
        List<String> tableInfo;
    }

    static class Team {
        String idTeam;
        String teamName;
        String teamShortName;
        String teamLogoGuid;
        String alternativeTeamName;
        String coach;
    }

    static class Player {
        String idPlayer;
        String idTeam;
        String personName;
        String shirtNumber;
        String position;
    }

    static class Match {
        String idSchedule;
        String competition;
        String round;
        String group;
        String home;
        String away;
        int kickOff; // minutes from the server's start
        String status;
        String idTv;
        List<Event> events;
        Lineup lineup;

        transient Competition comp;
        transient Team homeTeam;
        transient Team awayTeam;

        boolean started() {
            return status.equals("7") || status.equals("8") || status.equals("9") || status.equals("10");
        }

        boolean inPlay() {
            return status.equals("7") || status.equals("8") || status.equals("9");
        }

        boolean finished() {
            return status.equals("10");
        }

        // "A_2" (group A of phase 2) is group "A" in match lists.
        String groupBase() {
            int underscore = group.indexOf('_');
            return underscore < 0 ? group : group.substring(0, underscore);
        }

        // Goals for home and away; with halfTime only those of the first 45 minutes.
        int[] score(boolean halfTime) {
            int[] score = new int[2];
            for (Event event : events) {
                if (!NON_SCORING.contains(event.type) && (!halfTime || event.minute <= 45)) {
                    score[event.side - 1]++;
                }
            }
            return score;
        }
    }

    static class Event {
        int minute;
        String type;
        int side; // 1 home, 2 away: the team the event counts for
        String player;
        String assist;
    }

    static class Lineup {
        String formationHome;
        String formationAway;
        String spectators;
        String venueName;
        LineupTeam home;
        LineupTeam away;
    }

    static class LineupTeam {
        String goalKeeper;
        List<String> defenders;
        List<String> midfielders;
        List<String> forwarders;
        List<String> starters;
        List<String> substitutions;
    }
}
