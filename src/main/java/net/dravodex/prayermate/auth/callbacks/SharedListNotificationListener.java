/*
 * Receives a group's two notification flags, or a failure.
 */
package net.dravodex.prayermate.auth.callbacks;

public interface SharedListNotificationListener {
    void sharedListNotificationsSuccess(boolean updated, boolean prayed);
    void sharedListNotificationsFailed();
}
