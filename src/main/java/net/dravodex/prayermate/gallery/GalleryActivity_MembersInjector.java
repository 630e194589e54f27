/*
 * Fills GalleryActivity's two injected use case fields. injectMembers takes an instance from each
 * Provider and hands it to a static helper, which writes the public field directly. Each helper is
 * annotated with the field it fills.
 */
package net.dravodex.prayermate.gallery;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import net.dravodex.prayermate.gallery.usecases.FetchContentUseCase;
import net.dravodex.prayermate.gallery.usecases.FetchGalleryUseCase;

@QualifierMetadata
public final class GalleryActivity_MembersInjector implements MembersInjector<GalleryActivity> {
  private final Provider<FetchGalleryUseCase> fetchGalleryUseCaseProvider;

  private final Provider<FetchContentUseCase> fetchContentUseCaseProvider;

  public GalleryActivity_MembersInjector(
      Provider<FetchGalleryUseCase> fetchGalleryUseCaseProvider,
      Provider<FetchContentUseCase> fetchContentUseCaseProvider) {
    this.fetchGalleryUseCaseProvider = fetchGalleryUseCaseProvider;
    this.fetchContentUseCaseProvider = fetchContentUseCaseProvider;
  }

  public static MembersInjector<GalleryActivity> create(
      Provider<FetchGalleryUseCase> fetchGalleryUseCaseProvider,
      Provider<FetchContentUseCase> fetchContentUseCaseProvider) {
    return new GalleryActivity_MembersInjector(fetchGalleryUseCaseProvider, fetchContentUseCaseProvider);
  }

  @Override
  public void injectMembers(GalleryActivity instance) {
    // get() is called once per injection, so whether instances are shared depends on each
    // provider's binding.
    injectFetchGalleryUseCase(instance, fetchGalleryUseCaseProvider.get());
    injectFetchContentUseCase(instance, fetchContentUseCaseProvider.get());
  }

  @InjectedFieldSignature("net.dravodex.prayermate.gallery.GalleryActivity.fetchGalleryUseCase")
  public static void injectFetchGalleryUseCase(GalleryActivity instance,
      FetchGalleryUseCase fetchGalleryUseCase) {
    instance.fetchGalleryUseCase = fetchGalleryUseCase;
  }

  @InjectedFieldSignature("net.dravodex.prayermate.gallery.GalleryActivity.fetchContentUseCase")
  public static void injectFetchContentUseCase(GalleryActivity instance,
      FetchContentUseCase fetchContentUseCase) {
    instance.fetchContentUseCase = fetchContentUseCase;
  }
}
