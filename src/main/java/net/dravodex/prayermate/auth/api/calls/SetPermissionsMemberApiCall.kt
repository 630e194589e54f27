/*
 * Builds a PUT to a group member's permissions endpoint. It carries one form field, "admin", that
 * grants or removes admin rights. Response handling comes from SharedListBaseApiCall.
 */
package net.dravodex.prayermate.auth.api.calls

import android.net.http.AndroidHttpClient
import android.util.Log
import java.io.UnsupportedEncodingException
import org.apache.http.client.entity.UrlEncodedFormEntity
import org.apache.http.client.methods.HttpPut
import org.apache.http.client.methods.HttpRequestBase
import org.apache.http.message.BasicNameValuePair

class SetPermissionsMemberApiCall(val groupId: String, val memberUid: String, val isAdmin: Boolean) : SharedListBaseApiCall() {

    override fun createRequest(httpClient: AndroidHttpClient?): HttpRequestBase? {
        val url = "https://api.sharedlists.example/api/groups/${groupId}/members/${memberUid}/permissions"
        Log.v("SharedList", "Setting shared list $groupId member $memberUid permissions via $url")

        val request = HttpPut(url)
        try {
            val nvps: MutableList<BasicNameValuePair> = ArrayList()
            // isAdmin=true sends admin=1 and false sends admin=0.
            nvps.add(BasicNameValuePair("admin", if (isAdmin) "1" else "0"))
            request.entity = UrlEncodedFormEntity(nvps, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            handleException(e)
            // Unlike the approve/reject call, an encoding failure yields null rather than a
            // request without a body.
            return null
        }

        return request

    }
}
