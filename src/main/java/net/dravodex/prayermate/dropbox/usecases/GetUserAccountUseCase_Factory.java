/*
 * Dagger factory that builds a GetUserAccountUseCase from a DropboxManager held in a Provider.
 * Dagger uses get, and newInstance builds the use case directly from a ready manager.
 */
package net.dravodex.prayermate.dropbox.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.dropbox.DropboxManager;

public final class GetUserAccountUseCase_Factory implements Factory<GetUserAccountUseCase> {
  private final Provider<DropboxManager> dropboxManagerProvider;

  public GetUserAccountUseCase_Factory(Provider<DropboxManager> dropboxManagerProvider) {
    this.dropboxManagerProvider = dropboxManagerProvider;
  }

  @Override
  public GetUserAccountUseCase get() {
    // The provider is queried on every call, so each get returns a new use case object.
    return newInstance(dropboxManagerProvider.get());
  }

  public static GetUserAccountUseCase_Factory create(
      Provider<DropboxManager> dropboxManagerProvider) {
    return new GetUserAccountUseCase_Factory(dropboxManagerProvider);
  }

  public static GetUserAccountUseCase newInstance(DropboxManager dropboxManager) {
    return new GetUserAccountUseCase(dropboxManager);
  }
}
