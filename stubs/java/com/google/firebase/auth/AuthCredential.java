// Stand-in for Firebase Authentication (com.google.firebase.auth), written for this project; not
// the library's code.
package com.google.firebase.auth;

/**
 * What a provider hands over for signing in. The stand-in keeps the provider's ID token as the
 * credential's identity, and reads an email from tokens made by the Google sign-in stand-in
 * ("standin:" followed by the email).
 */
public class AuthCredential {

    private static final String STANDIN_TOKEN_PREFIX = "standin:";

    private final String mProvider;
    private final String mIdToken;

    AuthCredential(String provider, String idToken) {
        mProvider = provider;
        mIdToken = idToken;
    }

    String getIdentity() {
        return mProvider + ":" + mIdToken;
    }

    String getEmail() {
        if (mIdToken != null && mIdToken.startsWith(STANDIN_TOKEN_PREFIX))
            return mIdToken.substring(STANDIN_TOKEN_PREFIX.length());
        return null;
    }
}
