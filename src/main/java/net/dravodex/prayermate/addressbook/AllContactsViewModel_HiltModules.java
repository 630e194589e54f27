/*
 * Two Dagger modules register AllContactsViewModel with Hilt. KeyModule adds its class name to a
 * set of view-model keys, and BindsModule maps that same string to the view model, so the two
 * literals must stay identical.
 */
package net.dravodex.prayermate.addressbook;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AllContactsViewModel_HiltModules {
  private AllContactsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "net.dravodex.prayermate.addressbook.AllContactsViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("net.dravodex.prayermate.addressbook.AllContactsViewModel")
    public abstract ViewModel binds(AllContactsViewModel vm);
  }
}
