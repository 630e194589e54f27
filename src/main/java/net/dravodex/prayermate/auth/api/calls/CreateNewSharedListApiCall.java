/*
 * Creates a shared list named after a Category by sending a POST, with optional member names, and
 * on success links the category to the new group. getParameters builds the form fields, and the
 * subclasses override it to append their own fields; createRequest encodes those fields as a UTF-8
 * form body. parseJsonResponse counts the call as a success only when the status maps to
 * kSubscribed and the body has success set to true. It then records the returned group id in
 * SharedListManager, configures the category and gives it a default list image; any other reply
 * goes to handleUnsuccessfulResponse.
 */
package net.dravodex.prayermate.auth.api.calls;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.auth.EnumSecureFeedStatus;
import net.dravodex.prayermate.auth.SharedListManager;
import net.dravodex.prayermate.auth.api.APIStatus;
import net.dravodex.prayermate.auth.api.SecureAPIClient;
import net.dravodex.prayermate.orm.Category;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API call for creating a new shared list
 * Request: POST /groups ( "group_name" = name ) * required
 * Example Response: { 	"success":true,
 *	                    "group_uid":"group_1234"}
 */
public class CreateNewSharedListApiCall extends ApiJsonCall
{

	private final Category category;
	/**
	 * May be null, in which case no member fields are sent.
	 */
	private List<String> mMembers;

	public CreateNewSharedListApiCall(Category category, List<String> members)
	{
		this.category = category;
		mMembers = members;
	}

	protected ArrayList<NameValuePair> getParameters()
	{
		final ArrayList<NameValuePair> parameters = new ArrayList<>();
		parameters.add(new BasicNameValuePair("group_name", category.getName()));
		if (mMembers != null) {
			for (String member : mMembers) {
				// Empty names are skipped, so members ["Ann", "", "Bo"] add two member_names[]
				// fields.
				if (member.length() > 0) {
					// The same key is repeated once for each name, so the server receives all
					// members under one field name.
					parameters.add(new BasicNameValuePair("member_names[]", member));
				}
			}
		}
		return parameters;
	}

	@Override
	public HttpRequestBase createRequest(AndroidHttpClient client) throws IllegalStateException
	{
		final String url = "https://api.sharedlists.example/api/" + "groups";
		Log.v("SharedList", "Creating new shared list " + category.getName() + " via " + url);
		HttpPost request = new HttpPost(SecureAPIClient.decorateUrl(url));

		FirebaseAuth.getInstance().getCurrentUser();

		// If UTF-8 encoding fails, the exception is handed to handleException and the request is
		// still returned, without a body.
		try {
			ArrayList<NameValuePair> parameters = getParameters();
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
			Log.v("SharedList", "with request " + request.toString());
			request.setEntity(entity);
		}
		catch (UnsupportedEncodingException e) {
			handleException(e);
		}
		return request;

	}

	/**
	 * Handles the JSON response from the shared list service
	 *
	 * @param statusCode
	 * @param entity
	 *
	 * @return APIStatus
	 */
	public APIStatus parseJsonResponse(final int statusCode, final String entity)
	{
		try {
			JSONObject obj = null;
			if (entity != null) {
				obj = new JSONObject(entity);
			}
			EnumSecureFeedStatus secureFeedStatus = requestStatusFromCode(statusCode);
			if (secureFeedStatus == EnumSecureFeedStatus.kSubscribed) {
				// A missing success key counts the same as false and falls through to the kError
				// assignment below.
				if ((obj != null) && obj.has("success") && obj.getBoolean("success")) {
					String groupId = null;
					if (obj.has("group_uid")) {
						groupId = obj.getString("group_uid");
					}
					Log.v("SharedList", "Successfully created a new shared list with URL " + category.getShareUrl());
					// When group_uid is absent, nothing is added to the pending identifiers, but
					// configureSharedList still runs with a null id.
					if (groupId != null) {
						SharedListManager.mCreatedGroupPendingIdentifiers.add(groupId);
					}
					SharedListManager.configureSharedList(category, groupId, obj); // Update the category to set the share url or shared list ID
					SharedListManager.createDefaultListImage(category);

					return new APIStatus(EnumSecureFeedStatus.kSubscribed);
				}

				// A status that mapped to kSubscribed but a body that does not confirm success is
				// reported as an error.
				secureFeedStatus = EnumSecureFeedStatus.kError;
			}

			return handleUnsuccessfulResponse(statusCode, secureFeedStatus, obj);

		}
		catch (JSONException e) {
			handleException(e);
		}

		// Reached only when the body is not valid JSON or a key has the wrong type.
		return new APIStatus(EnumSecureFeedStatus.kError);

	}
}
