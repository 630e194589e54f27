/*
 * Fetches the signed-in Dropbox account as a SingleUseCase with an empty Request. When
 * DropboxManager has a client, its users().currentAccount value is emitted; otherwise null is
 * emitted. A DbxException is logged and rethrown so it reaches the observer's onError.
 * execute(observer) supplies the Request itself, and executeDelegated wraps an AccountCallback in
 * GetUserAccountObserver before calling it.
 */
package net.dravodex.prayermate.dropbox.usecases

import android.util.Log

import com.dropbox.core.DbxException
import com.dropbox.core.v2.users.FullAccount

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver

import javax.inject.Inject

import net.dravodex.prayermate.dropbox.DropboxManager
import net.dravodex.prayermate.dropbox.callbacks.AccountCallback
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

class GetUserAccountUseCase @Inject constructor(private val dropboxManager: DropboxManager) :
    SingleUseCase<FullAccount?, GetUserAccountUseCase.Request>() {

    /**
     * Carries no data; it exists only to fill the SingleUseCase request type.
     */
    class Request

    override fun buildUseCaseObservable(request: Request): Single<FullAccount?> {
        return SubscribedSingle.fromCallable {
            try {
                // Yields null when there is no client; a DbxException or any other exception
                // reaches the observer as an error.
                return@fromCallable dropboxManager.getDropboxClient()?.users()?.currentAccount
            } catch (e: DbxException) {
                Log.d("DbxAccount", "DbxException: " + e.message)
                throw e
            }
        }
    }

    fun execute(observer: DisposableSingleObserver<FullAccount?>) {
        execute(observer, Request())
    }

    fun executeDelegated(callback: AccountCallback?) {
        val observer =
            GetUserAccountObserver(callback)

        execute(observer)
    }

}
