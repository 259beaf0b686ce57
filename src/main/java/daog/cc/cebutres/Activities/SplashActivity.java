/*
 * Splash screen that opens LoginActivity after a fixed delay while it queries the Play install
 * referrer. When the referrer connection succeeds, the referrer string is checked for activation
 * markers. A match activates the app through Session and shows a toast. The referrer lookup is
 * asynchronous and runs alongside the timer, so nothing makes the login screen wait for
 * activation.
 */
package daog.cc.cebutres.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import daog.cc.cebutres.R;
import daog.cc.cebutres.Session;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before LoginActivity starts, here 4 seconds.
     */
    private final int SPLASH_DURATION = 4000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        registrationActivationUsingReferrerClient();

        // Posts the Runnable to run once after the delay and start LoginActivity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                startActivity(intent);
            }
        }, SPLASH_DURATION);

    }





    /**
     * Activation using Referrer Client
     */

    private void registrationActivationUsingReferrerClient() {
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Each handled outcome ends the connection, so the client is released after a
                // single lookup.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established
                        ReferrerDetails response;
                        try {
                            // getInstallReferrer can throw RemoteException when the service call
                            // fails; the connection is ended on both paths.
                            response = referrerClient.getInstallReferrer();
                            String referrer_urchin = response.getInstallReferrer();
                            saveReferrer(referrer_urchin);
                            referrerClient.endConnection();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            referrerClient.endConnection();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        referrerClient.endConnection();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        referrerClient.endConnection();
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * SharedPreferences key in "Prefs" that holds the referrer with its "+isactive" marker
     * removed.
     */
    public static final String pref_referrer = "pref_referrer";

    private void saveReferrer(String referrer) {
        SharedPreferences prefs = getSharedPreferences("Prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // There are two activation routes. A referrer containing "isactive" activates the app and
        // also saves the referrer without "+isactive". One from the apps.facebook.com source
        // activates the app and saves nothing. Any other referrer changes nothing.
        if (referrer.contains("isactive")) {
            Toast.makeText(this, "Activated!", Toast.LENGTH_SHORT).show();
            daog.cc.cebutres.Session session = new daog.cc.cebutres.Session(this);
            session.activateApp();
            editor.putString(pref_referrer, referrer.replace("+isactive", ""));
            editor.apply();
        } else if (referrer.contains("utm_source=apps.facebook.com")) {
            Toast.makeText(this, "Activated!", Toast.LENGTH_SHORT).show();
            daog.cc.cebutres.Session session = new daog.cc.cebutres.Session(this);
            session.activateApp();
        }
    }
}
