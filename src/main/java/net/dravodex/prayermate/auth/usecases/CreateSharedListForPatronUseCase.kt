/*
 * Creates a shared list paid for with a purchase token. An auth token is fetched first, then a new
 * Category named after the request is sent with the members and the purchase token through
 * SecureAPIClient. The returned status is paired with that category. executeDelegated runs this
 * chain and turns the status into a SharedListStatusListener callback.
 */
package net.dravodex.prayermate.auth.usecases

import android.util.Log
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import javax.inject.Inject
import net.dravodex.prayermate.auth.EnumSecureFeedStatus
import net.dravodex.prayermate.auth.api.APIStatus
import net.dravodex.prayermate.auth.api.SecureAPIClient
import net.dravodex.prayermate.auth.api.calls.CreateNewSharedListWithPurchaseTokenApiCall
import net.dravodex.prayermate.auth.callbacks.SharedListStatusListener
import net.dravodex.prayermate.orm.Category
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

class CreateSharedListForPatronUseCase @Inject constructor(
        private val getToken: GetTokenUseCase
) : SingleUseCase<CreateSharedListForPatronUseCase.Result, CreateSharedListForPatronUseCase.Request>() {

    override fun buildUseCaseObservable(request: Request): Single<Result> {
        // The token from GetTokenUseCase feeds createList, so the API call is only built once a
        // token has arrived.
        return getToken.execute().concatMap {
            createList(request, it)
        }.onErrorReturn {
            val status = APIStatus.error("Could not create shared list: " + it.message)
            Result(status)
        }
    }

    private fun createList(request: Request, authToken: String): Single<Result> {
        // fromCallable defers building and sending the request until subscription, and any
        // exception thrown inside falls through to onErrorReturn above.
        return SubscribedSingle.fromCallable {
            val category = Category.createCategory().apply {
                name = request.listName
            }
            val apiCall = CreateNewSharedListWithPurchaseTokenApiCall(
                    category,
                    request.purchaseToken,
                    request.members)

            val status = SecureAPIClient(authToken, apiCall).makeRequest()
            Result(status, category)
        }
    }

    fun executeDelegated(listName: String, members: List<String>,
                         purchaseToken: String?,
                         listener: SharedListStatusListener?) {
        val observer = object : DisposableSingleObserver<Result>() {
            override fun onSuccess(result: Result) {
                // The category stays null when the Result came from onErrorReturn, hence the safe
                // calls below.
                val (apiStatus, category) = result
                Log.v(javaClass.name, "Create shared list result: $apiStatus")
                // Only kSubscribed and kPending call update() on the category and pass it on;
                // every other status reports failure with a null category and the server's failure
                // message.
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

            // Receives a fixed message and ignores the exception.
            override fun onError(e: Throwable) {
                listener?.sharedListFailed(null, "Unable to create Shared List")
            }
        }
        execute(observer, Request(listName, members, purchaseToken))
    }

    data class Request(val listName: String, val members: List<String>, val purchaseToken: String?)

    data class Result(val apiStatus: APIStatus, val category: Category? = null)
}
