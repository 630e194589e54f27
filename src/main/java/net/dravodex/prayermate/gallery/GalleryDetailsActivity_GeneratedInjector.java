/*
 * Declares the component hook that injects dependencies into a GalleryDetailsActivity.
 */
package net.dravodex.prayermate.gallery;

public interface GalleryDetailsActivity_GeneratedInjector {
  void injectGalleryDetailsActivity(GalleryDetailsActivity galleryDetailsActivity);
}
