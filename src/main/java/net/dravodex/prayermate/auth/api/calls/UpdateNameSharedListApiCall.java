/*
 * Renames a shared-list group with a PUT to the group's path, carrying the new name in a form
 * field named "group_name". The group id and name are fixed at construction, so each instance
 * sends one rename.
 */
package net.dravodex.prayermate.auth.api.calls;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class UpdateNameSharedListApiCall extends SharedListBaseApiCall {
    private final String groupId;
    private final String name;

    public UpdateNameSharedListApiCall(String groupId, String name) {
        super();
        this.groupId = groupId;
        this.name = name;
    }

    @Override
    public HttpRequestBase createRequest(AndroidHttpClient client) throws IllegalStateException {
        final String path = String.format("groups/%s", this.groupId);
        final String url = "https://api.sharedlists.example/api/" + path;

        Log.v("SharedList", "Updating name of shared list "+this.groupId+" via " + url);

        HttpPut request = new HttpPut(url);
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("group_name", this.name));
            // The form body is encoded as UTF-8 so names with non-ASCII characters get through. If
            // that encoding is not supported, the exception goes to handleException and the method
            // returns null instead of a request.
            request.setEntity(new UrlEncodedFormEntity((nameValuePairs), HTTP.UTF_8));

        } catch (UnsupportedEncodingException e) {
            handleException(e);
            return null;
        }
        return request;
    }
}
