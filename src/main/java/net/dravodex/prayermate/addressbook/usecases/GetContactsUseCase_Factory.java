/*
 * Dagger factory for GetContactsUseCase: get() asks the stored provider for a ContentResolver on
 * each call and passes it to newInstance, so every call builds a fresh use case. create and
 * newInstance are the static entry points, one taking a provider and the other a resolver already
 * in hand.
 */
package net.dravodex.prayermate.addressbook.usecases;

import android.content.ContentResolver;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetContactsUseCase_Factory implements Factory<GetContactsUseCase> {
  private final Provider<ContentResolver> contentResolverProvider;

  public GetContactsUseCase_Factory(Provider<ContentResolver> contentResolverProvider) {
    this.contentResolverProvider = contentResolverProvider;
  }

  @Override
  public GetContactsUseCase get() {
    return newInstance(contentResolverProvider.get());
  }

  public static GetContactsUseCase_Factory create(
      Provider<ContentResolver> contentResolverProvider) {
    return new GetContactsUseCase_Factory(contentResolverProvider);
  }

  public static GetContactsUseCase newInstance(ContentResolver contentResolver) {
    return new GetContactsUseCase(contentResolver);
  }
}
