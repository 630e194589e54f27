package net.dravodex.prayermate.auth.usecases

import android.content.Context
import android.util.Log

import dagger.hilt.android.qualifiers.ApplicationContext

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver

import javax.inject.Inject

import net.dravodex.prayermate.auth.EnumSecureFeedStatus
import net.dravodex.prayermate.auth.SharedListDetailsStatus
import net.dravodex.prayermate.auth.api.APIStatus
import net.dravodex.prayermate.auth.api.SecureAPIClient
import net.dravodex.prayermate.auth.api.calls.ApiJsonCall
import net.dravodex.prayermate.auth.api.calls.GetSharedListApiCall
import net.dravodex.prayermate.auth.callbacks.SharedListDetailsListener
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

/**
 * Fetches the shared-list details for a group id.
 *
 * <p>No auth token is acquired: the request runs with a null auth token. The result is a
 * {@link SharedListDetailsStatus}; any other status returned by the API is wrapped into one
 * carrying just its {@link EnumSecureFeedStatus}. The request runs via {@link SubscribedSingle}.
 */
class GetSharedListDetailsUseCase @Inject constructor(
    @ApplicationContext private val context: Context
) : SingleUseCase<SharedListDetailsStatus, GetSharedListDetailsUseCase.Request>() {

    data class Request(val groupId: String)

    override fun buildUseCaseObservable(request: Request): Single<SharedListDetailsStatus> {
        return SubscribedSingle.fromCallable {
            val call: ApiJsonCall = GetSharedListApiCall(request.groupId)
            // No token is fetched first, and the client is given a null auth token.
            val status: APIStatus = SecureAPIClient(null, call).makeRequest()
            // A status already of this type passes through unchanged, keeping its group name and
            // admins.
            if (status is SharedListDetailsStatus) {
                status
            } else {
                // Wrap a plain status so callers always receive a SharedListDetailsStatus.
                SharedListDetailsStatus(status.secureFeedStatus)
            }
        }
    }

    /**
     * Runs the use case and forwards the result to the
     * {@link SharedListDetailsListener.sharedListDetailsFetched} callback, or to
     * {@link SharedListDetailsListener.sharedListDetailsFailed} otherwise.
     */
    fun executeDelegated(groupId: String, listener: SharedListDetailsListener?) {
        execute(object : DisposableSingleObserver<SharedListDetailsStatus>() {
            override fun onSuccess(details: SharedListDetailsStatus) {
                // Logged at verbose level under the tag SharedList, with the whole result in its
                // string form.
                Log.v("SharedList", "Shared List Details result: $details")
                val secureFeedStatus = details.secureFeedStatus
                // groupName and groupAdmins are read only on this branch, so they go unused on a
                // wrapped plain status.
                if (secureFeedStatus == EnumSecureFeedStatus.kSubscribed) {
                    listener?.sharedListDetailsFetched(details.groupName, details.groupAdmins)
                } else {
                    // A non-subscribed status is reported the same way as an error.
                    listener?.sharedListDetailsFailed()
                }
            }

            override fun onError(e: Throwable) {
                // Exceptions thrown by makeRequest end up here. The listener gets the same
                // callback as a non-subscribed result and cannot tell the two apart.
                Log.v("SharedList", "Error getting Shared List Details: ${e.message}")
                listener?.sharedListDetailsFailed()
            }
        }, Request(groupId))
    }
}
