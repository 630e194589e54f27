/*
 * Creates a shared list for an organisation: fetches an auth token, builds a new Category named
 * after the list, and sends it with the organisation slug, creation code and members through a
 * secure API call. The Result pairs the returned APIStatus with that Category. executeDelegated
 * wraps this for callers that use a SharedListStatusListener. It calls update() on the category
 * only when the status is subscribed or pending, and reports every other outcome through
 * sharedListFailed.
 */
package net.dravodex.prayermate.auth.usecases

import android.util.Log
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import javax.inject.Inject
import net.dravodex.prayermate.auth.EnumSecureFeedStatus
import net.dravodex.prayermate.auth.api.APIStatus
import net.dravodex.prayermate.auth.api.SecureAPIClient
import net.dravodex.prayermate.auth.api.calls.CreateNewSharedListWithOrgCodeApiCall
import net.dravodex.prayermate.auth.callbacks.SharedListStatusListener
import net.dravodex.prayermate.orm.Category
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

class CreateSharedListWithOrgCodeUseCase @Inject constructor(
    private val getToken: GetTokenUseCase
) : SingleUseCase<CreateSharedListWithOrgCodeUseCase.Result, CreateSharedListWithOrgCodeUseCase.Request>() {

    data class Request(
        val listName: String,
        val members: List<String>,
        val organisationSlug: String,
        val creationCode: String
    )

    data class Result(
        val apiStatus: APIStatus,
        val category: Category? = null
    )

    /**
     * The token is fetched first and its value feeds createList. A failure in either step is
     * turned by onErrorReturn into a Result with an error status and no category, so observers get
     * it through onSuccess.
     */
    override fun buildUseCaseObservable(request: Request): Single<Result> {
        return getToken.execute()
            .concatMap { token ->
                createList(request, token)
            }
            .onErrorReturn { e ->
                Result(APIStatus.error("Could not create shared list: ${e.message}"))
            }
    }

    /**
     * authToken may be null and is passed to SecureAPIClient unchanged. The Category is created
     * before the request and is returned with whatever status comes back.
     */
    private fun createList(request: Request, authToken: String?): Single<Result> {
        return SubscribedSingle.fromCallable {
            val category = Category.createCategory().apply {
                name = request.listName
            }
            val apiCall = CreateNewSharedListWithOrgCodeApiCall(
                category,
                request.organisationSlug,
                request.creationCode,
                request.members
            )
            // makeRequest returns the status here rather than throwing for a refused request.
            // executeDelegated relies on this to choose between success, pending and failure.
            val status = SecureAPIClient(authToken, apiCall).makeRequest()
            Result(status, category)
        }
    }

    fun executeDelegated(
        listName: String,
        members: List<String>,
        organisationSlug: String,
        creationCode: String,
        listener: SharedListStatusListener?
    ) {
        val observer = object : DisposableSingleObserver<Result>() {
            override fun onSuccess(result: Result) {
                val status = result.apiStatus
                val category = result.category
                Log.v(javaClass.name, "Create shared list result: $status")
                // Only kSubscribed and kPending call update() on the category, so a refused list
                // is never updated. Every other status passes status.failureMessage with a null
                // category.
                when(status.secureFeedStatus) {
                    EnumSecureFeedStatus.kSubscribed -> {
                        category?.update()
                        listener?.sharedListSuccess(category)
                    }
                    EnumSecureFeedStatus.kPending -> {
                        category?.update()
                        listener?.sharedListPending(category)
                    }
                    else -> {
                        listener?.sharedListFailed(null, status.failureMessage)
                    }
                }
            }
            // The throwable's own message is dropped, and the listener gets a fixed text.
            override fun onError(e: Throwable) {
                listener?.sharedListFailed(null, "Unable to create Shared List")
            }
        }
        val request = Request(listName, members, organisationSlug, creationCode)
        this.execute(observer, request)
    }
}
