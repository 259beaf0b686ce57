// Stand-in for FirebaseUI Auth's ErrorCodes (com.firebaseui:firebase-ui-auth), which can't be had
// here: the error codes a failed sign-in reports through FirebaseUiException.getErrorCode().
package com.firebase.ui.auth;

public final class ErrorCodes {
    public static final int UNKNOWN_ERROR = 0;
    public static final int NO_NETWORK = 1;

    private ErrorCodes() {
    }
}
