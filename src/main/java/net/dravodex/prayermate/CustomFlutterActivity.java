/*
 * A Flutter activity whose engine setup only passes through to the FlutterActivity default
 * configuration.
 */
package net.dravodex.prayermate;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

class CustomFlutterActivity extends FlutterActivity {

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
    }
}
