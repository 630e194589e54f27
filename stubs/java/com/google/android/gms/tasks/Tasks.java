// Stand-in for Google Play services Tasks (com.google.android.gms.tasks), written for this project;
// not the library's code.
package com.google.android.gms.tasks;

/**
 * Makes completed tasks. The other stand-ins use it to hand back their results.
 */
public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new CompletedTask<>(null, e);
    }

    private static final class CompletedTask<TResult> extends Task<TResult> {
        CompletedTask(TResult result, Exception exception) {
            super(result, exception);
        }
    }
}
