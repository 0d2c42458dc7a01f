// Stand-in for the Firebase Cloud Messaging SDK class com.google.firebase.messaging.RemoteMessage.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A received push message: its data payload as key/value pairs.
 */
public final class RemoteMessage {

    private final Map<String, String> _data;

    public RemoteMessage(Map<String, String> data) {
        _data = Collections.unmodifiableMap(new HashMap<>(data == null ? Collections.<String, String>emptyMap() : data));
    }

    public Map<String, String> getData() {
        return _data;
    }
}
