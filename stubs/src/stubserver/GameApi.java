package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.State.Bet;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Games, bets, results, hot numbers, hearing and live draws. Games, their rules ("game_rules":
 * "default" plus overrides per game id), multipliers and sold-out numbers come from the data file;
 * bets are kept in memory. Results are not stored: every draw of the last results.days days that
 * has already taken place gets numbers drawn from a Random seeded with results.seed, the date, the
 * game and the draw, so they are the same on every start and every call, unless results.drawn
 * gives that draw's result.
 */
class GameApi {
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /** Accepts both 2024-03-05 and 2024-3-5 (the app's date picker sends the latter). */
    static final DateTimeFormatter ANY_YMD = DateTimeFormatter.ofPattern("u-M-d");
    static final DateTimeFormatter RESULT_DATE = DateTimeFormatter.ofPattern("M/d/yy hh:mm a", Locale.US);
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    /** A refusal: the route answers {"error": message}. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** One draw of a game: date, schedule drawtime, moment, and the schedule's index. */
    static class Draw {
        LocalDate date;
        String time;
        LocalDateTime at;
        int index;
    }

    /** A drawn result. */
    static class Res {
        JsonObject game;
        Draw draw;
        List<Integer> balls = new ArrayList<>();
        int winners;

        String number() {
            List<String> s = new ArrayList<>();
            for (int b : balls) s.add(String.valueOf(b));
            return String.join("-", s);
        }
    }

    final State state;
    final JsonObject data;
    final List<Bet> bets;
    /** savebet replies by user id + app_bet_reference, so a repeated request is not charged twice. */
    final Map<String, Map<String, String>> savedReplies = new HashMap<>();

    GameApi(State state) {
        this.state = state;
        this.data = state.data;
        this.bets = state.bets;
    }

    static void register(BackendServer server) {
        GameApi api = new GameApi(server.state);
        route(server, "getgame", api::getGame);
        route(server, "get_info", api::getInfo);
        route(server, "check_soldout_and_limit", api::check);
        route(server, "savebet", api::saveBet);
        route(server, "get_user_latest_bet_by_drawtime", api::latestBets);
        route(server, "get_user_advance_bet", api::advanceBets);
        route(server, "getresults", api::getResults);
        route(server, "get_hotnumbers", api::hotNumbers);
        route(server, "get_all_hearing_numbers", api::hearingNumbers);
        route(server, "get_hearing_drawing", api::hearingDrawing);
        route(server, "get_numbers_for_number_table", api::numberTable);
        route(server, "get_live_draw_url", api::liveDraws);
    }

    /** Registers a call whose Fail becomes {"error": message}. */
    static void route(BackendServer server, String name, BackendServer.Route route) {
        server.route(name, call -> {
            try {
                return route.answer(call);
            } catch (Fail f) {
                return State.error(f.getMessage());
            }
        });
    }

    static State.User user(State state, BackendServer.Call call) {
        State.User u = state.userByToken(call.get("token"));
        if (u == null) throw new Fail("Token expired.");
        return u;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.trim(), ANY_YMD);
        } catch (DateTimeParseException | NullPointerException e) {
            throw new Fail("Invalid date " + text + ".");
        }
    }

    // ---- data ----

    JsonObject game(String id) {
        for (JsonElement e : data.getAsJsonArray("games")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    static String id(JsonObject game) {
        return game.get("id").getAsString();
    }

    /** The "default" rules with the game's own overrides. */
    JsonObject rules(String gameId) {
        JsonObject all = data.getAsJsonObject("game_rules");
        JsonObject r = all.getAsJsonObject("default").deepCopy();
        if (all.has(gameId)) {
            for (Map.Entry<String, JsonElement> e : all.getAsJsonObject(gameId).entrySet()) r.add(e.getKey(), e.getValue());
        }
        return r;
    }

    static int num(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    /** The game's draws on a date, in schedule order. */
    static List<Draw> draws(JsonObject game, LocalDate date) {
        List<Draw> out = new ArrayList<>();
        JsonArray s = game.getAsJsonArray("schedules");
        for (int i = 0; i < s.size(); i++) {
            Draw d = new Draw();
            d.date = date;
            d.time = s.get(i).getAsJsonObject().get("drawtime").getAsString();
            d.at = date.atTime(LocalTime.parse(s.get(i).getAsJsonObject().get("draw_sched").getAsString()));
            d.index = i;
            out.add(d);
        }
        out.sort(Comparator.comparing(d -> d.at));
        return out;
    }

    static Draw draw(JsonObject game, LocalDate date, String time) {
        for (Draw d : draws(game, date)) if (d.time.equals(time)) return d;
        throw new Fail("Invalid draw time " + time + ".");
    }

    /** The next draw not yet held. */
    static Draw currentDraw(JsonObject game) {
        LocalDateTime now = LocalDateTime.now();
        for (int i = 0; i < 8; i++) {
            for (Draw d : draws(game, now.toLocalDate().plusDays(i))) if (d.at.isAfter(now)) return d;
        }
        throw new Fail("No draw scheduled.");
    }

    LocalDateTime cutoff(Draw d, String gameId) {
        return d.at.minusMinutes(rules(gameId).get("cutoff_minutes").getAsLong());
    }

    /** The draw a bet asks for (the current one when none is given); it must still take bets. */
    Draw openDraw(JsonObject game, String dateText, String time) {
        Draw d = empty(dateText) || empty(time) ? currentDraw(game) : draw(game, date(dateText), time);
        JsonObject r = rules(id(game));
        if (!LocalDateTime.now().isBefore(cutoff(d, id(game)))) {
            throw new Fail("Betting for " + d.time + " on " + d.date.format(YMD) + " is closed.");
        }
        if (d.date.isAfter(LocalDate.now().plusDays(num(r, "advance_days")))) {
            throw new Fail("Bets can be placed at most " + num(r, "advance_days") + " days ahead.");
        }
        return d;
    }

    /** A game that takes bets. */
    JsonObject betGame(String gameId) {
        JsonObject g = gameId == null ? null : game(gameId);
        if (g == null) throw new Fail("Unknown game.");
        if (rules(gameId).get("disabled").getAsBoolean()) throw new Fail(g.get("name").getAsString() + " is unavailable.");
        return g;
    }

    List<JsonObject> multipliers(String gameId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("multipliers")) {
            if (e.getAsJsonObject().get("gameid").getAsString().equals(gameId)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    double multiplier(String gameId, String coinType) {
        for (JsonObject m : multipliers(gameId)) {
            if (m.get("coin_type").getAsString().equals(coinType)) return m.get("multiplier").getAsDouble();
        }
        throw new Fail(multipliers(gameId).isEmpty() ? "Bets are not taken for this game." : "This game cannot be played with that coin.");
    }

    String coinName(String coinType) {
        if (data.has("coin_types")) {
            for (JsonElement e : data.getAsJsonArray("coin_types")) {
                JsonObject c = e.getAsJsonObject();
                if (c.has("id") && c.get("id").getAsString().equals(coinType) && c.has("name")) return c.get("name").getAsString();
            }
        }
        return "coin " + coinType;
    }

    /** The bet number as "a-b-c" without leading zeros, checked against the game. */
    static String number(JsonObject game, String text) {
        if (empty(text)) throw new Fail("Missing bet number.");
        String[] parts = text.trim().split("-");
        int count = num(game, "digitCount"), min = num(game, "minNumber"), max = num(game, "maxNumber");
        if (parts.length != count) throw new Fail("Invalid number " + text + ": enter " + count + " numbers.");
        List<String> out = new ArrayList<>();
        for (String p : parts) {
            if (!p.matches("\\d{1,9}") || p.length() > Math.max(num(game, "maxLength"), 1) || Integer.parseInt(p) < min || Integer.parseInt(p) > max) {
                throw new Fail("Invalid number " + text + ": each number must be from " + min + " to " + max + ".");
            }
            String n = String.valueOf(Integer.parseInt(p));
            if (!game.get("canHaveDuplicates").getAsBoolean() && out.contains(n)) throw new Fail("Numbers in " + text + " cannot repeat.");
            out.add(n);
        }
        return String.join("-", out);
    }

    static double amount(JsonObject rules, String text) {
        double a;
        try {
            a = Double.parseDouble(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new Fail("Invalid amount.");
        }
        if (Double.isNaN(a) || a < rules.get("min_bet").getAsDouble()) throw new Fail("Minimum bet is " + rules.get("min_bet").getAsString() + ".");
        if (a > rules.get("max_bet").getAsDouble()) throw new Fail("Maximum bet is " + rules.get("max_bet").getAsString() + ".");
        return a;
    }

    /** Number of distinct orders of the numbers: a rambol bet wins on any of them. */
    static int orders(String number) {
        String[] p = number.split("-");
        Map<String, Integer> same = new HashMap<>();
        long n = 1;
        for (int i = 0; i < p.length; i++) {
            n = n * (i + 1) / same.merge(p[i], 1, Integer::sum);
        }
        return (int) n;
    }

    boolean dataSoldOut(String gameId, Draw d, String number) {
        for (JsonElement e : data.getAsJsonArray("soldout")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("gameid").getAsString().equals(gameId) && s.get("number").getAsString().equals(number)
                    && (!s.has("drawtime") || s.get("drawtime").getAsString().equals(d.time))) return true;
        }
        return false;
    }

    static double placed(List<Bet> list, String gameId, Draw d, String number) {
        double sum = 0;
        for (Bet b : list) {
            if (b.gameId.equals(gameId) && b.drawDate.equals(d.date) && b.drawTime.equals(d.time) && b.number.equals(number)) sum += b.amount;
        }
        return sum;
    }

    /** Sold-out list and the per-number limit against all bets placed (and those of the same request). */
    void checkLimit(String gameId, Draw d, String number, double amount, List<Bet> pending) {
        String draw = d.time + " on " + d.date.format(YMD);
        if (dataSoldOut(gameId, d, number)) throw new Fail(number + " is sold out for " + draw + ".");
        double left = rules(gameId).get("number_limit").getAsDouble() - placed(bets, gameId, d, number) - placed(pending, gameId, d, number);
        if (left <= 0) throw new Fail(number + " is sold out for " + draw + ".");
        if (amount > left) throw new Fail("Only " + State.money(left) + " can still be bet on " + number + " for " + draw + ".");
    }

    List<String> soldOut(String gameId, Draw d) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("soldout")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("gameid").getAsString().equals(gameId) && (!s.has("drawtime") || s.get("drawtime").getAsString().equals(d.time))) {
                out.add(s.get("number").getAsString());
            }
        }
        double limit = rules(gameId).get("number_limit").getAsDouble();
        for (Bet b : bets) {
            if (!out.contains(b.number) && b.gameId.equals(gameId) && b.drawDate.equals(d.date) && b.drawTime.equals(d.time)
                    && placed(bets, gameId, d, b.number) >= limit) out.add(b.number);
        }
        return out;
    }

    // ---- calls ----

    Object getGame(BackendServer.Call call) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            if (!g.has("types")) g.add("types", new JsonArray());
            out.add(g);
        }
        return Map.of("game", out);
    }

    Object getInfo(BackendServer.Call call) {
        String gameId = call.get("game_id");
        JsonObject g = gameId == null ? null : game(gameId);
        if (g == null) throw new Fail("Unknown game.");
        JsonObject r = rules(gameId);
        Draw d = currentDraw(g);
        LocalDateTime cut = cutoff(d, gameId);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("bet_limit", r.get("max_bet").getAsString());
        info.put("cutoff", String.valueOf(!LocalDateTime.now().isBefore(cut)));
        info.put("disabled", String.valueOf(r.get("disabled").getAsBoolean()));
        info.put("date", d.date.format(YMD));
        info.put("time", d.time);
        info.put("cutofftime", cut.format(HM));
        info.put("cutoffdisplay", r.get("cutoffdisplay").getAsString());
        info.put("soldout_number", soldOut(gameId, d));
        info.put("multipliers", multipliers(gameId));
        return Map.of("info", info);
    }

    Object check(BackendServer.Call call) {
        user(state, call);
        String gameId = call.get("gameid");
        JsonObject g = betGame(gameId);
        double multiplier = multiplier(gameId, call.get("coin_type"));
        Draw d = openDraw(g, call.get("drawdate"), call.get("drawtime"));
        String number = number(g, call.get("betnumber"));
        double amount = amount(rules(gameId), call.get("betamount"));
        boolean rambol = "1".equals(call.get("rambol"));
        checkLimit(gameId, d, number, amount, List.of());
        return State.reply("winning_amount", State.money(amount * multiplier / (rambol ? orders(number) : 1)));
    }

    Object saveBet(BackendServer.Call call) {
        State.User u = user(state, call);
        String gameId = call.get("game_id"), coin = call.get("coin_type");
        JsonObject g = betGame(gameId);
        multiplier(gameId, coin);
        if (coin == null || !u.coins.containsKey(coin)) throw new Fail("Unknown coin type.");
        String key = u.id + " " + call.get("app_bet_reference");
        if (call.get("app_bet_reference") != null && savedReplies.containsKey(key)) return savedReplies.get(key);
        Draw d = openDraw(g, call.get("drawdatefrom"), call.get("drawtime"));
        String name = g.get("name").getAsString();
        List<Bet> ok = new ArrayList<>();
        List<String> failed = new ArrayList<>(), failedNumbers = new ArrayList<>();
        int i = 0;
        for (; call.get("bets[" + i + "][bet_number]") != null; i++) {
            String raw = call.get("bets[" + i + "][bet_number]");
            try {
                Bet b = new Bet();
                b.number = number(g, raw);
                b.amount = amount(rules(gameId), call.get("bets[" + i + "][bet_amount]"));
                b.rambol = "1".equals(call.get("bets[" + i + "][rambol]"));
                checkLimit(gameId, d, b.number, b.amount, ok);
                b.userId = u.id;
                b.gameId = gameId;
                b.drawDate = d.date;
                b.drawTime = d.time;
                b.coinType = coin;
                b.description = name + " " + d.time + " " + b.number + (b.rambol ? " Rambol" : " Straight") + " (" + coinName(coin) + ")";
                ok.add(b);
            } catch (Fail f) {
                failed.add(f.getMessage());
                failedNumbers.add(raw);
            }
        }
        if (i == 0) throw new Fail("No bets to save.");
        if (ok.isEmpty()) throw new Fail(String.join("\n", failed));
        double total = 0;
        for (Bet b : ok) total += b.amount;
        double balance = u.coins.get(coin);
        if (balance < total) {
            throw new Fail("Insufficient " + coinName(coin) + " balance: " + State.money(balance) + " left, bets total " + State.money(total) + ".");
        }
        u.coins.put(coin, balance - total);
        String refNo = String.format("B%s-%05d", LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")), savedReplies.size() + 1);
        for (Bet b : ok) {
            b.refNo = refNo;
            bets.add(b);
        }
        state.record(u, "Bet " + name + " " + d.time + " " + d.date.format(YMD) + " (" + coinName(coin) + ") Ref " + refNo, State.money(total), null);
        String result = failed.isEmpty() ? "Bets accepted.<br>Ref: " + refNo
                : "Some bets are invalid and were not saved:<br>" + String.join("<br>", failed) + "<br>" + ok.size() + " bet(s) accepted. Ref: " + refNo;
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("result", result);
        reply.put("ref_no", refNo);
        reply.put("failed_bets", String.join(", ", failedNumbers));
        savedReplies.put(key, reply);
        return reply;
    }

    static Map<String, String> betItem(Bet b) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("description", b.description);
        m.put("bet_number", b.number);
        m.put("rambol", b.rambol ? "1" : "0");
        m.put("bet_amt", State.money(b.amount));
        m.put("bet_draw", b.drawTime);
        m.put("bet_date", b.drawDate.format(YMD));
        return m;
    }

    /** The user's bets of that game and drawtime on the latest draw date (up to the next such draw) they bet on. */
    Object latestBets(BackendServer.Call call) {
        State.User u = user(state, call);
        String gameId = call.get("gameid"), time = call.get("drawtime");
        JsonObject g = gameId == null ? null : game(gameId);
        List<Map<String, String>> out = new ArrayList<>();
        Draw today = null;
        if (g != null) for (Draw d : draws(g, LocalDate.now())) if (d.time.equals(time)) today = d;
        if (today != null) {
            LocalDate next = today.at.isAfter(LocalDateTime.now()) ? today.date : today.date.plusDays(1);
            LocalDate latest = null;
            for (Bet b : bets) {
                if (b.userId.equals(u.id) && b.gameId.equals(gameId) && b.drawTime.equals(time) && !b.drawDate.isAfter(next)
                        && (latest == null || b.drawDate.isAfter(latest))) latest = b.drawDate;
            }
            for (Bet b : bets) {
                if (b.userId.equals(u.id) && b.gameId.equals(gameId) && b.drawTime.equals(time) && b.drawDate.equals(latest)) out.add(betItem(b));
            }
        }
        return Map.of("success", out);
    }

    Object advanceBets(BackendServer.Call call) {
        State.User u = user(state, call);
        String gameId = call.get("gameid");
        LocalDate from = date(call.get("drawdatefrom")), to = date(call.get("drawdateto"));
        JsonObject g = gameId == null ? null : game(gameId);
        List<Bet> found = new ArrayList<>();
        for (Bet b : bets) {
            if (b.userId.equals(u.id) && b.gameId.equals(gameId) && !b.drawDate.isBefore(from) && !b.drawDate.isAfter(to)) found.add(b);
        }
        found.sort(Comparator.comparing((Bet b) -> b.drawDate).thenComparing(b -> draw(g, b.drawDate, b.drawTime).at));
        List<Map<String, String>> out = new ArrayList<>();
        for (Bet b : found) out.add(betItem(b));
        return Map.of("success", out);
    }

    /** Results of held draws from..to (clipped to the results.days window), newest first. */
    List<Res> results(String gameId, String time, LocalDate from, LocalDate to) {
        JsonObject cfg = data.getAsJsonObject("results");
        LocalDateTime now = LocalDateTime.now();
        LocalDate first = now.toLocalDate().minusDays(num(cfg, "days"));
        if (from.isBefore(first)) from = first;
        if (to.isAfter(now.toLocalDate())) to = now.toLocalDate();
        List<Res> out = new ArrayList<>();
        for (LocalDate day = to; !day.isBefore(from); day = day.minusDays(1)) {
            for (JsonElement e : data.getAsJsonArray("games")) {
                JsonObject g = e.getAsJsonObject();
                if (gameId != null && !id(g).equals(gameId)) continue;
                for (Draw d : draws(g, day)) {
                    if (d.at.isAfter(now) || (time != null && !d.time.equals(time))) continue;
                    Random rnd = new Random(cfg.get("seed").getAsLong() * 1_000_003L + day.toEpochDay() * 1000 + g.get("id").getAsInt() * 10 + d.index);
                    Res r = new Res();
                    r.game = g;
                    r.draw = d;
                    int min = num(g, "minNumber"), max = num(g, "maxNumber");
                    while (r.balls.size() < num(g, "digitCount")) {
                        int b = min + rnd.nextInt(max - min + 1);
                        if (g.get("canHaveDuplicates").getAsBoolean() || !r.balls.contains(b)) r.balls.add(b);
                    }
                    if (!g.get("canHaveDuplicates").getAsBoolean()) r.balls.sort(null);
                    r.winners = rnd.nextInt(num(rules(id(g)), "max_winners") + 1);
                    JsonObject fixed = drawn(id(g), d);
                    if (fixed != null) {
                        r.balls.clear();
                        for (String b : fixed.get("number").getAsString().split("-")) r.balls.add(Integer.parseInt(b));
                        r.winners = num(fixed, "winners");
                    }
                    out.add(r);
                }
            }
        }
        out.sort(Comparator.comparing((Res r) -> r.draw.at).reversed());
        return out;
    }

    /** The result the data gives for this draw (results.drawn: gameid, date, drawtime, number, winners), or null. */
    JsonObject drawn(String gameId, Draw d) {
        JsonObject cfg = data.getAsJsonObject("results");
        if (cfg.has("drawn")) {
            for (JsonElement e : cfg.getAsJsonArray("drawn")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("gameid").getAsString().equals(gameId) && date(r.get("date").getAsString()).equals(d.date)
                        && r.get("drawtime").getAsString().equals(d.time)) return r;
            }
        }
        return null;
    }

    Object getResults(BackendServer.Call call) {
        String gameId = call.get("gameid"), time = call.get("drawtime");
        String fromText = call.get("fromdrawdate"), toText = call.get("todrawdate");
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> out = new ArrayList<>();
        try {
            LocalDate to = empty(toText) ? today : date(toText);
            LocalDate from = !empty(fromText) ? date(fromText)
                    : empty(toText) ? today.minusDays(num(data.getAsJsonObject("results"), "recent_days") - 1) : LocalDate.MIN;
            for (Res r : results(empty(gameId) || gameId.equals("0") ? null : gameId, empty(time) ? null : time, from, to)) {
                JsonObject g = r.game.deepCopy();
                g.remove("schedules");
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("lottoNumber", r.number());
                m.put("drawdate", r.draw.at.format(RESULT_DATE));
                m.put("drawtime", r.draw.time);
                m.put("jackpot", rules(id(r.game)).get("jackpot").getAsString());
                m.put("winners", r.winners);
                m.put("game", g);
                out.add(m);
            }
        } catch (Fail f) {
            out.clear();
        }
        Map<String, Object> reply = new HashMap<>();
        reply.put("results", out.isEmpty() ? null : out);
        return reply;
    }

    Object hotNumbers(BackendServer.Call call) {
        user(state, call);
        String gameId = call.get("gameid"), time = call.get("drawtime");
        JsonObject g = gameId == null ? null : game(gameId);
        if (g == null) throw new Fail("Unknown game.");
        if (empty(time)) throw new Fail("Missing draw time.");
        List<Res> found = results(gameId, time, date(call.get("datefrom")), date(call.get("dateto")));
        Map<Integer, Integer> counts = new TreeMap<>();
        for (Res r : found) for (int b : r.balls) counts.merge(b, 1, Integer::sum);
        List<Map.Entry<Integer, Integer>> sorted = new ArrayList<>(counts.entrySet());
        sorted.sort(Map.Entry.<Integer, Integer>comparingByValue().reversed());
        List<Map<String, String>> hot = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : sorted) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("number", String.valueOf(e.getKey()));
            m.put("TOTAL", String.valueOf(e.getValue()));
            hot.add(m);
        }
        Map<String, Object> success = new LinkedHashMap<>();
        success.put("latest_result", Map.of("result", found.isEmpty() ? "" : found.get(0).number()));
        success.put("hotnumbers", hot);
        return Map.of("success", success);
    }

    Object hearingNumbers(BackendServer.Call call) {
        List<Map<String, String>> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("hearing_numbers")) out.add(Map.of("number", e.getAsString()));
        return Map.of("hearingNumbers", out);
    }

    Object hearingDrawing(BackendServer.Call call) {
        return Map.of("hearingDrawing", Map.of("imageUrl", state.imageUrl(data.get("hearing_drawing").getAsString())));
    }

    /** The balls of the latest results of number_table.gameid, newest first, as many as number_table.cells. */
    Object numberTable(BackendServer.Call call) {
        user(state, call);
        JsonObject cfg = data.getAsJsonObject("number_table");
        List<String> cells = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (Res r : results(cfg.get("gameid").getAsString(), null, today.minusDays(num(data.getAsJsonObject("results"), "days")), today)) {
            for (int b : r.balls) if (cells.size() < num(cfg, "cells")) cells.add(String.valueOf(b));
        }
        return State.reply("numbers", String.join("-", cells));
    }

    /** The live draws of the data, each dated with the latest day its draw time has come. */
    Object liveDraws(BackendServer.Call call) {
        user(state, call);
        List<Map<String, String>> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("live_draws")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject g = game(l.get("gameid").getAsString());
            Draw d = draw(g, LocalDate.now(), l.get("drawtime").getAsString());
            Map<String, String> m = new LinkedHashMap<>();
            m.put("drawdate", (d.at.isAfter(LocalDateTime.now()) ? d.date.minusDays(1) : d.date).format(YMD));
            m.put("drawtime", d.time);
            m.put("url", l.get("url").getAsString());
            m.put("drawtitle", l.get("drawtitle").getAsString());
            out.add(m);
        }
        return Map.of("all_live_draw", out);
    }
}
