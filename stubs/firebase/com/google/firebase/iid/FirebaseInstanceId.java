/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), whose served versions no
 * longer have the classes this app calls: the token is one this process makes for itself, with no
 * messaging service behind it.
 */
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Never null here, unlike Firebase's getToken().
     */
    public String getToken() {
        return token;
    }
}
