/*
 * Base class for API calls. Subclasses build the HTTP request in createRequest and turn a response
 * body into an APIStatus in parseJsonResponse. The protected helpers give subclasses a common way
 * to map an HTTP status code onto EnumSecureFeedStatus and to build a failure APIStatus from the
 * JSON "failure" field.
 */
package net.dravodex.prayermate.auth.api.calls

import android.net.http.AndroidHttpClient
import android.util.Log
import net.dravodex.prayermate.auth.EnumSecureFeedStatus
import net.dravodex.prayermate.auth.api.APIStatus
import org.apache.http.client.methods.HttpRequestBase
import org.json.JSONException
import org.json.JSONObject

abstract class ApiJsonCall {
    /**
     * The default only prints the stack trace; subclasses can override it to report errors
     * differently.
     */
    open fun handleException(e: Exception) {
        e.printStackTrace()
    }

    /**
     * Any 2xx code gives kSubscribed and 401 gives kRejected; any other code, such as 404 or 500,
     * gives kError. kPending is never produced here.
     */
    protected fun requestStatusFromCode(statusCode: Int): EnumSecureFeedStatus {
        return if (statusCode in 200..299) {
            EnumSecureFeedStatus.kSubscribed
        } else if (statusCode == 401) {
            EnumSecureFeedStatus.kRejected
        } else EnumSecureFeedStatus.kError
    }

    protected fun handleUnsuccessfulResponse(statusCode: Int, requestStatus: EnumSecureFeedStatus, rootObj: JSONObject?): APIStatus {
        var errorMsg = "Unknown error"
        try {
            // A null rootObj skips the read, and a missing "failure" key makes getString throw
            // JSONException. Both cases leave errorMsg as "Unknown error".
            val tmp = rootObj?.getString("failure")
            if (tmp != null) errorMsg = tmp
        } catch (ignored: JSONException) {
            // keep the default message when the response has no failure text
        }
        Log.v("API", "${javaClass.name} returned status=$statusCode success=false: $errorMsg")
        return APIStatus(requestStatus, errorMsg)
    }

    abstract fun createRequest(httpClient: AndroidHttpClient?): HttpRequestBase?
    abstract fun parseJsonResponse(statusCode: Int, feedContents: String?): APIStatus
}
