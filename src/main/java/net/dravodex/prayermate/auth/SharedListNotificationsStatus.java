package net.dravodex.prayermate.auth;

import net.dravodex.prayermate.auth.api.APIStatus;

/**
 * Result of reading or changing a shared list's notification settings. The two flags are only
 * meaningful when isSuccessful() is true.
 */
public class SharedListNotificationsStatus extends APIStatus
{
	private boolean mUpdated;
	private boolean mPrayed;

	public SharedListNotificationsStatus(boolean successful)
	{
		super(successful ? EnumSecureFeedStatus.kSubscribed : EnumSecureFeedStatus.kError);
	}

	public SharedListNotificationsStatus(boolean successful, boolean updated, boolean prayed)
	{
		this(successful);
		mUpdated = updated;
		mPrayed = prayed;
	}

	public SharedListNotificationsStatus(EnumSecureFeedStatus secureFeedStatus, String failureMessage)
	{
		super(secureFeedStatus, failureMessage);
	}

	public static SharedListNotificationsStatus error(String failureMessage)
	{
		return new SharedListNotificationsStatus(EnumSecureFeedStatus.kError, failureMessage);
	}

	public boolean isSuccessful()
	{
		return secureFeedStatus == EnumSecureFeedStatus.kSubscribed;
	}

	/**
	 * Whether the user is notified when the list is updated.
	 */
	public boolean getUpdated()
	{
		return mUpdated;
	}

	/**
	 * Whether the user is notified when someone prays for the list.
	 */
	public boolean getPrayed()
	{
		return mPrayed;
	}
}
