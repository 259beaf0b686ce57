/*
 * Runs the FirebaseUI sign-in flow with Facebook as the only provider and closes itself once a
 * user is signed in. onCreate calls askLogin, which finishes at once if FirebaseAuth already has a
 * current user, or else starts the sign-in activity under RC_SIGN_IN. onActivityResult handles
 * only that request code. It finishes on RESULT_OK; on failure it shows a toast and stays open.
 */
package daog.cc.cebutres.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;

import daog.cc.cebutres.R;

import java.util.Arrays;

public class AuthActivity extends AppCompatActivity {

    // Choose an arbitrary request code value
    private static final int RC_SIGN_IN = 123;

    private FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        firebaseAuth = FirebaseAuth.getInstance();

        askLogin();
    }

    /**
     * Each call with no current user launches a new sign-in activity, whose result comes back
     * through onActivityResult.
     */
    public void askLogin(){
        if (firebaseAuth.getCurrentUser() != null){
            // already signed in
            Log.e("AUTH", "Logged in");
            finish();
        } else {
            // not signed in
            Log.e("AUTH", "Not yet logged in");
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setIsSmartLockEnabled(false)
                            .setAvailableProviders(Arrays.asList(
                                    new AuthUI.IdpConfig.FacebookBuilder().build()))
                            .build(),
                    RC_SIGN_IN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            IdpResponse response = IdpResponse.fromResultIntent(data);

            if (resultCode == RESULT_OK) {
                // Successfully signed in
                finish();
            } else {
                // Sign in failed. If response is null the user canceled the
                // sign-in flow using the back button. Otherwise check
                // response.getError().getErrorCode() and handle the error.
                if(response == null)
                    Toast.makeText(this, "User pressed back", Toast.LENGTH_SHORT).show();
                else {
                    // Only the no-network code gets its own message; every other error code shares
                    // one toast.
                    if (response.getError().getErrorCode() == ErrorCodes.NO_NETWORK)
                        Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(this, "Unknown error!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
