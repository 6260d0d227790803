/*
 * Handles incoming Firebase Cloud Messaging pushes: a non-empty data payload has its "title" and
 * "message" values passed to NotificationUtil, which posts the notification.
 */
package org.pelrirel.fcmdatanotificationplugin;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class NotificationDataService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d("PUSH", "PUSH");

        Map<String, String> data = message.getData();

        if (data != null && !data.isEmpty()) {
            Log.d("PUSH", "PUSH DATA: " + data.toString());
            // The id falls in 0 to 9999, and a repeated id replaces the earlier notification.
            int pushId = new Random().nextInt(10000);
            NotificationUtil.sendNotification(data.get("title"), data.get("message"), pushId, this);
        }
    }
}
