// Stand-in for the Flutter Android embedding (io.flutter), written for this project; not the
// library's code. No Flutter engine or Dart code runs here.
package io.flutter.embedding.engine;

import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Holds only the messenger; see BinaryMessenger for how a driver plays the Dart side.
 */
public class FlutterEngine {

    private final DartExecutor mDartExecutor = new DartExecutor();

    public FlutterEngine(@NonNull Context context) {
    }

    @NonNull
    public DartExecutor getDartExecutor() {
        return mDartExecutor;
    }
}
