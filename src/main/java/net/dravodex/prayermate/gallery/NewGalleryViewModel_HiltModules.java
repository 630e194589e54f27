/*
 * Registers NewGalleryViewModel for Hilt's view-model lookup. BindsModule puts it into the
 * ViewModel map under its class name, and KeyModule adds the same string to the set of keys, so
 * the two strings must match exactly. The private constructors prevent instantiation.
 */
package net.dravodex.prayermate.gallery;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class NewGalleryViewModel_HiltModules {
  private NewGalleryViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("net.dravodex.prayermate.gallery.NewGalleryViewModel")
    public abstract ViewModel binds(NewGalleryViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "net.dravodex.prayermate.gallery.NewGalleryViewModel";
    }
  }
}
