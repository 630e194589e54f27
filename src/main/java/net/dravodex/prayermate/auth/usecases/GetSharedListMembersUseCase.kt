/*
 * Fetches the confirmed and pending members of a shared list for a Category, delivered as a Single
 * of Result or through a listener. A token from GetTokenUseCase is obtained first, the member API
 * call runs with it, and the outcome maps to Success or Error. Failures in either step are folded
 * into Error, so subscribers normally see both outcomes in onSuccess.
 */
package net.dravodex.prayermate.auth.usecases

import android.util.Log
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import javax.inject.Inject
import net.dravodex.prayermate.auth.EnumSecureFeedStatus
import net.dravodex.prayermate.auth.api.SecureAPIClient
import net.dravodex.prayermate.auth.api.calls.SharedListMembersApiCall
import net.dravodex.prayermate.auth.callbacks.SharedListMembersListener
import net.dravodex.prayermate.auth.model.SharedListMember
import net.dravodex.prayermate.orm.Category
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

class GetSharedListMembersUseCase @Inject constructor(
    private val getToken: GetTokenUseCase
) : SingleUseCase<GetSharedListMembersUseCase.Result, GetSharedListMembersUseCase.Request>() {

    /**
     * The API call waits for the token, and an error at either stage becomes an Error carrying the
     * exception message.
     */
    override fun buildUseCaseObservable(request: Request): Single<Result> {
        return getToken
            .execute()
            .concatMap { token ->
                requestListMembers(request, token)
            }
            .onErrorReturn { e ->
                Result.Error(message = "Could not get shared list members: ${e.message}")
            }
    }

    private fun requestListMembers(request: Request, authToken: String): Single<Result> {
        return SubscribedSingle.fromCallable {
            val groupId = request.groupId
            val apiCall = SharedListMembersApiCall(groupId)
            val result = SecureAPIClient(authToken, apiCall).makeRequest()
            // Only kSubscribed counts as success, and any other status yields Error with the
            // client's failureMessage. The member lists are read off the apiCall instance passed
            // to the client, not from result.
            if (result.secureFeedStatus == EnumSecureFeedStatus.kSubscribed) {
                Result.Success(apiCall.members, apiCall.pendingMembers)
            }
            else {
                Result.Error(message = "Could not get shared list members: ${result.failureMessage}")
            }
        }
    }

    fun executeDelegated(group: Category, listener: SharedListMembersListener?) {
        val useCase = this
        val observer = object : DisposableSingleObserver<Result>() {
            override fun onSuccess(result: Result) {
                Log.v("SharedList",
                    "Shared List members result: $result")

                // Exactly one listener method runs per Result, and with a null listener the result
                // is only logged.
                if (result is Result.Success) {
                    listener?.fetchedSharedListMembers(result.members, result.pendingMembers)
                }
                else if (result is Result.Error) {
                    listener?.fetchSharedListMembersFailed()
                }
            }

            override fun onError(e: Throwable?) {
                Log.v("SharedList", "Error getting Shared List members: ${e?.message}")
                listener?.fetchSharedListMembersFailed()
            }
        }
        val request = Request(group)
        useCase.execute(observer, request)
    }

    sealed class Result {
        data class Success(
            val members: List<SharedListMember>,
            val pendingMembers: List<SharedListMember>
        ) : Result()

        data class Error(
            val message: String
        ) : Result()
    }

    data class Request(val group: Category) {
        /**
         * Derived once from group.sharedListId, and because it is declared in the body it is left
         * out of the data class equals and hashCode.
         */
        val groupId: String = group.sharedListId
    }
}
