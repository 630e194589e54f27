// Stand-in for the Flutter Android embedding (io.flutter), written for this project; not the
// library's code. No Flutter engine or Dart code runs here.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A named channel for method calls between this side and the Dart side, over a BinaryMessenger.
 */
public class MethodChannel {

    public interface MethodCallHandler {
        void onMethodCall(@NonNull MethodCall call, @NonNull Result result);
    }

    /**
     * How the receiver of a call answers it: once, with one of the three.
     */
    public interface Result {
        void success(@Nullable Object result);

        void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails);

        void notImplemented();
    }

    private final BinaryMessenger mMessenger;
    private final String mName;

    public MethodChannel(@NonNull BinaryMessenger messenger, @NonNull String name) {
        mMessenger = messenger;
        mName = name;
    }

    /**
     * Calls from the Dart side on this channel go to handler; null removes it.
     */
    public void setMethodCallHandler(@Nullable MethodCallHandler handler) {
        mMessenger.setMethodCallHandler(mName, handler);
    }

    public void invokeMethod(@NonNull String method, @Nullable Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(@NonNull String method, @Nullable Object arguments, @Nullable Result callback) {
        mMessenger.invokeDartMethod(mName, new MethodCall(method, arguments), callback);
    }
}
