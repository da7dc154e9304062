/*
 * Stand-in for the game server behind api/ApiService and for the quiz image host. The real
 * server cannot be had, so this plain HTTP server on 127.0.0.1 lets the app's code run: it keeps
 * users and games in memory, computes every answer from the requests it has seen, lets bots play
 * their own turns, deals rounds from the question bank in questions.json, redeems the codes in
 * codes.json and serves a generated one-colour PNG for every quiz image name (GET img/<name>).
 * The api key is read from the header X-Api-Key. The sync's sale value is the system property
 * rocks.sale (0 by default). Test code only; it does not use the app's classes.
 */
package com.dorradex.rocks.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class GameServer {

    static final List<String> LANGS = Arrays.asList("de", "en", "es", "fr", "it", "pt", "ru");
    static final int[] CATEGORY_IDS = {0, 1, 2, 3, 4};
    static final int ROUNDS = 4, PAGE = 20, TURN_SECONDS = 172800, RP_GIVEN = 3, RP_LEFT = 10, FREE_GAME_LIMIT = 30;
    static final String NO_EMAIL = "noreply@mail.example";
    static final String[] ATTACKS = {"attack_distract", "attack_blur", "attack_blackout"};
    static final String[] ROLL_ITEMS = {"hair_34", "eyes_37", "mouth_24", "access_37", "beard_3"};
    static final Map<String, Integer> PRICES = new LinkedHashMap<>();

    static {
        PRICES.put("reroll", 20);
        PRICES.put("show_solution", 50);
        PRICES.put("joker_remove_letter", 10);
        PRICES.put("joker_set_letter", 20);
        PRICES.put("joker_bonus_time", 15);
        PRICES.put("attack_distract", 30);
        PRICES.put("attack_blur", 50);
        PRICES.put("attack_blackout", 80);
        PRICES.put("item_image", 100);
    }

    static class User {
        String id, username, apiKey, deviceId, pw, email, fbToken, fcmToken, lang, lastDaily;
        int[] image = {1, 1, 30, 6, 11, 22, 0, 0};
        boolean bot, premium, optIn, optIn2;
        int coins = 200, rp, team, won, lost, streak, coinsEarned, coinsSpent;
        Map<String, Integer> rpMonth = new HashMap<>(), wonMonth = new HashMap<>(), refMonth = new HashMap<>();
        Set<Integer> achievements = new TreeSet<>();
        Set<String> friends = new LinkedHashSet<>(), redeemed = new HashSet<>();
        List<String> inventory = new ArrayList<>(), pendingReferrals = new ArrayList<>();
        Map<Integer, int[]> categories = new TreeMap<>(); // category -> correct, wrong, points, quizzes
    }

    /** What a player sent for one round; serialised as the app's PlayerData. */
    static class Result {
        int[] scores = new int[3], times = new int[3];
        boolean[] jokers = new boolean[3];
    }

    static class Round {
        int category;
        int[] quizIds;
        Map<String, Result> results = new LinkedHashMap<>();
    }

    static class Match {
        String id, type, key, lang, requestKey, phase = "CATEGORY", turn, winner, deleteContext;
        List<String> players = new ArrayList<>();
        boolean accepted = true;
        int rpGiven;
        long lastMoveAt, order;
        List<Round> rounds = new ArrayList<>();
        Set<String> claimed = new HashSet<>(), hiddenFor = new HashSet<>(), attackedThisTurn = new HashSet<>();
        Map<String, Integer> rolls = new HashMap<>(), rpDue = new HashMap<>();
        Map<String, JsonObject> pendingAttack = new HashMap<>();
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Match> games = new LinkedHashMap<>();
    private final Map<Integer, List<JsonObject>> bank = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> quizzes = new HashMap<>();
    private final Map<String, Integer> codes = new HashMap<>();
    private final Set<String> purchasesAccepted = new HashSet<>(), purchasesUsed = new HashSet<>();
    private final List<String> feedback = new ArrayList<>();
    private long moves;

    private GameServer(int port) throws IOException {
        JsonObject questions = resource("questions.json");
        for (Map.Entry<String, JsonElement> category : questions.entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement quiz : category.getValue().getAsJsonArray()) {
                list.add(quiz.getAsJsonObject());
                quizzes.put(quiz.getAsJsonObject().get("id").getAsInt(), quiz.getAsJsonObject());
            }
            bank.put(Integer.valueOf(category.getKey()), list);
        }
        for (Map.Entry<String, JsonElement> code : resource("codes.json").entrySet())
            codes.put(code.getKey(), code.getValue().getAsInt());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static GameServer start(int port) {
        try {
            GameServer server = new GameServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The stand-in cannot check a store signature, so it verifies no purchase by itself: only a
     * test's own call marks an order id or purchase token as paid.
     */
    public synchronized void acceptPurchase(String purchaseId) {
        purchasesAccepted.add(purchaseId);
    }

    private JsonObject resource(String name) throws IOException {
        try (InputStreamReader in = new InputStreamReader(GameServer.class.getResourceAsStream(name), StandardCharsets.UTF_8)) {
            return gson.fromJson(in, JsonObject.class);
        }
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.startsWith("img/")) {
                out = image(path.substring(4));
                type = "image/png";
            } else {
                out = gson.toJson(route(ex, path)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            out = gson.toJson(obj("error", f.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (NumberFormatException | JsonParseException | IllegalStateException | NullPointerException e) {
            code = 400;
            out = gson.toJson(obj("error", "bad request")).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> decode(String raw, Map<String, String> into) throws IOException {
        if (raw != null && !raw.isEmpty())
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return into;
    }

    private Object route(HttpExchange ex, String path) throws IOException {
        Map<String, String> p = decode(ex.getRequestURI().getRawQuery(), new HashMap<>());
        String body = new String(readAll(ex), StandardCharsets.UTF_8);
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        boolean form = contentType.contains("x-www-form-urlencoded");
        if (form)
            decode(body, p);
        JsonElement json = !form && !body.trim().isEmpty() ? gson.fromJson(body, JsonElement.class) : null;

        String[] s = path.split("/");
        String route = s.length >= 2 && s[0].equals("games") ? "games/*" + (s.length > 2 ? "/" + s[2] : "")
                : s.length == 3 && s[0].equals("users") && s[1].equals("name") ? "users/name/*" : path;
        route = ex.getRequestMethod() + " " + route;

        switch (route) {
            case "POST auth/register":
                return register(p);
            case "POST auth/login":
                return login(p);
            case "GET auth/resetPw":
                if (find(x -> p.get("email") != null && p.get("email").equals(x.email)) == null)
                    throw new Fail(404, "email not taken");
                return ok();
        }
        User u = auth(ex, p);
        if (u == null)
            throw new Fail(401, "unauthorized");
        Match g = s[0].equals("games") && s.length >= 2 ? match(s[1], u) : null;
        switch (route) {
            case "GET auth/addMethod": // a password comes only in a POST form, never in the URL
                if ("pw".equals(p.get("method")))
                    throw new Fail(405, "method not allowed");
            case "POST auth/addMethod":
                return addMethod(u, p);
            case "POST games":
                return view(create(u, p), u);
            case "GET games":
                return sync(u, Integer.parseInt(p.getOrDefault("offset", "0")));
            case "GET request":
                return request(u, p);
            case "GET games/*":
                return view(g, u);
            case "GET games/*/play":
                if (g.phase.equals("CATEGORY"))
                    throw new Fail(409, "choose a category first");
                if (!g.phase.equals("PLAY") || !u.id.equals(g.turn) || last(g).results.containsKey(u.id))
                    throw new Fail(403, "not your turn");
                return quizCategory(last(g), g.pendingAttack.get(u.id));
            case "POST games/*/play":
                return form ? chooseCategory(g, u, p) : playMove(g, u, json.getAsJsonObject());
            case "GET games/*/history": {
                int index = Integer.parseInt(need(p, "index"));
                if (index < 0 || index >= g.rounds.size())
                    throw new Fail(404, "no such round");
                if (!g.rounds.get(index).results.containsKey(u.id) && !g.phase.equals("OVER"))
                    throw new Fail(403, "round not played");
                return quizCategory(g.rounds.get(index), null);
            }
            case "DELETE games/*":
                if (g.phase.equals("OVER")) {
                    g.hiddenFor.add(u.id);
                    claim(g, u.id);
                } else {
                    String other = other(g, u.id);
                    finish(g, other == null ? "" : other);
                    g.deleteContext = u.id;
                    g.rpDue.put(u.id, -RP_LEFT);
                    g.players.forEach(id -> claim(g, id));
                }
                return ok();
            case "GET games/*/dismiss":
                if (!g.phase.equals("OVER"))
                    throw new Fail(403, "game is running");
                claim(g, u.id);
                return ok();
            case "GET games/*/solution":
                if (!u.premium)
                    charge(u, PRICES.get("show_solution"));
                return ok();
            case "GET games/*/roll":
                return roll(g, u);
            case "GET games/*/feedback":
                feedback.add(g.id + "," + p.get("index") + "," + p.get("issue") + "," + p.get("description"));
                return ok();
            case "GET games/*/attack":
                return attack(g, u, p);
            case "GET join":
                return join(u, need(p, "key"));
            case "GET users/name/*": {
                User x = byName(s[2]);
                if (x == null)
                    throw new Fail(404, "no such user");
                return player(x, u, x.rp, null);
            }
            case "GET users/facebook": {
                JsonArray list = new JsonArray();
                for (User x : users.values())
                    if (x != u && x.fbToken != null)
                        list.add(player(x, u, x.rp, x.username));
                return list;
            }
            case "GET me":
                return obj("id", u.id, "username", u.username, "image", u.image, "premium", u.premium, "inventory", u.inventory);
            case "GET me/stats":
                return stats(u);
            case "GET me/optin":
                u.optIn = Boolean.parseBoolean(p.get("value"));
                u.optIn2 = Boolean.parseBoolean(p.get("value2"));
                return ok();
            case "GET me/language":
                if (!LANGS.contains(p.get("lang")))
                    throw new Fail(400, "unknown language");
                u.lang = p.get("lang");
                return ok();
            case "POST me/iap":
                return purchase(u, p);
            case "POST me/buy": {
                String item = need(p, "item");
                if (!item.matches("(background|head|eyes|eyebrow|mouth|hair|access|beard)_\\d+"))
                    throw new Fail(400, "unknown item");
                if (u.inventory.contains(item))
                    throw new Fail(409, "already owned");
                charge(u, PRICES.get("item_image"));
                u.inventory.add(item);
                return ok();
            }
            case "GET me/redeem": {
                String key = need(p, "key");
                if (!codes.containsKey(key))
                    throw new Fail(404, "invalid code");
                if (!u.redeemed.add(key))
                    throw new Fail(409, "already redeemed");
                credit(u, codes.get(key));
                return obj("bonus", "coins", "amount", codes.get(key));
            }
            case "GET setKey":
                u.fcmToken = need(p, "key");
                return ok();
            case "GET team/choose": {
                int team = Integer.parseInt(need(p, "team"));
                if (team != 1 && team != 2)
                    throw new Fail(400, "unknown team");
                if (u.team != 0)
                    throw new Fail(403, "team already chosen");
                u.team = team;
                return ok();
            }
            case "GET team":
                return season(u);
            case "GET me/claimShareBonus": {
                int key = Integer.parseInt(need(p, "key"));
                if (key < 0 || key > 2)
                    throw new Fail(400, "unknown share");
                if (!u.achievements.add(70 + key))
                    throw new Fail(409, "already claimed");
                credit(u, 30);
                return ok();
            }
            case "GET me/daily":
                if (today().equals(u.lastDaily))
                    throw new Fail(403, "already claimed");
                u.lastDaily = today();
                credit(u, 10);
                return ok();
            case "GET me/claim":
                if (u.pendingReferrals.isEmpty())
                    throw new Fail(404, "no referrals");
                credit(u, 50 * u.pendingReferrals.size());
                u.pendingReferrals.clear();
                return ok();
            case "GET me/friends": {
                JsonArray list = new JsonArray();
                for (String id : u.friends)
                    list.add(player(users.get(id), u, users.get(id).rp, null));
                return list;
            }
            case "POST me/friends": {
                User x = users.get(need(p, "user_id"));
                if (x == null)
                    throw new Fail(404, "no such user");
                if (x == u)
                    throw new Fail(400, "that is you");
                u.friends.add(x.id);
                return ok();
            }
            case "DELETE me/friends":
                if (!users.containsKey(need(p, "user_id")))
                    throw new Fail(404, "no such user");
                u.friends.remove(p.get("user_id"));
                return ok();
            case "POST me/image": {
                int[] image = gson.fromJson(json, int[].class);
                if (image.length != 8 || Arrays.stream(image).anyMatch(i -> i < 0))
                    throw new Fail(400, "an image has 8 parts");
                u.image = image;
                return ok();
            }
            case "GET rankings":
                return rankings(u, p);
        }
        throw new Fail(404, "unknown route " + route);
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    private User auth(HttpExchange ex, Map<String, String> p) {
        String apiKey = ex.getRequestHeaders().getFirst("X-Api-Key");
        return apiKey == null || apiKey.isEmpty() ? null : find(x -> apiKey.equals(x.apiKey));
    }

    // ---- accounts ----

    private JsonObject register(Map<String, String> p) {
        String name = need(p, "username").trim().toLowerCase(Locale.ROOT);
        if (!name.matches("[a-z0-9._-]{4,20}"))
            throw new Fail(400, "invalid username");
        if (byName(name) != null)
            throw new Fail(403, "username taken");
        String language = p.get("language");
        String lang = language != null && language.length() >= 2 ? language.substring(0, 2).toLowerCase(Locale.ROOT) : "";
        User u = newUser("u", name, LANGS.contains(lang) ? lang : "en");
        u.deviceId = p.get("deviceId");
        String promo = p.get("promo");
        User referrer = promo == null ? null : find(x -> x != u && !x.bot && (promo.equalsIgnoreCase(x.username) || promo.equals(x.id)));
        if (referrer != null) {
            referrer.pendingReferrals.add(name);
            referrer.refMonth.merge(month(), 1, Integer::sum);
        }
        return account(u);
    }

    private JsonObject login(Map<String, String> p) {
        if ("fb".equals(p.get("method"))) {
            String token = need(p, "token");
            User u = find(x -> token.equals(x.fbToken));
            if (u == null) {
                u = newUser("u", "fb_" + (users.size() + 1), "en");
                u.fbToken = token;
            }
            return account(u);
        }
        if (!"pw".equals(p.get("method")))
            throw new Fail(400, "unknown login method");
        User u = byName(need(p, "username"));
        String pw = p.get("password");
        if (u == null || u.pw == null || pw == null || !(pw.equals(u.pw) || pw.equals(sha256(u.pw))))
            throw new Fail(401, "invalid credentials");
        return account(u);
    }

    private JsonObject addMethod(User u, Map<String, String> p) {
        switch (String.valueOf(p.get("method"))) {
            case "fb": {
                String token = need(p, "token");
                if (find(x -> x != u && token.equals(x.fbToken)) != null)
                    return obj("error", "facebook account is taken");
                u.fbToken = token;
                return ok();
            }
            case "pw": {
                String pw = need(p, "pw"), email = p.get("email");
                if (pw.length() < 3)
                    throw new Fail(400, "password too short");
                boolean realEmail = email != null && !email.isEmpty() && !email.equals(NO_EMAIL);
                if (realEmail && find(x -> x != u && email.equalsIgnoreCase(x.email)) != null)
                    return obj("error", "email is taken");
                u.pw = pw;
                if (realEmail)
                    u.email = email;
                u.achievements.add(52);
                return ok();
            }
        }
        throw new Fail(400, "unknown login method");
    }

    private User newUser(String prefix, String name, String lang) {
        User u = new User();
        u.id = prefix + (users.size() + 1);
        u.username = name;
        u.lang = lang;
        u.bot = prefix.equals("b");
        u.apiKey = u.bot ? null : UUID.randomUUID().toString().replace("-", "");
        users.put(u.id, u);
        return u;
    }

    private JsonObject account(User u) {
        return obj("id", u.id, "apiKey", u.apiKey, "language", u.lang, "username", u.username);
    }

    private User byName(String name) {
        return find(x -> x.username.equalsIgnoreCase(name));
    }

    private User find(Predicate<User> test) {
        for (User u : users.values())
            if (test.test(u))
                return u;
        return null;
    }

    // ---- games ----

    private Match create(User u, Map<String, String> p) {
        String type = need(p, "type");
        if (type.equals("whatsapp"))
            return newMatch("whatsapp", u, null);
        if (!type.equals("random") && !type.equals("friend"))
            throw new Fail(400, "unknown game type");
        if (!u.premium && games.values().stream().filter(g -> g.players.contains(u.id) && !g.phase.equals("OVER")).count() >= FREE_GAME_LIMIT)
            throw new Fail(403, "too many running games");
        if (type.equals("random")) {
            User bot = newUser("b", "robo" + (users.size() + 1), u.lang);
            return newMatch("random", u, bot);
        }
        User friend = users.get(need(p, "player"));
        if (friend == null)
            throw new Fail(404, "no such user");
        if (friend == u)
            throw new Fail(400, "that is you");
        Match g = newMatch("friends", u, friend);
        g.accepted = friend.bot;
        g.requestKey = newKey();
        return g;
    }

    private Match newMatch(String type, User creator, User opponent) {
        Match g = new Match();
        g.id = "g" + (games.size() + 1);
        g.type = type;
        g.key = newKey();
        g.lang = creator.lang;
        g.players.add(creator.id);
        if (opponent != null)
            g.players.add(opponent.id);
        g.turn = creator.id;
        moved(g);
        games.put(g.id, g);
        return g;
    }

    private String newKey() {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        while (true) {
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < 8; i++)
                key.append(chars.charAt(random.nextInt(chars.length())));
            String k = key.toString();
            if (games.values().stream().noneMatch(g -> k.equals(g.key) || k.equals(g.requestKey)))
                return k;
        }
    }

    private Match match(String id, User u) {
        Match g = games.get(id);
        if (g == null || !g.players.contains(u.id))
            throw new Fail(404, "no such game");
        return g;
    }

    private void moved(Match g) {
        g.lastMoveAt = System.currentTimeMillis();
        g.order = ++moves;
    }

    private static Round last(Match g) {
        return g.rounds.get(g.rounds.size() - 1);
    }

    private static String other(Match g, String id) {
        for (String p : g.players)
            if (!p.equals(id))
                return p;
        return null;
    }

    private static boolean running(Match g) {
        return !g.phase.equals("OVER");
    }

    private static String status(Match g, String viewer) {
        if (!running(g))
            return "OVER";
        if (viewer.equals(g.turn))
            return g.phase;
        if (g.turn == null)
            return g.type.equals("random") ? "WAITING_RANDOM" : "WAITING";
        if (!g.accepted && g.turn.equals(g.players.get(1)))
            return "WAITING_ACCEPT";
        return g.phase;
    }

    private static boolean yourTurn(Match g, String viewer) {
        return running(g) ? viewer.equals(g.turn) : !g.claimed.contains(viewer);
    }

    private static boolean canAttack(Match g, String viewer) {
        return running(g) && g.accepted && g.turn != null && !g.turn.equals(viewer) && !g.attackedThisTurn.contains(viewer);
    }

    private static int total(Match g, String player) {
        int total = 0;
        for (Round round : g.rounds)
            if (round.results.containsKey(player))
                for (int score : round.results.get(player).scores)
                    total += score;
        return total;
    }

    private JsonObject view(Match g, User v) {
        JsonArray players = new JsonArray();
        for (String id : g.players)
            players.add(player(users.get(id), v, total(g, id), null));
        JsonArray rounds = new JsonArray();
        for (Round round : g.rounds)
            rounds.add(obj("category", round.category, "player_data", round.results));
        long ttl = running(g) ? Math.max(0, TURN_SECONDS - (System.currentTimeMillis() - g.lastMoveAt) / 1000) : 0;
        return obj("id", g.id, "status", status(g, v.id), "type", g.type, "key", g.key, "lang", g.lang,
                "player_count", g.players.size(), "players", players, "winner", g.winner, "rp_given", g.rpGiven,
                "rounds", rounds, "your_turn", yourTurn(g, v.id), "current_round", Math.max(0, g.rounds.size() - 1),
                "accepted", g.accepted, "can_attack", canAttack(g, v.id), "delete_context", g.deleteContext, "ttl", ttl);
    }

    private JsonObject sync(User u, int offset) {
        List<Match> mine = games.values().stream()
                .filter(g -> g.players.contains(u.id) && !g.hiddenFor.contains(u.id) && (g.accepted || !u.id.equals(g.players.get(1))))
                .sorted(Comparator.comparingInt((Match g) -> (running(g) ? 0 : 2) + (yourTurn(g, u.id) ? 0 : 1))
                        .thenComparingLong(g -> -g.order))
                .collect(Collectors.toList());
        JsonArray page = new JsonArray();
        Set<String> ids = new LinkedHashSet<>(Collections.singleton(u.id));
        for (Match g : mine.subList(Math.min(offset, mine.size()), Math.min(offset + PAGE, mine.size()))) {
            Map<String, Integer> scores = new LinkedHashMap<>();
            for (String id : g.players)
                scores.put(id, total(g, id));
            ids.addAll(g.players);
            page.add(obj("id", g.id, "status", status(g, u.id), "type", g.type, "scores", scores,
                    "your_turn", yourTurn(g, u.id), "current_round", Math.max(0, g.rounds.size() - 1),
                    "winner", g.winner, "accepted", g.accepted, "delete_context", g.deleteContext));
        }
        JsonArray players = new JsonArray();
        for (String id : ids)
            players.add(player(users.get(id), u, users.get(id).rp, null));
        Map<String, JsonObject> requests = new LinkedHashMap<>();
        for (Match g : games.values())
            if (running(g) && !g.accepted && g.players.get(1).equals(u.id))
                requests.put(g.requestKey, obj("actor_name", users.get(g.players.get(0)).username));
        JsonObject updates = obj("rp", u.rp, "coins", u.coins, "team", u.team, "premium", u.premium,
                "achievements", u.achievements, "prices", PRICES, "sale", Integer.getInteger("rocks.sale", 0), "language", u.lang, "languages", LANGS,
                "referrals", u.pendingReferrals, "opt_in", u.optIn, "opt_in2", u.optIn2,
                "daily_available", !today().equals(u.lastDaily), "rank_local", rank(u, u.lang, false), "requests", requests);
        return obj("count", mine.size(), "games", page, "players", players, "updates", updates);
    }

    private JsonObject request(User u, Map<String, String> p) {
        String key = need(p, "key");
        Match g = games.values().stream().filter(x -> key.equals(x.requestKey)).findFirst().orElse(null);
        if (g == null || !running(g) || !g.players.get(1).equals(u.id))
            throw new Fail(404, "no such request");
        switch (String.valueOf(p.get("action"))) {
            case "accept":
                g.accepted = true;
                return obj("id", g.id);
            case "decline":
                g.phase = "OVER";
                g.turn = null;
                g.winner = "";
                g.deleteContext = "declined";
                g.claimed.addAll(g.players);
                g.hiddenFor.add(u.id);
                return ok();
        }
        throw new Fail(400, "unknown action");
    }

    private JsonObject join(User u, String key) {
        Match g = games.values().stream().filter(x -> key.equals(x.key) && running(x)).findFirst().orElse(null);
        if (g == null)
            throw new Fail(404, "no such game");
        if (g.players.contains(u.id))
            return obj("id", g.id);
        if (g.players.size() >= 2)
            throw new Fail(403, "game full");
        g.players.add(u.id);
        if (g.turn == null) {
            g.turn = u.id;
            g.phase = "PLAY";
        }
        return obj("id", g.id);
    }

    private JsonObject chooseCategory(Match g, User u, Map<String, String> p) {
        if (!g.phase.equals("CATEGORY") || !u.id.equals(g.turn))
            throw new Fail(403, "not your turn");
        int category = Integer.parseInt(need(p, "category"));
        if (Boolean.parseBoolean(p.get("rerolled")))
            charge(u, PRICES.get("reroll"));
        addRound(g, category);
        return obj("id", g.id);
    }

    private void addRound(Match g, int category) {
        Round round = new Round();
        round.category = category;
        List<JsonObject> pool = new ArrayList<>(bank.containsKey(category) ? bank.get(category) : quizzes.values());
        pool.sort(Comparator.comparingInt(q -> q.get("id").getAsInt()));
        Collections.shuffle(pool, new Random(Objects.hash(g.id, g.rounds.size())));
        round.quizIds = pool.stream().limit(3).mapToInt(q -> q.get("id").getAsInt()).toArray();
        g.rounds.add(round);
        g.phase = "PLAY";
    }

    private JsonObject quizCategory(Round round, JsonObject attack) {
        JsonArray list = new JsonArray();
        for (int id : round.quizIds)
            list.add(quizzes.get(id));
        return obj("category", round.category, "quizzes", list, "attack", attack);
    }

    private JsonObject playMove(Match g, User u, JsonObject body) {
        if (!g.phase.equals("PLAY") || !u.id.equals(g.turn) || last(g).results.containsKey(u.id))
            throw new Fail(403, "not your turn");
        int[] scores = gson.fromJson(body.get("scores"), int[].class);
        float[] times = gson.fromJson(body.get("times"), float[].class);
        int[][] jokers = body.has("jokers") ? gson.fromJson(body.get("jokers"), int[][].class) : new int[3][5];
        store(g, u, scores, times, jokers);
        next(g, u.id);
        return ok();
    }

    /** Stores a round result, books its coins and category stats, and passes the turn on. */
    private void store(Match g, User u, int[] scores, float[] times, int[][] jokers) {
        Round round = last(g);
        Result result = new Result();
        int earned = 0, cost = 0;
        int[] stats = u.categories.computeIfAbsent(round.category, c -> new int[4]);
        for (int q = 0; q < 3; q++) {
            result.scores[q] = Math.max(0, Math.min(20, scores[q]));
            result.times[q] = Math.max(0, Math.min(30, Math.round(times[q])));
            int[] used = q < jokers.length && jokers[q] != null ? Arrays.copyOf(jokers[q], 5) : new int[5];
            result.jokers[q] = Arrays.stream(used).anyMatch(n -> n > 0);
            if (result.scores[q] > 0)
                earned += times[q] <= 5 ? 20 : times[q] <= 10 ? 10 : 5;
            cost += used[0] * PRICES.get("joker_remove_letter") + used[1] * PRICES.get("joker_set_letter")
                    + used[2] * PRICES.get("joker_bonus_time") + (u.premium ? 0 : used[3] * PRICES.get("show_solution"));
            stats[result.scores[q] > 0 ? 0 : 1]++;
            stats[2] += result.scores[q];
            stats[3]++;
        }
        round.results.put(u.id, result);
        credit(u, earned);
        cost = Math.min(cost, u.coins);
        u.coins -= cost;
        u.coinsSpent += cost;
        g.pendingAttack.remove(u.id);
        g.attackedThisTurn.clear();
        moved(g);
    }

    /** Passes the turn on after player's result, then lets bots play until a human's turn or the end. */
    private void next(Match g, String player) {
        String other = other(g, player);
        if (other == null) {
            g.turn = null;
        } else if (!last(g).results.containsKey(other)) {
            g.turn = other;
            g.phase = "PLAY";
        } else if (g.rounds.size() == ROUNDS) {
            int mine = total(g, player), theirs = total(g, other);
            finish(g, mine == theirs ? "both" : mine > theirs ? player : other);
        } else {
            g.phase = "CATEGORY";
            g.turn = player;
        }
        User turn = g.turn == null ? null : users.get(g.turn);
        if (turn == null || !turn.bot || !running(g))
            return;
        int r = g.rounds.size();
        if (g.phase.equals("CATEGORY")) {
            addRound(g, CATEGORY_IDS[Math.floorMod(g.id.hashCode() + r, CATEGORY_IDS.length)]);
            r++;
        }
        Random seeded = new Random(Objects.hash(g.id, r - 1));
        int[] scores = new int[3];
        float[] times = new float[3];
        for (int q = 0; q < 3; q++) {
            int t = 3 + seeded.nextInt(23);
            boolean solved = seeded.nextDouble() < 0.6;
            scores[q] = solved ? (t <= 5 ? 20 : 20 - 2 * (t / 5)) : 0;
            times[q] = solved ? t : 30;
        }
        store(g, turn, scores, times, new int[3][5]);
        next(g, turn.id);
    }

    /**
     * Ends a game: win/loss stats at once, rank points as GameOverFragment shows them, due to each
     * player until he claims the game.
     */
    private void finish(Match g, String winner) {
        g.phase = "OVER";
        g.turn = null;
        g.winner = winner;
        g.rpGiven = RP_GIVEN;
        for (String id : g.players) {
            User x = users.get(id);
            if (winner.equals("both")) {
                g.rpDue.put(id, RP_GIVEN);
            } else if (winner.equals(id)) {
                g.rpDue.put(id, 5 + RP_GIVEN);
                x.won++;
                x.streak++;
                x.wonMonth.merge(month(), 1, Integer::sum);
            } else {
                g.rpDue.put(id, -RP_GIVEN);
                x.lost++;
                x.streak = 0;
            }
            if (x.bot)
                claim(g, id);
        }
    }

    /** The player has seen the game's end (dismiss, bonus roll, leaving): his rank points count, once. */
    private void claim(Match g, String id) {
        g.claimed.add(id);
        Integer rp = g.rpDue.remove(id);
        if (rp != null)
            addRp(users.get(id), rp);
    }

    private JsonObject roll(Match g, User u) {
        int rolls = g.rolls.getOrDefault(u.id, 0);
        if (running(g) || !u.id.equals(g.winner) || rolls >= 2)
            throw new Fail(403, "no roll left");
        g.rolls.put(u.id, rolls + 1);
        claim(g, u.id);
        Random seeded = new Random(Objects.hash(g.id, u.id, rolls));
        if (seeded.nextInt(10) < 7) {
            int amount = new int[]{30, 50, 80, 100}[seeded.nextInt(4)];
            credit(u, amount);
            return obj("type", "COINS", "amount", amount);
        }
        String item = ROLL_ITEMS[seeded.nextInt(ROLL_ITEMS.length)];
        if (!u.inventory.contains(item))
            u.inventory.add(item);
        return obj("type", "ITEM", "item", item, "amount", 1);
    }

    private JsonObject attack(Match g, User u, Map<String, String> p) {
        int method = Integer.parseInt(need(p, "method")), extras = Integer.parseInt(need(p, "extras"));
        if (method < 0 || method > 2 || extras < 0 || extras > 2)
            throw new Fail(400, "unknown attack");
        if (!canAttack(g, u.id) || !g.turn.equals(p.get("target")))
            throw new Fail(403, "no attack possible");
        if (!Boolean.parseBoolean(p.get("video")))
            charge(u, PRICES.get(ATTACKS[method]));
        g.pendingAttack.put(g.turn, obj("issuer", u.id, "attack", method, "extra", extras));
        g.attackedThisTurn.add(u.id);
        if (method == 0)
            u.achievements.add(60);
        return ok();
    }

    // ---- players, coins, ranks ----

    private JsonObject player(User x, User viewer, int score, String realName) {
        return obj("id", x.id, "username", x.username, "image", x.image, "score", score,
                "is_friend", viewer.friends.contains(x.id), "premium", x.premium, "rname", realName);
    }

    private void credit(User u, int coins) {
        u.coins += coins;
        u.coinsEarned += coins;
    }

    private void charge(User u, int coins) {
        if (u.coins < coins)
            throw new Fail(403, "not enough coins");
        u.coins -= coins;
        u.coinsSpent += coins;
    }

    private void addRp(User u, int delta) {
        u.rp = Math.max(0, u.rp + delta);
        u.rpMonth.put(month(), Math.max(0, u.rpMonth.getOrDefault(month(), 0) + delta));
    }

    private static int score(User u, boolean month) {
        return month ? u.rpMonth.getOrDefault(month(), 0) : u.rp;
    }

    /** Users (all, or those with the given game language) by rank points, best first. */
    private List<User> ranked(String lang, boolean month) {
        return users.values().stream().filter(x -> lang == null || lang.equals(x.lang))
                .sorted(Comparator.comparingInt((User x) -> -score(x, month)).thenComparing(x -> x.username))
                .collect(Collectors.toList());
    }

    private int rank(User u, String lang, boolean month) {
        return ranked(lang, month).indexOf(u) + 1;
    }

    private JsonObject rankings(User u, Map<String, String> p) {
        String scope = String.valueOf(p.get("scope"));
        if (!Arrays.asList("global", "global_month", "local", "local_month").contains(scope))
            throw new Fail(400, "unknown scope");
        boolean month = scope.endsWith("_month");
        String lang = scope.startsWith("local") ? need(p, "lang") : null;
        List<User> list = ranked(lang, month);
        int skip = Integer.parseInt(p.getOrDefault("skip", "0"));
        JsonArray ranks = new JsonArray();
        for (User x : list.subList(Math.min(skip, list.size()), Math.min(skip + PAGE, list.size())))
            ranks.add(player(x, u, score(x, month), null));
        return obj("ranks", ranks, "my_rank", list.indexOf(u), "my_score", score(u, month));
    }

    private JsonObject stats(User u) {
        JsonObject categories = new JsonObject();
        for (Map.Entry<Integer, int[]> c : u.categories.entrySet()) {
            int[] s = c.getValue();
            categories.add(String.valueOf(c.getKey()), obj("correct", s[0], "wrong", s[1], "average", s[3] == 0 ? 0f : (float) s[2] / s[3]));
        }
        return obj("rank_points", u.rp, "rank_global", rank(u, null, false), "rank_global_month", rank(u, null, true),
                "rank_local", rank(u, u.lang, false), "rank_local_month", rank(u, u.lang, true),
                "coins_spent", u.coinsSpent, "coins_earned", u.coinsEarned, "won", u.won, "lost", u.lost,
                "won_streak", u.streak, "won_month", u.wonMonth.getOrDefault(month(), 0), "categories", categories);
    }

    private JsonObject season(User u) {
        int[] wins = new int[3], refs = new int[3];
        for (User x : users.values()) {
            wins[x.team] += x.wonMonth.getOrDefault(month(), 0);
            refs[x.team] += x.refMonth.getOrDefault(month(), 0);
        }
        long end = LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1).plusMonths(1).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        return obj("my_team", u.team, "end_date", end,
                "current_state", obj("wins_1", wins[1], "wins_2", wins[2], "ref_1", refs[1], "ref_2", refs[2]));
    }

    private JsonObject purchase(User u, Map<String, String> p) {
        if (!"google".equals(p.get("method")))
            throw new Fail(400, "unknown store");
        JsonObject data = gson.fromJson(need(p, "data"), JsonObject.class);
        String purchaseId = data.has("orderId") ? data.get("orderId").getAsString() : data.get("purchaseToken").getAsString();
        int product = data.get("productId").getAsInt();
        int coins = product == 10001 ? 5000 : product == 10002 ? 750 : product == 10003 ? 1250 : product == 10004 ? 2500
                : product == 10005 ? 5500 : product == 10006 ? 12000 : product == 10007 ? 20000
                : product == 10008 || product == 10014 ? 35000 : product == 10013 ? 300 : 0;
        boolean premium = product >= 10011 && product <= 10050;
        if (!premium && coins == 0)
            throw new Fail(400, "unknown product");
        if (purchasesUsed.contains(purchaseId))
            throw new Fail(400, "IAP already used");
        if (!purchasesAccepted.contains(purchaseId))
            throw new Fail(403, "purchase not verified");
        purchasesUsed.add(purchaseId);
        u.premium |= premium;
        credit(u, coins);
        return ok();
    }

    // ---- small helpers ----

    private JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2)
            o.add((String) keysAndValues[i], gson.toJsonTree(keysAndValues[i + 1]));
        return o;
    }

    private static JsonObject ok() {
        return new JsonObject();
    }

    private static String need(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null)
            throw new Fail(400, "missing " + name);
        return value;
    }

    private static String today() {
        return LocalDate.now(ZoneOffset.UTC).toString();
    }

    private static String month() {
        return today().substring(0, 7);
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 64x64 PNG in one colour taken from the image name. */
    private static byte[] image(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.replaceAll("\\.\\w+$", "").hashCode() & 0xffff) / 65536f, 0.5f, 0.85f);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++)
                img.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }
}
