/*
 * Declares a single method that injects dependencies into the application instance.
 */
package net.dravodex.prayermate;

public interface PrayerMateApplication_GeneratedInjector {
  void injectPrayerMateApplication(PrayerMateApplication application);
}
