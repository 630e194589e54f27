/*
 * Interface with no members of its own that only extends Gallery.GalleryEntryPoint.
 */
package net.dravodex.prayermate.gallery;

public interface HiltWrapper_Gallery_GalleryEntryPoint extends Gallery.GalleryEntryPoint {}
