package net.dravodex.prayermate.auth;

import net.dravodex.prayermate.orm.Feed;

/**
 * Reports the outcome of a secure feed subscription request or status check. Exactly one method
 * is called per request.
 */
public interface SecureFeedStatusListener {
    void secureFeedStatusSubscribed(Feed feed);
    void secureFeedStatusPending(Feed feed);
    void secureFeedStatusRejected();
    void secureFeedStatusUpdateError(Feed feed);
}
