package net.dravodex.prayermate.auth.api;

import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.IOException;

import net.dravodex.prayermate.BuildConfig;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.auth.EnumSecureFeedStatus;
import net.dravodex.prayermate.auth.api.calls.ApiJsonCall;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

/**
 * Runs one ApiJsonCall against the shared lists API and hands the reply to the call to parse. The
 * auth token is the signed-in user's Firebase ID token, sent as a bearer token; calls that need no
 * user are made with a null token and carry no Authorization header. This blocks, so it must run
 * off the main thread.
 */
public class SecureAPIClient
{
	private static final String TAG = "SecureAPIClient";

	private final String mAuthToken;
	private final ApiJsonCall mCall;

	public SecureAPIClient(String authToken, ApiJsonCall call)
	{
		mAuthToken = authToken;
		mCall = call;
	}

	/**
	 * Adds the client platform and version to a request URL, so the server can tell which app
	 * version is calling. For example, ".../join" becomes ".../join?platform=android&version=458".
	 */
	public static String decorateUrl(String url)
	{
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("platform", "android")
				.appendQueryParameter("version", String.valueOf(BuildConfig.VERSION_CODE))
				.build()
				.toString();
	}

	/**
	 * Network errors and a call that builds no request give an error status rather than an
	 * exception; the call's own parser decides every other result.
	 */
	public APIStatus makeRequest()
	{
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance(BuildConfig.APPLICATION_ID + "/" + BuildConfig.VERSION_NAME, PrayerMateApplication.instance);
		try {
			HttpRequestBase request = mCall.createRequest(httpClient);
			if (request == null) {
				Log.v(TAG, mCall.getClass().getName() + " built no request");
				return new APIStatus(EnumSecureFeedStatus.kError, "Unable to create request");
			}
			if (mAuthToken != null) {
				request.addHeader("Authorization", "Bearer " + mAuthToken);
			}
			request.addHeader("Accept", "application/json");

			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			String contents = (entity != null) ? EntityUtils.toString(entity, "UTF-8") : null;
			Log.v(TAG, mCall.getClass().getName() + " returned status " + statusCode);

			return mCall.parseJsonResponse(statusCode, contents);
		}
		catch (IOException e) {
			mCall.handleException(e);
			return new APIStatus(EnumSecureFeedStatus.kError, e.getMessage() != null ? e.getMessage() : e.toString());
		}
		finally {
			httpClient.close();
		}
	}
}
