/*
 * Stand-in for Firebase Cloud Messaging, which no registry here serves (firebase-messaging is on
 * Google's Maven, not here). It reaches no push server: the token is a random id made on this
 * machine once per process, since getInstance is given no context to keep it in.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String mToken = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Task.forResult(mToken);
    }
}
