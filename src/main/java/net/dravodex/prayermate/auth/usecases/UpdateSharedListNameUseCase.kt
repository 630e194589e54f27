/*
 * Renames a shared list on the server and reports success or failure. buildUseCaseObservable first
 * gets a token from GetTokenUseCase and passes it to renameSharedList. That method sends the group
 * id and new name through SecureAPIClient and returns its APIStatus unchanged. If the token fetch
 * or the request fails, an error status from SharedListNotificationsStatus.error takes its place.
 * executeDelegated runs this flow and turns the status into a call on an optional
 * SharedListStatusListener.
 */
package net.dravodex.prayermate.auth.usecases

import android.content.Context
import android.util.Log

import dagger.hilt.android.qualifiers.ApplicationContext

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver

import javax.inject.Inject

import net.dravodex.prayermate.auth.EnumSecureFeedStatus
import net.dravodex.prayermate.auth.SharedListNotificationsStatus
import net.dravodex.prayermate.auth.api.APIStatus
import net.dravodex.prayermate.auth.api.SecureAPIClient
import net.dravodex.prayermate.auth.api.calls.UpdateNameSharedListApiCall
import net.dravodex.prayermate.auth.callbacks.SharedListStatusListener
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

class UpdateSharedListNameUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val getToken: GetTokenUseCase
) :
    SingleUseCase<APIStatus, UpdateSharedListNameUseCase.Request>() {

    data class Request(val groupId: String, val newName: String)

    override fun buildUseCaseObservable(request: Request): Single<APIStatus> {
        return getToken.execute()
            .concatMap { renameSharedList(request.groupId, request.newName, it) }
            .onErrorReturn {
                SharedListNotificationsStatus.error(
                    "Could not update shared list name: ${it.message}"
                )
            }
    }

    private fun renameSharedList(
        groupId: String,
        newName: String,
        authToken: String
    ): Single<APIStatus> {
        return SubscribedSingle.fromCallable {
            val call = UpdateNameSharedListApiCall(groupId, newName)
            SecureAPIClient(authToken, call).makeRequest()
        }
    }

    fun executeDelegated(groupId: String, newName: String, listener: SharedListStatusListener?) {
        val observer = object : DisposableSingleObserver<APIStatus>() {
            override fun onSuccess(status: APIStatus) {
                Log.v(javaClass.name, "Update shared list name result: $status")

                // Success is judged only by secureFeedStatus being kSubscribed. Any other value
                // goes to sharedListFailed with the status's own failureMessage.
                if (status.secureFeedStatus == EnumSecureFeedStatus.kSubscribed) {
                    listener?.sharedListSuccess(null)
                } else {
                    listener?.sharedListFailed(null, status.failureMessage)
                }
            }

            override fun onError(e: Throwable) {
                // Unlike the failed-status branch, this path passes a fixed message and drops the
                // exception's text.
                listener?.sharedListFailed(null, "Unable to rename Shared List")
            }
        }
        val request = Request(groupId, newName)
        execute(observer, request)
    }
}
