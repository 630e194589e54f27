// Stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project; not the library's code.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * A location, optionally narrowed by equalTo. Without an orderBy the children are ordered by
 * priority, so equalTo matches children whose priority (set with setPriority) equals the value.
 */
public class Query {

    final FirebaseDatabase mDatabase;
    final List<String> mPath;
    final boolean mFiltered;
    final Object mEqualValue;
    final String mEqualKey;

    Query(FirebaseDatabase database, List<String> path, boolean filtered, Object equalValue, String equalKey) {
        mDatabase = database;
        mPath = path;
        mFiltered = filtered;
        mEqualValue = equalValue;
        mEqualKey = equalKey;
    }

    DatabaseReference getReference() {
        return new DatabaseReference(mDatabase, mPath);
    }

    /**
     * Only children whose priority equals value and whose key equals key (when not null).
     */
    public Query equalTo(String value, String key) {
        return new Query(mDatabase, mPath, true, value, key);
    }

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        mDatabase.register(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        mDatabase.readOnce(this, listener);
    }

    @NonNull
    public ChildEventListener addChildEventListener(@NonNull ChildEventListener listener) {
        mDatabase.register(this, listener);
        return listener;
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        mDatabase.unregister(this, listener);
    }

    public void removeEventListener(@NonNull ChildEventListener listener) {
        mDatabase.unregister(this, listener);
    }
}
