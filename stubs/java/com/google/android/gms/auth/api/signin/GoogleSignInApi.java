// Stand-in for Google Sign-In (Google Play services auth), written for this project; not the
// library's code.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleSignInApi {

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    void signOut(GoogleApiClient client);
}
