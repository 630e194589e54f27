package net.dravodex.prayermate.auth.api.calls;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.orm.Category;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * API call for creating a new shared list using a purchase token
 * Request: POST /groups ( "group_name" = name ) * required
 * Example Response: { 	"success":true,
 *	                    "group_uid":"group_1234"}
 */
public class CreateNewSharedListWithPurchaseTokenApiCall extends CreateNewSharedListApiCall
{

	private String mPurchaseToken;
	public CreateNewSharedListWithPurchaseTokenApiCall(Category category, String purchaseToken, List<String> members)
	{
		super(category, members);
		mPurchaseToken = purchaseToken;
	}

	@Override
	protected ArrayList<NameValuePair> getParameters()
	{
		final ArrayList<NameValuePair> parameters = super.getParameters();
		// A null token sends no purchase field, which leaves a plain create request with a name
		// and members.
		if (mPurchaseToken != null) {
			parameters.add(new BasicNameValuePair("google_purchase_token", mPurchaseToken));
		}
		return parameters;
	}

}
