/*
 * Receives the Dropbox account result, or the exception when the request fails.
 */
package net.dravodex.prayermate.dropbox.callbacks;

import com.dropbox.core.v2.users.FullAccount;

public interface AccountCallback {
    void onAccountReceived(FullAccount account);
    void onError(Exception e);
}
