package net.dravodex.prayermate.settings;

/**
 * Lets the Hilt component inject the fields of an AdvancedActivity.
 */
public interface AdvancedActivity_GeneratedInjector {
  void injectAdvancedActivity(AdvancedActivity advancedActivity);
}
