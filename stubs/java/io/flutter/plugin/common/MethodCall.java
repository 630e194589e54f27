// Stand-in for the Flutter Android embedding (io.flutter), written for this project; not the
// library's code. No Flutter engine or Dart code runs here.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * A call of a named method with its arguments: null, or a Map of argument name to value when the
 * call has named arguments. Nothing is encoded on the way, so values arrive as the sender made
 * them (Dart's int would come as Integer, or Long when it does not fit).
 */
public final class MethodCall {

    public final String method;

    public final Object arguments;

    public MethodCall(@NonNull String method, @Nullable Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * null when there are no arguments or no such key; ClassCastException when the arguments are
     * not a Map.
     */
    @Nullable
    public <T> T argument(@NonNull String key) {
        if (arguments == null)
            return null;
        return (T) ((Map<?, ?>) arguments).get(key);
    }

    public boolean hasArgument(@NonNull String key) {
        if (arguments == null)
            return false;
        return ((Map<?, ?>) arguments).containsKey(key);
    }
}
