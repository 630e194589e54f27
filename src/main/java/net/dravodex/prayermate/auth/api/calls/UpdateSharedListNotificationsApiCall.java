/*
 * Sets a group's two notification switches, one for updates and one for prayers, with a PUT to the
 * URL that the parent class's getUrl gives. Both flags are fixed at construction and are always
 * sent together, so callers pass the wanted value of each one every time, even when only one
 * changes.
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

public class UpdateSharedListNotificationsApiCall extends GetSharedListNotificationsApiCall {
    private final boolean updated;
    private final boolean prayed;

    public UpdateSharedListNotificationsApiCall(String groupId, boolean updated, boolean prayed) {
        super(groupId);
        this.updated = updated;
        this.prayed = prayed;
    }

    @Override
    public HttpRequestBase createRequest(AndroidHttpClient client) throws IllegalStateException {
        final String url = getUrl();

        Log.v("SharedList", "Updating shared list notifications for "+this.groupId+" via " + url);

        HttpPut request = new HttpPut(url);
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // The booleans are sent as the literal strings "true" and "false" in a UTF-8 form
            // body. If that encoding is not supported, handleException gets the exception and the
            // method returns null.
            nameValuePairs.add(new BasicNameValuePair("updated", this.updated ? "true" : "false"));
            nameValuePairs.add(new BasicNameValuePair("prayed", this.prayed ? "true" : "false"));
            request.setEntity(new UrlEncodedFormEntity((nameValuePairs), HTTP.UTF_8));

        } catch (UnsupportedEncodingException e) {
            handleException(e);
            return null;
        }
        return request;
    }
}
