/*
 * Declares the entry point through which Hilt injects a NewGalleryActivity.
 */
package net.dravodex.prayermate.gallery;

public interface NewGalleryActivity_GeneratedInjector {
  void injectNewGalleryActivity(NewGalleryActivity newGalleryActivity);
}
