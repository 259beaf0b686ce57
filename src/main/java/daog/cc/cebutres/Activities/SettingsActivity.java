/*
 * Settings screen with rows for profile, notifications, auto-login and logout. Each row click
 * reaches onClick, which matches on the view id, and the auto-login switch writes its state
 * through Utility. Logout signs out of Firebase, calls the server, and on either outcome removes
 * the stored token and auto-login credentials, then closes with RESULT_OK. A RESULT_OK coming back
 * from the profile screen triggers the same logout path.
 */
package daog.cc.cebutres.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Session;
import daog.cc.cebutres.Utility;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ApiService service;
    private LinearLayout
            linearBack, linearProfile, linearNotifications, linearLogout, linearAutologin;
    private Switch switchAutologin;
    private Context context;
    private ProgressBar progressBar;
    private AlertDialog dialog;
    private String token;
    private boolean NOT_APP_STORE = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        this.context = this;

        linearBack = findViewById(R.id.linear_back_button);
        linearProfile = findViewById(R.id.linear_proflile);
        linearNotifications = findViewById(R.id.linear_notifications);
        linearLogout = findViewById(R.id.linear_logout);
        linearAutologin = findViewById(R.id.linear_auto_login);
        switchAutologin = findViewById(R.id.switch_auto_login);
        progressBar = findViewById(R.id.progressBar);

        linearAutologin.setOnClickListener(this);
        linearBack.setOnClickListener(this);
        linearProfile.setOnClickListener(this);
        linearNotifications.setOnClickListener(this);
        linearLogout.setOnClickListener(this);
        // The stored auto-login state is applied before the listener is attached, so setting it
        // here does not write the preference back.
        if (Utility.isAutoLogin(this))
            switchAutologin.setChecked(true);
        switchAutologin.setOnCheckedChangeListener(this);
        progressBar.setVisibility(View.GONE);

        service = new ApiService(this);
        SharedPreferences prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // Token is read once at creation and is sent with the logout request.
        token = prefs.getString("token", null);
        Session session = new Session(this);
        // NOT_APP_STORE holds the Session activation flag.
        NOT_APP_STORE = session.isAppActivated();
    }

    @Override
    public void onClick(View view) {
        if (linearNotifications.getId() == view.getId()) {
            startActivity(new Intent(this, NotificationsActivity.class));
        } else if (linearProfile.getId() == view.getId()) {
            Intent intent = new Intent(this, ProfileActivity.class);
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(intent, 1);
        } else if (linearBack.getId() == view.getId()) {
            finish();
        } else if (linearAutologin.getId() == view.getId()) {
            // Clicking the row toggles the switch, which reaches onCheckedChanged and saves the
            // new value.
            switchAutologin.performClick();
        } else if (linearLogout.getId() == view.getId()) {
            FirebaseAuth.getInstance().signOut();
            // The server's answer does not change the outcome: both callbacks clear the local
            // credentials and finish, so logout completes even when the request fails.
            service.logout(token, new Result.ResultCallback() {
                @Override
                public void resultResponse(Object obj) {
                    // clear token
                    setResult(RESULT_OK);
                    Utility.removeToken(context);
                    Utility.removeAutoLoginCredentials(context);
                    finish();
                }

                @Override
                public void onError(String message) {
                    // clear token
                    setResult(RESULT_OK);
                    Utility.removeToken(context);
                    Utility.removeAutoLoginCredentials(context);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Reuses the logout branch of onClick by simulating a click on the logout row.
            linearLogout.performClick();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton.getId() == switchAutologin.getId()) {
            // Saves the new checked state each time it changes.
            Utility.setAutoLogin(this, b);
        }
    }
}
