/*
 * Fetches the content at a URL as a String through RemoteService, wrapped in a Single that
 * SingleUseCase.execute runs off the main thread.
 */
package net.dravodex.prayermate.usecases

import io.reactivex.rxjava3.core.Single

import net.dravodex.prayermate.remote.RemoteService

open class GetStringFromRemoteServiceUseCase(private val remoteService: RemoteService) :
    SingleUseCase<String, GetStringFromRemoteServiceUseCase.Request>() {

    data class Request(val url: String)

    override fun buildUseCaseObservable(request: GetStringFromRemoteServiceUseCase.Request): Single<String> {
        return Single.fromCallable {
            // An exception thrown here reaches subscribers as onError instead of escaping to the
            // caller.
            remoteService.fetchContentFromUrl(request.url)
        }
    }
}
