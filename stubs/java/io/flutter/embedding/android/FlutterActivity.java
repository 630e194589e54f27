// Stand-in for the Flutter Android embedding (io.flutter), written for this project; not the
// library's code. No Flutter engine or Dart code runs here.
package io.flutter.embedding.android;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Hosts an engine that draws nothing: onCreate makes the engine, shows an empty view and calls
 * configureFlutterEngine. It is a FragmentActivity so that subclasses can use AndroidX and Google
 * API clients that need one.
 */
public class FlutterActivity extends FragmentActivity {

    private FlutterEngine mFlutterEngine;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFlutterEngine = new FlutterEngine(this);
        setContentView(new FrameLayout(this));
        configureFlutterEngine(mFlutterEngine);
    }

    /**
     * Subclasses set up their channels here. There are no plugins to register.
     */
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    }

    /**
     * Public here (protected in the library) so a test can reach the messenger; null before
     * onCreate.
     */
    @Nullable
    public FlutterEngine getFlutterEngine() {
        return mFlutterEngine;
    }
}
