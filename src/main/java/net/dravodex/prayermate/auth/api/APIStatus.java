package net.dravodex.prayermate.auth.api;

import net.dravodex.prayermate.auth.EnumSecureFeedStatus;

/**
 * Result of one call to the shared lists API. kSubscribed means success; any other status comes
 * with a failure message when one is known.
 */
public class APIStatus
{
	public EnumSecureFeedStatus secureFeedStatus;
	private String mFailureMessage;

	public APIStatus(EnumSecureFeedStatus secureFeedStatus)
	{
		this(secureFeedStatus, null);
	}

	public APIStatus(EnumSecureFeedStatus secureFeedStatus, String failureMessage)
	{
		this.secureFeedStatus = secureFeedStatus;
		mFailureMessage = failureMessage;
	}

	/**
	 * An error status carrying the given message, for failures that happen before or outside the
	 * request itself.
	 */
	public static APIStatus error(String failureMessage)
	{
		return new APIStatus(EnumSecureFeedStatus.kError, failureMessage);
	}

	public String getFailureMessage()
	{
		return mFailureMessage;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "{" + secureFeedStatus + (mFailureMessage != null ? ", " + mFailureMessage : "") + "}";
	}
}
