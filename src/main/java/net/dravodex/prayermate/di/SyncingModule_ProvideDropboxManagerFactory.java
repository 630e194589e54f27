/*
 * Supplies a DropboxManager built from a Context. get() resolves the Context provider and calls
 * provideDropboxManager, which delegates to SyncingModule.INSTANCE and throws if the module
 * returns null.
 */
package net.dravodex.prayermate.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.dravodex.prayermate.dropbox.DropboxManager;

public final class SyncingModule_ProvideDropboxManagerFactory
    implements Factory<DropboxManager> {
  private final Provider<Context> contextProvider;

  public SyncingModule_ProvideDropboxManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DropboxManager get() {
    return provideDropboxManager(contextProvider.get());
  }

  /**
   * create needs only the Context provider. The provider is stored here and only read when get()
   * runs.
   */
  public static SyncingModule_ProvideDropboxManagerFactory create(
      Provider<Context> contextProvider) {
    return new SyncingModule_ProvideDropboxManagerFactory(contextProvider);
  }

  public static DropboxManager provideDropboxManager(Context context) {
    return Preconditions.checkNotNullFromProvides(
        SyncingModule.INSTANCE.provideDropboxManager(context));
  }
}
