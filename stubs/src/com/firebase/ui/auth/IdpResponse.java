// Stand-in for FirebaseUI Auth's IdpResponse (com.firebaseui:firebase-ui-auth), which can't be had
// here: the outcome of the stand-in sign-in screen, carried as extras of its result Intent.
// fromResultIntent returns null when there is no response (the user backed out).
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private static final String EXTRA_PROVIDER = "com.firebase.ui.auth.standin.PROVIDER";
    private static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.standin.ERROR_CODE";
    private static final String EXTRA_ERROR_MESSAGE = "com.firebase.ui.auth.standin.ERROR_MESSAGE";

    private final String providerId;
    private final FirebaseUiException error;

    private IdpResponse(String providerId, FirebaseUiException error) {
        this.providerId = providerId;
        this.error = error;
    }

    /** The response carried by a sign-in result Intent, or null if there is none. */
    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_PROVIDER)) {
            return null;
        }
        FirebaseUiException error = null;
        if (data.hasExtra(EXTRA_ERROR_CODE)) {
            error = new FirebaseUiException(data.getIntExtra(EXTRA_ERROR_CODE, ErrorCodes.UNKNOWN_ERROR),
                    data.getStringExtra(EXTRA_ERROR_MESSAGE));
        }
        return new IdpResponse(data.getStringExtra(EXTRA_PROVIDER), error);
    }

    /** The failure, or null after a successful sign-in. */
    public FirebaseUiException getError() {
        return error;
    }

    static Intent successIntent(String providerId) {
        return new Intent().putExtra(EXTRA_PROVIDER, providerId);
    }
}
