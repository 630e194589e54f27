/*
 * Registers SearchViewModel with Hilt's view model lookup. BindsModule puts the instance into a
 * map of ViewModels under its fully qualified class name, and KeyModule adds the same name to a
 * set of keys. The two strings must stay identical for the view model to be found.
 */
package net.dravodex.prayermate.add;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SearchViewModel_HiltModules {
  private SearchViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("net.dravodex.prayermate.add.SearchViewModel")
    public abstract ViewModel binds(SearchViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "net.dravodex.prayermate.add.SearchViewModel";
    }
  }
}
