package net.dravodex.prayermate.auth.callbacks;

import java.util.List;

import net.dravodex.prayermate.auth.model.SharedListMember;

/**
 * One callback is called per fetch: the group name with its members on success, or the failure
 * method.
 */
public interface SharedListDetailsListener {
	void sharedListDetailsFetched(String groupName, List<SharedListMember> members);
	void sharedListDetailsFailed();
}
