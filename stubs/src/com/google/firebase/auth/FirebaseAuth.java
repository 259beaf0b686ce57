// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which can't be had here.
// A process-wide singleton holding the signed-in user in memory: null at start, set by the stand-in
// FirebaseUI sign-in screen (com.firebase.ui.auth.StandInSignInActivity), cleared by signOut().
// Nothing is persisted and no server is contacted.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when nobody is signed in. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Makes the given user the current one; called by the stand-in sign-in screen. */
    public void updateCurrentUser(FirebaseUser user) {
        currentUser = user;
    }
}
