/*
 * Supplies a GetContactsUseCase wired to a ContentResolver. get() first resolves the resolver
 * provider, then passes it to provideGetContactsUseCase, which asks ViewModelModule.INSTANCE for
 * the use case.
 */
package net.dravodex.prayermate.di;

import android.content.ContentResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.dravodex.prayermate.addressbook.usecases.GetContactsUseCase;

public final class ViewModelModule_ProvideGetContactsUseCaseFactory
    implements Factory<GetContactsUseCase> {
  private final Provider<ContentResolver> contentResolverProvider;

  public ViewModelModule_ProvideGetContactsUseCaseFactory(
      Provider<ContentResolver> contentResolverProvider) {
    this.contentResolverProvider = contentResolverProvider;
  }

  @Override
  public GetContactsUseCase get() {
    return provideGetContactsUseCase(contentResolverProvider.get());
  }

  public static ViewModelModule_ProvideGetContactsUseCaseFactory create(
      Provider<ContentResolver> contentResolverProvider) {
    return new ViewModelModule_ProvideGetContactsUseCaseFactory(contentResolverProvider);
  }

  /**
   * This can also be called directly with a resolver already in hand. checkNotNullFromProvides
   * turns a null from the module into an immediate exception instead of a later failure at the
   * injection site.
   */
  public static GetContactsUseCase provideGetContactsUseCase(ContentResolver contentResolver) {
    return Preconditions.checkNotNullFromProvides(
        ViewModelModule.INSTANCE.provideGetContactsUseCase(contentResolver));
  }
}
