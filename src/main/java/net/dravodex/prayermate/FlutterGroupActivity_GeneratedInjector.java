/*
 * Declares one method that injects dependencies into a FlutterGroupActivity.
 */
package net.dravodex.prayermate;

public interface FlutterGroupActivity_GeneratedInjector {
  void injectFlutterGroupActivity(FlutterGroupActivity flutterGroupActivity);
}
