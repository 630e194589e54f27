/*
 * Fetches the members of one shared-list group with a GET request and turns the JSON reply into
 * two lists, approved members and pending ones. createRequest builds the request from the group id
 * given at construction. parseJsonResponse then maps the status code to a feed status and, on a
 * subscribed status, fills the lists that getMembers and getPendingMembers return. Both getters
 * return null until a successful parse, and the pending list stays null when the reply has no
 * "pending" key.
 */
package net.dravodex.prayermate.auth.api.calls;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.auth.EnumSecureFeedStatus;
import net.dravodex.prayermate.auth.api.APIStatus;
import net.dravodex.prayermate.auth.model.SharedListMember;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedListMembersApiCall extends ApiJsonCall {
    private final String groupId;

    private List<SharedListMember> mMembers;
    private List<SharedListMember> mPendingMembers;

    public SharedListMembersApiCall(String groupId) {
        super();
        this.groupId = groupId;
    }

    @Override
    public HttpRequestBase createRequest(AndroidHttpClient client) throws IllegalStateException {
        final String path = String.format("groups/%s/members", this.groupId);
        final String url = "https://api.sharedlists.example/api/" + path;

        Log.v("SharedList", "Fetching shared list members for "+this.groupId+" via " + url);

        return new HttpGet(url);
    }

    /**
     * Builds one member from a JSON object, with "initial_request" optional. A missing or mistyped
     * "firebase_uid" or "admin" value makes it return null instead of throwing. Name and avatar
     * are not set here, so isLoaded is false for these members.
     */
    SharedListMember parseMember(JSONObject memberDict) {
        try {
            SharedListMember member = new SharedListMember();
            member.groupId = groupId;
            member.firebaseUid = memberDict.getString("firebase_uid");
            member.isAdmin = memberDict.getBoolean("admin");
            if (memberDict.has("initial_request")) {
                String initialPrayerRequest = memberDict.getString("initial_request");
                member.initialPrayerRequest = initialPrayerRequest;
            }

            return member;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Any entry that is not an object, or that parseMember rejects, is dropped, so the result can
     * be shorter than the array. Each kept member gets isApproved from the flag: true for the
     * "members" array, false for "pending".
     */
    List<SharedListMember> parseMembers(JSONArray membersArray, boolean isMember) {
        List<SharedListMember> members = new ArrayList<>(membersArray.length());

        for (int i=0; i<membersArray.length(); i++){
            try {
                JSONObject memberJSON = membersArray.getJSONObject(i);
                SharedListMember member = parseMember(memberJSON);
                if (member != null) {
                    member.isApproved = isMember;
                    members.add(member);
                }
            } catch (JSONException ignore){}
        }

        return members;
    }

    @Override
    public APIStatus parseJsonResponse(int status, String text) {
        try {
            JSONObject dict = null;
            if (text != null) {
                dict = new JSONObject(text);
            }

            EnumSecureFeedStatus feedStatus = requestStatusFromCode(status);
            if (feedStatus == EnumSecureFeedStatus.kSubscribed) {
                // An empty body, or a subscribed status with no "members" key, is turned into an
                // error status.
                if (dict != null && dict.has("members")) {
                    mMembers = parseMembers(dict.getJSONArray("members"), true);
                    if (dict.has("pending")) {
                        mPendingMembers = parseMembers(dict.getJSONArray("pending"), false);
                    }
                } else {
                    feedStatus = EnumSecureFeedStatus.kError;
                }
            }

            return new APIStatus(feedStatus);
        } catch (JSONException e) {
            handleException(e);
            return new APIStatus(EnumSecureFeedStatus.kError);
        }
    }

    public List<SharedListMember> getMembers() {
        return mMembers;
    }

    public List<SharedListMember> getPendingMembers() {
        return mPendingMembers;
    }
}
