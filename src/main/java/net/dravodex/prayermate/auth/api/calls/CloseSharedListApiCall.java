/*
 * Builds an HTTP DELETE request that closes the shared list named by groupId. Reading the reply is
 * inherited from SharedListBaseApiCall, which reports kSubscribed only when the body has success
 * set to true.
 */
package net.dravodex.prayermate.auth.api.calls;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * API call for closing a shared list
 * Request: DELETE /groups/{uid}
 * Example Response: { "success":true }
 */
public class CloseSharedListApiCall extends SharedListBaseApiCall
{
	protected final String groupId;

	public CloseSharedListApiCall(String groupId)
	{
		this.groupId = groupId;
	}

	@Override
	public HttpRequestBase createRequest(final AndroidHttpClient client) throws IllegalStateException
	{
		// With groupId "g7", the format appends "groups/g7" to the base API address.
		final String url = String.format("%sgroups/%s", "https://api.sharedlists.example/api/", groupId);
		Log.v("SharedList", "Closing shared list " + groupId + " via " + url);
		HttpDelete request = new HttpDelete(url);

		return request;
	}
}
