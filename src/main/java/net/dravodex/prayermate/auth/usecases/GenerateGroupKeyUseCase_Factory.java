/*
 * Supplies GenerateGroupKeyUseCase to dagger, built around a RemoteService taken from the held
 * provider.
 */
package net.dravodex.prayermate.auth.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.remote.RemoteService;

public final class GenerateGroupKeyUseCase_Factory implements Factory<GenerateGroupKeyUseCase> {
  private final Provider<RemoteService> remoteProvider;

  public GenerateGroupKeyUseCase_Factory(Provider<RemoteService> remoteProvider) {
    this.remoteProvider = remoteProvider;
  }

  @Override
  public GenerateGroupKeyUseCase get() {
    return newInstance(remoteProvider.get());
  }

  public static GenerateGroupKeyUseCase_Factory create(Provider<RemoteService> remoteProvider) {
    return new GenerateGroupKeyUseCase_Factory(remoteProvider);
  }

  /**
   * Builds the use case directly from an existing RemoteService, bypassing the provider.
   */
  public static GenerateGroupKeyUseCase newInstance(RemoteService remote) {
    return new GenerateGroupKeyUseCase(remote);
  }
}
