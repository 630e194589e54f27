/*
 * Registers PatronActivityViewModel with Hilt's view model lookup in two parts. BindsModule adds
 * the instance to a map of ViewModel keyed by the class's full name. KeyModule adds that same name
 * to a set of strings. The holder class cannot be instantiated and only groups the two modules.
 */
package net.dravodex.prayermate.settings.patron;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PatronActivityViewModel_HiltModules {
  private PatronActivityViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("net.dravodex.prayermate.settings.patron.PatronActivityViewModel")
    public abstract ViewModel binds(PatronActivityViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Kept identical to the StringKey on binds so that the set entry and the map entry name the
      // same class.
      return "net.dravodex.prayermate.settings.patron.PatronActivityViewModel";
    }
  }
}
