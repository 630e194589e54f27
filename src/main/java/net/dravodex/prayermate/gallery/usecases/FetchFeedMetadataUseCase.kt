package net.dravodex.prayermate.gallery.usecases

import android.net.Uri
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import javax.inject.Inject
import net.dravodex.prayermate.gallery.FeedMetadataFetcherDelegate
import net.dravodex.prayermate.remote.RemoteService
import net.dravodex.prayermate.usecases.SingleUseCase

/**
 * The use case to fetch feed metadata
 * @param remoteService injected remote service
 */
class FetchFeedMetadataUseCase @Inject constructor(
      private val remoteService: RemoteService
): SingleUseCase<Uri?, FetchFeedMetadataUseCase.Request>() {

   data class Request(
         val path: Uri
   )

   override fun buildUseCaseObservable(request: Request): Single<Uri?> {
      /**
       * fetchFeedMetadata runs on subscription; any exception it throws reaches onError and is
       * reported as a failure.
       */
      return Single.fromCallable {
         remoteService.fetchFeedMetadata(request.path)
      }
   }

   /**
    * Executes the current use case with a delegate.
    * The delegate is notified through the FeedMetadataFetcherDelegate protocol.
    * @param delegate delegate to be notified of signal fetch completion
    * @param fetchTag a tag with which the delegate can recognize the caller
    * @param path path to be fetched
    */
   fun executeDelegated(delegate: FeedMetadataFetcherDelegate?,
                        fetchTag: Int,
                        path: Uri) {

		// build an observable
		val disposableObserver = object: DisposableSingleObserver<Uri?>() {
			override fun onSuccess(resultUri: Uri?) {
				// A null result counts as failure, so feedMetadataFetchSuccessful only ever
				// receives a non-null Uri.
				if (resultUri != null) {
					this@FetchFeedMetadataUseCase.onDelegatedSuccess(delegate, fetchTag, resultUri)
				} else {
					this@FetchFeedMetadataUseCase.onDelegatedFail(delegate, fetchTag)
				}
			}

			// The delegate gets no cause for the error; only fetchTag tells it which fetch failed.
			override fun onError(e: Throwable) {
				this@FetchFeedMetadataUseCase.onDelegatedFail(delegate, fetchTag)
			}
		}

      // build the request
      val request = Request(path)

      // execute the observable
      this.execute(disposableObserver, request)
   }

   /**
    * Did-finish always comes before the outcome, matching onDelegatedFail, so the delegate sees
    * the same order on both paths.
    */
   private fun onDelegatedSuccess(delegate: FeedMetadataFetcherDelegate?, fetchTag: Int, resultUri: Uri) {
      // report success to the delegate
      delegate?.feedMetadataFetchDidFinish(fetchTag) // report did finish
      delegate?.feedMetadataFetchSuccessful(fetchTag, resultUri) // report success
   }

   private fun onDelegatedFail(delegate: FeedMetadataFetcherDelegate?, fetchTag: Int) {
      // report failure to the delegate
      delegate?.feedMetadataFetchDidFinish(fetchTag) // report did finish
      delegate?.feedMetadataFetchFailed(fetchTag) // report failure
   }
}
