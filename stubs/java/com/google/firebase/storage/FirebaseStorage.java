// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage), written for this project;
// not the library's code.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Buckets are folders on this machine, under java.io.tmpdir (the app's cache directory on a
 * device): firebase-storage-standin/<bucket>/<path>.
 */
public class FirebaseStorage {

    private static final String DEFAULT_BUCKET = "standin.appspot.com";
    private static final Map<String, FirebaseStorage> sInstances = new HashMap<>();

    private final String mBucket;

    private FirebaseStorage(String bucket) {
        mBucket = bucket;
    }

    public static FirebaseStorage getInstance() {
        return getInstance("gs://" + DEFAULT_BUCKET);
    }

    /**
     * url is "gs://" followed by the bucket name.
     */
    public static synchronized FirebaseStorage getInstance(@NonNull String url) {
        if (!url.startsWith("gs://"))
            throw new IllegalArgumentException("Please use a gs:// URL for your Firebase Storage bucket.");
        String bucket = url.substring("gs://".length());
        if (bucket.endsWith("/"))
            bucket = bucket.substring(0, bucket.length() - 1);
        FirebaseStorage storage = sInstances.get(bucket);
        if (storage == null) {
            storage = new FirebaseStorage(bucket);
            sInstances.put(bucket, storage);
        }
        return storage;
    }

    @NonNull
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    @NonNull
    public StorageReference getReference(@NonNull String location) {
        return getReference().child(location);
    }

    /**
     * Only gs://bucket/path URLs of this instance's bucket.
     */
    @NonNull
    public StorageReference getReferenceFromUrl(@NonNull String fullUrl) {
        String prefix = "gs://" + mBucket;
        if (!fullUrl.equals(prefix) && !fullUrl.startsWith(prefix + "/"))
            throw new IllegalArgumentException("The supplied bucketname does not match the storage bucket of the current instance.");
        return getReference(fullUrl.substring(prefix.length()));
    }

    String getBucket() {
        return mBucket;
    }

    File getFolder() {
        return new File(new File(System.getProperty("java.io.tmpdir"), "firebase-storage-standin"), mBucket);
    }
}
