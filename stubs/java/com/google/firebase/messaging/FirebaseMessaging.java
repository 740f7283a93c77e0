// Stand-in for Firebase Cloud Messaging's client (com.google.firebase:firebase-messaging), which
// needs Google's servers. It hands out this install's token; FirebaseMessagingService takes new ones.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    /**
     * New token each process start; Firebase's persists.
     */
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /** The current registration token; replaced when the push service hands out a new one. */
    volatile String token = "fcm-" + UUID.randomUUID();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
