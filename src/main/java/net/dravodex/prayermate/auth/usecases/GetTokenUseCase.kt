/*
 * Produces a freshly refreshed Firebase ID token for the signed-in user as a Single, which the
 * shared list use cases fetch before each secure API call.
 */
package net.dravodex.prayermate.auth.usecases

import com.google.firebase.auth.FirebaseAuth
import io.reactivex.rxjava3.core.Single
import javax.inject.Inject
import net.dravodex.prayermate.usecases.SingleUseCase

class GetTokenUseCase @Inject constructor(): SingleUseCase<String, GetTokenUseCase.Request>() {

    fun execute(): Single<String> {
        return execute(Request())
    }

    override fun buildUseCaseObservable(request: Request): Single<String> {
        return Single.create<String> { emitter ->
            val firebaseUser = FirebaseAuth.getInstance().currentUser
            // Without a signed-in user the Single fails at once rather than waiting on Firebase.
            if (firebaseUser == null) {
                emitter.onError(IllegalStateException("No Firebase user"))
            }
            else {
                // Passing true forces Firebase to refresh the token instead of returning a cached
                // one.
                firebaseUser.getIdToken(true)
                    .addOnSuccessListener { result ->
                        emitter.onSuccess(result.token)
                    }
                    .addOnFailureListener { exception ->
                        emitter.onError(exception)
                    }
            }
        }
    }

    class Request
}
