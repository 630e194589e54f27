/*
 * Builds a GET that checks a secure feed's subscription, using the feed id from
 * SecureFeedManager.getFeedIdFor and a URL passed through SecureAPIClient.decorateUrl. Reading the
 * reply is inherited from SecureFeedApiCall, which marks the stored feed as subscribed, rejected
 * or pending.
 */
package net.dravodex.prayermate.auth.api.calls;

import android.net.http.AndroidHttpClient;

import net.dravodex.prayermate.auth.SecureFeedManager;
import net.dravodex.prayermate.auth.api.SecureAPIClient;
import net.dravodex.prayermate.orm.Feed;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * API call for checking the subscription status
 * <p>
 * Request: GET /secure_feeds/{feed_id}/check_subscription
 */
public class GetSubscriptionStatusApiCall extends SecureFeedApiCall
{

	public GetSubscriptionStatusApiCall(Feed feed)
	{
		super(feed);
	}


	@Override
	public HttpRequestBase createRequest(AndroidHttpClient client)
	{
		final String url = "https://api.sharedlists.example/api/secure_feeds/" + SecureFeedManager.getFeedIdFor(feed) + "/check_subscription";
		HttpGet request = new HttpGet(SecureAPIClient.decorateUrl(url));

		return request;
	}

}
