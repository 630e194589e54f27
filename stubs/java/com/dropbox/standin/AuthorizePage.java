// Stand-in for Dropbox's sign-in web page (https://www.dropbox.com/1/connect), written for this
// project; not Dropbox's code.
package com.dropbox.standin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Takes the place of the browser page that the Dropbox SDK's AuthActivity opens: it signs in one
 * stand-in account at once and sends the browser's redirect back to the app, db-{app key}://1/connect
 * with a fresh access token and the SDK's own state value, as the real page does for the SDK's
 * OAuth2 token flow. The app's manifest declares it for that URL.
 */
public class AuthorizePage extends Activity {

    public static final String UID = "1001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri request = getIntent().getData();
        Uri redirect = new Uri.Builder().scheme("db-" + request.getQueryParameter("k")).authority("1")
                .path("/connect")
                .appendQueryParameter("oauth_token", "oauth2:")
                .appendQueryParameter("oauth_token_secret", "standin-" + Long.toHexString(System.nanoTime()))
                .appendQueryParameter("uid", UID)
                .appendQueryParameter("state", request.getQueryParameter("state"))
                .build();
        startActivity(new Intent(Intent.ACTION_VIEW, redirect));
        finish();
    }
}
