/*
 * Declares the method through which Hilt injects members into PatronActivity.
 */
package net.dravodex.prayermate.settings.patron;

public interface PatronActivity_GeneratedInjector {
  void injectPatronActivity(PatronActivity patronActivity);
}
