/*
 * Asks the server to subscribe the user to a secure feed and reports the result as a feed status.
 * buildUseCaseObservable first gets an auth token from GetTokenUseCase. It then passes the token
 * and the request to requestSubscribeTo, which makes the subscribe API call and takes the
 * secureFeedStatus from the response. executeDelegated runs the same flow for callers that use
 * callbacks, and passes each status to a method on an optional SecureFeedStatusListener.
 */
package net.dravodex.prayermate.auth.usecases

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver

import javax.inject.Inject

import net.dravodex.prayermate.auth.EnumSecureFeedStatus
import net.dravodex.prayermate.auth.SecureFeedStatusListener
import net.dravodex.prayermate.auth.api.SecureAPIClient
import net.dravodex.prayermate.auth.api.calls.SubscribeToSecureFeedApiCall
import net.dravodex.prayermate.orm.Feed
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

class SubscribeToSecureFeedUseCase @Inject constructor(
    private val getToken: GetTokenUseCase
) :
    SingleUseCase<EnumSecureFeedStatus, SubscribeToSecureFeedUseCase.Request>() {

    data class Request(val feed: Feed)

    /**
     * The token is fetched before the request because SecureAPIClient needs it. onErrorReturn
     * turns a failed token fetch or a failed request into kError, so the caller gets a status
     * value instead of an error.
     */
    override fun buildUseCaseObservable(request: Request): Single<EnumSecureFeedStatus> {
        return getToken.execute()
            .concatMap { requestSubscribeTo(request, it) }
            .onErrorReturn { EnumSecureFeedStatus.kError }
    }

    private fun requestSubscribeTo(
        request: Request,
        authToken: String,
    ): Single<EnumSecureFeedStatus> {
        return SubscribedSingle.fromCallable {
            val call = SubscribeToSecureFeedApiCall(request.feed)
            val status = SecureAPIClient(authToken, call).makeRequest()
            status.secureFeedStatus
        }
    }

    /**
     * Any status other than the four handled here is dropped without a callback. kRejected calls
     * the listener without the feed. With a null listener the request still runs, but nothing is
     * notified.
     */
    fun executeDelegated(feed: Feed, listener: SecureFeedStatusListener?) {
        val observer = object : DisposableSingleObserver<EnumSecureFeedStatus>() {
            override fun onSuccess(status: EnumSecureFeedStatus) {
                when(status) {
                    EnumSecureFeedStatus.kSubscribed -> listener?.secureFeedStatusSubscribed(feed)
                    EnumSecureFeedStatus.kPending -> listener?.secureFeedStatusPending(feed)
                    EnumSecureFeedStatus.kRejected -> listener?.secureFeedStatusRejected()
                    EnumSecureFeedStatus.kError -> listener?.secureFeedStatusUpdateError(feed)
                    else -> {}
                }
            }

            override fun onError(e: Throwable) {
                listener?.secureFeedStatusUpdateError(feed)
            }
        }
        val request = Request(feed)
        execute(observer, request)
    }
}
