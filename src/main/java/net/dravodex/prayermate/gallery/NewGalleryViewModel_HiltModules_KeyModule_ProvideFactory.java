/*
 * Supplies KeyModule's view-model key as a Factory<String>. create returns one shared instance,
 * held in a nested holder class that is only loaded when create first runs. get and provide both
 * return KeyModule.provide(), after a check that throws if it returned null.
 */
package net.dravodex.prayermate.gallery;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NewGalleryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static NewGalleryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(NewGalleryViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final NewGalleryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NewGalleryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
