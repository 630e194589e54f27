// Stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project; not the library's code.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * A location, optionally narrowed by equalTo. Without an orderBy the children are ordered by
 * priority, so equalTo matches children whose priority (set with setPriority) equals the value;
 * after orderByChild it matches children whose field of that name equals the value.
 */
public class Query {

    final FirebaseDatabase mDatabase;
    final List<String> mPath;
    final boolean mFiltered;
    final Object mEqualValue;
    final String mEqualKey;
    final String mOrderChild;

    Query(FirebaseDatabase database, List<String> path, boolean filtered, Object equalValue, String equalKey) {
        this(database, path, filtered, equalValue, equalKey, null);
    }

    Query(FirebaseDatabase database, List<String> path, boolean filtered, Object equalValue, String equalKey, String orderChild) {
        mDatabase = database;
        mPath = path;
        mFiltered = filtered;
        mEqualValue = equalValue;
        mEqualKey = equalKey;
        mOrderChild = orderChild;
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

    public Query orderByChild(@NonNull String child) {
        return new Query(mDatabase, mPath, false, null, null, child);
    }

    /**
     * Only children whose field named by orderByChild equals value.
     */
    public Query equalTo(String value) {
        return new Query(mDatabase, mPath, true, value, null, mOrderChild);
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
