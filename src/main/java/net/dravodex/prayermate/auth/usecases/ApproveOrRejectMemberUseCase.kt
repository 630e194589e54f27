/*
 * Approves or rejects a pending member of a shared list. First it fetches an auth token with
 * GetTokenUseCase. It then runs ApproveRejectSharedListMemberApiCall through SecureAPIClient with
 * that token and emits the resulting APIStatus. Errors along that chain are turned into an error
 * APIStatus rather than propagated. executeDelegated lets callers that use
 * SharedListStatusListener start the use case and get success or failure callbacks.
 */
package net.dravodex.prayermate.auth.usecases

import android.util.Log
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import javax.inject.Inject
import net.dravodex.prayermate.auth.EnumSecureFeedStatus
import net.dravodex.prayermate.auth.api.APIStatus
import net.dravodex.prayermate.auth.api.SecureAPIClient
import net.dravodex.prayermate.auth.api.calls.ApproveRejectSharedListMemberApiCall
import net.dravodex.prayermate.auth.callbacks.SharedListStatusListener
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

class ApproveOrRejectMemberUseCase @Inject constructor(
        private val getToken: GetTokenUseCase
) : SingleUseCase<APIStatus, ApproveOrRejectMemberUseCase.Request>() {

    data class Request(val approved: Boolean,
                       val groupId: String,
                       val memberUid: String,
                       val subjectSyncId: String? = null)

    /**
     * The API request runs only after the token Single succeeds, and that token is its only input
     * besides the request.
     */
    public override fun buildUseCaseObservable(request: Request): Single<APIStatus> {
        return getToken.execute()
                .concatMap { approveOrRejectMember(request, it) }
                .onErrorReturn { t -> APIStatus.error("Could not leave shared list: " + t.message) }
    }

    private fun approveOrRejectMember(
            request: Request,
            authToken: String): Single<APIStatus> {
        // The call object and the client are created inside the callable for each run. The
        // APIStatus returned by makeRequest becomes the Single's value.
        return SubscribedSingle.fromCallable {
            val callImpl = ApproveRejectSharedListMemberApiCall(request.groupId, request.memberUid, request.approved, request.subjectSyncId)
            val client = SecureAPIClient(authToken, callImpl)
            client.makeRequest()
        }
    }

    fun executeDelegated(
            approved: Boolean,
            groupId: String,
            memberUid: String,
            subjectSyncId: String? = null,
            listener: SharedListStatusListener?) {

        execute(object : DisposableSingleObserver<APIStatus>() {
            override fun onSuccess(result: APIStatus) {
                Log.v(javaClass.name, "Approve/Reject shared list result: " + result)
                // Only kSubscribed counts as success. kRejected, kPending and kError all go to
                // sharedListFailed with the status's failure message.
                if (result.secureFeedStatus == EnumSecureFeedStatus.kSubscribed) {
                    // The listener gets null as its first argument in every callback here.
                    listener?.sharedListSuccess(null)
                } else {
                    listener?.sharedListFailed(null, result.getFailureMessage())
                }
            }

            override fun onError(e: Throwable) {
                // Only errors that onErrorReturn did not convert reach this handler. It reports a
                // fixed message instead of the throwable's text.
                listener?.sharedListFailed(null, "Unable to approve/reject member for Shared List")
            }
        }, Request(approved, groupId, memberUid, subjectSyncId))
    }
}
