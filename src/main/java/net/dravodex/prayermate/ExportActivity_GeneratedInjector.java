/*
 * Declares one method that injects dependencies into an ExportActivity.
 */
package net.dravodex.prayermate;

public interface ExportActivity_GeneratedInjector {
  void injectExportActivity(ExportActivity exportActivity);
}
