/*
 * Dagger factory for GenerateKeyUseCase, whose only dependency is a RemoteService taken from the
 * held provider.
 */
package net.dravodex.prayermate.auth.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.remote.RemoteService;

public final class GenerateKeyUseCase_Factory implements Factory<GenerateKeyUseCase> {
  private final Provider<RemoteService> remoteProvider;

  public GenerateKeyUseCase_Factory(Provider<RemoteService> remoteProvider) {
    this.remoteProvider = remoteProvider;
  }

  @Override
  public GenerateKeyUseCase get() {
    // Each get builds a new use case around the service the provider returns at that time.
    return newInstance(remoteProvider.get());
  }

  public static GenerateKeyUseCase_Factory create(Provider<RemoteService> remoteProvider) {
    return new GenerateKeyUseCase_Factory(remoteProvider);
  }

  public static GenerateKeyUseCase newInstance(RemoteService remote) {
    return new GenerateKeyUseCase(remote);
  }
}
