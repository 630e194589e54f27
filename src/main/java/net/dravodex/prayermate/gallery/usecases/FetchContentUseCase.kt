package net.dravodex.prayermate.gallery.usecases

import android.util.Log
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import javax.inject.Inject
import net.dravodex.prayermate.gallery.GalleryFetcherDelegate
import net.dravodex.prayermate.remote.OkHttpClientRemote
import net.dravodex.prayermate.remote.RemoteService
import net.dravodex.prayermate.usecases.GetStringFromRemoteServiceUseCase

/**
 * The use case to fetch feed content
 * @param remoteService injected remote service
 */
class FetchContentUseCase @Inject constructor(
      remoteService: RemoteService
): GetStringFromRemoteServiceUseCase(remoteService) {
   /**
    * Executes the current use case with a delegate.
    * The delegate is notified through the GalleryFetcherDelegate protocol.
    * @param delegate delegate to be notified of signal fetch completion
    * @param fetchTag a tag with which the delegate can recognize the caller
    * @param url URL to fetch
    */
   fun executeDelegated(delegate: GalleryFetcherDelegate?, fetchTag: Int?, url: String) {
      // build an observable
      val observer = object: DisposableSingleObserver<String>() {
         // fetchTag is passed back unchanged, including null, so the delegate can match the reply
         // to its caller.
         override fun onSuccess(contentString: String) {
            // report success to the delegate
            Log.v("pm", "Gallery fetch was successful")
            // Both callbacks send did-finish before the outcome, so each fetch gives one of each
            // in that order. A null delegate hears nothing.
            delegate?.galleryFetchDidFinish(fetchTag) //report did finish
            delegate?.galleryFetchSuccessful(fetchTag, contentString) // report success
         }

         override fun onError(e: Throwable) {
            // report error to the delegate
            Log.v("pm", "Gallery fetch failed")
            delegate?.galleryFetchDidFinish(fetchTag) //report did finish
            delegate?.galleryFetchFailed(fetchTag) // report failure
         }
      }

      // execute the observable
      this.execute(observer, Request(url))
   }

   companion object {
      @JvmStatic
      fun getInstance(): FetchContentUseCase {
         // deps
         val remoteService = OkHttpClientRemote()

         // build and return the use case
         return FetchContentUseCase(remoteService)
      }
   }
}
