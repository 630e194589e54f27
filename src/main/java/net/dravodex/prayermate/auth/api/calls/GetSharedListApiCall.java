/*
 * Fetches one shared list's details with a GET and turns the JSON reply into a
 * SharedListDetailsStatus that holds the group name and the admins as SharedListMember objects. A
 * reply counts as a success when the status maps to kSubscribed and the body has group_name; no
 * success flag is checked here. Every other reply passes through handleUnsuccessfulResponse, and
 * only the resulting status is kept.
 */
package net.dravodex.prayermate.auth.api.calls;

import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.auth.EnumSecureFeedStatus;
import net.dravodex.prayermate.auth.SharedListDetailsStatus;
import net.dravodex.prayermate.auth.api.APIStatus;
import net.dravodex.prayermate.auth.model.SharedListMember;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API call for getting the details of a shared list
 * Request: GET /groups/{group_uid}
 * Example Response: { "group_name": "...", "admins": [{ "name": "...", "avatar_url": "..." }] }
 */
public class GetSharedListApiCall extends ApiJsonCall
{

	private String mGroupId;

	public GetSharedListApiCall(String groupId)
	{
		mGroupId = groupId;
	}


	@Override
	public HttpRequestBase createRequest(AndroidHttpClient client)
	{
		final String url = "https://api.sharedlists.example/api/" + "groups/" + mGroupId;
		Log.v(getClass().getName(), "Getting group details " + mGroupId);
		HttpGet request = new HttpGet(url);
		Log.v(getClass().getName(), "with request " + request.toString());
		return request;

	}

	/**
	 * Handles the JSON response from the shared list service
	 *
	 * @param statusCode
	 * @param entity
	 *
	 * @return SharedListDetailsStatus
	 */
	public SharedListDetailsStatus parseJsonResponse(final int statusCode, final String entity)
	{
		try {
			JSONObject obj = null;
			if (entity != null) {
				obj = new JSONObject(entity);
			}
			EnumSecureFeedStatus secureFeedStatus = requestStatusFromCode(statusCode);
			if (secureFeedStatus == EnumSecureFeedStatus.kSubscribed) {
				if ((obj != null) && obj.has("group_name")) {
					Log.v(getClass().getName(), getClass().getName() + ": Success");
					String groupName = obj.getString("group_name");
					List<SharedListMember> members = new ArrayList<>();
					// The admins key is optional; when it is absent, the details carry an empty
					// member list.
					if (obj.has("admins")) {
						JSONArray jsonAdmins = obj.getJSONArray("admins");
						for (int i = 0; i < jsonAdmins.length(); i++) {
							JSONObject mem = jsonAdmins.getJSONObject(i);
							SharedListMember member = new SharedListMember();
							member.groupId = mGroupId;
							// Each admin must have both name and avatar_url. A missing key throws
							// JSONException, so the whole call returns kError and drops any admins
							// already read.
							member.name = mem.getString("name");
							final String avatarUrl = mem.getString("avatar_url");
							// An empty avatar_url leaves avatarURL unset instead of parsing an
							// empty Uri.
							if (avatarUrl != null && avatarUrl.length() > 0) {
								member.avatarURL = Uri.parse(avatarUrl);
							}
							// The array holds only admins, so every entry is marked as admin and
							// already approved.
							member.isAdmin = true;
							member.isApproved = true;
							members.add(member);
						}
					}
					return new SharedListDetailsStatus(secureFeedStatus, groupName, members);
				}

				secureFeedStatus = EnumSecureFeedStatus.kError;
			}

			APIStatus status = handleUnsuccessfulResponse(statusCode, secureFeedStatus, obj);
			// The failure message from the handled response is not carried into the details
			// status.
			return new SharedListDetailsStatus(status.secureFeedStatus);

		}
		catch (JSONException e) {
			handleException(e);
		}

		return new SharedListDetailsStatus(EnumSecureFeedStatus.kError);

	}
}
