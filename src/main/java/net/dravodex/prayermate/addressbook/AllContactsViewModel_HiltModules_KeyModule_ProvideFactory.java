/*
 * Singleton Dagger factory that supplies the AllContactsViewModel key string, delegating to
 * KeyModule.provide and rejecting a null result.
 */
package net.dravodex.prayermate.addressbook;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AllContactsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AllContactsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(AllContactsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class defers building the shared instance until create() first touches it, using
   * the JVM's lazy class initialisation.
   */
  private static final class InstanceHolder {
    private static final AllContactsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AllContactsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
