package net.dravodex.prayermate.auth.api.calls;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.orm.Category;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * API call for creating a new shared list using an organisation's creation code
 * Request: POST /groups ( "group_name" = name ) * required
 * Example Response: { 	"success":true,
 *	                    "group_uid":"group_1234"}
 */
public class CreateNewSharedListWithOrgCodeApiCall extends CreateNewSharedListApiCall
{

	private String mCreationCode;
	private String mOrganisationSlug;

	public CreateNewSharedListWithOrgCodeApiCall(Category category, String organisation, String creationCode, List<String> members)
	{
		super(category, members);
		mOrganisationSlug = organisation;
		mCreationCode = creationCode;
	}

	@Override
	protected ArrayList<NameValuePair> getParameters()
	{
		final ArrayList<NameValuePair> parameters = super.getParameters();
		// Both values must be non-null. If either is missing, neither is sent and this is a plain
		// create request.
		if (mOrganisationSlug != null && mCreationCode != null) {
			parameters.add(new BasicNameValuePair("organisation", mOrganisationSlug));
			parameters.add(new BasicNameValuePair("creation_code", mCreationCode));
		}
		return parameters;
	}

}
