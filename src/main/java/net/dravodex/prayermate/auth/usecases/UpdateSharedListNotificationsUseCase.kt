/*
 * Sends a shared list's two notification flags, updated and prayed, to the server and reports the
 * result. buildUseCaseObservable first gets a token from GetTokenUseCase.
 * updateSharedListNotifications then sends the group id and both flags through SecureAPIClient and
 * casts the response to SharedListNotificationsStatus. A failure in either step becomes an error
 * status that carries the exception message. executeDelegated runs the flow and tells an optional
 * SharedListNotificationListener the outcome.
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
import net.dravodex.prayermate.auth.api.calls.UpdateSharedListNotificationsApiCall
import net.dravodex.prayermate.auth.callbacks.SharedListNotificationListener
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

class UpdateSharedListNotificationsUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val getToken: GetTokenUseCase
) :
    SingleUseCase<SharedListNotificationsStatus, UpdateSharedListNotificationsUseCase.Request>() {

    data class Request(val groupId: String, val updated: Boolean, val prayed: Boolean)

    override fun buildUseCaseObservable(request: Request): Single<SharedListNotificationsStatus> {
        return getToken.execute()
            .concatMap { updateSharedListNotifications(request, it) }
            .onErrorReturn {
                SharedListNotificationsStatus.error(
                    "Could not update notifications for shared list: ${it.message}"
                )
            }
    }

    private fun updateSharedListNotifications(
        request: Request,
        authToken: String
    ): Single<SharedListNotificationsStatus> {
        return SubscribedSingle.fromCallable {
            val call = UpdateSharedListNotificationsApiCall(
                request.groupId,
                request.updated,
                request.prayed
            )
            // The cast expects SecureAPIClient to return this subtype for this call. Any other
            // response type makes the cast throw inside the callable.
            SecureAPIClient(authToken, call).makeRequest() as SharedListNotificationsStatus
        }
    }

    fun executeDelegated(
        groupId: String,
        updated: Boolean,
        prayed: Boolean,
        listener: SharedListNotificationListener?
    ) {
        val observer = object : DisposableSingleObserver<SharedListNotificationsStatus>() {
            override fun onSuccess(status: SharedListNotificationsStatus) {
                Log.v(javaClass.name, "Secure group approve: $status")

                // On success the listener gets the flag values from the returned status, not the
                // ones in the request.
                if (status.isSuccessful) {
                    listener?.sharedListNotificationsSuccess(status.updated, status.prayed)
                } else {
                    listener?.sharedListNotificationsFailed()
                }
            }

            // This uses the same callback as an unsuccessful status, so the listener can't tell a
            // thrown error from a failed response.
            override fun onError(e: Throwable) {
                listener?.sharedListNotificationsFailed()
            }
        }
        val request = Request(groupId, updated, prayed)
        execute(observer, request)
    }
}
