/*
 * Sets whether one member of a shared list is an admin. It fetches an auth token, then sends a
 * SetPermissionsMemberApiCall with the group id, member uid and admin flag through
 * SecureAPIClient, and emits the resulting APIStatus. Failures in either step become an error
 * APIStatus. executeDelegated wraps the arguments in a Request and passes the outcome to an
 * optional listener.
 */
package net.dravodex.prayermate.auth.usecases

import android.util.Log
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import javax.inject.Inject
import net.dravodex.prayermate.auth.EnumSecureFeedStatus
import net.dravodex.prayermate.auth.api.APIStatus
import net.dravodex.prayermate.auth.api.SecureAPIClient
import net.dravodex.prayermate.auth.api.calls.SetPermissionsMemberApiCall
import net.dravodex.prayermate.auth.callbacks.SharedListStatusListener
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

class SetMemberPermissionsUseCase @Inject constructor(private val getToken: GetTokenUseCase) :
    SingleUseCase<APIStatus, SetMemberPermissionsUseCase.Request>() {
    override fun buildUseCaseObservable(request: Request): Single<APIStatus> {
        // The permissions call needs the token, so the token call must complete first.
        // onErrorReturn makes token and request failures reach subscribers as an APIStatus
        // carrying the exception message.
        return getToken.execute()
            .concatMap { authToken -> setMemberPermissions(request, authToken) }
            .onErrorReturn { throwable ->
                APIStatus.error("Could not set member permissions: ${throwable.message}")
            }
    }

    private fun setMemberPermissions(
        request: Request,
        authToken: String
    ): Single<APIStatus> {
        return SubscribedSingle.fromCallable {
            val apiCall = SetPermissionsMemberApiCall(
                request.groupId,
                request.memberUid,
                request.isAdmin
            )
            SecureAPIClient(authToken, apiCall).makeRequest()
        }
    }

    /**
     * The request data for this usecase.
     * @param isAdmin Whether the member has admin permissions
     * @param groupId The group id of the list of the member
     * @param memberUid The user id of the member we're changing
     */
    data class Request(
        val isAdmin: Boolean,
        val groupId: String,
        val memberUid: String
    )

    /**
     * The arguments run isAdmin, groupId, memberUid, matching Request. Swapping the two String ids
     * would still compile but would target the wrong member or group.
     */
    fun executeDelegated(
        isAdmin: Boolean,
        groupId: String,
        memberUid: String,
        listener: SharedListStatusListener?
    ) {
        val observer = object : DisposableSingleObserver<APIStatus>() {
            override fun onSuccess(result: APIStatus) {
                Log.v(javaClass.name, "Set member permissions result: $result")
                // kSubscribed counts as success and reports a null category. Any other status goes
                // to sharedListFailed with that status's failureMessage.
                if (result.secureFeedStatus == EnumSecureFeedStatus.kSubscribed) {
                    listener?.sharedListSuccess(null)
                } else {
                    listener?.sharedListFailed(null, result.failureMessage)
                }
            }

            override fun onError(e: Throwable) {
                listener?.sharedListFailed(null, "Unable to set permissions for member")
            }
        }
        execute(
            observer,
            Request(
                isAdmin,
                groupId,
                memberUid
            )
        )
    }
}
