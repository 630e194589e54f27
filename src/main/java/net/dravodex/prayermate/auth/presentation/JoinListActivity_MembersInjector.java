/*
 * Fills the joinSharedList field of JoinListActivity: injectMembers takes a use case from the
 * provider and passes it to the static helper, which assigns the field directly.
 */
package net.dravodex.prayermate.auth.presentation;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.dravodex.prayermate.auth.usecases.JoinSharedListUseCase;

public final class JoinListActivity_MembersInjector implements MembersInjector<JoinListActivity> {
  /**
   * Kept for the injector's lifetime; each injectMembers call asks it for one use case.
   */
  private final Provider<JoinSharedListUseCase> joinSharedListProvider;

  public JoinListActivity_MembersInjector(Provider<JoinSharedListUseCase> joinSharedListProvider) {
    this.joinSharedListProvider = joinSharedListProvider;
  }

  public static MembersInjector<JoinListActivity> create(
      Provider<JoinSharedListUseCase> joinSharedListProvider) {
    return new JoinListActivity_MembersInjector(joinSharedListProvider);
  }

  @Override
  public void injectMembers(JoinListActivity instance) {
    injectJoinSharedList(instance, joinSharedListProvider.get());
  }

  /**
   * Assigns the field with no null check, so the caller decides what the activity receives.
   */
  public static void injectJoinSharedList(JoinListActivity instance,
      JoinSharedListUseCase joinSharedList) {
    instance.joinSharedList = joinSharedList;
  }
}
