/*
 * Registers AddPageViewModel with Dagger under its fully qualified class name. BindsModule puts
 * the view model into a map of ViewModel keyed by that string, and KeyModule adds the same string
 * to a set.
 */
package net.dravodex.prayermate.add;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AddPageViewModel_HiltModules {
  private AddPageViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("net.dravodex.prayermate.add.AddPageViewModel")
    public abstract ViewModel binds(AddPageViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This string is the same text as the StringKey on binds; changing one without the other
      // leaves the set and the map out of step.
      return "net.dravodex.prayermate.add.AddPageViewModel";
    }
  }
}
