/*
 * Hilt entry point, installed in the activity component, whose single method injects a
 * CreateSharedListActivity's fields.
 */
package net.dravodex.prayermate.auth.presentation;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = CreateSharedListActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface CreateSharedListActivity_GeneratedInjector {
  void injectCreateSharedListActivity(CreateSharedListActivity createSharedListActivity);
}
