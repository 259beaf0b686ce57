// Stand-in for FirebaseUI Auth's AuthUI (com.firebaseui:firebase-ui-auth), which can't be had here.
// createSignInIntentBuilder().build() gives an Intent opening the stand-in sign-in screen
// (StandInSignInActivity, found through its action STAND_IN_SIGN_IN declared in the app manifest),
// which signs a local user in to the stand-in FirebaseAuth. Only the Facebook provider exists.
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {
    /** Action of the stand-in sign-in screen's intent filter. */
    public static final String ACTION_STAND_IN_SIGN_IN = "com.firebase.ui.auth.STAND_IN_SIGN_IN";
    static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.standin.PROVIDERS";

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** A sign-in provider offered on the sign-in screen. */
    public static class IdpConfig {
        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        public static class FacebookBuilder {
            public IdpConfig build() {
                return new IdpConfig(StandInSignInActivity.FACEBOOK_PROVIDER);
            }
        }
    }

    public static class SignInIntentBuilder {
        private final List<IdpConfig> providers = new ArrayList<>();

        /** Accepted and ignored: the stand-in keeps no credentials. */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> configs) {
            providers.clear();
            providers.addAll(configs);
            return this;
        }

        public Intent build() {
            ArrayList<String> ids = new ArrayList<>();
            for (IdpConfig config : providers) {
                ids.add(config.getProviderId());
            }
            if (ids.isEmpty()) {
                ids.add(StandInSignInActivity.FACEBOOK_PROVIDER);
            }
            return new Intent(ACTION_STAND_IN_SIGN_IN).putStringArrayListExtra(EXTRA_PROVIDERS, ids);
        }
    }
}
