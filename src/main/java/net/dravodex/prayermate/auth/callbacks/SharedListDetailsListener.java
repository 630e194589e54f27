package net.dravodex.prayermate.auth.callbacks;

import java.util.List;

import net.dravodex.prayermate.auth.model.SharedListMember;

/**
 * One callback is called per fetch: the group id with its members on success, or the failure
 * method.
 */
public interface SharedListDetailsListener {
	void sharedListDetailsFetched(String groupId, List<SharedListMember> members);
	void sharedListDetailsFailed();
}
