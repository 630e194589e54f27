/*
 * Declares one method that injects dependencies into an ImportActivity.
 */
package net.dravodex.prayermate;

public interface ImportActivity_GeneratedInjector {
  void injectImportActivity(ImportActivity importActivity);
}
