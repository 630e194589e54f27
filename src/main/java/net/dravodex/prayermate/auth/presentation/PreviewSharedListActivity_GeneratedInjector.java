/*
 * Declares the single call that injects a PreviewSharedListActivity's dependencies.
 */
package net.dravodex.prayermate.auth.presentation;

public interface PreviewSharedListActivity_GeneratedInjector {
  void injectPreviewSharedListActivity(PreviewSharedListActivity previewSharedListActivity);
}
