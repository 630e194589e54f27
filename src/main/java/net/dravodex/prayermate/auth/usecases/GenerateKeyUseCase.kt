/*
 * Fetches a data-encryption key from the remote service and hands its plain and encrypted forms to
 * a key-event listener. The Single defers the remote call, and executeDelegated wraps the token in
 * a Request and runs it through the inherited execute.
 */
package net.dravodex.prayermate.auth.usecases

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver

import javax.inject.Inject

import net.dravodex.prayermate.auth.EncryptionManager
import net.dravodex.prayermate.auth.model.Dek
import net.dravodex.prayermate.remote.RemoteService
import net.dravodex.prayermate.usecases.SingleUseCase

class GenerateKeyUseCase @Inject constructor(
    private val remote: RemoteService
) : SingleUseCase<Dek, GenerateKeyUseCase.Request>() {

    override fun buildUseCaseObservable(request: Request): Single<Dek> {
        // fromCallable defers generateDek until subscription, so a thrown exception reaches
        // onError rather than the caller.
        return Single.fromCallable { remote.generateDek(request.authToken) }
    }

    /** Runs the use case and forwards the generated key to the listener. */
    fun executeDelegated(encryptionManager: EncryptionManager, authToken: String, listener: EncryptionManager.OnKeyEventListener?) {
        execute(object : DisposableSingleObserver<Dek>() {
            override fun onSuccess(result: Dek) {
                // With a null listener the fetched key is dropped.
                listener?.onKeyFetched(encryptionManager, result.dek, result.encryptedDek)
            }
            override fun onError(e: Throwable) {
                listener?.onError(e as Exception)
            }
        }, Request(authToken))
    }

    data class Request(val authToken: String)
}
