/*
 * Base class for secure-feed calls: subclasses build the request, and this class reads the JSON
 * reply and updates the stored Feed. After a confirmed success, a subscribed flag takes priority
 * over a rejected flag, and a reply with neither flag means the feed is pending approval. Each
 * outcome first records an analytics event and then changes the feed only if one was found.
 */
package net.dravodex.prayermate.auth.api.calls;

import android.util.Log;

import java.util.Date;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.auth.EnumSecureFeedStatus;
import net.dravodex.prayermate.auth.api.APIStatus;
import net.dravodex.prayermate.orm.Feed;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SecureFeedApiCall extends ApiJsonCall
{
	private static final String TAG = "SecureFeedApiCall";
	protected final Feed feed;

	protected SecureFeedApiCall(Feed feed)
	{
		this.feed = feed;
	}

	/**
	 * Handles the JSON response from the secure feed service
	 *
	 * @param statusCode HTTP status code of the response
	 * @param entity     response body, may be null
	 * @return APIStatus APIStatus representation of the request
	 */
	public APIStatus parseJsonResponse(final int statusCode, final String entity)
	{
		try {
			JSONObject obj = null;
			if (entity != null)
				obj = new JSONObject(entity);
			EnumSecureFeedStatus secureFeedStatus = requestStatusFromCode(statusCode);
			if (secureFeedStatus == EnumSecureFeedStatus.kSubscribed) {
				if (obj != null && obj.has("success") && obj.getBoolean("success")) {
					// Reloads the feed by id so the changes go to the stored record. If the lookup
					// returns null, the helpers below only send the analytics event.
					Feed secureFeed = Feed.getFeed(feed.getId());

					// Because this is checked first,
					// {"success":true,"subscribed":true,"rejected":true} yields kSubscribed.
					boolean isSubscribed = obj.has("subscribed") && obj.getBoolean("subscribed");
					if (isSubscribed) {
						String url = null;
						if (obj.has("url"))
							url = obj.getString("url");
						Log.v(TAG, "Successfully subscribed to secure groupId with URL " + url);

						setFeedSubscribed(secureFeed);
						return new APIStatus(EnumSecureFeedStatus.kSubscribed);
					}

					boolean isRejected = obj.has("rejected") && obj.getBoolean("rejected");
					if (isRejected) {
						removeRejectedFeed(secureFeed);
						return new APIStatus(EnumSecureFeedStatus.kRejected);
					}

					//	Assume pending approval if neither subscribed or rejected...
					setFeedPending(secureFeed);
					return new APIStatus(EnumSecureFeedStatus.kPending);

				} else
					secureFeedStatus = EnumSecureFeedStatus.kError;
			}

			return handleUnsuccessfulResponse(statusCode, secureFeedStatus, obj);

		}
		catch (JSONException e) {
			handleException(e);
		}
		return new APIStatus(EnumSecureFeedStatus.kError);

	}

	@Override
	public void handleException(final Exception ex)
	{
		super.handleException(ex);
		// Runs the inherited handling first, then the static overload, which only logs the feed's
		// name.
		handleException(feed, ex);
	}

	public static void handleException(Feed feed, final Exception ex)
	{
		Log.v(TAG, "Error syncing secure groupId " + feed.getName());
	}

	protected void setFeedSubscribed(Feed feed)
	{
		PrayerMateApplication.instance.analyticsEvent("Secure_feed_approved", "", feed != null ? feed.getAnalyticsParams() : null);
		if (feed != null) {
			feed.setPendingApproval(false);
			// Clearing the last-synced time and stamping subscribedAt happen before update() saves
			// them together.
			feed.setLastSynced(null);
			feed.setSubscribedAt(new Date());
			feed.update();
		}
	}

	protected void setFeedPending(Feed feed)
	{
		PrayerMateApplication.instance.analyticsEvent("Secure_feed_pending", "", feed != null ? feed.getAnalyticsParams() : null);
		if (feed != null) {
			feed.setPendingApproval(true);
			// Pending feeds also get subscribedAt set to the current time, the same as approved
			// ones.
			feed.setSubscribedAt(new Date());
			feed.update();
		}
	}

	protected void removeRejectedFeed(Feed feed)
	{
		PrayerMateApplication.instance.analyticsEvent("Secure_feed_rejected", "", feed != null ? feed.getAnalyticsParams() : null);
		if (feed != null) {
			// Rejection unsubscribes the feed instead of marking it, so no pending flag is left
			// behind.
			feed.unsubscribe();
		}
	}

}
