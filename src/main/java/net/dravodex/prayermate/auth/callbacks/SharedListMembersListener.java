/*
 * Receives the result of a members fetch: the approved and pending member lists, or a failure.
 */
package net.dravodex.prayermate.auth.callbacks;

import java.util.List;

import net.dravodex.prayermate.auth.model.SharedListMember;

public interface SharedListMembersListener {
    void fetchedSharedListMembers(List<SharedListMember> members, List<SharedListMember> pending);
    void fetchSharedListMembersFailed();
}
