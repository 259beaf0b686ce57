package daog.cc.cebutres;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.StandInSignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import daog.cc.cebutres.Activities.AuthActivity;
import daog.cc.cebutres.Activities.DashboardActivity;
import daog.cc.cebutres.Activities.ForgotPasswordActivity;
import daog.cc.cebutres.Activities.LoginActivity;
import daog.cc.cebutres.Activities.ProfileActivity;
import daog.cc.cebutres.Activities.RegisterActivity;
import daog.cc.cebutres.Activities.SettingsActivity;
import daog.cc.cebutres.Activities.VerifyPhoneActivity;
import daog.cc.cebutres.Models.Result;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs of issue 3, each through the app's own screens against the backend replacement:
 * log in, the version check, register, verify the phone, reset a forgotten password, Facebook
 * sign-in through the stand-in, settings (auto-login, log out) and the profile. The notification
 * topics and push jobs are in PushJobsTest.
 */
public class AccountJobsTest extends AccountSteps {
    private static final String JUAN = "09171234567";

    // 1. Log in with mobile and password; a wrong password shows the server's error; empty fields
    // show "Cannot be empty"; with auto-login on, the next start logs in by itself.
    @Test
    public void job1_logInAndAutoLoginAtTheNextStart() {
        LoginActivity login = startLogin();

        press(login, R.id.btn_login);
        assertEquals("Cannot be empty", error(login, R.id.edit_phone_number));
        type(login, R.id.edit_phone_number, JUAN);
        press(login, R.id.btn_login);
        assertEquals("Cannot be empty", error(login, R.id.edit_password));
        nothingStarted(login);

        type(login, R.id.edit_password, "wrong-password");
        press(login, R.id.btn_login);
        dismissShown(newDialog("the login error", null), "Something went wrong!", "Invalid mobile number or password.");
        nothingStarted(login);
        assertNull(prefs().getString("token", null));

        type(login, R.id.edit_password, "secret123");
        press(login, R.id.btn_login);
        opened(login, DashboardActivity.class);
        String token = prefs().getString("token", null);
        assertEquals("1001", backend.state.userByToken(token).id);
        assertEquals(JUAN, prefs().getString("auto_number", null));
        assertEquals("secret123", prefs().getString("auto_pass", null));
        // The server's user record does not activate the app: the activation check stays in force.
        assertFalse(new Session(context).isAppActivated());

        // The next start: auto-login is on by default, so the stored number and password log in.
        assertTrue(Utility.isAutoLogin(context));
        LoginActivity again = startLogin();
        opened(again, DashboardActivity.class);
        assertEquals(JUAN, text(again, R.id.edit_phone_number));
        String newToken = prefs().getString("token", null);
        assertTrue(!newToken.equals(token));
        assertEquals("1001", backend.state.userByToken(newToken).id);

        // A user record the server fails to give still opens the dashboard, once.
        backend.route("get_user_info", call -> { throw new RuntimeException("down"); });
        LoginActivity third = startLogin();
        opened(third, DashboardActivity.class);
        nothingStarted(third);
    }

    // 2. The version check: an outdated app version shows the server's text and disables login.
    @Test
    public void job2_anOutdatedVersionShowsTheServersTextAndDisablesLogin() {
        synchronized (backend.state) {
            backend.state.data.addProperty("app_version", "1.6.2");
        }
        // Stored credentials: the auto-login must not run either.
        prefs().edit().putString("auto_number", JUAN).putString("auto_pass", "secret123").commit();

        LoginActivity login = startLogin();
        AlertDialog dialog = newDialog("the version dialog", null);
        String text = ((TextView) dialog.findViewById(R.id.text_message)).getText().toString();
        assertEquals("A new version (1.6.2) of the app is available. Please update it from "
                + "https://lotto-results.example.com/download", text);
        assertFalse(((Button) view(login, R.id.btn_login)).isEnabled());
        assertFalse(((Button) view(login, R.id.btn_register)).isEnabled());
        assertFalse(((Button) view(login, R.id.btn_verify)).isEnabled());

        // Its button opens the link that the text names and closes it; login stays disabled.
        dialog.findViewById(R.id.btn_cancel).performClick();
        waitFor("the dialog to close", () -> !dialog.isShowing());
        assertFalse(((Button) view(login, R.id.btn_login)).isEnabled());
        Intent update = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://lotto-results.example.com/download", update.getDataString());
        nothingStarted(login);
        assertNull(prefs().getString("token", null));
    }

    /** Opens the registration screen from LoginActivity and waits for its province and city lists. */
    private RegisterActivity openRegistration(LoginActivity login) {
        press(login, R.id.btn_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        waitFor("the province and city lists", () -> register.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return register;
    }

    /** Presses Register and confirms the confirmation dialog. */
    private void registerAndConfirm(RegisterActivity register) {
        press(register, R.id.btn_register);
        AlertDialog confirm = newDialog("the confirmation", null);
        assertEquals("Confirm Registration", title(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    // 3. Register with province and city picked from the SearchableSpinner lists; the form's checks
    // (province, city, password length and match, e-mail format) each stop it.
    @Test
    public void job3_registerWithProvinceAndCityAndEachFormCheckStopsIt() {
        LoginActivity login = startLogin();
        RegisterActivity register = openRegistration(login);
        SearchableSpinner province = view(register, R.id.spinner_province);
        SearchableSpinner city = view(register, R.id.spinner_city);
        assertEquals("Select province...", province.getSelectedItem());
        assertFalse("city is disabled until a province is picked", city.isEnabled());
        int users = backend.state.users.size();

        type(register, R.id.edit_full_name, "Ana Reyes");
        type(register, R.id.edit_phone_number, "09201112222");
        type(register, R.id.edit_email, "ana@example.ph");
        type(register, R.id.edit_password, "ana12345");
        type(register, R.id.edit_password_confirm, "ana12345");

        press(register, R.id.btn_register);
        dismissShown(newDialog("the province check", null), "Something went wrong!", "Please select province.");

        pick(province, "Select province", "bo", "Bohol");
        pick(province, "Select province", "ceb", "Cebu");
        assertEquals("Select city...", city.getSelectedItem());
        AlertDialog picker = latestDialog();
        press(register, R.id.btn_register);
        dismissShown(newDialog("the city check", picker), "Something went wrong!", "Please select city.");

        // The city list holds only the picked province's cities.
        pick(city, "Select city", "city", "Mandaue City");
        assertEquals(4, city.getAdapter().getCount());

        int button = R.id.btn_register;
        refused(register, button, R.id.edit_phone_number, "", "Cannot be set to empty", "09201112222");
        refused(register, button, R.id.edit_password, "ana1", "Must be greater than 5 characters", "ana12345");
        refused(register, button, R.id.edit_password_confirm, "ana1234", "Confirm password must match password", "ana12345");
        refused(register, button, R.id.edit_email, "ana.example.ph", "Email format is invalid.", "ana@example.ph");

        // None of those reached the server.
        assertEquals(users, backend.state.users.size());
        assertFalse(register.isFinishing());

        registerAndConfirm(register);
        waitFor("the registration", register::isFinishing);
        assertEquals("Registration successful! Please verify your account.", ShadowToast.getTextOfLatestToast());
        State.User ana = backend.state.userByPhone("09201112222");
        assertNotNull(ana);
        assertEquals("Ana Reyes", ana.name);
        assertEquals("ana@example.ph", ana.email);
        assertEquals("7", ana.region);
        assertEquals("Cebu", ana.province);
        assertEquals("Mandaue City", ana.city);
        assertEquals("22", ana.province_code);
        assertFalse(ana.is_activated);
        assertFalse(ana.verified);
        assertNotNull(codeSentTo("09201112222"));

        // Back on LoginActivity, the new account goes on to the phone verification.
        returnTo(login, register);
        VerifyPhoneActivity verify = next(login, VerifyPhoneActivity.class);
        assertEquals("09201112222", text(verify, R.id.edit_phone_number));
    }

    // 3. A province or city list that the server fails to send is shown as an error, and the
    // progress bar stops.
    @Test
    public void job3_aFailedProvinceOrCityListIsShown() {
        backend.route("get_province_list", call -> { throw new RuntimeException("down"); });
        backend.route("get_cities_list", call -> { throw new RuntimeException("down"); });
        LoginActivity login = startLogin();
        openRegistration(login);
        waitFor("both errors", () -> ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && "Something went wrong!".equals(title((AlertDialog) d))).count() == 2);
    }

    /** Fills the registration form and picks the province and city, ready to press Register. */
    private void fillRegistration(RegisterActivity register, String name, String phone, String email, String password,
                                  String province, String city) {
        type(register, R.id.edit_full_name, name);
        type(register, R.id.edit_phone_number, phone);
        type(register, R.id.edit_email, email);
        if (password != null) {
            type(register, R.id.edit_password, password);
            type(register, R.id.edit_password_confirm, password);
        }
        pick(view(register, R.id.spinner_province), "Select province", province, province);
        pick(view(register, R.id.spinner_city), "Select city", city, city);
    }

    // 4. Verify the phone with the code the replacement sent; resend a code. Juan has logged in and
    // out before, so the Dashboard must show the new user, not Juan's cached one.
    @Test
    public void job4_verifyThePhoneWithTheSentCodeAndResendOne() {
        String phone = "09203334444";
        LoginActivity login = startLogin();
        type(login, R.id.edit_phone_number, JUAN);
        type(login, R.id.edit_password, "secret123");
        press(login, R.id.btn_login);
        DashboardActivity juansHome = opens(login, DashboardActivity.class);
        waitFor("Juan's name", () -> "Juan Dela Cruz".equals(text(juansHome, R.id.text_current_user)));
        SettingsActivity settings = start(SettingsActivity.class);
        press(settings, R.id.linear_logout);
        waitFor("the log out", settings::isFinishing);

        RegisterActivity register = openRegistration(login);
        fillRegistration(register, "Ben Cruz", phone, "ben@example.ph", "ben12345", "Bohol", "Tagbilaran City");
        registerAndConfirm(register);
        returnTo(login, register);
        VerifyPhoneActivity verify = next(login, VerifyPhoneActivity.class);
        String firstCode = codeSentTo(phone);

        // Leaving it for later: the server refuses to log an unverified account in.
        press(verify, R.id.linear_back_button);
        returnTo(login, verify);
        type(login, R.id.edit_phone_number, phone);
        type(login, R.id.edit_password, "ben12345");
        press(login, R.id.btn_login);
        dismissShown(newDialog("the login refusal", null), "Something went wrong!",
                "Your mobile number is not verified yet. Please verify your account first.");

        // The Verify button on LoginActivity; a wrong code is refused.
        press(login, R.id.btn_verify);
        verify = next(login, VerifyPhoneActivity.class);
        type(verify, R.id.edit_phone_number, phone);
        press(verify, R.id.btn_verify);
        assertEquals("Cannot be empty", error(verify, R.id.edit_code));
        type(verify, R.id.edit_code, firstCode.equals("000000") ? "111111" : "000000");
        AlertDialog before = latestDialog();
        press(verify, R.id.btn_verify);
        dismissShown(newDialog("the code refusal", before), "Something went wrong!", "Invalid verification code.");

        // Resend: a new code goes out and replaces the first one.
        int sent = outboxSize();
        press(verify, R.id.btn_resend);
        VerifyPhoneActivity screen = verify;
        waitFor("the resend", () -> outboxSize() == sent + 1 && view(screen, R.id.btn_resend).isEnabled());
        assertEquals("Verification code has been resent.", ShadowToast.getTextOfLatestToast());
        String secondCode = codeSentTo(phone);

        type(verify, R.id.edit_code, secondCode);
        press(verify, R.id.btn_verify);
        waitFor("the verification", screen::isFinishing);
        assertEquals("Account is successfully verified.", ShadowToast.getTextOfLatestToast());
        String token = prefs().getString("token", null);
        assertEquals(phone, backend.state.userByToken(token).phone);
        assertTrue(backend.state.userByPhone(phone).verified);

        returnTo(login, verify);
        DashboardActivity home = opens(login, DashboardActivity.class);
        waitFor("Ben's name", () -> "Ben Cruz".equals(text(home, R.id.text_current_user)));
    }

    // 5. Reset a forgotten password with the sent code, then log in with the new one.
    @Test
    public void job5_resetAForgottenPasswordThenLogInWithTheNewOne() {
        LoginActivity login = startLogin();
        press(login, R.id.btn_forgot);
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        assertEquals("Send code", ((Button) view(forgot, R.id.btn_change)).getText().toString());

        press(forgot, R.id.btn_change);
        assertEquals("Cannot be empty", error(forgot, R.id.edit_phone_number));
        type(forgot, R.id.edit_phone_number, JUAN);
        press(forgot, R.id.btn_change);
        dismissShown(newDialog("the code sent", null), "Success!", "A reset code was sent to " + JUAN + ".");
        String code = codeSentTo(JUAN);

        type(forgot, R.id.edit_pass, "new1");
        type(forgot, R.id.edit_pass_confirm, "new1");
        press(forgot, R.id.btn_verify);
        assertEquals("Cannot be empty", error(forgot, R.id.edit_code));
        type(forgot, R.id.edit_code, code);
        press(forgot, R.id.btn_verify);
        assertEquals("Must be greater than 5 characters", error(forgot, R.id.edit_pass));
        type(forgot, R.id.edit_pass, "juan2024");
        type(forgot, R.id.edit_pass_confirm, "juan2025");
        press(forgot, R.id.btn_verify);
        assertEquals("Confirm password must match password", error(forgot, R.id.edit_pass_confirm));
        type(forgot, R.id.edit_pass_confirm, "juan2024");

        type(forgot, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
        AlertDialog before = latestDialog();
        press(forgot, R.id.btn_verify);
        dismissShown(newDialog("the wrong code", before), "Something went wrong!", "Invalid reset code.");
        assertEquals("secret123", backend.state.userByPhone(JUAN).password);

        type(forgot, R.id.edit_code, code);
        before = latestDialog();
        press(forgot, R.id.btn_verify);
        AlertDialog done = newDialog("the reset", before);
        assertEquals("Success!", title(done));
        assertEquals("Password successfully changed!", message(done));
        done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        returnTo(login, forgot);

        // Back on LoginActivity with the number filled in: the old password is refused, the new one works.
        assertEquals(JUAN, text(login, R.id.edit_phone_number));
        type(login, R.id.edit_password, "secret123");
        before = latestDialog();
        press(login, R.id.btn_login);
        dismissShown(newDialog("the old password refused", before), "Something went wrong!", "Invalid mobile number or password.");
        type(login, R.id.edit_password, "juan2024");
        press(login, R.id.btn_login);
        opened(login, DashboardActivity.class);
        assertEquals("1001", backend.state.userByToken(prefs().getString("token", null)).id);
    }

    /** Signs in on the stand-in Facebook screen that AuthActivity opens, and returns to LoginActivity. */
    private void signInWithFacebook(LoginActivity login, String name) {
        press(login, R.id.btn_fb_login);
        AuthActivity auth = next(login, AuthActivity.class);
        Intent signInIntent = shadowOf(auth).getNextStartedActivity();
        assertEquals(AuthUI.ACTION_STAND_IN_SIGN_IN, signInIntent.getAction());
        StandInSignInActivity signIn =
                Robolectric.buildActivity(StandInSignInActivity.class, new Intent(signInIntent)).setup().get();
        View screen = signIn.getWindow().getDecorView();
        assertTrue(texts(screen).contains("Sign in with Facebook"));
        first(screen, EditText.class).setText(name);
        first(screen, Button.class).performClick();
        // Built from a copy: the sent intent stays as it was, so its result finds its way back.
        returnTo(auth, signIn, signInIntent);
        returnTo(login, auth);
    }

    // 6. Sign in with Facebook through the stand-in: an unknown user goes to registration and comes
    // back logged in; a known verified one logs straight in.
    @Test
    public void job6_facebookSignInRegistersAnUnknownUserAndLetsAKnownOneStraightIn() {
        LoginActivity login = startLogin();
        signInWithFacebook(login, "Rosa Lim");

        RegisterActivity register = opens(login, RegisterActivity.class);
        waitFor("the province and city lists", () -> register.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Rosa Lim", text(register, R.id.edit_full_name));
        assertEquals(View.GONE, view(register, R.id.edit_password).getVisibility());
        assertEquals(View.GONE, view(register, R.id.edit_password_confirm).getVisibility());
        assertEquals(View.GONE, view(register, R.id.edit_sponsor).getVisibility());
        fillRegistration(register, "Rosa Lim", "09205556666", "rosa@example.ph", null, "Cebu", "Lapu-Lapu City");
        registerAndConfirm(register);
        waitFor("the registration", register::isFinishing);
        returnTo(login, register);
        opened(login, DashboardActivity.class);
        State.User rosa = backend.state.userByToken(prefs().getString("token", null));
        assertEquals("fb-rosalim", rosa.auth_uid);
        assertEquals("09205556666", rosa.phone);
        assertEquals("Lapu-Lapu City", rosa.city);
        assertTrue(rosa.verified);
        assertNull(rosa.password);
        assertTrue(backend.state.outbox.isEmpty());

        // Signed out (as Settings' log out does), then in again: a known verified user goes straight in.
        FirebaseAuth.getInstance().signOut();
        prefs().edit().remove("token").commit();
        signInWithFacebook(login, "Rosa Lim");
        opened(login, DashboardActivity.class);
        assertEquals(rosa, backend.state.userByToken(prefs().getString("token", null)));
    }

    // 7. Settings: the auto-login switch; log out (the token is dropped and the server refuses it after).
    @Test
    public void job7_settingsAutoLoginSwitchAndLogOut() {
        logIn(JUAN);
        prefs().edit().putString("auto_number", JUAN).putString("auto_pass", "secret123").commit();

        SettingsActivity settings = start(SettingsActivity.class);
        Switch autoLogin = view(settings, R.id.switch_auto_login);
        assertTrue(autoLogin.isChecked());
        press(settings, R.id.linear_auto_login);
        assertFalse(autoLogin.isChecked());
        assertFalse(Utility.isAutoLogin(context));
        LoginActivity login = startLogin();
        nothingStarted(login);
        assertEquals("", text(login, R.id.edit_phone_number));

        press(settings, R.id.linear_auto_login);
        assertTrue(autoLogin.isChecked());
        assertTrue(Utility.isAutoLogin(context));
        opened(startLogin(), DashboardActivity.class);

        // Log out, from a Settings screen opened with the auto-login's token.
        String token = prefs().getString("token", null);
        assertNotNull(backend.state.userByToken(token));
        SettingsActivity again = start(SettingsActivity.class);
        press(again, R.id.linear_logout);
        waitFor("the log out", again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertNull(prefs().getString("token", null));
        assertFalse(prefs().contains("auto_number"));
        assertFalse(prefs().contains("auto_pass"));

        AtomicReference<String> refused = new AtomicReference<>();
        new ApiService(context).isTokenValid(token, new Result.ResultCallback<String>() {
            @Override
            public void resultResponse(String valid) {
                refused.set("accepted: " + valid);
            }

            @Override
            public void onError(String error) {
                refused.set(error);
            }
        });
        waitFor("the token check", () -> refused.get() != null);
        assertEquals("Token expired.", refused.get());
        // Without stored credentials the next start stays on the login screen.
        nothingStarted(startLogin());
    }

    // 9. Profile: show the user; change name and e-mail, password (old one checked), and mobile number.
    @Test
    public void job9_profileShowsTheUserAndChangesNameEmailPasswordAndMobile() {
        String token = logIn(JUAN);
        State.User juan = backend.state.userByPhone(JUAN);

        ProfileActivity profile = start(ProfileActivity.class);
        waitFor("the user", () -> profile.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Juan Dela Cruz", text(profile, R.id.edit_full_name));
        assertEquals(JUAN, text(profile, R.id.edit_phone_number));
        assertEquals("juan@example.ph", text(profile, R.id.edit_email));
        assertEquals("Referral  Code: 1001", text(profile, R.id.text_user_id));

        // Password: the old one is checked by the server.
        type(profile, R.id.edit_password_old, "not-my-password");
        type(profile, R.id.edit_password, "juan2024");
        type(profile, R.id.edit_password_confirm, "juan2024");
        press(profile, R.id.btn_update_password);
        dismissShown(newDialog("the old password refused", null), "Something went wrong!", "The old password is incorrect.");
        assertEquals("secret123", juan.password);
        type(profile, R.id.edit_password_old, "secret123");
        press(profile, R.id.btn_update_password);
        waitFor("the password change", profile::isFinishing);
        assertEquals("Password successfully updated!", ShadowToast.getTextOfLatestToast());
        assertEquals("juan2024", juan.password);
        assertEquals("juan2024", prefs().getString("auto_pass", null));

        // Mobile number: the password is checked by the server, then the new number must be verified.
        ProfileActivity mobile = start(ProfileActivity.class);
        waitFor("the user", () -> mobile.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        type(mobile, R.id.edit_phone_number, "09175550000");
        type(mobile, R.id.edit_password_confirm_for_phone, "secret123");
        AlertDialog before = latestDialog();
        press(mobile, R.id.btn_phone_number);
        dismissShown(newDialog("the password refused", before), "Something went wrong!", "The password is incorrect.");
        assertEquals(JUAN, juan.phone);
        type(mobile, R.id.edit_password_confirm_for_phone, "juan2024");
        press(mobile, R.id.btn_phone_number);
        waitFor("the number change", mobile::isFinishing);
        assertEquals("Phone number successfully updated!", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(mobile).getResultCode());
        assertEquals("09175550000", juan.phone);
        assertFalse(juan.verified);
        assertNotNull(codeSentTo("09175550000"));
        assertTrue(prefs().getBoolean("toVerify", false));
        assertEquals("09175550000", prefs().getString("phoneNumber", null));
        prefs().edit().remove("toVerify").remove("phoneNumber").commit();

        // Name and e-mail, from Settings: an e-mail change logs out and asks for verification again.
        SettingsActivity settings = start(SettingsActivity.class);
        press(settings, R.id.linear_proflile);
        ProfileActivity names = next(settings, ProfileActivity.class);
        waitFor("the user", () -> names.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        refused(names, R.id.btn_update_email, R.id.edit_full_name, "", "Cannot be set to empty", "Juan D. Cruz");
        refused(names, R.id.btn_update_email, R.id.edit_email, "juan.cruz@example", "Email format is invalid.", "juan.cruz@example.ph");
        press(names, R.id.btn_update_email);
        waitFor("the name and e-mail change", names::isFinishing);
        assertEquals("Name and email successfully updated!", ShadowToast.getTextOfLatestToast());
        assertEquals("Juan D. Cruz", juan.name);
        assertEquals("juan.cruz@example.ph", juan.email);
        returnTo(settings, names);
        waitFor("the log out", settings::isFinishing);
        assertNull(prefs().getString("token", null));
        assertNull(backend.state.userByToken(token));

        // The next start opens the verification with the e-mail filled in; the sent code verifies it.
        LoginActivity login = start(LoginActivity.class);
        VerifyPhoneActivity verify = next(login, VerifyPhoneActivity.class);
        assertEquals("juan.cruz@example.ph", text(verify, R.id.edit_phone_number));
        type(verify, R.id.edit_code, codeSentTo("09175550000"));
        press(verify, R.id.btn_verify);
        waitFor("the verification", verify::isFinishing);
        assertTrue(juan.verified);
    }
}
