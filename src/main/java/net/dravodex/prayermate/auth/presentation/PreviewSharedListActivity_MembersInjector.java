/*
 * Supplies PreviewSharedListActivity with its GetSharedListDetailsUseCase. A Provider is held from
 * construction, and injectMembers asks it for a value and writes that into the activity's
 * package-visible field. The static injectGetSharedListDetails does only that assignment, for
 * callers that already hold a use case.
 */
package net.dravodex.prayermate.auth.presentation;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.dravodex.prayermate.auth.usecases.GetSharedListDetailsUseCase;

// Injection glue for an @AndroidEntryPoint Activity.
public final class PreviewSharedListActivity_MembersInjector implements MembersInjector<PreviewSharedListActivity> {
  private final Provider<GetSharedListDetailsUseCase> getSharedListDetailsProvider;

  public PreviewSharedListActivity_MembersInjector(
      Provider<GetSharedListDetailsUseCase> getSharedListDetailsProvider) {
    this.getSharedListDetailsProvider = getSharedListDetailsProvider;
  }

  public static MembersInjector<PreviewSharedListActivity> create(
      Provider<GetSharedListDetailsUseCase> getSharedListDetailsProvider) {
    return new PreviewSharedListActivity_MembersInjector(getSharedListDetailsProvider);
  }

  @Override
  public void injectMembers(PreviewSharedListActivity instance) {
    injectGetSharedListDetails(instance, getSharedListDetailsProvider.get());
  }

  public static void injectGetSharedListDetails(PreviewSharedListActivity instance,
      GetSharedListDetailsUseCase getSharedListDetails) {
    // Works only because the field is not private.
    instance.getSharedListDetails = getSharedListDetails;
  }
}
