/*
 * Stand-in for Firebase's instance id. There is no Firebase here, so there is never a token.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    /** The registration token; null while none exists. */
    public String getToken() {
        return null;
    }
}
