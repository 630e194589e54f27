/*
 * Holds the Dropbox OAuth token in the app's private shared preferences and builds a Dropbox
 * client from it on demand. fetchAndStoreAccessToken saves the token from the Dropbox auth flow,
 * and getDropboxClient creates and caches a client once a token is stored. revokeToken clears both
 * the cached client and the stored token.
 */
package net.dravodex.prayermate.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;

import javax.annotation.Nullable;

import net.dravodex.prayermate.activities.DropboxLoginActivity;

public class DropboxManager {

    private final Context applicationContext;

    @Nullable
    private DbxClientV2 client;

    private final static String ACCESS_TOKEN = "access-token";

    public static String DROPBOX_PREFERENCES_PACKAGE = "net.dravodex.prayermate";

    public DropboxManager(Context context) {
        // Keeping the application context rather than the one passed in lets this object outlive
        // an Activity without holding on to it.
        applicationContext = context.getApplicationContext();
    }

    /**
     * This only launches the login screen; the token is stored later, when
     * fetchAndStoreAccessToken is called.
     */
    public void startAuthActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, DropboxLoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean fetchAndStoreAccessToken() {
        // When the auth flow has produced no token, this returns false and leaves any previously
        // stored token in place.
        String token = Auth.getOAuth2Token();
        if (token != null) {
            applicationContext
                .getSharedPreferences(DROPBOX_PREFERENCES_PACKAGE, Context.MODE_PRIVATE).edit()
                .putString(ACCESS_TOKEN, token).apply();
            return true;
        }

        return false;
    }

    public boolean userIsLoggedIn() {
        return tokenExists();
    }

    public String retrieveAccessToken() {
        return tokenExists()
                ? applicationContext.getSharedPreferences(DROPBOX_PREFERENCES_PACKAGE, Context.MODE_PRIVATE)
                .getString(ACCESS_TOKEN, null)
                : null;
    }

    public boolean tokenExists() {
        String accessToken =
                applicationContext
                .getSharedPreferences(DROPBOX_PREFERENCES_PACKAGE, Context.MODE_PRIVATE)
                .getString(ACCESS_TOKEN, null);

        return accessToken != null;
    }

    public void revokeToken() {
        client = null;
        applicationContext
                .getSharedPreferences(DROPBOX_PREFERENCES_PACKAGE, Context.MODE_PRIVATE).edit()
                .remove(ACCESS_TOKEN).apply();
    }

    /**
     * The cached client keeps the token it was built with, so a newly stored token only takes
     * effect after revokeToken clears the cache.
     */
    public DbxClientV2 getDropboxClient() {
        // Return the client if not null
        if(client != null) {
            return client;
        }

        // Else, try to retrieve access token
        String dropboxToken = retrieveAccessToken();

        // If token exists
        if(dropboxToken != null) {
            // Configure Dropbox client
            DbxRequestConfig config = new DbxRequestConfig("prayermate/app");

            client = new DbxClientV2(config, dropboxToken);
            return client;
        }

        return null;
    }
}
