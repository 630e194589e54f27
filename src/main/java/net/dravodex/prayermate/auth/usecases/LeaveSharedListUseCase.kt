/*
 * Leaves a shared prayer list. It fetches an auth token, then sends a LeaveSharedListApiCall for
 * the group through SecureAPIClient and emits the resulting APIStatus. Errors from either step
 * become an error APIStatus. executeDelegated subscribes an observer that reports the outcome to
 * an optional SharedListStatusListener.
 */
package net.dravodex.prayermate.auth.usecases

import android.util.Log
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import javax.inject.Inject
import net.dravodex.prayermate.auth.EnumSecureFeedStatus
import net.dravodex.prayermate.auth.api.APIStatus
import net.dravodex.prayermate.auth.api.SecureAPIClient
import net.dravodex.prayermate.auth.api.calls.LeaveSharedListApiCall
import net.dravodex.prayermate.auth.callbacks.SharedListStatusListener
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

class LeaveSharedListUseCase @Inject constructor(
    private val getToken: GetTokenUseCase
) :
    SingleUseCase<APIStatus, LeaveSharedListUseCase.Request>() {

    override fun buildUseCaseObservable(request: Request): Single<APIStatus> {
        // concatMap waits for the token before making the leave call. onErrorReturn turns a
        // failure in either step into an APIStatus whose message includes the exception text.
        return getToken.execute()
            .concatMap { authToken -> requestLeaveList(request.groupId, authToken) }
            .onErrorReturn { t ->
                APIStatus.error("Could not leave shared list: ${t.message}")
            }
    }

    private fun requestLeaveList(
        groupId: String,
        authToken: String
    ): Single<APIStatus> {
        return SubscribedSingle.fromCallable {
            val apiCall = LeaveSharedListApiCall(groupId)
            val apiClient = SecureAPIClient(authToken, apiCall)
            apiClient.makeRequest()
        }
    }

    /**
     * Data for this use case.
     */
    data class Request(
        val groupId: String
    )

    fun executeDelegated(groupId: String, listener: SharedListStatusListener?) {
        val observer = object : DisposableSingleObserver<APIStatus>() {
            override fun onSuccess(result: APIStatus) {
                Log.v(javaClass.name, "Leave shared list result: $result")
                // Success is signalled only for a kSubscribed status, with a null category. Every
                // other status goes to sharedListFailed with its failureMessage.
                if (result.secureFeedStatus == EnumSecureFeedStatus.kSubscribed) {
                    listener?.sharedListSuccess(null)
                } else {
                    listener?.sharedListFailed(null, result.failureMessage)
                }
            }

            // This path uses a fixed message rather than the throwable's text.
            override fun onError(throwable: Throwable) {
                listener?.sharedListFailed(null, "Unable to leave Shared List")
            }
        }
        execute(
            observer,
            Request(groupId)
        )
    }
}
