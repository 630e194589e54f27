// Stand-in for Firebase Authentication (com.google.firebase.auth), written for this project; not
// the library's code.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * A user signed in by the FirebaseAuth stand-in. Its ID token is a plain string made on this
 * device, not a signed JWT.
 */
public class FirebaseUser {

    private final FirebaseAuth mAuth;
    private final String mUid;
    private volatile String mEmail;
    private volatile boolean mAnonymous;

    FirebaseUser(FirebaseAuth auth, String uid, String email, boolean anonymous) {
        mAuth = auth;
        mUid = uid;
        mEmail = email;
        mAnonymous = anonymous;
    }

    @NonNull
    public String getUid() {
        return mUid;
    }

    public String getEmail() {
        return mEmail;
    }

    public boolean isAnonymous() {
        return mAnonymous;
    }

    /**
     * A new token string on every call; forceRefresh makes no difference here.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("standin-token." + mUid + "." + System.currentTimeMillis()));
    }

    public Task<AuthResult> linkWithCredential(@NonNull AuthCredential credential) {
        return mAuth.link(this, credential);
    }

    public Task<Void> delete() {
        mAuth.deleted(this);
        return Tasks.forResult(null);
    }

    void setLinked(String email) {
        mEmail = email;
        mAnonymous = false;
    }
}
