/*
 * Shared reply parsing for shared-list calls whose reply carries only a success flag. The call
 * succeeds when the status maps to kSubscribed and the body has success set to true; other replies
 * go to handleUnsuccessfulResponse, and invalid JSON yields kError.
 */
package net.dravodex.prayermate.auth.api.calls;

import android.util.Log;

import net.dravodex.prayermate.auth.EnumSecureFeedStatus;
import net.dravodex.prayermate.auth.api.APIStatus;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SharedListBaseApiCall extends ApiJsonCall
{
	@Override
	public APIStatus parseJsonResponse(final int statusCode, final String entity)
	{
		try {
			JSONObject obj = null;
			if (entity != null) {
				obj = new JSONObject(entity);
			}
			EnumSecureFeedStatus secureFeedStatus = requestStatusFromCode(statusCode);
			if (secureFeedStatus == EnumSecureFeedStatus.kSubscribed) {
				// A status that maps to kSubscribed but a body with success missing or false
				// becomes kError before the unsuccessful-response handling.
				if ((obj != null) && obj.has("success") && obj.getBoolean("success")) {
					Log.v("SharedList", getClass().getName() + ": Success");
					return new APIStatus(EnumSecureFeedStatus.kSubscribed);
				} else
					secureFeedStatus = EnumSecureFeedStatus.kError;
			}

			return handleUnsuccessfulResponse(statusCode, secureFeedStatus, obj);

		}
		catch (JSONException e) {
			handleException(e);
		}

		return new APIStatus(EnumSecureFeedStatus.kError);

	}
}
