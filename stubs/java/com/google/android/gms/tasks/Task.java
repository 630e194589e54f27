// Stand-in for Google Play services Tasks (com.google.android.gms.tasks), written for this project;
// not the library's code.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * A task that is already complete when it is handed out: it holds either a result or an
 * exception. Listeners added to it are posted to the main looper, as the library does.
 */
public abstract class Task<TResult> {

    private final TResult mResult;
    private final Exception mException;

    /**
     * exception null means success with the given result.
     */
    protected Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    /**
     * Throws a RuntimeException carrying the failure when the task failed.
     */
    public TResult getResult() {
        if (mException != null)
            throw new RuntimeException(mException);
        return mResult;
    }

    public Exception getException() {
        return mException;
    }

    private static void postToMainLooper(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        postToMainLooper(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /**
     * The listener is dropped once the activity has stopped (or is destroyed) by the time it
     * would run, as the library removes activity-scoped listeners in onStop.
     */
    public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
        final boolean[] stopped = {activity.isDestroyed()};
        activity.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle state) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) { stopped[0] = true; }
            public void onActivitySaveInstanceState(Activity a, Bundle state) {}
            public void onActivityDestroyed(Activity a) { stopped[0] = true; }
        });
        postToMainLooper(new Runnable() {
            @Override
            public void run() {
                if (!stopped[0])
                    listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        if (isSuccessful()) {
            postToMainLooper(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(mResult);
                }
            });
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (!isSuccessful()) {
            postToMainLooper(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(mException);
                }
            });
        }
        return this;
    }
}
