/*
 * Supplies the view model name from KeyModule as a Dagger Factory of String. One shared instance
 * is created lazily through the holder class the first time create() runs. provide() passes the
 * module's result through checkNotNullFromProvides, which rejects a null value.
 */
package net.dravodex.prayermate.settings.patron;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PatronActivityViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static PatronActivityViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(PatronActivityViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final PatronActivityViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PatronActivityViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
