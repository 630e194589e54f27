/*
 * Keeps the device's push notification channel list as a single space-separated string in the
 * default shared preferences, and builds, edits and resubscribes to that list. The list starts as
 * global, then the locale's language_country code, then one channel per feed whose URL yields one.
 * After the first build it is read from the pushNotificationChannels preference instead of being
 * rebuilt. A pushNotificationsEnabled flag, set to true on first configuration, makes every
 * channel query return an empty string when it is false. Incoming approve_new_member notifications
 * become a dialog on the main activity, or are handled directly from intent extras.
 */
package net.dravodex.prayermate.feeds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;
import java.util.Map;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.auth.SharedListManager;
import net.dravodex.prayermate.orm.Feed;

public class PushNotificationManager {

    /**
     * Created lazily on the first getPushNotificationManager call and reused after that.
     */
    private static PushNotificationManager singletonObject;

    public static PushNotificationManager getPushNotificationManager() {
        if (singletonObject == null) {
            singletonObject = new PushNotificationManager();
        }
        return singletonObject;
    }

    public PushNotificationManager() {

    }

    /**
     * Uses the last path segment up to its first dot, so feeds/abc.json gives feed-abc when
     * subscribed and exfeed-abc otherwise. Returns null when the feed has no URL or the segment
     * has no dot.
     */
    public String feedChannel(Feed feed, boolean isSubscribed) {
        String url = feed.getUrl();
        if (url == null) {
            return null;
        }

        String idStr = url.substring(url.lastIndexOf("/")+1);
        int dotPos = idStr.indexOf(".");
        if (dotPos >= 0) {
            idStr = idStr.substring(0, dotPos);
            String channel = isSubscribed ? "feed-" + idStr : "exfeed-" + idStr;
            Log.v("pm", "Channel for " + feed.getName() + " is " + channel);
            return channel;
        }

        return null;
    }

    private String buildChannels(Context context) {
        StringBuilder channelsList = new StringBuilder("global");
        Locale locale = Locale.getDefault();
        // An empty country gives a value such as en_, with nothing after the underscore.
        String lang = locale.getLanguage() + "_" + locale.getCountry();
        channelsList.append(" ");
        channelsList.append(lang);

        for (Feed feed : Feed.getFeeds(context)) {
            String channel = feedChannel(feed, feed.isSubscribed());
            if (channel != null) {
                channelsList.append(" ");
                channelsList.append(channel);
            }
        }
        return channelsList.toString();
    }

    public void initialiseParse(Context context) {
        if (isParseSupported()) {
            configurePushNotifications(context, true);
        }
    }

    public void configurePushNotifications(Context context) {
        configurePushNotifications(context,false);
    }

    public void configurePushNotifications(Context context, boolean updateOnlyIfNew) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the absence of the key counts as the first time, so a stored false is kept.
        boolean firstTime = !prefs.contains("pushNotificationsEnabled");
        if (firstTime) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pushNotificationsEnabled", true);
            editor.commit();
        }

        String currentChannels;
        if (prefs.getBoolean("pushNotificationsEnabled", true)) {
            // Passing true makes getChannels subscribe to a stored list, or to save and subscribe
            // to a newly built one.
            currentChannels = getChannels(context, true);
            Log.v("pm", "Subscribing to push notification channels " + currentChannels);
        } else {
            Log.v("pm", "Unsubscribing from all push notification channels");
            currentChannels = "";
        }

        // With updateOnlyIfNew set, as initialiseParse does, this extra subscribe call happens
        // only on the first configuration.
        if (firstTime || !updateOnlyIfNew) {
            subscribeToChannels(currentChannels);
        }
    }

    public String getChannels(Context context) {
        return getChannels(context, false);
    }

    /**
     * When notifications are disabled, returns an empty string without touching the stored list. A
     * stored list is returned unchanged and subscribed to only if asked. Otherwise the list is
     * built from the feeds and saved, which subscribes to it whatever subscribe says.
     */
    public String getChannels(Context context, boolean subscribe) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String channels;

        if (!prefs.getBoolean("pushNotificationsEnabled", true)) {
            channels = "";
        } else if (prefs.contains("pushNotificationChannels")) {
            channels = prefs.getString("pushNotificationChannels", "global");
            if (subscribe) {
                subscribeToChannels(channels);
            }
        } else {
            channels = buildChannels(context);
            saveUpdatedChannels(context, channels);
        }

        return channels;
    }

    /**
     * commit writes synchronously, so a following getChannels sees the new list before it is
     * subscribed to.
     */
    public void saveUpdatedChannels(Context context, String channelsList) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pushNotificationChannels", channelsList);
        editor.commit();
        subscribeToChannels(channelsList);
    }

    private void subscribeToChannels(String channels) {
        if (!isParseSupported()) {
            return;
        }
    }

    /**
     * Matching ignores case. Every entry equal to channelToRemove is dropped, and channelToAdd is
     * appended once unless it is already present; either argument may be null. For global en_GB
     * feed-a, adding feed-b and removing feed-a gives global en_GB feed-b. When the add and remove
     * channels are the same and already listed, the channel ends up removed. The result is saved
     * only if it differs by more than case, and disabled notifications return an empty string.
     */
    public String addAndRemoveChannels(Context context, String channelToAdd, String channelToRemove) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean("pushNotificationsEnabled", true)) {
            return "";
        }

        String currentChannels = getChannels(context);
        String[] channelsList = currentChannels.split(" ");

        boolean seenAddChannel = false;
        StringBuilder outputChannels = new StringBuilder();
        for (int i=0; i<channelsList.length; i++) {
            if (channelToAdd != null && channelsList[i].equalsIgnoreCase(channelToAdd)) {
                seenAddChannel = true;
            }
            if (channelToRemove == null || !channelsList[i].equalsIgnoreCase(channelToRemove)) {
                if (outputChannels.length() > 0) outputChannels.append(" ");
                outputChannels.append(channelsList[i]);
            }
        }
        if (!seenAddChannel && channelToAdd != null) {
            if (outputChannels.length() > 0) outputChannels.append(" ");
            outputChannels.append(channelToAdd);
        }

        String outputChannelsStr = outputChannels.toString();
        if (!currentChannels.equalsIgnoreCase(outputChannelsStr)) {
            saveUpdatedChannels(context, outputChannelsStr);
        }
        return outputChannelsStr;
    }

    public void handlePushNotification(final RemoteMessage data, final String pnAction) {
        // Any other action is ignored, as is any notification that arrives while no main activity
        // instance is registered.
        if (!pnAction.equalsIgnoreCase("approve_new_member")) {
            return;
        }
        final MainActivity mainActivity = MainActivity.mainActivitySingleton;
        if (mainActivity == null) {
            return;
        }

        // The dialog is built and shown on the UI thread through runOnUiThread, as Android
        // requires for views.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                // The message puts the notification body before its title, followed by the
                // approval text.
                builder.setTitle(mainActivity.getString(R.string.Approve_shared_list_member_approve))
                        .setMessage(String.format("%s %s - %s", data.getNotification().getBody(), data.getNotification().getTitle(), mainActivity.getString(R.string.Approve_shared_list_member_approve_body)))
                        .setCancelable(true)
                        .setNegativeButton(mainActivity.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                        .setPositiveButton(mainActivity.getString(R.string.Approve_shared_list_manage_requests),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // The group id comes from the message's data payload, not
                                        // its notification part. Without a group_id the dialog
                                        // just closes.
                                        Map<String, String> extras = data.getData();
                                        String groupId = null;
                                        if (extras.containsKey("group_id")) {
                                            groupId = extras.get("group_id");
                                        }
                                        if (groupId != null) {
                                            SharedListManager.handleApproveNewMember(mainActivity, groupId);
                                        }
                                    }
                                });
                builder.create().show();
            }
        });
    }

    public void handlePushNotificationAction(Context context, String pnAction, Bundle extras) {
        if (pnAction != null && pnAction.equalsIgnoreCase("approve_new_member")) {
            // Reads group_id from the bundle and passes null on to the handler when the key is
            // missing.
            SharedListManager.handleApproveNewMember(context, extras.getString("group_id", null));
        }
    }

    public boolean isParseSupported() {
        return true;
    }
}
