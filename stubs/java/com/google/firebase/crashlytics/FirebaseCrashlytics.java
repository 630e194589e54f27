// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), written for this project;
// not the library's code.
package com.google.firebase.crashlytics;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Nothing is reported anywhere; recorded exceptions and log lines go to the device log.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    @NonNull
    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }

    public void recordException(@NonNull Throwable throwable) {
        Log.w(TAG, "Recorded exception", throwable);
    }

    public void log(@NonNull String message) {
        Log.i(TAG, message);
    }

    public void setCustomKey(@NonNull String key, @NonNull String value) {
    }

    public void setCustomKey(@NonNull String key, boolean value) {
    }
}
