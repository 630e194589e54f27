/*
 * Asks to subscribe to a secure feed by sending a POST with no body to a path built from the
 * feed's id, as SecureFeedManager gives it. The feed comes from the constructor and is kept by the
 * parent class. The URL goes through SecureAPIClient.decorateUrl before the request is built.
 */
package net.dravodex.prayermate.auth.api.calls;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import net.dravodex.prayermate.auth.SecureFeedManager;
import net.dravodex.prayermate.auth.api.SecureAPIClient;
import net.dravodex.prayermate.orm.Feed;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

public class SubscribeToSecureFeedApiCall extends SecureFeedApiCall {
    public SubscribeToSecureFeedApiCall(Feed feed) {
        super(feed);
    }

    @Override
    public HttpRequestBase createRequest(AndroidHttpClient httpClient) throws IllegalStateException {
        String url = "https://api.sharedlists.example/api/" + "secure_feeds/" + SecureFeedManager.getFeedIdFor(feed) + "/request_subscription";

        Log.v("SecureFeed", "Subscribing to feed "+feed.getName()+" via " + url);

        return new HttpPost(SecureAPIClient.decorateUrl(url));
    }
}
