/*
 * Fills a CreateSharedListActivity's injected fields from seven providers. The constructor and the
 * static create factory only store the providers. injectMembers then calls get() on each provider
 * once per injection and assigns the results. The first two values go through
 * CreateFromListActivity_MembersInjector's static setters and the other five through this class's
 * own static setters, each of which writes one field directly.
 */
package net.dravodex.prayermate.auth.presentation;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

import net.dravodex.prayermate.activities.CreateFromListActivity_MembersInjector;
import net.dravodex.prayermate.auth.usecases.CreateSharedListForPatronUseCase;
import net.dravodex.prayermate.auth.usecases.CreateSharedListWithInvitationUseCase;
import net.dravodex.prayermate.auth.usecases.CreateSharedListWithOrgCodeUseCase;
import net.dravodex.prayermate.auth.usecases.ValidateTokenUseCase;
import net.dravodex.prayermate.billing.PlayBillingManager;
import net.dravodex.prayermate.gallery.usecases.FetchContentUseCase;
import net.dravodex.prayermate.lists.usecases.DownloadImageForCategoryUseCase;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CreateSharedListActivity_MembersInjector implements MembersInjector<CreateSharedListActivity> {
  // Providers are kept instead of values, so each injectMembers call asks get() again; whether
  // that yields a new object depends on how the type is bound.
  private final Provider<DownloadImageForCategoryUseCase> downloadImageForCategoryProvider;

  private final Provider<FetchContentUseCase> fetchContentProvider;

  private final Provider<ValidateTokenUseCase> validateTokenProvider;

  private final Provider<CreateSharedListWithInvitationUseCase> createSharedListWithInvitationProvider;

  private final Provider<CreateSharedListWithOrgCodeUseCase> createSharedListWithOrgCodeProvider;

  private final Provider<CreateSharedListForPatronUseCase> createSharedListForPatronProvider;

  private final Provider<PlayBillingManager> playBillingManagerProvider;

  // Parameters are positional, so the order here must match the order create passes them in.
  public CreateSharedListActivity_MembersInjector(
      Provider<DownloadImageForCategoryUseCase> downloadImageForCategoryProvider,
      Provider<FetchContentUseCase> fetchContentProvider,
      Provider<ValidateTokenUseCase> validateTokenProvider,
      Provider<CreateSharedListWithInvitationUseCase> createSharedListWithInvitationProvider,
      Provider<CreateSharedListWithOrgCodeUseCase> createSharedListWithOrgCodeProvider,
      Provider<CreateSharedListForPatronUseCase> createSharedListForPatronProvider,
      Provider<PlayBillingManager> playBillingManagerProvider) {
    this.downloadImageForCategoryProvider = downloadImageForCategoryProvider;
    this.fetchContentProvider = fetchContentProvider;
    this.validateTokenProvider = validateTokenProvider;
    this.createSharedListWithInvitationProvider = createSharedListWithInvitationProvider;
    this.createSharedListWithOrgCodeProvider = createSharedListWithOrgCodeProvider;
    this.createSharedListForPatronProvider = createSharedListForPatronProvider;
    this.playBillingManagerProvider = playBillingManagerProvider;
  }

  // Static factory that builds the injector from the same seven providers in the same order.
  public static MembersInjector<CreateSharedListActivity> create(
      Provider<DownloadImageForCategoryUseCase> downloadImageForCategoryProvider,
      Provider<FetchContentUseCase> fetchContentProvider,
      Provider<ValidateTokenUseCase> validateTokenProvider,
      Provider<CreateSharedListWithInvitationUseCase> createSharedListWithInvitationProvider,
      Provider<CreateSharedListWithOrgCodeUseCase> createSharedListWithOrgCodeProvider,
      Provider<CreateSharedListForPatronUseCase> createSharedListForPatronProvider,
      Provider<PlayBillingManager> playBillingManagerProvider) {
    return new CreateSharedListActivity_MembersInjector(downloadImageForCategoryProvider, fetchContentProvider, validateTokenProvider, createSharedListWithInvitationProvider, createSharedListWithOrgCodeProvider, createSharedListForPatronProvider, playBillingManagerProvider);
  }

  // If any get() throws, the fields after it stay unset, leaving the activity partly injected.
  @Override
  public void injectMembers(CreateSharedListActivity instance) {
    // These two fields are set through CreateFromListActivity_MembersInjector's static methods
    // rather than setters in this class.
    CreateFromListActivity_MembersInjector.injectDownloadImageForCategory(instance, downloadImageForCategoryProvider.get());
    CreateFromListActivity_MembersInjector.injectFetchContent(instance, fetchContentProvider.get());
    // The remaining five match the @Inject fields declared in CreateSharedListActivity, set in the
    // order the providers are listed.
    injectValidateToken(instance, validateTokenProvider.get());
    injectCreateSharedListWithInvitation(instance, createSharedListWithInvitationProvider.get());
    injectCreateSharedListWithOrgCode(instance, createSharedListWithOrgCodeProvider.get());
    injectCreateSharedListForPatron(instance, createSharedListForPatronProvider.get());
    injectPlayBillingManager(instance, playBillingManagerProvider.get());
  }

  // Writes the package-private field directly, which works because this class shares the
  // activity's package.
  @InjectedFieldSignature("net.dravodex.prayermate.auth.presentation.CreateSharedListActivity.validateToken")
  public static void injectValidateToken(CreateSharedListActivity instance,
      ValidateTokenUseCase validateToken) {
    instance.validateToken = validateToken;
  }

  // Same direct field write, for the use case that createSharedList runs when the user holds an
  // invitation.
  @InjectedFieldSignature("net.dravodex.prayermate.auth.presentation.CreateSharedListActivity.createSharedListWithInvitation")
  public static void injectCreateSharedListWithInvitation(CreateSharedListActivity instance,
      CreateSharedListWithInvitationUseCase createSharedListWithInvitation) {
    instance.createSharedListWithInvitation = createSharedListWithInvitation;
  }

  // Same direct field write, for the organisation-code use case, which createSharedList tries
  // before the invitation path.
  @InjectedFieldSignature("net.dravodex.prayermate.auth.presentation.CreateSharedListActivity.createSharedListWithOrgCode")
  public static void injectCreateSharedListWithOrgCode(CreateSharedListActivity instance,
      CreateSharedListWithOrgCodeUseCase createSharedListWithOrgCode) {
    instance.createSharedListWithOrgCode = createSharedListWithOrgCode;
  }

  // Same direct field write, for the use case createSharedList falls back to when there is neither
  // a code nor an invitation.
  @InjectedFieldSignature("net.dravodex.prayermate.auth.presentation.CreateSharedListActivity.createSharedListForPatron")
  public static void injectCreateSharedListForPatron(CreateSharedListActivity instance,
      CreateSharedListForPatronUseCase createSharedListForPatron) {
    instance.createSharedListForPatron = createSharedListForPatron;
  }

  // Sets the billing manager that isPatron and the subscription-token lookup both read.
  @InjectedFieldSignature("net.dravodex.prayermate.auth.presentation.CreateSharedListActivity.playBillingManager")
  public static void injectPlayBillingManager(CreateSharedListActivity instance,
      PlayBillingManager playBillingManager) {
    instance.playBillingManager = playBillingManager;
  }
}
