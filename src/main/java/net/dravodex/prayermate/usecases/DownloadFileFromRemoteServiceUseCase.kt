/*
 * Downloads a URL into a caller-supplied file stream through RemoteService and emits the Boolean
 * that downloadUrlContentToFile returns; scheduling comes from SingleUseCase.execute.
 */
package net.dravodex.prayermate.usecases

import io.reactivex.rxjava3.core.Single

import java.io.FileOutputStream

import net.dravodex.prayermate.remote.RemoteService
import net.dravodex.prayermate.util.SubscribedSingle

abstract class DownloadFileFromRemoteServiceUseCase(private val remoteService: RemoteService) :
    SingleUseCase<Boolean, DownloadFileFromRemoteServiceUseCase.Request>() {

    data class Request (val url: String, val fileOutputStream: FileOutputStream)

    override fun buildUseCaseObservable(request: Request): Single<Boolean> {
        return SubscribedSingle.fromCallable {
            remoteService.downloadUrlContentToFile(request.url, request.fileOutputStream)
        }
    }
}
