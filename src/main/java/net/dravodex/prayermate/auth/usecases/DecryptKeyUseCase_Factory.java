/*
 * Dagger factory for DecryptKeyUseCase, which takes a RemoteService from the stored provider.
 */
package net.dravodex.prayermate.auth.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.remote.RemoteService;

public final class DecryptKeyUseCase_Factory implements Factory<DecryptKeyUseCase> {
  private final Provider<RemoteService> remoteProvider;

  public DecryptKeyUseCase_Factory(Provider<RemoteService> remoteProvider) {
    this.remoteProvider = remoteProvider;
  }

  @Override
  public DecryptKeyUseCase get() {
    // Asks the provider each time, so whether instances share a RemoteService depends on the
    // provider's scope.
    return newInstance(remoteProvider.get());
  }

  public static DecryptKeyUseCase_Factory create(Provider<RemoteService> remoteProvider) {
    return new DecryptKeyUseCase_Factory(remoteProvider);
  }

  public static DecryptKeyUseCase newInstance(RemoteService remote) {
    return new DecryptKeyUseCase(remote);
  }
}
