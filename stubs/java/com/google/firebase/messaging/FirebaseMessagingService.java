// Stand-in for Firebase Messaging's service base class, which no registry serves. It hands the
// subclass what the SDK would, from the Intent it is started with: NEW_TOKEN with a "token"
// extra goes to b(token); MESSAGING_EVENT goes to onMessageReceived, its
// "gcm.notification.title" and "gcm.notification.body" extras as the notification part and every
// other extra as the data payload.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** A new registration token. */
    public void b(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && NEW_TOKEN.equals(intent.getAction())) {
            b(intent.getStringExtra("token"));
        } else if (intent != null && MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            RemoteMessage.Notification notification = null;
            if (extras.containsKey("gcm.notification.body")) {
                notification = new RemoteMessage.Notification(extras.getString("gcm.notification.title"), extras.getString("gcm.notification.body"));
            }
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                // Only gcm.notification. keys are left out; the SDK's data also drops keys such as
                // from and google. ones.
                if (!key.startsWith("gcm.notification.")) data.put(key, String.valueOf(extras.get(key)));
            }
            onMessageReceived(new RemoteMessage(notification, data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
