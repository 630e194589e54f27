package net.dravodex.prayermate.settings;

/**
 * Lets the Hilt component inject the fields of a CategorySettingsActivity.
 */
public interface CategorySettingsActivity_GeneratedInjector {
  void injectCategorySettingsActivity(CategorySettingsActivity categorySettingsActivity);
}
