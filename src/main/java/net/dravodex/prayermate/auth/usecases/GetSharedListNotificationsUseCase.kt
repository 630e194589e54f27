/*
 * Retrieves the notification status of a shared list by group id, returning the status as a Single
 * or passing its updated and prayed values to a listener. As with the members use case, a token is
 * fetched first and the secure API call is made with it. Any failure is turned into an error
 * status, so observers see it through onSuccess, where isSuccessful decides the outcome.
 */
package net.dravodex.prayermate.auth.usecases

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import javax.inject.Inject
import net.dravodex.prayermate.auth.SharedListNotificationsStatus
import net.dravodex.prayermate.auth.api.SecureAPIClient
import net.dravodex.prayermate.auth.api.calls.GetSharedListNotificationsApiCall
import net.dravodex.prayermate.auth.callbacks.SharedListNotificationListener
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

class GetSharedListNotificationsUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val getToken: GetTokenUseCase
) : SingleUseCase<SharedListNotificationsStatus, GetSharedListNotificationsUseCase.Request>() {

    override fun buildUseCaseObservable(request: Request): Single<SharedListNotificationsStatus> {
        return getToken
            .execute()
            .concatMap { token ->
                submitApiRequest(request.groupId, token)
            }
            .onErrorReturn { e ->
                SharedListNotificationsStatus.error("Could not get notifications for shared list: ${e.message}")
            }
    }

    private fun submitApiRequest(groupId: String, authToken: String): Single<SharedListNotificationsStatus> {
        return SubscribedSingle.fromCallable {
            val apiCall = GetSharedListNotificationsApiCall(groupId)
            val result = SecureAPIClient(authToken, apiCall).makeRequest()
            // The client's result is taken directly as the status object, so this relies on
            // makeRequest returning a SharedListNotificationsStatus for this call.
            result as SharedListNotificationsStatus
        }
    }

    fun executeDelegated(groupId: String, listener: SharedListNotificationListener?) {
        val observer = object : DisposableSingleObserver<SharedListNotificationsStatus>() {

            override fun onSuccess(result: SharedListNotificationsStatus) {
                Log.v(
                    javaClass.name,
                    "Secure group approve: $result"
                )
                // An unsuccessful status, including one built by onErrorReturn, goes to
                // sharedListNotificationsFailed, and a null listener means nothing is reported.
                if (result.isSuccessful) {
                    listener?.sharedListNotificationsSuccess(result.updated, result.prayed)
                } else {
                    listener?.sharedListNotificationsFailed()
                }
            }

            // Reports failure the same way as an unsuccessful status, but without logging.
            override fun onError(e: Throwable?) {
                listener?.sharedListNotificationsFailed()
            }
        }

        val request = Request(groupId)
        execute(observer, request)
    }

    data class Request(val groupId: String)
}
