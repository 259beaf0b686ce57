package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.AccountApi.expired;
import static stubserver.AccountApi.text;

/**
 * Balance, coins and wallet calls, transaction history, cash-in (deposits, codes, buy-code
 * requests) and the dashboard texts.
 */
public class MoneyApi {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final State state;
    private final List<Deposit> deposits;
    private final List<BuyRequest> buyRequests;
    private final Set<String> usedCodes = new HashSet<>();

    /** A cash-in deposit reported by RevisedCashinActivity, waiting for review. */
    public static class Deposit {
        public int id;
        public String userId, date, amount, sender, receiver, refno, type, note, coinType, status = "Pending";
        public byte[] receipt;
    }

    /** A buy-code request of CashinActivity. */
    public static class BuyRequest {
        public int id;
        public String userId, date, amount, outletType, outletId, status = "Pending", message, refNo, attachment;
        public byte[] image;
    }

    private MoneyApi(State state) {
        this.state = state;
        deposits = state.deposits;
        buyRequests = state.buyRequests;
    }

    static void register(BackendServer server) {
        MoneyApi m = new MoneyApi(server.state);
        server.route("get_user_balance", m::balance);
        server.route("get_coin_info", m::coinInfo);
        server.route("get_latest_announcement", c -> State.reply("message", m.string("announcement")));
        server.route("get_messenger_url", c -> State.reply("url", m.string("messenger_url")));
        server.route("get_contact", c -> State.reply("message", m.string("contact")));
        server.route("get_credit_info", c -> State.reply("info", m.string("credit_info")));
        server.route("send_credit", m::sendCredit);
        server.route("convert_winning_wallet", m::convert);
        server.route("get_user_transaction_history", m::history);
        server.route("get_outlets_info", c -> m.user(c) == null ? expired() : m.state.data.get("outlets"));
        server.route("get_cashin_details", m::cashinDetails);
        server.route("cashin_deposit", m::deposit);
        server.route("cashin_upload_attachment", m::uploadReceipt);
        server.route("user_cash_in", m::cashinCode);
        server.route("get_amount_details", m::amounts);
        server.route("get_merchants", m::merchants);
        server.route("request_buy_code", m::requestBuyCode);
        server.route("get_request_buy_code", m::buyRequests);
        server.route("buy_code_attachment", m::confirmBuyCode);
    }

    private State.User user(BackendServer.Call call) {
        State.User u = state.userByToken(call.get("token"));
        if (u != null && u.coins == null) u.coins = new LinkedHashMap<>();
        return u;
    }

    private String string(String key) {
        return state.data.get(key).getAsString();
    }

    /** The coin type with this id from the data, or null. */
    private JsonObject coinType(String id) {
        for (JsonElement c : state.data.getAsJsonArray("coin_types")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(id)) return c.getAsJsonObject();
        }
        return null;
    }

    /** A positive amount, or -1 when the text is not one. */
    private static double amount(String text) {
        try {
            double v = Double.parseDouble(text.trim());
            return v > 0 && !Double.isInfinite(v) ? Math.round(v * 100) / 100.0 : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private Object balance(BackendServer.Call call) {
        State.User u = user(call);
        if (u == null) return expired();
        double coins = 0;
        for (double v : u.coins.values()) coins += v;
        Map<String, String> r = new LinkedHashMap<>();
        r.put("claim_balance", State.money(u.winnings));
        r.put("balance", State.money(coins));
        r.put("server_date", LocalDate.now().toString());
        r.put("server_time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        return Map.of("result", r);
    }

    private Object coinInfo(BackendServer.Call call) {
        State.User u = user(call);
        if (u == null) return expired();
        List<Map<String, String>> list = new ArrayList<>();
        for (JsonElement e : state.data.getAsJsonArray("coin_types")) {
            JsonObject c = e.getAsJsonObject();
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id", c.get("id").getAsString());
            m.put("name", c.get("name").getAsString());
            m.put("coin_balance", State.money(u.coins.getOrDefault(c.get("id").getAsString(), 0.0)));
            m.put("image_path", state.imageUrl(c.get("image").getAsString()));
            m.put("win_amount", c.get("win_amount").getAsString());
            list.add(m);
        }
        return Map.of("success", list);
    }

    private Object sendCredit(BackendServer.Call call) {
        State.User u = user(call);
        if (u == null) return expired();
        if (u.password == null || !u.password.equals(text(call, "password"))) return State.error("Incorrect password.");
        JsonObject coin = coinType(text(call, "coin_type"));
        if (coin == null) return State.error("Unknown coin type.");
        String ct = coin.get("id").getAsString(), name = coin.get("name").getAsString();
        double amt = amount(text(call, "amount"));
        if (amt <= 0) return State.error("Please enter a valid amount.");
        double have = u.coins.getOrDefault(ct, 0.0);
        if (amt > have) return State.error("Insufficient " + name + " balance (" + State.money(have) + ").");
        State.User to = state.userByPhone(text(call, "mobile"));
        if (to == null) return State.error("No account uses the mobile number " + text(call, "mobile") + ".");
        if (to == u) return State.error("You cannot send to your own account.");
        if (to.coins == null) to.coins = new LinkedHashMap<>();
        u.coins.put(ct, have - amt);
        to.coins.put(ct, to.coins.getOrDefault(ct, 0.0) + amt);
        state.record(u, "Sent " + name + " to " + to.phone, null, State.money(amt));
        state.record(to, "Received " + name + " from " + u.phone, State.money(amt), null);
        return State.reply("message", "Sent " + State.money(amt) + " " + name + " to " + to.phone + ".");
    }

    private Object convert(BackendServer.Call call) {
        State.User u = user(call);
        if (u == null) return expired();
        JsonObject coin = coinType(text(call, "coin_type"));
        if (coin == null) return State.error("Unknown coin type.");
        String ct = coin.get("id").getAsString(), name = coin.get("name").getAsString();
        double amt = amount(text(call, "convertAmount"));
        if (amt <= 0) return State.error("Please enter a valid amount.");
        if (amt > u.winnings) return State.error("Insufficient winnings (" + State.money(u.winnings) + ").");
        u.winnings -= amt;
        u.coins.put(ct, u.coins.getOrDefault(ct, 0.0) + amt);
        state.record(u, "Winnings converted to " + name, null, State.money(amt));
        state.record(u, name + " from converted winnings", State.money(amt), null);
        return State.reply("message", "Converted " + State.money(amt) + " winnings to " + name + ".");
    }

    private Object history(BackendServer.Call call) {
        State.User u = user(call);
        // history null keeps the app's list code from crashing; the error is there for the log.
        if (u == null) return "{\"history\":null,\"error\":\"Token expired.\"}";
        int last = num(text(call, "lastID"));
        if (last <= 0) last = Integer.MAX_VALUE;
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = state.movements.size() - 1; i >= 0 && rows.size() < 10; i--) {
            State.Movement mv = state.movements.get(i);
            if (!u.id.equals(mv.userId) || num(mv.id) >= last) continue;
            Map<String, String> r = new LinkedHashMap<>();
            r.put("transaction_id", mv.id);
            r.put("date", mv.date);
            r.put("description", mv.description);
            r.put("debit", mv.debit);
            r.put("credit", mv.credit);
            rows.add(r);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("history", rows.isEmpty() ? null : rows);
        return reply;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private Object cashinDetails(BackendServer.Call call) {
        JsonElement list = state.data.getAsJsonObject("cashin_receivers").get(text(call, "type"));
        if (list == null || list.getAsJsonArray().isEmpty()) return State.error("No receivers for this cash-in type.");
        StringBuilder s = new StringBuilder();
        for (JsonElement e : list.getAsJsonArray()) {
            if (s.length() > 0) s.append("<br>");
            s.append(e.getAsJsonObject().get("number").getAsString()).append(' ').append(e.getAsJsonObject().get("label").getAsString());
        }
        return State.reply("details", s.toString());
    }

    private boolean isOutletType(String id) {
        for (JsonElement e : state.data.getAsJsonObject("outlets").getAsJsonArray("outlet_types")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return true;
        }
        return false;
    }

    private Object deposit(BackendServer.Call call) {
        State.User u = user(call);
        if (u == null) return expired();
        double amt = amount(text(call, "amount"));
        if (amt <= 0) return State.error("Please enter a valid amount.");
        if (text(call, "sender_number").isEmpty()) return State.error("Please enter the sender number.");
        if (text(call, "receiver_number").isEmpty()) return State.error("Please select a receiver.");
        if (text(call, "refno").isEmpty()) return State.error("Please enter the reference number.");
        if (!isOutletType(text(call, "type"))) return State.error("Unknown cash-in type.");
        if (coinType(text(call, "coin_type")) == null) return State.error("Unknown coin type.");
        Deposit d = new Deposit();
        d.id = deposits.size() + 1;
        d.userId = u.id;
        d.date = LocalDateTime.now().format(STAMP);
        d.amount = State.money(amt);
        d.sender = text(call, "sender_number");
        d.receiver = text(call, "receiver_number");
        d.refno = text(call, "refno");
        d.type = text(call, "type");
        d.note = text(call, "note");
        d.coinType = text(call, "coin_type");
        deposits.add(d);
        return State.reply("id", String.valueOf(d.id));
    }

    private Object uploadReceipt(BackendServer.Call call) {
        State.User u = user(call);
        if (u == null) return expired();
        int id = num(text(call, "id"));
        if (id < 1 || id > deposits.size() || !deposits.get(id - 1).userId.equals(u.id)) return State.error("Unknown cash-in request.");
        if (call.file == null || call.file.length == 0) return State.error("No receipt image received.");
        deposits.get(id - 1).receipt = call.file;
        return State.reply("message", "Receipt uploaded.");
    }

    private Object cashinCode(BackendServer.Call call) {
        State.User u = user(call);
        if (u == null) return expired();
        String code = text(call, "cashin_code");
        JsonObject found = null;
        for (JsonElement e : state.data.getAsJsonArray("cashin_codes")) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) found = e.getAsJsonObject();
        }
        if (found == null) return State.error("Invalid code.");
        String key = found.get("code").getAsString();
        if (usedCodes.contains(key)) return State.error("This code has already been used.");
        if (found.has("expires") && LocalDate.parse(found.get("expires").getAsString()).isBefore(LocalDate.now()))
            return State.error("This code has expired.");
        double value = found.get("amount").getAsDouble();
        if (amount(text(call, "cashin_amount")) != value) return State.error("This code is for Php " + State.money(value) + ".");
        JsonObject coin = coinType(text(call, "coin_type"));
        if (coin == null) return State.error("Unknown coin type.");
        String ct = coin.get("id").getAsString();
        usedCodes.add(key);
        u.coins.put(ct, u.coins.getOrDefault(ct, 0.0) + value);
        state.record(u, "Cash-in code " + key + " (" + coin.get("name").getAsString() + ")", State.money(value), null);
        return State.reply("message", "Added " + State.money(value) + " " + coin.get("name").getAsString() + ".");
    }

    private Object amounts(BackendServer.Call call) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("amount", state.data.getAsJsonObject("amounts").get(text(call, "amount_type")));
        return m;
    }

    private Object merchants(BackendServer.Call call) {
        JsonElement list = state.data.get("merchants");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("merchants", list == null || list.getAsJsonArray().isEmpty() ? null : list);
        return m;
    }

    /** The name of the entry with this id in one of the outlets lists, or null. */
    private String outletName(String list, String id) {
        for (JsonElement e : state.data.getAsJsonObject("outlets").getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject().get("name").getAsString();
        }
        return null;
    }

    private Object requestBuyCode(BackendServer.Call call) {
        State.User u = user(call);
        if (u == null) return expired();
        String type = text(call, "outlet_type"), outletId = text(call, "outlet_id");
        String channel = "1".equals(type) ? outletName("remittances", outletId)
                : "2".equals(type) ? outletName("banks", outletId) : outletName("outlet_types", type);
        if (channel == null) return State.error("Please choose where you will pay.");
        double amt = amount(text(call, "amount"));
        if (amt <= 0) return State.error("Please choose an amount.");
        BuyRequest b = new BuyRequest();
        b.id = buyRequests.size() + 1;
        b.userId = u.id;
        b.date = LocalDateTime.now().format(STAMP);
        b.amount = State.money(amt);
        b.outletType = type;
        b.outletId = outletId;
        // The receivers of this outlet type whose label names the channel, or all of them.
        JsonElement receivers = state.data.getAsJsonObject("cashin_receivers").get(type);
        List<String> to = new ArrayList<>(), all = new ArrayList<>();
        for (JsonElement e : receivers == null ? new JsonArray() : receivers.getAsJsonArray()) {
            String r = e.getAsJsonObject().get("number").getAsString() + " " + e.getAsJsonObject().get("label").getAsString();
            all.add(r);
            if (r.contains(channel)) to.add(r);
        }
        if (to.isEmpty()) to = all;
        b.message = "Request #" + b.id + ": pay Php " + b.amount + " through " + channel
                + (to.isEmpty() ? "" : " to " + String.join(" or ", to))
                + ".\nThen tap Confirm and enter the reference number or attach the receipt.";
        buyRequests.add(b);
        return State.reply("message", b.message);
    }

    private Object buyRequests(BackendServer.Call call) {
        State.User u = user(call);
        if (u == null) return expired();
        int last = num(text(call, "lastID"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = buyRequests.size() - 1; i >= 0 && rows.size() < 20; i--) {
            BuyRequest b = buyRequests.get(i);
            if (!b.userId.equals(u.id) || (last > 0 && b.id >= last)) continue;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", b.id);
            r.put("date_requested", b.date);
            r.put("amount", b.amount);
            r.put("status", b.status);
            r.put("message", b.message);
            r.put("attachment", b.attachment);
            rows.add(r);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("requests", rows.isEmpty() ? null : rows);
        return reply;
    }

    private Object confirmBuyCode(BackendServer.Call call) {
        State.User u = user(call);
        if (u == null) return expired();
        int id = num(text(call, "request_id"));
        if (id < 1 || id > buyRequests.size() || !buyRequests.get(id - 1).userId.equals(u.id)) return State.error("Unknown request.");
        BuyRequest b = buyRequests.get(id - 1);
        if (b.status.toLowerCase().contains("cancel")) return State.error("This request was cancelled.");
        String ref = text(call, "ref_no"), att = text(call, "attachment");
        if (ref.isEmpty() && att.isEmpty()) return State.error("Attach an image or enter the reference number.");
        if (!att.isEmpty()) {
            try {
                b.image = Base64.getMimeDecoder().decode(att);
            } catch (IllegalArgumentException e) {
                return State.error("The attached image could not be read.");
            }
            b.attachment = state.imageUrl("buy_request_" + b.id);
        }
        if (!ref.isEmpty()) b.refNo = ref;
        b.status = "For verification";
        return State.reply("message", "Request #" + b.id + " sent for verification.");
    }
}
