/*
 * Hilt entry point installed in the activity component; its single method injects
 * MulticardGalleryActivity's @Inject fields, the image download use case and the billing manager.
 */
package net.dravodex.prayermate.gallery;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = MulticardGalleryActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface MulticardGalleryActivity_GeneratedInjector {
  void injectMulticardGalleryActivity(MulticardGalleryActivity multicardGalleryActivity);
}
