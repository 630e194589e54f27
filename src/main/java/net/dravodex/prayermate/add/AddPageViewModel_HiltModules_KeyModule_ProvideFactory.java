/*
 * Supplies the view model key string from KeyModule.provide to Dagger as a Factory. Both get and
 * the static provide delegate to it, and a null result is rejected.
 */
package net.dravodex.prayermate.add;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AddPageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AddPageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(AddPageViewModel_HiltModules.KeyModule.provide());
  }

  // The single factory instance is created when this holder class is first loaded, which happens
  // on the first call to create.
  private static final class InstanceHolder {
    private static final AddPageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AddPageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
