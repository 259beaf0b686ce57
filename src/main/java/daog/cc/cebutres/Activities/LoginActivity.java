/*
 * Login screen that checks the app version first, then signs in by phone and password, by saved
 * credentials, or by a Firebase user id. On success it stores the returned token and opens the
 * dashboard. Every child screen starts for a result with a request code: 1 register, 2 verify
 * phone or forgot password, 3 dashboard, 4 Firebase auth. onActivityResult routes on these codes.
 * The "Prefs" SharedPreferences hold the token, the saved number and password, the toVerify flag
 * and the FCM registration id, and LiveDrawActivity reads the same file. Startup also subscribes
 * to messaging topics.
 */
package daog.cc.cebutres.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Constants;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.Models.UserInfo;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Session;
import daog.cc.cebutres.Utility;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText editPhoneNumber, editPassword;
    private Button btnFbLogin, btnLogin, btnRegister, btnVerify, btnForgot;
    private ProgressBar progressBar;
    private ApiService service;
    private Context context;
    private SharedPreferences sharedPreferences;
    private FirebaseAuth firebaseAuth;
    private Session session;
    /**
     * Taken from Session.isAppActivated(). When true, didFinishLogin skips user info and FCM
     * registration and opens the dashboard directly. Its negation is sent with the version check.
     */
    private boolean NOT_APP_STORE = false;
    /**
     * Non-null once the version check has failed. onStart uses it to show the blocking dialog
     * again.
     */
    private String newVersionErrorMessage;
    private AlertDialog dialog;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        activity = this;

        session = new Session(this);
        service = new ApiService(this);
        context = this;

        sharedPreferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        firebaseAuth = FirebaseAuth.getInstance();
        // Runs before the views are bound. If verification is pending, it clears the flag and
        // opens VerifyPhoneActivity with request 2.
        checkRedirectionToVerify();

        editPhoneNumber = findViewById(R.id.edit_phone_number);
        editPassword = findViewById(R.id.edit_password);
        btnFbLogin = findViewById(R.id.btn_fb_login);
        btnLogin = findViewById(R.id.btn_login);
        btnRegister = findViewById(R.id.btn_register);
        btnVerify = findViewById(R.id.btn_verify);
        btnForgot = findViewById(R.id.btn_forgot);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        btnRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnFbLogin.setOnClickListener(this);
        btnVerify.setOnClickListener(this);
        btnForgot.setOnClickListener(this);

        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Accepts either the Go IME action or a hardware Enter key. Only ACTION_DOWN
                // counts, so one press submits once, and submitting reuses the login button's
                // click path, validation included.
                if (id == EditorInfo.IME_ACTION_GO || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    Utility.hideKeyboardFromActivity(activity);
                    btnLogin.performClick();
                    return true;
                }
                return false;
            }
        });

        String registerString = "Don't have an account? Sign up!";
        SpannableString ss1=  new SpannableString(registerString);
        // Bolds the last 8 characters. The text is 31 characters long, so the span covers 23 to
        // 31, which is "Sign up!".
        ss1.setSpan(new StyleSpan(Typeface.BOLD), registerString.length() - 8,
                registerString.length(), 0);
        btnRegister.setText(ss1);

        progressBar.setVisibility(View.VISIBLE);

        // This local Session shadows the field of the same name; both are built from this
        // activity.
        Session session = new Session(this);
        NOT_APP_STORE = session.isAppActivated();

        // A failed check disables login, register and verify and shows the blocking dialog. A
        // passing check runs auto-login: a signed-in Firebase user goes through checkFbAUth,
        // otherwise saved credentials are filled in and the login button is clicked.
        service.getAppVersion("1.6.1", !NOT_APP_STORE, new Result.ResultCallback<String>() {
            @Override
            public void onError(String errorMessage) {
                progressBar.setVisibility(View.GONE);
                btnLogin.setEnabled(false);
                btnRegister.setEnabled(false);
                btnVerify.setEnabled(false);

                newVersionErrorMessage = errorMessage;
                showNewVersionDialog();
            }

            @Override
            public void resultResponse(String dataString) {
                progressBar.setVisibility(View.GONE);

                if (Utility.isAutoLogin(context)) {
                    if (firebaseAuth.getCurrentUser() != null) {
                        Log.e("AUTH token", firebaseAuth.getCurrentUser().getUid());
                        checkFbAUth(firebaseAuth.getCurrentUser().getUid());
                    } else {
                        Pair<String, String> combo = getAutoLoginCredentials();
                        // null means no number was saved, so the fields stay empty and nothing is
                        // submitted.
                        if (combo != null) {
                            editPhoneNumber.setText(combo.first);
                            editPassword.setText(combo.second);
                            btnLogin.performClick();
                        }
                    }
                }
            }
        });

        // Create notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            // NotificationChannel exists only from API 26, hence the version guard around this
            // block.
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // "announcement" is always subscribed. Each channel from the resource array is subscribed
        // only if the session has it enabled.
        listenToTopic("announcement");

        for (String channel: Arrays.asList(getResources().getStringArray(R.array.notifications_channels))) {
                Log.e("CHANNEL", channel + " " + session.getNotification(channel));
                if (session.getNotification(channel)) {
                        Log.e("CHANNEL", "listened");
                        listenToTopic(channel);
                }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // dialog == null stops a second dialog when the first is already showing.
        if (newVersionErrorMessage != null && dialog == null) {
            showNewVersionDialog();
        }
    }

    private void showNewVersionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.login_error_dialog, null);
        builder.setView(dialogView);
        // Not cancelable, so the button is the only way out.
        builder.setCancelable(false);

        TextView txtMessage = dialogView.findViewById(R.id.text_message);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);

        txtMessage.setText(Utility.renderNextLine(newVersionErrorMessage));
        txtMessage.setEnabled(false);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A message containing "no app" closes the screen. finish() does not return, so a
                // URL in the same message is still opened below.
                if (newVersionErrorMessage.toLowerCase().contains("no app")) {
                    finish();
                }

                Pattern p = Pattern.compile("((https?:\\/\\/)?(www.)?(([a-zA-Z0-9-]){2,}\\" +
                        ".){1,4}([a-zA-Z]){2,6}(\\/([a-zA-Z-_\\/\\.0-9#:+?%=&;,]*)?)?)");
                Matcher m = p.matcher(newVersionErrorMessage);
                if (m.find()) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m.group(2) == null ? "http://" + m.group() : m.group())));
                    dialog.dismiss();
                }
            }
        });
        // The shown dialog is kept so onStart and the button handler can check or dismiss it.
        dialog = builder.show();
    }

    /**
     * Sends the Firebase user id with two callbacks. On the first, a success text containing
     * "create" opens registration (request 1), and any other text is shown as an error. A success
     * on the second is treated as a token and finishes login.
     */
    private void checkFbAUth(String authId) {
        service.checkFbUid(authId, new Result.ResultCallback<String>() {
            @Override
            public void onError(String errorMessage) {
                Utility.showErrorMessage(context, errorMessage);
            }

            @Override
            public void resultResponse(String dataString) {
                if (dataString.toLowerCase().contains("create")) {
                    Intent intent = new Intent(context, RegisterActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    Utility.showErrorMessage(context, dataString);
                }
            }
        }, new Result.ResultCallback<String>() {
            @Override
            public void onError(String errorMessage) {
                Utility.showErrorMessage(context, errorMessage);
            }

            @Override
            public void resultResponse(String dataString) {
                didFinishLogin(dataString);
            }
        });
    }

    public void listenToTopic(String topic) {
        // The subscribed topic is the given name followed by Constants.NOTIFICATION_SANDBOX.
        FirebaseMessaging.getInstance().subscribeToTopic(topic + Constants.NOTIFICATION_SANDBOX);
    }

    private Pair<String, String> getAutoLoginCredentials() {
        // Only auto_number decides whether saved credentials exist; a missing auto_pass comes back
        // as "".
        if (sharedPreferences.contains("auto_number")) {
            String number = sharedPreferences.getString("auto_number", "");
            String pass = sharedPreferences.getString("auto_pass", "");
            return Pair.create(number, pass);
        }
        return null;
    }

    /**
     * Returns true when it started verification, so onActivityResult skips the dashboard. commit()
     * writes at once, so the flag is already gone before VerifyPhoneActivity starts.
     */
    private boolean checkRedirectionToVerify() {
        boolean toVerify = sharedPreferences.getBoolean("toVerify", false);
        if (toVerify) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("toVerify");
            editor.commit();
            Intent intent = new Intent(this, VerifyPhoneActivity.class);
            startActivityForResult(intent, 2);
            return true;
        }
        return false;
    }

    /**
     * The phone number is trimmed before the empty check, but the password is not. login() then
     * trims both before sending.
     */
    private boolean validateForm() {
        String phoneNumber = editPhoneNumber.getText().toString().trim();
        String password = editPassword.getText().toString();

        if (phoneNumber.length() <= 0) {
            editPhoneNumber.requestFocus();
            editPhoneNumber.setError("Cannot be empty");
            return false;
        }

        if (password.length() <= 0) {
            editPassword.requestFocus();
            editPassword.setError("Cannot be empty");
            return false;
        }
        return true;
    }

    private void login() {
        // On failure during auto-login, the saved number and password are removed so the rejected
        // pair is not retried on the next launch.
        service.login(
                editPhoneNumber.getText().toString().trim(),
                editPassword.getText().toString().trim(),
                "1.6.1.144",
                new Result.ResultCallback<String>() {
                    @Override
                    public void onError(String errorMessage) {
                        if (Utility.isAutoLogin(context)) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.remove("auto_number");
                            editor.remove("auto_pass");
                            editor.commit();
                        }

                        btnLogin.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        Utility.showErrorMessage(context, errorMessage);
                    }

                    @Override
                    public void resultResponse(String token) {
                        didFinishLogin(token);
                    }
                });
    }

    /**
     * Clears the singleton first so the previous user's cached data is not shown. Then it saves
     * the credentials and token with commit(), so the dashboard can read the token as soon as it
     * starts.
     */
    private void didFinishLogin(final String resultDataToken) {

        // Clear cached data
        clearCachedData();

        btnLogin.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("auto_number", editPhoneNumber.getText().toString().trim());
        editor.putString("auto_pass", editPassword.getText().toString().trim());
        editor.putString("token", resultDataToken);
        editor.commit();

        if (!NOT_APP_STORE) {
            // Whether the user info call succeeds or fails, the flow moves on to FCM registration;
            // the returned UserInfo is not used here.
            service.getUserInfo(resultDataToken, new Result.ResultCallback<UserInfo>() {
                @Override
                public void onError(String errorMessage) {
                    fcmRegistration(resultDataToken);
                }

                @Override
                public void resultResponse(UserInfo userInfo) {
                    fcmRegistration(resultDataToken);
                }
            });
        } else {
            Intent intent = new Intent(context, DashboardActivity.class);
            startActivityForResult(intent, 3);
        }

    }

    private void fcmRegistration(final String token) {
        // An empty registration id skips the server call. Both outcomes of the save open the
        // dashboard, so a registration failure never blocks login.
        String registrationId = sharedPreferences.getString("FCMRegistrationID", "");
        if (registrationId.length() > 0) {
            String deviceName = Build.MODEL;
            service.saveRegistrationId(token, registrationId, "0", deviceName, new Result.ResultCallback<String>() {
                @Override
                public void onError(String errorMessage) {
                    Intent intent = new Intent(context, DashboardActivity.class);
                    startActivityForResult(intent, 3);
                }

                @Override
                public void resultResponse(String dataString) {
                    Intent intent = new Intent(context, DashboardActivity.class);
                    startActivityForResult(intent, 3);
                }
            });
        } else {
            Intent intent = new Intent(context, DashboardActivity.class);
            startActivityForResult(intent, 3);
        }
    }

    private void clearCachedData() {
        UserSingleton.getInstance().clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When register or the dashboard returns RESULT_OK, a pending verification takes priority.
        // Otherwise the dashboard opens again if a token is stored.
        if (requestCode == 1 || requestCode == 3) {
            if (resultCode == RESULT_OK) {
                 if (!checkRedirectionToVerify()) {
                     checkRedirectionToDashboard();
                 }
            }
        } else if (requestCode == 2) {
            // When verify or forgot-password returns RESULT_OK, the dashboard opens. Any other
            // result pre-fills the phone number field through Utility.
            if (resultCode == RESULT_OK) {
                checkRedirectionToDashboard();
            } else {
                Utility.loadPhoneNumberToUI(context, editPhoneNumber);
            }
        } else if (requestCode == 4) {
            // resultCode is ignored here; only a signed-in Firebase user leads to the uid check.
            if (firebaseAuth.getCurrentUser() != null) {
                Log.e("AUTH token", firebaseAuth.getCurrentUser().getUid());
                checkFbAUth(firebaseAuth.getCurrentUser().getUid());
            }
        }
    }

    private void checkRedirectionToDashboard() {
        // The dashboard reopens only when a token is stored, with cached user data cleared first.
        String token = sharedPreferences.getString("token", null);
        if (token != null) {
            clearCachedData();
            Intent intent = new Intent(context, DashboardActivity.class);
            startActivityForResult(intent, 3);
        }
    }

    @Override
    public void onClick(View v) {
        if (btnLogin.getId() == v.getId()) {
            // Dev no-connection mode skips validation and the network and goes straight to the
            // dashboard.
            if (Constants.DEV && Constants.NO_CONNECTION) {
                Intent intent = new Intent(context, DashboardActivity.class);
                startActivityForResult(intent, 3);
                return;
            }
            if (validateForm()) {
                btnLogin.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                login();
            }
        } else if (btnFbLogin.getId() == v.getId()) {
            Intent intent = new Intent(this, AuthActivity.class);
            startActivityForResult(intent, 4);
        } else if (btnRegister.getId() == v.getId()) {
            // Signs out any Firebase user so RegisterActivity starts without one.
            if (firebaseAuth.getCurrentUser() != null) {
                firebaseAuth.signOut();
            }
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivityForResult(intent, 1);
        } else if (btnVerify.getId() == v.getId()) {
            Intent intent = new Intent(this, VerifyPhoneActivity.class);
            startActivityForResult(intent, 2);
        } else if (btnForgot.getId() == v.getId()) {
            Intent intent = new Intent(this, ForgotPasswordActivity.class);
            // Shares request code 2 with verify, so its result is handled the same way in
            // onActivityResult.
            startActivityForResult(intent, 2);
        }
    }
}
