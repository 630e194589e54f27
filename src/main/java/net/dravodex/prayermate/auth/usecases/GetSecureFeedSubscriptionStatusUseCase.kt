package net.dravodex.prayermate.auth.usecases

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver

import javax.inject.Inject

import net.dravodex.prayermate.auth.EnumSecureFeedStatus
import net.dravodex.prayermate.auth.SecureFeedStatusListener
import net.dravodex.prayermate.auth.api.SecureAPIClient
import net.dravodex.prayermate.auth.api.calls.ApiJsonCall
import net.dravodex.prayermate.auth.api.calls.GetSubscriptionStatusApiCall
import net.dravodex.prayermate.orm.Feed
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

/**
 * Fetches the signed-in user's subscription status for a shared/secure feed.
 *
 * The auth token is acquired via {@link GetTokenUseCase}; the request is built on the fly and
 * executed via {@link SubscribedSingle}. Errors map to {@link EnumSecureFeedStatus#kError}.
 */
class GetSecureFeedSubscriptionStatusUseCase @Inject constructor(
    private val getToken: GetTokenUseCase
) : SingleUseCase<EnumSecureFeedStatus, GetSecureFeedSubscriptionStatusUseCase.Request>() {

    data class Request(val feed: Feed)

    override fun buildUseCaseObservable(request: Request): Single<EnumSecureFeedStatus> {
        /**
         * The token fetch runs before the status request, and a failure in either becomes kError,
         * so the status lookup itself never signals onError.
         */
        return getToken.execute()
            .concatMap { authToken -> requestSubscriptionStatus(request, authToken) }
            .onErrorReturn { EnumSecureFeedStatus.kError }
    }

    private fun requestSubscriptionStatus(request: Request, authToken: String): Single<EnumSecureFeedStatus> {
        return SubscribedSingle.fromCallable {
            // A fresh call and client are built on every lookup, bound to the token that was just
            // acquired.
            val call: ApiJsonCall = GetSubscriptionStatusApiCall(request.feed)
            SecureAPIClient(authToken, call)
                .makeRequest()
                .secureFeedStatus
        }
    }

    /**
     * Runs the use case and dispatches the {@link EnumSecureFeedStatus} onto the listener
     * callback that matches it.
     */
    fun executeDelegated(feed: Feed, listener: SecureFeedStatusListener?) {
        execute(object : DisposableSingleObserver<EnumSecureFeedStatus>() {
            override fun onSuccess(secureFeedStatus: EnumSecureFeedStatus) {
                // kRejected is reported without the feed. Any status not listed here reaches no
                // callback at all.
                when (secureFeedStatus) {
                    EnumSecureFeedStatus.kSubscribed -> listener?.secureFeedStatusSubscribed(feed)
                    EnumSecureFeedStatus.kPending -> listener?.secureFeedStatusPending(feed)
                    EnumSecureFeedStatus.kRejected -> listener?.secureFeedStatusRejected()
                    EnumSecureFeedStatus.kError -> listener?.secureFeedStatusUpdateError(feed)
                    else -> { /* other statuses: no action */ }
                }
            }

            // Because of onErrorReturn, failures usually arrive in onSuccess as kError. Both paths
            // end in secureFeedStatusUpdateError.
            override fun onError(e: Throwable) {
                listener?.secureFeedStatusUpdateError(feed)
            }
        }, Request(feed))
    }
}
