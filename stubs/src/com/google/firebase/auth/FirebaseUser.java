// Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase:firebase-auth), which
// can't be had here: a plain immutable record of a locally signed-in user.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;
    private final String phoneNumber;

    public FirebaseUser(String uid, String displayName, String email, String phoneNumber) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    /** May be null. */
    public String getDisplayName() {
        return displayName;
    }

    /** May be null. */
    public String getEmail() {
        return email;
    }

    /** May be null. */
    public String getPhoneNumber() {
        return phoneNumber;
    }
}
