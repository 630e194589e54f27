/*
 * Closes a shared-list group. It gets an auth token from GetTokenUseCase, then sends
 * CloseSharedListApiCall through SecureAPIClient with that token. Any error in the chain is turned
 * into an error APIStatus. executeDelegated starts the use case and turns the outcome into
 * SharedListStatusListener callbacks.
 */
package net.dravodex.prayermate.auth.usecases

import android.util.Log
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import javax.inject.Inject
import net.dravodex.prayermate.auth.EnumSecureFeedStatus
import net.dravodex.prayermate.auth.api.APIStatus
import net.dravodex.prayermate.auth.api.SecureAPIClient
import net.dravodex.prayermate.auth.api.calls.CloseSharedListApiCall
import net.dravodex.prayermate.auth.callbacks.SharedListStatusListener
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

class CloseSharedListUseCase @Inject constructor(
        private val getToken: GetTokenUseCase
) : SingleUseCase<APIStatus, CloseSharedListUseCase.Request>() {

    data class Request(val groupId: String)

    public override fun buildUseCaseObservable(request: Request): Single<APIStatus> {
        return getToken.execute()
                .flatMap { requestCloseList(request.groupId, it) }
                .onErrorReturn { t -> APIStatus.error("Could not close shared list: " + t.message) }
    }

    private fun requestCloseList(
            groupId: String,
            authToken: String): Single<APIStatus> {
        // The call and the client are built inside the callable on each run. makeRequest's
        // APIStatus is what the Single emits.
        return SubscribedSingle.fromCallable {
            val callImpl = CloseSharedListApiCall(groupId)
            val client = SecureAPIClient(authToken, callImpl)
            client.makeRequest()
        }
    }

    fun executeDelegated(
            groupId: String,
            listener: SharedListStatusListener?) {

        execute(object : DisposableSingleObserver<APIStatus>() {
            override fun onSuccess(result: APIStatus) {
                Log.v(javaClass.name, "Close shared list result: " + result)
                // Only kSubscribed is success. Every other status, including kRejected, is passed
                // to sharedListFailed with its failure message.
                if (result.secureFeedStatus == EnumSecureFeedStatus.kSubscribed) {
                    listener?.sharedListSuccess(null)
                } else {
                    listener?.sharedListFailed(null, result.getFailureMessage())
                }
            }

            override fun onError(e: Throwable) {
                // This handler gives a fixed message for errors that got past onErrorReturn; the
                // throwable itself is not reported.
                listener?.sharedListFailed(null, "Unable to close Shared List")
            }
        }, Request(groupId))
    }
}
