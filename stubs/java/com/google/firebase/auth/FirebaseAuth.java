// Stand-in for Firebase Authentication (com.google.firebase.auth), written for this project; not
// the library's code.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Signs users in on this device only; no server is asked. Anonymous users get a random uid, and a
 * credential always maps to the same uid, or to the user it was linked to. The signed-in user
 * lasts as long as the process. Auth state listeners are posted to the main looper.
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static final FirebaseAuth sInstance = new FirebaseAuth();

    private final CopyOnWriteArrayList<AuthStateListener> mListeners = new CopyOnWriteArrayList<>();
    /** Credential identity to the uid it belongs to. */
    private final Map<String, String> mCredentialOwners = new HashMap<>();
    private volatile FirebaseUser mCurrentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public String getUid() {
        FirebaseUser user = mCurrentUser;
        return user != null ? user.getUid() : null;
    }

    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""), null, true);
        setCurrentUser(user);
        return Tasks.forResult(new Result(user));
    }

    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        String uid;
        synchronized (mCredentialOwners) {
            uid = mCredentialOwners.get(credential.getIdentity());
            if (uid == null) {
                uid = UUID.nameUUIDFromBytes(credential.getIdentity().getBytes()).toString().replace("-", "");
                mCredentialOwners.put(credential.getIdentity(), uid);
            }
        }
        FirebaseUser user = new FirebaseUser(this, uid, credential.getEmail(), false);
        setCurrentUser(user);
        return Tasks.forResult(new Result(user));
    }

    public void signOut() {
        setCurrentUser(null);
    }

    /**
     * The listener is also called once straight after it is added, with the current state.
     */
    public void addAuthStateListener(@NonNull final AuthStateListener listener) {
        mListeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListeners.contains(listener))
                    listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Fails with FirebaseAuthUserCollisionException when the credential already belongs to another
     * uid. Otherwise the user keeps its uid and stops being anonymous.
     */
    Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        synchronized (mCredentialOwners) {
            String owner = mCredentialOwners.get(credential.getIdentity());
            if (owner != null && !owner.equals(user.getUid()))
                return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                        "This credential is already associated with a different user account."));
            mCredentialOwners.put(credential.getIdentity(), user.getUid());
        }
        user.setLinked(credential.getEmail());
        if (user == mCurrentUser)
            notifyListeners();
        return Tasks.forResult(new Result(user));
    }

    /**
     * Deleting the signed-in user signs it out.
     */
    void deleted(FirebaseUser user) {
        synchronized (mCredentialOwners) {
            mCredentialOwners.values().remove(user.getUid());
        }
        if (user == mCurrentUser)
            setCurrentUser(null);
    }

    private void setCurrentUser(FirebaseUser user) {
        mCurrentUser = user;
        notifyListeners();
    }

    private void notifyListeners() {
        for (final AuthStateListener listener : mListeners) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mListeners.contains(listener))
                        listener.onAuthStateChanged(FirebaseAuth.this);
                }
            });
        }
    }

    private static final class Result implements AuthResult {
        private final FirebaseUser mUser;

        Result(FirebaseUser user) {
            mUser = user;
        }

        @Override
        public FirebaseUser getUser() {
            return mUser;
        }
    }
}
