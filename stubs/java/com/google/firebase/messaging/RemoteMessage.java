// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), written for this project;
// not the library's code.
package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message, read from the Bundle it arrives in: the notification's title and body under
 * "gcm.notification.title" and "gcm.notification.body", and every other string that is not under
 * a "google." or "gcm." key (nor "from", "message_type", "collapse_key") as its data.
 */
public class RemoteMessage {

    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    @NonNull
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key"))
                data.put(key, (String) value);
        }
        return data;
    }

    /**
     * null when the message has no notification part.
     */
    @Nullable
    public Notification getNotification() {
        if (!mBundle.containsKey("gcm.notification.title") && !mBundle.containsKey("gcm.notification.body"))
            return null;
        return new Notification(mBundle.getString("gcm.notification.title"), mBundle.getString("gcm.notification.body"));
    }

    public static class Notification {

        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        @Nullable
        public String getTitle() {
            return mTitle;
        }

        @Nullable
        public String getBody() {
            return mBody;
        }
    }
}
