package net.dravodex.prayermate.remote;

import android.net.Uri;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.dravodex.prayermate.auth.model.Dek;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RemoteService over Apache HttpClient, with the same behaviour as OkHttpClientRemote. Each call
 * opens its own client and closes it when done.
 */
public class ApacheClientRemote implements RemoteService {
    private static final String TAG = "Remote";

    private static final RequestConfig REQUEST_CONFIG = RequestConfig.custom()
            .setConnectTimeout(30000)
            .setSocketTimeout(30000)
            .build();

    @Inject
    public ApacheClientRemote() {
    }

    @Override
    public boolean downloadUrlContentToFile(String url, FileOutputStream outputStream) {
        try (CloseableHttpClient client = createClient();
             CloseableHttpResponse response = client.execute(new HttpGet(url))) {
            int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (statusCode < 200 || statusCode > 299 || entity == null) {
                Log.v(TAG, "Download of " + url + " failed with " + statusCode);
                return false;
            }
            entity.writeTo(outputStream);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException is what HttpGet throws for a malformed URL.
            Log.v(TAG, "Download of " + url + " failed: " + e);
            return false;
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }

    @Override
    public String fetchContentFromUrl(String url) {
        byte[] bytes = fetchBytes(url);
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
    }

    @Override
    public String fetchAndUnzipContentFromUrl(String url) {
        byte[] bytes = fetchBytes(url);
        if (bytes == null) {
            return null;
        }
        try {
            return new String(OkHttpClientRemote.unzipIfNeeded(bytes), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.v(TAG, "Could not unzip " + url + ": " + e);
            return null;
        }
    }

    @Override
    public Uri fetchFeedMetadata(Uri url) {
        return OkHttpClientRemote.appLinkFromPage(fetchContentFromUrl(url.toString()));
    }

    @Override
    public Dek generateDek(String authToken) throws IOException, JSONException {
        JSONObject obj = postForJson(OkHttpClientRemote.KEYS_API_BASE + "keys/generate", authToken, null);
        return new Dek(obj.getString("dek"), obj.getString("encrypted_dek"));
    }

    @Override
    public Dek decryptDek(String encryptedDek, String authToken) throws IOException, JSONException {
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("encrypted_dek", encryptedDek));
        JSONObject obj = postForJson(OkHttpClientRemote.KEYS_API_BASE + "keys/decrypt", authToken, parameters);
        return new Dek(obj.getString("dek"), encryptedDek);
    }

    @Override
    public Dek generateGroupDek(String authToken, String groupId) throws IOException, JSONException {
        JSONObject obj = postForJson(OkHttpClientRemote.KEYS_API_BASE + "groups/" + groupId + "/keys/generate", authToken, null);
        return new Dek(obj.getString("dek"), obj.getString("encrypted_dek"));
    }

    CloseableHttpClient createClient() {
        Registry<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new TlsSocketFactory())
                .build();
        return HttpClients.custom()
                .setConnectionManager(new BasicHttpClientConnectionManager(sockets))
                .setDefaultRequestConfig(REQUEST_CONFIG).build();
    }

    /**
     * The whole body of a successful GET, or null.
     */
    byte[] fetchBytes(String url) {
        try (CloseableHttpClient client = createClient();
             CloseableHttpResponse response = client.execute(new HttpGet(url))) {
            int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (statusCode < 200 || statusCode > 299 || entity == null) {
                Log.v(TAG, "Fetch of " + url + " failed with " + statusCode);
                return null;
            }
            return EntityUtils.toByteArray(entity);
        } catch (IOException | IllegalArgumentException e) {
            Log.v(TAG, "Fetch of " + url + " failed: " + e);
            return null;
        }
    }

    /**
     * Posts the form parameters (none when null) with the user's ID token. A failed request, or a
     * reply without "success":true, throws.
     */
    JSONObject postForJson(String url, String authToken, List<NameValuePair> parameters) throws IOException, JSONException {
        HttpPost post = new HttpPost(url);
        if (authToken != null) {
            post.addHeader("Authorization", "Bearer " + authToken);
        }
        if (parameters != null) {
            post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
        }
        try (CloseableHttpClient client = createClient();
             CloseableHttpResponse response = client.execute(post)) {
            int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            String text = entity != null ? EntityUtils.toString(entity, "UTF-8") : null;
            if (statusCode < 200 || statusCode > 299 || text == null) {
                throw new IOException("Key request to " + url + " failed with " + statusCode);
            }
            return OkHttpClientRemote.checkedJson(text);
        }
    }
}
