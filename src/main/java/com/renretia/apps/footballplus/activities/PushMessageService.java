package com.renretia.apps.footballplus.activities;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.Notifier;

import java.util.Map;

/**
 * Receives push messages: the data's "liga" is the league tag and "message" the payload, both
 * handed to Notifier. A new token is registered with the push server.
 */
public class PushMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            if (data == null)
                return;

            Notifier.Notify(this, data.get("liga"), data.get("message"), MainActivity.class);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    @Override
    public void onNewToken(String token) {
        try {
            Notifier.sentToWanida(this);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }
}
