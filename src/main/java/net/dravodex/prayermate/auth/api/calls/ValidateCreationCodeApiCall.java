/*
 * Checks a group-creation code for an organisation by sending the organisation slug and the code
 * as query parameters of a GET request. Both values are set once at construction, and this class
 * only builds the request.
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

public class ValidateCreationCodeApiCall extends SharedListBaseApiCall {
    private String mOrganisationSlug;
    private String mCreationCode;

    public ValidateCreationCodeApiCall(String organisationSlug, String creationCode) {
        super();
        this.mOrganisationSlug = organisationSlug;
        this.mCreationCode = creationCode;
    }

    @Override
    public HttpRequestBase createRequest(AndroidHttpClient client) {
        Log.v("SharedList", "Validating group creation code for " + mOrganisationSlug);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("organisation", mOrganisationSlug));
        params.add(new BasicNameValuePair("creation_code", mCreationCode));
        // URLEncodedUtils form-encodes each value as UTF-8. A code such as "a b&c" is sent as
        // "a+b%26c", so characters like "&" cannot add extra parameters to the query.
        String paramString = URLEncodedUtils.format(params, "utf-8");
        HttpGet request = new HttpGet("https://api.sharedlists.example/api/" + "groups/validate_creation_code?" + paramString);
        // The query holds the creation code, so only method and path are logged
        Log.v("SharedList", "with request " + request.getMethod() + " " + request.getURI().getPath());

        return request;
    }
}
