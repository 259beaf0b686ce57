package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** In-memory state of the backend replacement, seeded from the data file. */
public class State {
    public final JsonObject data;
    public final String baseUrl;
    public final List<User> users;
    public final Map<String, User> tokens = new HashMap<>();
    public final List<Movement> movements = new ArrayList<>();
    /** Cash-in deposits and buy-code requests made through MoneyApi. */
    public final List<MoneyApi.Deposit> deposits = new ArrayList<>();
    public final List<MoneyApi.BuyRequest> buyRequests = new ArrayList<>();
    /** Bets placed, kept by GameApi. */
    public final List<Bet> bets = new ArrayList<>();
    /** Texts a real server would send by SMS. */
    public final List<String> outbox = new ArrayList<>();

    public static class User {
        public String id, name, email, phone, password, username, region, province, city, province_code;
        public String auth_uid, fcm_id, code;
        public boolean verified, is_activated;
        public double winnings;
        /** Coin type id to balance. */
        public Map<String, Double> coins = new LinkedHashMap<>();
    }

    /** One bet on a number for a game's draw. */
    public static class Bet {
        public String userId, gameId, number, drawTime, coinType, refNo, description;
        public java.time.LocalDate drawDate;
        public double amount;
        public boolean rambol;
    }

    /** One movement of coins or winnings, as the transaction history lists it. */
    public static class Movement {
        public String id, userId, date, description, debit, credit;
    }

    State(Path dataFile, String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        data = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        users = new Gson().fromJson(data.get("users"), new TypeToken<List<User>>() { }.getType());
    }

    public synchronized User userByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users) if (u.phone != null && u.phone.equals(phone == null ? null : phone.trim())) return u;
        return null;
    }

    public synchronized String newToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    /** Puts a text in the outbox a real server would send by SMS, and logs it. */
    public synchronized void sendSms(String phone, String text) {
        String line = "to " + phone + ": " + text;
        outbox.add(line);
        System.out.println("[backend outbox] " + line);
    }

    /** Records a movement: debit and credit are amount texts, one of them null. */
    public synchronized Movement record(User user, String description, String debit, String credit) {
        Movement m = new Movement();
        m.id = String.valueOf(movements.size() + 1);
        m.userId = user.id;
        m.date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        m.description = description;
        m.debit = debit;
        m.credit = credit;
        movements.add(m);
        return m;
    }

    public String imageUrl(String name) {
        return baseUrl + "img/" + name + ".png";
    }

    public static Map<String, String> error(String message) {
        return Map.of("error", message);
    }

    public static Map<String, String> reply(String key, String value) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    public static String money(double amount) {
        return String.format(java.util.Locale.US, "%.2f", amount);
    }
}
