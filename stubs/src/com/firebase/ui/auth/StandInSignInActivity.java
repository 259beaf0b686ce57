// Stand-in for FirebaseUI Auth's sign-in screens (com.firebaseui:firebase-ui-auth, with the Facebook
// SDK), which can't be had here. A plain screen built in code: a title naming the provider, a name
// field and a "Sign in" button. Sign in makes a local FirebaseUser (uid "fb-" + the name lowercased
// with everything but a-z/0-9 removed, display name = the typed name, no email or phone) the current
// user of the stand-in FirebaseAuth and finishes with RESULT_OK and an IdpResponse. Back finishes
// with RESULT_CANCELED and no data, so IdpResponse.fromResultIntent gives null.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.Locale;

public class StandInSignInActivity extends Activity {
    static final String FACEBOOK_PROVIDER = "facebook.com";

    private String providerId = FACEBOOK_PROVIDER;
    private EditText nameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> providers = getIntent().getStringArrayListExtra(AuthUI.EXTRA_PROVIDERS);
        if (providers != null && !providers.isEmpty()) {
            providerId = providers.get(0);
        }
        setResult(RESULT_CANCELED);

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Sign in with " + providerLabel(providerId));
        title.setTextSize(20);
        root.addView(title);

        nameField = new EditText(this);
        nameField.setHint("Name");
        nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        root.addView(nameField);

        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        root.addView(signIn);

        setContentView(root);
    }

    private void signIn() {
        String name = nameField.getText().toString().trim();
        if (name.isEmpty()) {
            nameField.setError("Enter a name");
            return;
        }
        String key = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        if (key.isEmpty()) {
            key = Integer.toHexString(name.hashCode());
        }
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(uidPrefix(providerId) + key, name, null, null));
        setResult(RESULT_OK, IdpResponse.successIntent(providerId));
        finish();
    }

    private static String providerLabel(String providerId) {
        return FACEBOOK_PROVIDER.equals(providerId) ? "Facebook" : providerId;
    }

    private static String uidPrefix(String providerId) {
        return FACEBOOK_PROVIDER.equals(providerId) ? "fb-" : "idp-";
    }
}
