// Stand-in for the Firebase Cloud Messaging SDK class com.google.firebase.messaging.FirebaseMessaging.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Hands out this device's registration token: generated once per process from random UUIDs and
 * kept for the life of the process.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging _instance;

    private String _token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (_instance == null)
            _instance = new FirebaseMessaging();
        return _instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token());
    }

    private synchronized String token() {
        if (_token == null) {
            String instanceId = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
            String secret = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            _token = instanceId + ":" + secret;
        }
        return _token;
    }
}
