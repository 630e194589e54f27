/*
 * Entry point through which Hilt's component injects a GroupMembersActivity.
 */
package net.dravodex.prayermate.auth.presentation;

public interface GroupMembersActivity_GeneratedInjector {
  void injectGroupMembersActivity(GroupMembersActivity groupMembersActivity);
}
