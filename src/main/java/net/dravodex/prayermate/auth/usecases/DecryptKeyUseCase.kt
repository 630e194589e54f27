/*
 * Decrypts an encrypted key by sending it with an auth token to the remote service, wrapped in a
 * Single. executeDelegated runs it and passes the Dek's plain and encrypted forms back to an
 * EncryptionManager listener.
 */
package net.dravodex.prayermate.auth.usecases

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import javax.inject.Inject
import net.dravodex.prayermate.auth.EncryptionManager
import net.dravodex.prayermate.auth.model.Dek
import net.dravodex.prayermate.remote.RemoteService
import net.dravodex.prayermate.usecases.SingleUseCase

class DecryptKeyUseCase @Inject constructor(
    private val remote: RemoteService
) : SingleUseCase<Dek, DecryptKeyUseCase.Request>(){

    data class Request(
        val authToken: String,
        val encryptedDek: String
    )

    /**
     * fromCallable defers the remote call until subscription, and any exception it throws reaches
     * the observer's onError.
     */
    override fun buildUseCaseObservable(request: Request): Single<Dek> {
        return Single.fromCallable {
            remote.decryptDek(request.encryptedDek, request.authToken)
        }
    }

    /**
     * encryptionManager plays no part in the request and is only handed back to the listener with
     * the key.
     */
    fun executeDelegated(encryptionManager: EncryptionManager, authToken: String, encryptedDek: String, listener: EncryptionManager.OnKeyEventListener?) {
        val observer = object : DisposableSingleObserver<Dek>() {
            override fun onSuccess(result: Dek) {
                listener?.onKeyFetched(encryptionManager, result.dek, result.encryptedDek)
            }
            override fun onError(e: Throwable) {
                // The listener accepts only Exception, so the Throwable is cast before being
                // passed on.
                listener?.onError(e as Exception)
            }
        }
        this.execute(observer, Request(authToken, encryptedDek))

    }
}
