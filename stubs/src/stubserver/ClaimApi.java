package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Claims (withdrawals of winnings). Filing a claim holds its amount (winnings go down), cancelling
 * a pending one gives it back; paying is an operator's job, so paid claims only come from the data
 * file ("claims"). The processing fee follows "claim_fee": percent of the amount, at least minimum.
 * Rows only carry texts made here, never what the user typed, so no row can contain "error".
 */
class ClaimApi {
    static class Claim {
        String id, userId, refno, date, outlet, status, message, imageUrl;
        String name, address, mobile, account, type, outletId;
        double amount, fee;
    }

    /** Lists of the data's "outlets" by outlet type id (as get_outlets_info sends them). */
    static final String[] OUTLET_LISTS = {null, "remittances", "banks", "other"};

    final State state;
    final List<Claim> claims = new ArrayList<>();

    ClaimApi(State state) {
        this.state = state;
        for (JsonElement e : state.data.getAsJsonArray("claims")) {
            JsonObject o = e.getAsJsonObject();
            Claim c = new Claim();
            c.id = o.get("claim_id").getAsString();
            c.userId = o.get("user_id").getAsString();
            c.refno = o.get("refno").getAsString();
            c.date = LocalDate.now().minusDays(o.get("days_ago").getAsLong()).format(GameApi.YMD);
            c.amount = o.get("amount").getAsDouble();
            c.fee = fee(c.amount);
            c.outlet = o.get("outlet").getAsString();
            c.status = o.get("status").getAsString();
            c.message = o.get("message").getAsString();
            c.imageUrl = o.has("receipt") ? state.imageUrl(o.get("receipt").getAsString()) : null;
            claims.add(c);
        }
    }

    static void register(BackendServer server) {
        ClaimApi api = new ClaimApi(server.state);
        GameApi.route(server, "view_claims", api::view);
        GameApi.route(server, "calculate_claim_transaction", api::calculate);
        GameApi.route(server, "add_claim", api::add);
        GameApi.route(server, "cancel_claim_request", api::cancel);
    }

    double fee(double amount) {
        JsonObject rule = state.data.getAsJsonObject("claim_fee");
        double fee = Math.round(amount * rule.get("percent").getAsDouble()) / 100.0;
        return Math.max(fee, rule.get("minimum").getAsDouble());
    }

    /** A claimable amount: positive, within the winnings, more than its fee. */
    double amount(State.User u, String text) {
        double a;
        try {
            a = Double.parseDouble(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new GameApi.Fail("Enter a valid amount.");
        }
        if (Double.isNaN(a) || a <= 0) throw new GameApi.Fail("Enter a valid amount.");
        if (a > u.winnings) throw new GameApi.Fail("Amount exceeds your winnings of " + State.money(u.winnings) + ".");
        if (a <= fee(a)) throw new GameApi.Fail("Amount must be more than the processing fee of " + State.money(fee(a)) + ".");
        return a;
    }

    static boolean missing(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    static Map<String, Object> row(Claim c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("claim_id", c.id);
        m.put("refno", c.refno);
        m.put("date", c.date);
        m.put("amount", State.money(c.amount));
        m.put("description", "Claim of " + State.money(c.amount) + " via " + c.outlet + ", fee " + State.money(c.fee));
        m.put("status", c.status);
        m.put("message", c.message);
        m.put("image_url", c.imageUrl);
        return m;
    }

    Object view(BackendServer.Call call) {
        State.User u = GameApi.user(state, call);
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = claims.size() - 1; i >= 0; i--) if (claims.get(i).userId.equals(u.id)) out.add(row(claims.get(i)));
        return Map.of("claims", out);
    }

    Object calculate(BackendServer.Call call) {
        State.User u = GameApi.user(state, call);
        double a = amount(u, call.get("amount"));
        return State.reply("success", "Processing fee: " + State.money(fee(a)) + ", you receive " + State.money(a - fee(a)));
    }

    Object add(BackendServer.Call call) {
        State.User u = GameApi.user(state, call);
        if (u.password != null && !u.password.isEmpty() && !u.password.equals(call.get("password"))) throw new GameApi.Fail("Wrong password.");
        double a = amount(u, call.get("amount"));
        String type = call.get("type"), outletId = call.get("outlet_id");
        int t = type != null && type.matches("[123]") ? Integer.parseInt(type) : 0;
        if (t == 0) throw new GameApi.Fail("Choose where to receive the claim.");
        String outlet = null;
        JsonObject outlets = state.data.has("outlets") ? state.data.getAsJsonObject("outlets") : new JsonObject();
        if (outlets.has(OUTLET_LISTS[t])) {
            for (JsonElement e : outlets.getAsJsonArray(OUTLET_LISTS[t])) {
                if (e.getAsJsonObject().get("id").getAsString().equals(outletId)) outlet = e.getAsJsonObject().get("name").getAsString();
            }
        } else if (outletId != null && outletId.matches("[1-9]\\d*")) {
            outlet = "outlet " + outletId;
        }
        if (outlet == null) throw new GameApi.Fail("Choose a valid outlet.");
        if (missing(call.get("name"))) throw new GameApi.Fail("Enter the name of the receiver.");
        if (missing(call.get("mobile"))) throw new GameApi.Fail("Enter the mobile number of the receiver.");
        if (t == 2 && missing(call.get("account_number"))) throw new GameApi.Fail("Enter the bank account number.");
        if (missing(u.region) || missing(u.province) || missing(u.city) || missing(u.province_code)) {
            if (missing(call.get("region")) || missing(call.get("province")) || missing(call.get("city")) || missing(call.get("province_code"))) {
                throw new GameApi.Fail("Select your province and city.");
            }
            u.region = call.get("region");
            u.province = call.get("province");
            u.city = call.get("city");
            u.province_code = call.get("province_code");
        }
        Claim c = new Claim();
        int next = 1;
        for (Claim o : claims) next = Math.max(next, Integer.parseInt(o.id) + 1);
        c.id = String.valueOf(next);
        c.userId = u.id;
        c.refno = String.format("CLM-%05d", next);
        c.date = LocalDate.now().format(GameApi.YMD);
        c.amount = a;
        c.fee = fee(a);
        c.outlet = outlet;
        c.status = "Pending";
        c.message = "Waiting for processing. You will receive " + State.money(a - c.fee) + " via " + outlet + ".";
        c.name = call.get("name");
        c.address = call.get("address");
        c.mobile = call.get("mobile");
        c.account = call.get("account_number");
        c.type = type;
        c.outletId = outletId;
        claims.add(c);
        u.winnings -= a;
        state.record(u, "Claim " + c.refno + " via " + outlet, State.money(a), null);
        return Map.of("message", "Claim submitted. Ref: " + c.refno);
    }

    Object cancel(BackendServer.Call call) {
        State.User u = GameApi.user(state, call);
        Claim c = null;
        for (Claim o : claims) if (o.id.equals(call.get("claim_id")) && o.userId.equals(u.id)) c = o;
        if (c == null) throw new GameApi.Fail("Claim not found.");
        if (!c.status.equalsIgnoreCase("pending")) throw new GameApi.Fail("Only pending claims can be cancelled.");
        c.status = "Cancelled";
        c.message = "Cancelled on " + LocalDate.now().format(GameApi.YMD) + ". " + State.money(c.amount) + " went back to your winnings.";
        u.winnings += c.amount;
        state.record(u, "Claim " + c.refno + " cancelled", null, State.money(c.amount));
        return Map.of("message", "Claim cancelled.");
    }
}
