/*
 * Signs the user in to Dropbox and finishes with RESULT_OK once a session exists. If the user is
 * already signed in it ends straight away. Otherwise it starts the Dropbox OAuth flow, and on each
 * resume it asks DropboxManager to fetch and store the token, finishing on success.
 */
package net.dravodex.prayermate.activities;

import android.app.Activity;
import android.os.Bundle;

import com.dropbox.core.android.Auth;

import dagger.hilt.android.AndroidEntryPoint;

import javax.inject.Inject;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.dropbox.DropboxManager;

@AndroidEntryPoint
public class DropboxLoginActivity extends Hilt_DropboxLoginActivity {

    @Inject DropboxManager dropboxManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (dropboxManager.userIsLoggedIn()) {
            deliverResult(true);
        } else {
            setContentView(R.layout.activity_login);
            Auth.startOAuth2Authentication(this, getString(R.string.dropbox_app_key));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (dropboxManager.fetchAndStoreAccessToken()) {
            deliverResult(true);
        }
    }

    private void deliverResult(boolean success) {
        // Without success no result is set, so the caller sees Android's default cancelled result.
        if(success) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

}
