// Stand-in for the Flutter Android embedding (io.flutter), written for this project; not the
// library's code. No Flutter engine or Dart code runs here.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The engine's messenger: two tables of handlers, one per side, keyed by channel name.
 */
public class DartExecutor implements BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> mNativeHandlers = new ConcurrentHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> mDartHandlers = new ConcurrentHashMap<>();

    @NonNull
    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(@NonNull String channel, @Nullable MethodChannel.MethodCallHandler handler) {
        put(mNativeHandlers, channel, handler);
    }

    @Override
    public void setDartMethodCallHandler(@NonNull String channel, @Nullable MethodChannel.MethodCallHandler handler) {
        put(mDartHandlers, channel, handler);
    }

    @Override
    public void invokeDartMethod(@NonNull String channel, @NonNull MethodCall call, @Nullable MethodChannel.Result callback) {
        deliver(mDartHandlers, channel, call, callback);
    }

    @Override
    public void callFromDart(@NonNull String channel, @NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        deliver(mNativeHandlers, channel, call, result);
    }

    private static void put(Map<String, MethodChannel.MethodCallHandler> handlers, String channel,
                            MethodChannel.MethodCallHandler handler) {
        if (handler == null)
            handlers.remove(channel);
        else
            handlers.put(channel, handler);
    }

    /**
     * The handler is looked up when the call is delivered, not when it is sent. A missing result
     * means the sender does not want the answer.
     */
    private static void deliver(final Map<String, MethodChannel.MethodCallHandler> handlers, final String channel,
                                final MethodCall call, final MethodChannel.Result result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MethodChannel.Result reply = result != null ? result : IGNORED;
                MethodChannel.MethodCallHandler handler = handlers.get(channel);
                if (handler == null)
                    reply.notImplemented();
                else
                    handler.onMethodCall(call, reply);
            }
        });
    }

    private static final MethodChannel.Result IGNORED = new MethodChannel.Result() {
        @Override
        public void success(@Nullable Object result) {
        }

        @Override
        public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    };
}
