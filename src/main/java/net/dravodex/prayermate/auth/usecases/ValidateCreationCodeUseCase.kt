/*
 * Validates an organisation slug and creation code against the secure API and reports the outcome
 * to a shared-list listener. buildUseCaseObservable wraps one SecureAPIClient request in a
 * SubscribedSingle. executeDelegated runs that request through the inherited execute, using a
 * DisposableSingleObserver that turns the returned feed status into a success, pending or failure
 * callback.
 */
package net.dravodex.prayermate.auth.usecases

import android.content.Context

import dagger.hilt.android.qualifiers.ApplicationContext

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver

import javax.inject.Inject

import net.dravodex.prayermate.auth.EnumSecureFeedStatus
import net.dravodex.prayermate.auth.api.APIStatus
import net.dravodex.prayermate.auth.api.SecureAPIClient
import net.dravodex.prayermate.auth.api.calls.ValidateCreationCodeApiCall
import net.dravodex.prayermate.auth.callbacks.SharedListStatusListener
import net.dravodex.prayermate.orm.Category
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

class ValidateCreationCodeUseCase @Inject constructor(
    @ApplicationContext private val context: Context
) : SingleUseCase<APIStatus, ValidateCreationCodeUseCase.Request>() {

    data class Request(
        val organisationSlug: String,
        val code: String
    )

    /**
     * The request runs inside fromCallable, so nothing is sent until execute subscribes. The
     * client's first argument is null.
     */
    override fun buildUseCaseObservable(request: Request): Single<APIStatus> =
        SubscribedSingle.fromCallable {
            SecureAPIClient(
                null,
                ValidateCreationCodeApiCall(request.organisationSlug, request.code)
            ).makeRequest()
        }

    fun executeDelegated(
        category: Category?,
        organisationSlug: String,
        code: String,
        listener: SharedListStatusListener?
    ) {
        execute(object : DisposableSingleObserver<APIStatus>() {
            override fun onSuccess(result: APIStatus) {
                // For subscribed and pending, update is called on a non-null category before the
                // listener hears of it. Any other status goes to sharedListFailed with the API's
                // own failure message.
                when (result.secureFeedStatus) {
                    EnumSecureFeedStatus.kSubscribed -> {
                        category?.update()
                        listener?.sharedListSuccess(category)
                    }
                    EnumSecureFeedStatus.kPending -> {
                        category?.update()
                        listener?.sharedListPending(category)
                    }
                    else -> listener?.sharedListFailed(category, result.failureMessage)
                }
            }
            // A thrown error reports this fixed message and passes null instead of the category.
            override fun onError(e: Throwable) {
                listener?.sharedListFailed(null, "Unable to validate creation code")
            }
        }, Request(organisationSlug, code))
    }
}
