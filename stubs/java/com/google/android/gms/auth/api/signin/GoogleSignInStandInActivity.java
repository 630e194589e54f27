// Stand-in for Google Sign-In (Google Play services auth), written for this project; not the
// library's code.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * Takes the place of Google's account picker: it signs in one fixed stand-in account at once and
 * finishes with RESULT_OK. Its ID token is "standin:" followed by the email, which the FirebaseAuth
 * stand-in turns into a user. The app's manifest must declare this activity.
 */
public class GoogleSignInStandInActivity extends Activity {

    private static final String EXTRA_ID = "standin.google.id";
    private static final String EXTRA_EMAIL = "standin.google.email";
    private static final String EXTRA_DISPLAY_NAME = "standin.google.displayName";

    /** Status code the library uses for a sign-in the user backed out of. */
    private static final int SIGN_IN_CANCELLED = 12501;

    public static final GoogleSignInApi API = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(client.getContext(), GoogleSignInStandInActivity.class);
        }

        /**
         * Anything but this activity's result is read as a cancelled sign-in.
         */
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || !data.hasExtra(EXTRA_ID))
                return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "Sign in cancelled"));
            String email = data.getStringExtra(EXTRA_EMAIL);
            GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), email,
                    data.getStringExtra(EXTRA_DISPLAY_NAME), "standin:" + email);
            return new GoogleSignInResult(account, new Status(0, null));
        }

        @Override
        public void signOut(GoogleApiClient client) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(EXTRA_ID, "100000000000000000001");
        result.putExtra(EXTRA_EMAIL, "standin.user@example.com");
        result.putExtra(EXTRA_DISPLAY_NAME, "Stand-in User");
        setResult(RESULT_OK, result);
        finish();
    }
}
