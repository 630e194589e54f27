// Stand-in for Google Sign-In (Google Play services auth), written for this project; not the
// library's code.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String mId;
    private final String mEmail;
    private final String mDisplayName;
    private final String mIdToken;

    GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        mId = id;
        mEmail = email;
        mDisplayName = displayName;
        mIdToken = idToken;
    }

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getIdToken() {
        return mIdToken;
    }

    /**
     * The stand-in account has no photo.
     */
    public Uri getPhotoUrl() {
        return null;
    }
}
