package net.dravodex.prayermate.gallery.usecases

import android.util.Log
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import javax.inject.Inject
import net.dravodex.prayermate.gallery.Gallery
import net.dravodex.prayermate.gallery.GalleryFetcherDelegate
import net.dravodex.prayermate.remote.RemoteService
import net.dravodex.prayermate.usecases.GetStringFromRemoteServiceUseCase
import org.json.JSONException
import org.json.JSONObject

/**
 * The use case to fetch a gallery and fill it in
 * @param remoteService injected remote service
 */
class FetchGalleryUseCase @Inject constructor(
      remoteService: RemoteService
): GetStringFromRemoteServiceUseCase(remoteService) {
   /**
    * Executes the current use case with a delegate.
    * The fetched JSON is handed to gallery.processFeed on the main thread before the delegate
    * hears about it, so the delegate finds the gallery's sections and items already filled in.
    * @param gallery gallery to fill in from the fetched content
    * @param delegate delegate to be notified of signal fetch completion
    * @param fetchTag a tag with which the delegate can recognize the caller
    * @param currentPageNumber page number passed on to processFeed
    * @param contentObserver observer passed on to processFeed, told about purchasable content
    * @param url URL to fetch
    */
   fun executeDelegated(gallery: Gallery,
                        delegate: GalleryFetcherDelegate?,
                        fetchTag: Int?,
                        currentPageNumber: Int?,
                        contentObserver: Gallery.GalleryContentObserver?,
                        url: String) {
      // build an observable
      val observer = object: DisposableSingleObserver<String>() {
         override fun onSuccess(contentString: String) {
            // Content that is not a gallery counts as a failed fetch.
            var processed = false
            try {
               processed = gallery.processFeed(JSONObject(contentString), currentPageNumber, contentObserver) == true
            } catch (e: JSONException) {
               Log.v("pm", "Gallery content could not be parsed: $e")
            }

            // Both outcomes send did-finish first, as FetchContentUseCase does.
            delegate?.galleryFetchDidFinish(fetchTag)
            if (processed) {
               Log.v("pm", "Gallery fetch was successful")
               delegate?.galleryFetchSuccessful(fetchTag, contentString)
            } else {
               Log.v("pm", "Gallery fetch failed")
               delegate?.galleryFetchFailed(fetchTag)
            }
         }

         override fun onError(e: Throwable) {
            // report error to the delegate
            Log.v("pm", "Gallery fetch failed")
            delegate?.galleryFetchDidFinish(fetchTag)
            delegate?.galleryFetchFailed(fetchTag)
         }
      }

      // execute the observable
      this.execute(observer, Request(url))
   }
}
