package net.dravodex.prayermate.auth;

import java.util.List;

import net.dravodex.prayermate.auth.api.APIStatus;
import net.dravodex.prayermate.auth.model.SharedListMember;

/**
 * Result of fetching a shared list's details. The group name and admins are only set on a
 * successful fetch.
 */
public class SharedListDetailsStatus extends APIStatus
{
	private String mGroupName;
	private List<SharedListMember> mGroupAdmins;

	public SharedListDetailsStatus(EnumSecureFeedStatus secureFeedStatus)
	{
		super(secureFeedStatus);
	}

	public SharedListDetailsStatus(EnumSecureFeedStatus secureFeedStatus, String groupName, List<SharedListMember> groupAdmins)
	{
		super(secureFeedStatus);
		mGroupName = groupName;
		mGroupAdmins = groupAdmins;
	}

	public String getGroupName()
	{
		return mGroupName;
	}

	public List<SharedListMember> getGroupAdmins()
	{
		return mGroupAdmins;
	}
}
