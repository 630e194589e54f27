/*
 * Builds a POST with no body that leaves the shared list named by groupId. The reply is read by
 * SharedListBaseApiCall's success-flag check.
 */
package net.dravodex.prayermate.auth.api.calls;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * API call for leaving a shared list
 * Request: POST /groups/{uid}/leave
 * Example Response: { "success":true }
 */
public class LeaveSharedListApiCall extends SharedListBaseApiCall
{
	protected final String groupId;

	public LeaveSharedListApiCall(String groupId)
	{
		this.groupId = groupId;
	}

	@Override
	public HttpRequestBase createRequest(AndroidHttpClient client) throws IllegalStateException
	{
		// With groupId "g7", the URL ends in "groups/g7/leave".
		final String url = String.format("%sgroups/%s/leave", "https://api.sharedlists.example/api/", groupId);
		Log.v("SharedList", "Leaving shared list " + groupId + " via " + url);
		HttpPost request = new HttpPost(url);

		return request;
	}
}
