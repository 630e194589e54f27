/*
 * Decodes already-downloaded secure feed bytes as UTF-8 and passes the text, with the remote
 * last-modified date, to SyncAdapter.parseFeed, invalidating the session when that call returns
 * true. If the feed then has a non-empty image path, it asks SyncAdapter to sync the feed image
 * against the previous sync time. All of this runs inside the Completable's runnable, so nothing
 * happens until it is subscribed. The optional semaphore is released last.
 */
package net.dravodex.prayermate.feeds.usecases

import android.content.Context
import android.util.Log
import io.reactivex.rxjava3.core.Completable
import java.nio.charset.Charset
import java.util.Date
import java.util.concurrent.Semaphore
import javax.inject.Inject
import net.dravodex.prayermate.feeds.SyncAdapter
import net.dravodex.prayermate.orm.Feed
import net.dravodex.prayermate.usecases.CompletableUseCase

class FetchSecureFeedContentUseCase @Inject constructor(
    private val appContext: Context
): CompletableUseCase<FetchSecureFeedContentUseCase.Request>() {

    override fun buildUseCaseObservable(request: Request): Completable {
        return Completable.fromRunnable {
            Log.v("FetchSecureFeedContent", "Parsing secure feed ${request.feed.name} ${request.bytes.count()} byte(s)")

            // parse the feed
            val contentString = String(request.bytes, Charset.forName("UTF-8"))
            if (SyncAdapter.parseFeed(appContext, null, request.feed, contentString, null, request.remoteLastModified, null)) {
                // parsing reported a change, so the session is invalidated
                SyncAdapter.invalidateSession(appContext)
            }

            // fetch the image if necessary
            if(request.feed.imagePath.isNullOrEmpty().not()) {
                Log.v("FetchSecureFeedContent", "Secure Feed image path is ${request.feed.imagePath}")
                Log.v("FetchSecureFeedContent", "Queuing feed logo download for ${request.feed.name}")
                SyncAdapter.syncFeedImage(appContext, request.feed, request.previousSyncTime)
            }
            // The release comes after both parsing and the image request, so a thread waiting on
            // this semaphore resumes only once those steps have run.
            request.finishedSemaphore?.release()
        }
    }

    /**
     * remoteLastModified goes only to parseFeed and previousSyncTime only to the image sync. When
     * finishedSemaphore is left at its null default, nothing is released.
     */
    data class Request(val feed: Feed,
            val bytes: ByteArray,
            val remoteLastModified: Date?,
            val previousSyncTime: Date?,
            val finishedSemaphore: Semaphore? = null)

}
