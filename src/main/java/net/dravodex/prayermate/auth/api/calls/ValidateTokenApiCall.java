/*
 * Checks a group invitation by sending its token and id as query parameters of a GET request. The
 * first log line shows only the invitation id, and the token stays out of the logs.
 */
package net.dravodex.prayermate.auth.api.calls;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class ValidateTokenApiCall extends SharedListBaseApiCall {
    private String mInvitationToken;
    private String mInvitationId;

    public ValidateTokenApiCall(String invitationToken, String invitationId) {
        super();
        this.mInvitationToken = invitationToken;
        this.mInvitationId = invitationId;
    }

    @Override
    public HttpRequestBase createRequest(AndroidHttpClient client) {
        Log.v("SharedList", "Validating group invitation " + this.mInvitationId);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", this.mInvitationToken));
        params.add(new BasicNameValuePair("invitation_id", this.mInvitationId));
        // Both values are form-encoded as UTF-8. A token like "x=y" becomes "x%3Dy", so "=" or "&"
        // inside a value cannot split it into extra parameters.
        String paramString = URLEncodedUtils.format(params, "utf-8");
        HttpGet request = new HttpGet("https://api.sharedlists.example/api/" + "groups/validate_invitation?" + paramString);
        // The query holds the invitation token, so only method and path are logged
        Log.v("SharedList", "with request " + request.getMethod() + " " + request.getURI().getPath());

        return request;
    }
}
