/*
 * Fills the two use-case fields of a ListFragment from Dagger providers. The constructor or create
 * stores the providers, and injectMembers then asks each provider for an instance and writes it
 * straight into the field through the static inject methods. A fresh get() happens on every
 * injection, so whether instances are shared depends on how the providers are scoped.
 */
package net.dravodex.prayermate.slides;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.dravodex.prayermate.auth.usecases.CloseSharedListUseCase;
import net.dravodex.prayermate.auth.usecases.LeaveSharedListUseCase;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ListFragment_MembersInjector implements MembersInjector<ListFragment> {
  // Provider for the close-shared-list use case; get() is called each time injectMembers runs.
  private final Provider<CloseSharedListUseCase> closeSharedListProvider;

  private final Provider<LeaveSharedListUseCase> leaveSharedListProvider;

  public ListFragment_MembersInjector(Provider<CloseSharedListUseCase> closeSharedListProvider,
      Provider<LeaveSharedListUseCase> leaveSharedListProvider) {
    this.closeSharedListProvider = closeSharedListProvider;
    this.leaveSharedListProvider = leaveSharedListProvider;
  }

  // Static factory that returns the same injector as the constructor, for callers that only hold
  // the interface type.
  public static MembersInjector<ListFragment> create(
      Provider<CloseSharedListUseCase> closeSharedListProvider,
      Provider<LeaveSharedListUseCase> leaveSharedListProvider) {
    return new ListFragment_MembersInjector(closeSharedListProvider, leaveSharedListProvider);
  }

  @Override
  public void injectMembers(ListFragment instance) {
    // Close is assigned before leave, and each field is written directly, so both fields must stay
    // reachable from this package.
    injectCloseSharedList(instance, closeSharedListProvider.get());
    injectLeaveSharedList(instance, leaveSharedListProvider.get());
  }

  // Writes one field without going through a provider, so a caller can set this dependency on its
  // own.
  public static void injectCloseSharedList(ListFragment instance,
      CloseSharedListUseCase closeSharedList) {
    instance.closeSharedList = closeSharedList;
  }

  public static void injectLeaveSharedList(ListFragment instance,
      LeaveSharedListUseCase leaveSharedList) {
    instance.leaveSharedList = leaveSharedList;
  }
}
