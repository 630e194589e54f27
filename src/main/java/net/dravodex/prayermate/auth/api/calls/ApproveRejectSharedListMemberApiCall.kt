/*
 * Builds a POST that approves or rejects one member of a shared-list group. The approved flag
 * picks the last path segment, and subjectSyncId, when given, travels as a form-encoded body. The
 * class is concrete and defines no parseJsonResponse, so it uses the one in SharedListBaseApiCall.
 */
package net.dravodex.prayermate.auth.api.calls

import android.net.http.AndroidHttpClient
import android.util.Log
import java.io.UnsupportedEncodingException
import org.apache.http.client.entity.UrlEncodedFormEntity
import org.apache.http.client.methods.HttpPost
import org.apache.http.client.methods.HttpRequestBase
import org.apache.http.message.BasicNameValuePair

class ApproveRejectSharedListMemberApiCall(val groupId: String,
                                           val memberUid: String,
                                           val approved: Boolean,
                                           val subjectSyncId: String? = null) : SharedListBaseApiCall() {

    override fun createRequest(httpClient: AndroidHttpClient?): HttpRequestBase {
        val approveRejectPart = if (approved) "approve" else "reject"
        // For example, groupId "g1", memberUid "u2" and approved=false give
        // ".../api/groups/g1/members/u2/reject".
        val url = "https://api.sharedlists.example/api/groups/${groupId}/members/${memberUid}/${approveRejectPart}"

        Log.v("SharedList", "${if (approved) "Approving" else "Rejecting"} shared list $groupId " +
                "member $memberUid via $url")

        val request = HttpPost(url)

        // A null or empty subjectSyncId leaves the POST with no entity at all.
        if (subjectSyncId.isNullOrEmpty()) {
            // no body to send
        } else {
            try {
                val nvps: MutableList<BasicNameValuePair> = ArrayList()
                nvps.add(BasicNameValuePair("subject_sync_id", subjectSyncId))
                request.entity = UrlEncodedFormEntity(nvps, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                handleException(e)
            }
        }
        return request
    }
}
