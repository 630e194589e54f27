package net.dravodex.prayermate.auth.api.calls;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import net.dravodex.prayermate.auth.EnumSecureFeedStatus;
import net.dravodex.prayermate.auth.SharedListNotificationsStatus;
import net.dravodex.prayermate.auth.api.APIStatus;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API call for getting the current notification settings for a shared list
 * Request: GET /groups/{uid}/notifications
 * Example Response: { "success": true, "notify_when_updated": true, "notify_when_prayed": false}
 */
public class GetSharedListNotificationsApiCall extends ApiJsonCall
{
	protected final String groupId;

	public GetSharedListNotificationsApiCall(String groupId)
	{
		this.groupId = groupId;
	}

	/** can be overridden to do different actions on the shared list */
	protected String getUrl()
	{
		return String.format("%sgroups/%s/notifications", "https://api.sharedlists.example/api/", groupId);
	}

	@Override
	public HttpRequestBase createRequest(AndroidHttpClient client) throws IllegalStateException
	{
		final String url = getUrl();
		Log.v("SharedList", "Getting shared list notifications for " + groupId + " via " + url);
		HttpGet request = new HttpGet(url);

		return request;
	}

	/**
	 * Handles the JSON response from the shared list service
	 *
	 * @param statusCode
	 * @param entity
	 *
	 * @return SharedListNotificationsStatus
	 */
	public SharedListNotificationsStatus parseJsonResponse(final int statusCode, final String entity)
	{
		try {
			JSONObject obj = null;
			if (entity != null) {
				obj = new JSONObject(entity);
			}
			EnumSecureFeedStatus secureFeedStatus = requestStatusFromCode(statusCode);
			if (secureFeedStatus == EnumSecureFeedStatus.kSubscribed) {
				if ((obj != null) && obj.has("success") && obj.getBoolean("success")) {
					Log.v("SharedList", getClass().getName() + ": Success");
					// Both flags are required. If either is missing, getBoolean throws and the
					// catch below returns a failed status.
					boolean sub_when_updated = obj.getBoolean("notify_when_updated");
					boolean sub_when_prayed = obj.getBoolean("notify_when_prayed");
					return new SharedListNotificationsStatus(true, sub_when_updated, sub_when_prayed);
				} else
					secureFeedStatus = EnumSecureFeedStatus.kError;
			}
			APIStatus status = handleUnsuccessfulResponse(statusCode, secureFeedStatus, obj);
			// The failure message from handleUnsuccessfulResponse is passed on with the status.
			return new SharedListNotificationsStatus(status.secureFeedStatus, status.getFailureMessage());

		}
		catch (JSONException e) {
			handleException(e);
		}

		// This is reached only after a JSONException.
		return new SharedListNotificationsStatus(false);

	}
}
