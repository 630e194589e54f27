/*
 * Dagger MembersInjector that fills GroupMembersActivity's two @Inject use-case fields. It holds
 * one Provider per field. injectMembers asks each provider for an instance and passes it to a
 * static helper, which assigns the field directly. Because the helpers write straight to the
 * fields, those fields must stay non-private and in this package.
 */
package net.dravodex.prayermate.auth.presentation;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.dravodex.prayermate.auth.usecases.ApproveOrRejectMemberUseCase;
import net.dravodex.prayermate.auth.usecases.SetMemberPermissionsUseCase;

public final class GroupMembersActivity_MembersInjector implements MembersInjector<GroupMembersActivity> {
  private final Provider<ApproveOrRejectMemberUseCase> approveOrRejectMemberProvider;

  private final Provider<SetMemberPermissionsUseCase> setMemberPermissionsProvider;

  public GroupMembersActivity_MembersInjector(
      Provider<ApproveOrRejectMemberUseCase> approveOrRejectMemberProvider,
      Provider<SetMemberPermissionsUseCase> setMemberPermissionsProvider) {
    this.approveOrRejectMemberProvider = approveOrRejectMemberProvider;
    this.setMemberPermissionsProvider = setMemberPermissionsProvider;
  }

  public static MembersInjector<GroupMembersActivity> create(
      Provider<ApproveOrRejectMemberUseCase> approveOrRejectMemberProvider,
      Provider<SetMemberPermissionsUseCase> setMemberPermissionsProvider) {
    return new GroupMembersActivity_MembersInjector(approveOrRejectMemberProvider, setMemberPermissionsProvider);
  }

  @Override
  public void injectMembers(GroupMembersActivity instance) {
    // Each get() call supplies the instance for one field; whether that instance is new or shared
    // depends on how its binding is scoped.
    injectApproveOrRejectMember(instance, approveOrRejectMemberProvider.get());
    injectSetMemberPermissions(instance, setMemberPermissionsProvider.get());
  }

  /**
   * Static so a single field can be set without building an injector instance.
   */
  public static void injectApproveOrRejectMember(GroupMembersActivity instance,
      ApproveOrRejectMemberUseCase approveOrRejectMember) {
    instance.approveOrRejectMember = approveOrRejectMember;
  }

  public static void injectSetMemberPermissions(GroupMembersActivity instance,
      SetMemberPermissionsUseCase setMemberPermissions) {
    instance.setMemberPermissions = setMemberPermissions;
  }
}
