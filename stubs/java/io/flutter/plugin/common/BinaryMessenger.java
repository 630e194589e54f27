// Stand-in for the Flutter Android embedding (io.flutter), written for this project; not the
// library's code. No Flutter engine or Dart code runs here.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Carries method calls between the two sides, per channel name. With no Dart code here, a test or
 * driver plays the Dart side through callFromDart and setDartMethodCallHandler. Every call is
 * delivered on the main looper, as Flutter delivers platform messages on the platform thread.
 */
public interface BinaryMessenger {

    /**
     * Native side: handler answers calls arriving from Dart on the channel; null removes it.
     */
    void setMethodCallHandler(@NonNull String channel, @Nullable MethodChannel.MethodCallHandler handler);

    /**
     * Native side: delivers the call to the Dart-side handler of the channel, whose answer goes to
     * callback (which may be null). With no Dart-side handler, callback hears notImplemented.
     */
    void invokeDartMethod(@NonNull String channel, @NonNull MethodCall call, @Nullable MethodChannel.Result callback);

    /**
     * Dart side: sends the call to the native handler of the channel; its answer goes to result.
     * With no native handler, result hears notImplemented.
     */
    void callFromDart(@NonNull String channel, @NonNull MethodCall call, @NonNull MethodChannel.Result result);

    /**
     * Dart side: handler receives the calls the native side makes on the channel; null removes it.
     */
    void setDartMethodCallHandler(@NonNull String channel, @Nullable MethodChannel.MethodCallHandler handler);
}
