/*
 * Joins a shared list with a PUT, optionally sending an initial prayer request as a form field. On
 * success it renames the given Category to the group's name and configures it as a shared list,
 * changing that category in place. The result is kPending when the server says the join awaits
 * approval and kSubscribed otherwise. Replies without success set to true, and statuses that do
 * not map to kSubscribed, go to handleUnsuccessfulResponse.
 */
package net.dravodex.prayermate.auth.api.calls;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.dravodex.prayermate.auth.EnumSecureFeedStatus;
import net.dravodex.prayermate.auth.SharedListManager;
import net.dravodex.prayermate.auth.api.APIStatus;
import net.dravodex.prayermate.auth.api.SecureAPIClient;
import net.dravodex.prayermate.orm.Category;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API call for joining a shared list
 * Request: PUT /groups/{group_uid}/join
 * Example Response: { "success":true, "group_name": "...", "pending_approval": false }
 */
public class JoinSharedListApiCall extends ApiJsonCall
{
	private final String groupId;
	private Category category;
	private String initialPrayerRequest;

	public JoinSharedListApiCall(final String groupId, final String initialPrayerRequest, Category category)
	{
		this.groupId = groupId;
		this.category = category;
		this.initialPrayerRequest = initialPrayerRequest;
	}

	@Override
	public HttpRequestBase createRequest(final AndroidHttpClient client) throws IllegalStateException
	{
		final String url = "https://api.sharedlists.example/api/" + "groups/" + groupId + "/join";
		Log.v("SharedList", "Joining shared list " + groupId + " via " + url);
		HttpPut request = new HttpPut(SecureAPIClient.decorateUrl(url));

		// When initialPrayerRequest is null, the PUT carries no body at all.
		if (initialPrayerRequest != null) {
			try {
				ArrayList<NameValuePair> parms = new ArrayList<>();
				parms.add(new BasicNameValuePair("initial_request", initialPrayerRequest));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parms, "UTF-8");
				request.setEntity(entity);
			}
			catch (UnsupportedEncodingException e) {
				// The request is still returned, without the initial request field.
				handleException(e);
			}
		}

		return request;

	}

	/**
	 * Handles the JSON response from the shared list service
	 * @param statusCode
	 * @param entity
	 *
	 * @return APIStatus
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
					// first, set the group name
					String groupName = null;
					// Without group_name, the category's name is set to null at the next step.
					if (obj.has("group_name")) {
						groupName = obj.getString("group_name");
					}
					category.setName(groupName);
					// then initialize from the join
					SharedListManager.configureSharedList(category, groupId, obj); // Update the category to set the share url or shared list ID

					Log.v("SharedList", "Successfully joined a shared list with URL " + category.getShareUrl());

					// check to see if the user has been pending approval
					if ( obj.has("pending_approval") && obj.getBoolean("pending_approval")) {
						return new APIStatus(EnumSecureFeedStatus.kPending);
					} else {
						return new APIStatus(EnumSecureFeedStatus.kSubscribed);
					}

				} else
					secureFeedStatus = EnumSecureFeedStatus.kError;
			}

			// Also reached when the status did not map to kSubscribed, in which case the body is
			// passed through unchanged.
			return handleUnsuccessfulResponse(statusCode, secureFeedStatus, obj);

		}
		catch (JSONException e) {
			handleException(e);
		}
		return new APIStatus(EnumSecureFeedStatus.kError);
	}

}
