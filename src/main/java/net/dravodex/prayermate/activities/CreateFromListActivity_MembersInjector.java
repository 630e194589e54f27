/*
 * Fills the two use-case fields of a CreateFromListActivity from Dagger providers. injectMembers
 * asks each provider for one value per call and passes it to a static setter: first the image
 * download use case, then the content fetch use case. Either static setter can also be called on
 * its own to set just one field.
 */
package net.dravodex.prayermate.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.dravodex.prayermate.gallery.usecases.FetchContentUseCase;
import net.dravodex.prayermate.lists.usecases.DownloadImageForCategoryUseCase;

public final class CreateFromListActivity_MembersInjector implements MembersInjector<CreateFromListActivity> {
  /**
   * get() is called on this provider at every injectMembers call, so the provider's own scoping
   * decides whether activities share one instance.
   */
  private final Provider<DownloadImageForCategoryUseCase> downloadImageForCategoryProvider;

  private final Provider<FetchContentUseCase> fetchContentProvider;

  public CreateFromListActivity_MembersInjector(
      Provider<DownloadImageForCategoryUseCase> downloadImageForCategoryProvider,
      Provider<FetchContentUseCase> fetchContentProvider) {
    this.downloadImageForCategoryProvider = downloadImageForCategoryProvider;
    this.fetchContentProvider = fetchContentProvider;
  }

  public static MembersInjector<CreateFromListActivity> create(
      Provider<DownloadImageForCategoryUseCase> downloadImageForCategoryProvider,
      Provider<FetchContentUseCase> fetchContentProvider) {
    return new CreateFromListActivity_MembersInjector(downloadImageForCategoryProvider, fetchContentProvider);
  }

  @Override
  public void injectMembers(CreateFromListActivity instance) {
    injectDownloadImageForCategory(instance, downloadImageForCategoryProvider.get());
    injectFetchContent(instance, fetchContentProvider.get());
  }

  public static void injectDownloadImageForCategory(CreateFromListActivity instance,
      DownloadImageForCategoryUseCase downloadImageForCategory) {
    // The field is assigned directly, so the activity's field has to stay non-private and visible
    // within this package.
    instance.downloadImageForCategory = downloadImageForCategory;
  }

  public static void injectFetchContent(CreateFromListActivity instance,
      FetchContentUseCase fetchContent) {
    instance.fetchContent = fetchContent;
  }
}
