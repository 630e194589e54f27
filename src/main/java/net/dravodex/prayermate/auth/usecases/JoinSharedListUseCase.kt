/*
 * Joins a shared prayer list. It fetches an auth token, creates a new Category and sends a
 * JoinSharedListApiCall through SecureAPIClient, then returns the status together with that
 * category. Any error in the chain becomes a Result with an error status and no category.
 * executeDelegated subscribes an observer that updates the category and passes the outcome to an
 * optional SharedListStatusListener.
 */
package net.dravodex.prayermate.auth.usecases

import android.util.Log
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import javax.inject.Inject
import net.dravodex.prayermate.auth.EnumSecureFeedStatus
import net.dravodex.prayermate.auth.api.APIStatus
import net.dravodex.prayermate.auth.api.SecureAPIClient
import net.dravodex.prayermate.auth.api.calls.JoinSharedListApiCall
import net.dravodex.prayermate.auth.callbacks.SharedListStatusListener
import net.dravodex.prayermate.orm.Category
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

class JoinSharedListUseCase @Inject constructor(private val getToken: GetTokenUseCase) :
    SingleUseCase<JoinSharedListUseCase.Result, JoinSharedListUseCase.Request>() {

    override fun buildUseCaseObservable(request: Request): Single<Result> {
        // The join needs the token, so concatMap starts it only after the token arrives.
        // onErrorReturn catches failures from either step, so subscribers get a Result carrying
        // the exception message instead of an error signal.
        return getToken.execute()
            .concatMap { authToken -> requestJoinList(request, authToken) }
            .onErrorReturn { throwable ->
                Result(
                    APIStatus.error("Could not join shared list: ${throwable.message}")
                )
            }
    }

    private fun requestJoinList(
        request: Request,
        authToken: String
    ): Single<Result> =
        SubscribedSingle.fromCallable {
            // The category is created before the call and handed to JoinSharedListApiCall, then
            // returned in the Result, so the caller receives the same object the call was given.
            val category = Category.createCategory()
            val apiCall = JoinSharedListApiCall(
                request.groupId,
                request.initialPrayerRequest,
                category
            )
            val status = SecureAPIClient(authToken, apiCall).makeRequest()
            Result(status, category)
        }

    /**
     * The data for this request.
     */
    data class Request(
        val groupId: String,
        val initialPrayerRequest: String?
    )

    /**
     * The result of this api call. The category is optional since it could fail
     * before a category has been created.
     */
    data class Result(
        val apiStatus: APIStatus,
        val category: Category? = null
    )

    /**
     * The listener is optional.
     */
    fun executeDelegated(
        groupId: String,
        initialPrayerRequest: String?,
        listener: SharedListStatusListener?
    ) {
        val observer = object : DisposableSingleObserver<Result>() {
            override fun onSuccess(result: Result) {
                Log.v(javaClass.name, "Join shared list result: $result")
                val apiStatus = result.apiStatus
                // Subscribed and pending both save the category with update before notifying.
                // result.category is null when the Result came from onErrorReturn, and the safe
                // calls skip it then.
                if (apiStatus.secureFeedStatus == EnumSecureFeedStatus.kSubscribed) {
                    result.category?.update()
                    listener?.sharedListSuccess(result.category)
                } else if (apiStatus.secureFeedStatus == EnumSecureFeedStatus.kPending) {
                    result.category?.update()
                    listener?.sharedListPending(result.category)
                } else {
                    // Any other status counts as failure, and the category is neither updated nor
                    // passed on.
                    listener?.sharedListFailed(null, apiStatus.failureMessage)
                }
            }

            override fun onError(e: Throwable) {
                listener?.sharedListFailed(null, "Unable to join Shared List")
            }
        }
        execute(
            observer,
            Request(
                groupId,
                initialPrayerRequest
            )
        )
    }
}
