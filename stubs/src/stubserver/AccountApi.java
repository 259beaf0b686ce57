package stubserver;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Account calls: app version, registration and SMS verification, login and logout, sign-in
 * stand-in users (auth uid), profile changes, provinces and cities.
 */
class AccountApi {
    private final State state;
    private final Random random = new Random();
    /** User id to the password-reset code texted by forgot_password. */
    private final Map<String, String> resetCodes = new HashMap<>();
    /** User id to the sponsor id sent at registration. */
    private final Map<String, String> sponsors = new HashMap<>();

    private AccountApi(State state) {
        this.state = state;
    }

    static void register(BackendServer server) {
        AccountApi a = new AccountApi(server.state);
        server.route("get_app_version", a::appVersion);
        server.route("user_registration", a::registration);
        server.route("save_user_from_authid", a::saveAuthUser);
        server.route("check_user_id_from_auth", a::checkAuthUser);
        server.route("resend_code", a::resendCode);
        server.route("verify_code", a::verifyCode);
        server.route("login", a::login);
        server.route("check_token_validity", c -> a.user(c) == null ? expired() : State.reply("message", "valid"));
        server.route("logout", a::logout);
        server.route("forgot_password", a::forgotPassword);
        server.route("reset_password", a::resetPassword);
        server.route("get_user_info", a::userInfo);
        server.route("saveuserregistrationid", a::saveRegistrationId);
        server.route("update_user_profile", a::updateProfile);
        server.route("update_user_password", a::updatePassword);
        server.route("update_user_mobile", a::updateMobile);
        server.route("get_province_list", c -> Map.of("data", a.state.data.get("provinces")));
        server.route("get_cities_list", c -> Map.of("data", a.state.data.get("cities")));
    }


    static Map<String, String> expired() {
        return State.error("Token expired.");
    }

    static String text(BackendServer.Call call, String name) {
        String v = call.get(name);
        return v == null ? "" : v.trim();
    }

    private State.User user(BackendServer.Call call) {
        return state.userByToken(call.get("token"));
    }

    private Object appVersion(BackendServer.Call call) {
        String current = state.data.get("app_version").getAsString();
        if (compareVersions(text(call, "version"), current) < 0) {
            return State.error("A new version (" + current + ") of the app is available. Please update it from "
                    + state.data.get("app_update_url").getAsString());
        }
        return State.reply("message", "ok");
    }

    /**
     * Compares dot-separated numbers part by part, a missing or non-numeric part counting as 0:
     * "1.2" against "1.10" compares 2 with 10 and gives a negative result, and "1.2" equals
     * "1.2.0".
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseInt(x[i]) : 0, q = i < y.length ? parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Checks the fields both registrations send and creates the user, or returns an error text. */
    private Object newUser(BackendServer.Call call, boolean withPassword) {
        String name = text(call, "name"), phone = text(call, "phone"), password = text(call, "password");
        if (name.isEmpty() || phone.isEmpty()) return "Name and mobile number are required.";
        if (withPassword && password.isEmpty()) return "Password is required.";
        if (state.userByPhone(phone) != null) return "The mobile number " + phone + " is already registered.";
        String provinceCode = text(call, "province_code");
        boolean knownProvince = false;
        for (JsonElement p : state.data.getAsJsonArray("provinces")) {
            knownProvince |= p.getAsJsonObject().get("id").getAsString().equals(provinceCode);
        }
        if (!knownProvince || text(call, "city").isEmpty()) return "Please select your province and city.";
        State.User u = new State.User();
        // New ids continue from the highest numeric id, never below 1001: with ids 1001 and 1005
        // the next is 1006, and a non-numeric id counts as 0.
        int max = 1000;
        for (State.User o : state.users) max = Math.max(max, parseInt(o.id));
        u.id = String.valueOf(max + 1);
        u.name = name;
        u.email = text(call, "email");
        u.phone = phone;
        u.password = withPassword ? password : null;
        u.region = text(call, "region");
        u.province = text(call, "province");
        u.city = text(call, "city");
        u.province_code = provinceCode;
        u.is_activated = "true".equals(call.get("is_activated"));
        for (JsonElement c : state.data.getAsJsonArray("coin_types")) {
            u.coins.put(c.getAsJsonObject().get("id").getAsString(), 0.0);
        }
        state.users.add(u);
        sponsors.put(u.id, text(call, "sponsor_id"));
        return u;
    }

    private Object registration(BackendServer.Call call) {
        Object made = newUser(call, true);
        if (made instanceof String) return State.error((String) made);
        sendVerification((State.User) made);
        return State.reply("result", "true");
    }

    private Object saveAuthUser(BackendServer.Call call) {
        String uid = call.get("uidFromAuth") != null ? text(call, "uidFromAuth") : text(call, "uidfromauth");
        if (uid.isEmpty()) return State.error("Missing sign-in id.");
        if (userByAuthUid(uid) != null) return State.error("This account is already registered.");
        Object made = newUser(call, false);
        if (made instanceof String) return State.error((String) made);
        State.User u = (State.User) made;
        u.auth_uid = uid;
        u.verified = true;
        return State.reply("token", state.newToken(u));
    }

    private State.User userByAuthUid(String uid) {
        for (State.User u : state.users) if (uid.equals(u.auth_uid)) return u;
        return null;
    }

    private Object checkAuthUser(BackendServer.Call call) {
        State.User u = userByAuthUid(text(call, "uidFromAuth"));
        Map<String, String> m = new LinkedHashMap<>();
        m.put("isExist", String.valueOf(u != null));
        m.put("isVerified", String.valueOf(u != null && u.verified));
        if (u != null && u.verified) m.put("token", state.newToken(u));
        else if (u != null) m.put("message", "Your mobile number " + u.phone + " is not verified yet. Please verify it with the code we sent.");
        return m;
    }

    private void sendVerification(State.User u) {
        u.code = String.format("%06d", random.nextInt(1_000_000));
        state.sendSms(u.phone, "Your Cebu Tres verification code is " + u.code);
    }

    /** The user a verification screen means: it sends the phone, or the email after an email change. */
    private State.User userByPhoneOrEmail(String mobile) {
        State.User u = state.userByPhone(mobile);
        if (u == null) for (State.User o : state.users) if (!mobile.isEmpty() && mobile.equalsIgnoreCase(o.email)) u = o;
        return u;
    }

    private Object resendCode(BackendServer.Call call) {
        State.User u = userByPhoneOrEmail(text(call, "mobile"));
        if (u == null) return State.error("No account uses this mobile number.");
        if (u.verified) return State.error("This account is already verified.");
        sendVerification(u);
        return State.reply("message", "Verification code sent.");
    }

    private Object verifyCode(BackendServer.Call call) {
        State.User u = userByPhoneOrEmail(text(call, "mobile"));
        if (u == null) return State.error("No account uses this mobile number.");
        if (u.code == null || !u.code.equals(text(call, "code"))) return State.error("Invalid verification code.");
        u.code = null;
        u.verified = true;
        return State.reply("token", state.newToken(u));
    }

    private Object login(BackendServer.Call call) {
        State.User u = state.userByPhone(text(call, "mobile"));
        if (u == null || u.password == null || !u.password.equals(text(call, "password"))) {
            return State.error("Invalid mobile number or password.");
        }
        if (!u.verified) return State.error("Your mobile number is not verified yet. Please verify your account first.");
        return State.reply("token", state.newToken(u));
    }

    private Object logout(BackendServer.Call call) {
        String token = call.get("token");
        if (token != null) state.tokens.remove(token);
        return State.reply("message", "Logged out.");
    }

    private Object forgotPassword(BackendServer.Call call) {
        State.User u = state.userByPhone(text(call, "mobile"));
        if (u == null) return State.error("No account uses this mobile number.");
        String code = String.format("%06d", random.nextInt(1_000_000));
        resetCodes.put(u.id, code);
        state.sendSms(u.phone, "Your Cebu Tres password reset code is " + code);
        return State.reply("message", "A reset code was sent to " + u.phone + ".");
    }

    private Object resetPassword(BackendServer.Call call) {
        State.User u = state.userByPhone(text(call, "mobile"));
        if (u == null) return State.error("No account uses this mobile number.");
        String code = resetCodes.get(u.id);
        if (code == null || !code.equals(text(call, "code"))) return State.error("Invalid reset code.");
        if (text(call, "newpassword").isEmpty()) return State.error("The new password cannot be empty.");
        resetCodes.remove(u.id);
        u.password = text(call, "newpassword");
        return State.reply("message", "Password changed.");
    }

    private Object userInfo(BackendServer.Call call) {
        State.User u = user(call);
        if (u == null) return expired();
        Map<String, String> m = new LinkedHashMap<>();
        m.put("name", nz(u.name));
        m.put("email", nz(u.email));
        m.put("phone", nz(u.phone));
        m.put("user_id", nz(u.id));
        m.put("username", nz(u.username));
        m.put("has_password", String.valueOf(u.password != null && !u.password.isEmpty()));
        m.put("region", nz(u.region));
        m.put("province", nz(u.province));
        m.put("city", nz(u.city));
        m.put("province_code", nz(u.province_code));
        m.put("is_activated", String.valueOf(u.is_activated));
        return m;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private Object saveRegistrationId(BackendServer.Call call) {
        State.User u = user(call);
        if (u == null) return expired();
        if (text(call, "registrationid").isEmpty()) return State.error("Missing registration id.");
        u.fcm_id = text(call, "registrationid");
        return State.reply("message", "Device registered.");
    }

    private Object updateProfile(BackendServer.Call call) {
        State.User u = user(call);
        if (u == null) return expired();
        String name = text(call, "name"), email = text(call, "email");
        if (name.isEmpty() || email.isEmpty()) return State.error("Name and email are required.");
        for (State.User o : state.users) {
            if (o != u && email.equalsIgnoreCase(o.email)) return State.error("This email is already used by another account.");
        }
        u.name = name;
        if (call.get("sponsor_id") != null) sponsors.put(u.id, text(call, "sponsor_id"));
        if (!email.equalsIgnoreCase(nz(u.email))) {
            // The app logs out and opens the verification screen after an email change.
            u.email = email;
            u.verified = false;
            sendVerification(u);
        }
        return State.reply("message", "Profile updated.");
    }

    private Object updatePassword(BackendServer.Call call) {
        State.User u = user(call);
        if (u == null) return expired();
        if (u.password != null && !u.password.equals(text(call, "oldpassword"))) return State.error("The old password is incorrect.");
        if (text(call, "newpassword").isEmpty()) return State.error("The new password cannot be empty.");
        u.password = text(call, "newpassword");
        return State.reply("message", "Password updated.");
    }

    private Object updateMobile(BackendServer.Call call) {
        State.User u = user(call);
        if (u == null) return expired();
        String phone = text(call, "phone");
        if (u.password != null && !u.password.equals(text(call, "password"))) return State.error("The password is incorrect.");
        if (phone.isEmpty()) return State.error("The mobile number cannot be empty.");
        if (phone.equals(u.phone)) return State.error("This is already your mobile number.");
        if (state.userByPhone(phone) != null) return State.error("The mobile number " + phone + " is already registered.");
        u.phone = phone;
        u.verified = false;
        sendVerification(u);
        return State.reply("message", "Mobile number updated. Please verify it with the code we sent.");
    }
}
