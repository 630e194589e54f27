package net.dravodex.prayermate.feeds;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the push messages the push host delivers and hands each one that carries an "action"
 * on to PushNotificationManager, as SplashActivity does for a tapped notification's extras.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String action = message.getData().get("action");
        if (action != null) {
            PushNotificationManager.getPushNotificationManager().handlePushNotification(message, action);
        }
    }
}
