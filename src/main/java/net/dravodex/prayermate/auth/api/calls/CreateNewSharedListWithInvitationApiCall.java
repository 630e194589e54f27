/*
 * Sends the same creation request as CreateNewSharedListApiCall, adding the invitation token and
 * id as two extra form fields after the group name and member names.
 */
package net.dravodex.prayermate.auth.api.calls;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.orm.Category;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * API call for creating a new shared list using an invitation
 * Request: POST /groups ( "group_name" = name ) * required
 * Example Response: { 	"success":true,
 *	                    "group_uid":"group_1234"}
 */
public class CreateNewSharedListWithInvitationApiCall extends CreateNewSharedListApiCall
{

	private String mInvitationToken;
	private String mInvitationId;

	public CreateNewSharedListWithInvitationApiCall(Category category, String invitationToken, String invitationId, List<String> members)
	{
		super(category, members);
		mInvitationToken = invitationToken;
		mInvitationId = invitationId;
	}

	@Override
	protected ArrayList<NameValuePair> getParameters()
	{
		final ArrayList<NameValuePair> parameters = super.getParameters();
		// Both values must be non-null. If either one is missing, neither field is sent and the
		// request becomes a plain creation request.
		if (mInvitationToken != null && mInvitationId != null) {
			parameters.add(new BasicNameValuePair("invitation_token", mInvitationToken));
			parameters.add(new BasicNameValuePair("invitation_id", mInvitationId));
		}
		return parameters;
	}

}
