/*
 * Creates a shared list from an invitation instead of a purchase. The invitation token and id go
 * with the new category and members to the server. The flow is the same as for the purchase case:
 * token fetch, one SecureAPIClient request, then a status-to-listener mapping in executeDelegated.
 */
package net.dravodex.prayermate.auth.usecases

import android.util.Log
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import javax.inject.Inject
import net.dravodex.prayermate.auth.EnumSecureFeedStatus
import net.dravodex.prayermate.auth.api.APIStatus
import net.dravodex.prayermate.auth.api.SecureAPIClient
import net.dravodex.prayermate.auth.api.calls.CreateNewSharedListWithInvitationApiCall
import net.dravodex.prayermate.auth.callbacks.SharedListStatusListener
import net.dravodex.prayermate.orm.Category
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

class CreateSharedListWithInvitationUseCase @Inject constructor(
        private val getToken: GetTokenUseCase
) : SingleUseCase<CreateSharedListWithInvitationUseCase.Result, CreateSharedListWithInvitationUseCase.Request>() {

    override fun buildUseCaseObservable(request: Request): Single<Result> {
        // The request waits on the auth token, and the token is handed straight to
        // SecureAPIClient.
        return getToken.execute().concatMap {
            createList(request, it)
        }.onErrorReturn {
            val status = APIStatus.error("Could not create shared list: " + it.message)
            Result(status)
        }
    }

    private fun createList(request: Request, authToken: String): Single<Result> {
        return SubscribedSingle.fromCallable {
            // The category exists only in memory here and is returned with the status so the
            // observer can decide whether to call update() on it.
            val listData = Category.createCategory().apply {
                name = request.listName
            }
            val apiCall = CreateNewSharedListWithInvitationApiCall(
                    listData,
                    request.invitationToken,
                    request.invitationId,
                    request.members)

            // This is a single request whose status is kept as returned, with no retry.
            val status = SecureAPIClient(authToken, apiCall).makeRequest()
            Result(status, listData)
        }
    }

    fun executeDelegated(listName: String, members: List<String>,
                         invitationToken: String, invitationId: String,
                         listener: SharedListStatusListener?) {
        val observer = object : DisposableSingleObserver<Result>() {
            override fun onSuccess(result: Result) {
                // A null category means the Result came from the error path above.
                val (apiStatus, category) = result
                Log.v(javaClass.name,
                        "Create shared list result: $apiStatus")
                // A subscribed or pending status calls update() and hands over the category.
                // Anything else calls sharedListFailed with the status's failure message.
                when (apiStatus.secureFeedStatus) {
                    EnumSecureFeedStatus.kSubscribed -> {
                        category?.update()
                        listener?.sharedListSuccess(category)
                    }
                    EnumSecureFeedStatus.kPending -> {
                        category?.update()
                        listener?.sharedListPending(category)
                    }
                    else -> listener?.sharedListFailed(null, apiStatus.failureMessage)
                }
            }

            // Only errors that bypass onErrorReturn arrive here, and a fixed message replaces the
            // exception.
            override fun onError(e: Throwable) {
                listener?.sharedListFailed(null, "Unable to create Shared List")
            }
        }
        // The listener may be null, in which case results are only logged.
        execute(observer, Request(listName, members, invitationToken, invitationId))
    }

    data class Request(val listName: String, val members: List<String>, val invitationToken: String, val invitationId: String)

    data class Result(val apiStatus: APIStatus, val category: Category? = null)
}
