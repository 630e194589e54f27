/*
 * Asks the remote service to generate a key for a group, wrapped in a Single. executeDelegated
 * delivers the resulting Dek, in plain and encrypted form, to an EncryptionManager listener in the
 * same way DecryptKeyUseCase does.
 */
package net.dravodex.prayermate.auth.usecases

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import javax.inject.Inject
import net.dravodex.prayermate.auth.EncryptionManager
import net.dravodex.prayermate.auth.model.Dek
import net.dravodex.prayermate.remote.RemoteService
import net.dravodex.prayermate.usecases.SingleUseCase

class GenerateGroupKeyUseCase @Inject constructor(
    private val remote: RemoteService
) : SingleUseCase<Dek, GenerateGroupKeyUseCase.Request>() {

    data class Request(
        val authToken: String,
        val groupId: String
    )

    /**
     * fromCallable defers generateGroupDek until subscription, so nothing is requested before
     * execute subscribes. Exceptions from the call surface as onError.
     */
    override fun buildUseCaseObservable(request: GenerateGroupKeyUseCase.Request): Single<Dek> {
        return Single.fromCallable {
            remote.generateGroupDek(request.authToken, request.groupId)
        }
    }

    /**
     * encryptionManager is not sent anywhere and is only echoed to onKeyFetched, so the listener
     * knows which manager the key belongs to.
     */
    fun executeDelegated(encryptionManager: EncryptionManager, authToken: String, groupId: String, listener: EncryptionManager.OnKeyEventListener?) {
        val observer = object : DisposableSingleObserver<Dek>() {
            override fun onSuccess(result: Dek) {
                listener?.onKeyFetched(encryptionManager, result.dek, result.encryptedDek)
            }
            override fun onError(e: Throwable) {
                // The Throwable is cast because the listener's onError takes an Exception.
                listener?.onError(e as Exception)
            }
        }
        this.execute(observer, Request(authToken, groupId))

    }
}
