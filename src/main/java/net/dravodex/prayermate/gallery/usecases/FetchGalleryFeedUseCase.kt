/*
 * Downloads and unzips a gallery feed from a URL, parses its JSON into a GalleryFeed and reports
 * the result to a GalleryFeedFetcherDelegate. buildUseCaseObservable wraps the fetch in a Single.
 * processFeedFromJSON maps the JSON fields and rejects any feed without a usable name.
 * executeDelegated subscribes an observer through execute and turns its outcome into delegate
 * callbacks. This variant reads no petitions and delivers a feed only when its label is non-empty.
 */
package net.dravodex.prayermate.gallery.usecases

import android.net.Uri
import android.util.Log

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import javax.inject.Inject

import net.dravodex.prayermate.Item2
import net.dravodex.prayermate.feeds.FeedGallery
import net.dravodex.prayermate.feeds.GalleryFeed
import net.dravodex.prayermate.gallery.GalleryFeedFetcherDelegate
import net.dravodex.prayermate.remote.RemoteService
import net.dravodex.prayermate.usecases.SingleUseCase

import org.json.JSONException
import org.json.JSONObject

class FetchGalleryFeedUseCase @Inject constructor(private val remoteService: RemoteService)
    : SingleUseCase<GalleryFeed, FetchGalleryFeedUseCase.Request>() {

    /**
     * feed starts as null and is set only when the unzipped content exists and parses. The
     * callable returns it as is, and RxJava 3 reports a null return as a NullPointerException
     * error. So a failed download, bad JSON or a rejected feed all end in onError.
     */
    override fun buildUseCaseObservable(request: Request): Single<GalleryFeed> {
        return Single.fromCallable {
            var feed: GalleryFeed? = null
            remoteService.fetchAndUnzipContentFromUrl(request.url)?.let {
                try {
                    val jsonFeed = JSONObject(it)
                    feed = processFeedFromJSON(request.url, jsonFeed)
                } catch (e: JSONException) {
                    Log.v("pm", "Error parsing feed $e")
                }
            }
            feed
        }
    }

    /**
     * Fields are read in order inside the try block. A JSONException anywhere in it keeps the
     * earlier fields but sets the label to null, which makes the method return null. For example,
     * a feed with "name": "Daily" but "default_list": 3 throws at getJSONObject, so the whole feed
     * is dropped.
     */
    private fun processFeedFromJSON(feedUrl: String, jsonFeed: JSONObject): GalleryFeed? {
        // parse the JSON into a gallery feed
        var feed = GalleryFeed("")
        try {
            feed.label = jsonFeed.getString("name")
            if (jsonFeed.has("image_url")) {
                val imgUrl = jsonFeed.getString("image_url")
                if (imgUrl.isNotEmpty()) {
                    feed.iconUri = Uri.parse(imgUrl)
                    feed.iconType = Item2.IconType.RemoteUri
                }
            }

            if (jsonFeed.has("subtitle")) {
                feed.subtitle = jsonFeed.getString("subtitle")
            }

            if (jsonFeed.has("homepage") && !jsonFeed.isNull("homepage")) {
                feed.homepage = jsonFeed.getString("homepage")
            }

            if (jsonFeed.has("app_url")) {
                val appUrl = jsonFeed.getString("app_url")
                feed.appUrl = Uri.parse(appUrl)
            }

            if (jsonFeed.has("description")) {
                feed.description = jsonFeed.getString("description")
            } else {
                feed.description = "No description"
            }
            feed.url = Uri.parse(feedUrl)

            if (jsonFeed.has("approved")) {
                feed.approved = jsonFeed.getBoolean("approved")
            } else {
                feed.approved = false
            }

            if (jsonFeed.has("purchase_name")) {
                feed.purchaseName = jsonFeed.getString("purchase_name")
            }

            if (jsonFeed.has("sample_chapter_url")) {
                feed.sampleChapterUrl = Uri.parse(jsonFeed.getString("sample_chapter_url"))
            }

            if (jsonFeed.has("notify_daily")) {
                feed.notifyDaily = jsonFeed.getBoolean("notify_daily")
            }

            // getInt throws on a JSON null, so the isNull test stops a null hour from discarding
            // the whole feed.
            if (jsonFeed.has("notification_hour_utc") && !jsonFeed.isNull("notification_hour_utc")) {
                feed.notificationHourUTC = jsonFeed.getInt("notification_hour_utc")
            }

            if (jsonFeed.has("secure_feed_url")) {
                val secureFeedUrl = jsonFeed.getString("secure_feed_url")
                if (secureFeedUrl.isNotEmpty()) {
                    feed.secureFeedUrl = Uri.parse(secureFeedUrl)
                }
            }

            if (jsonFeed.has("related_gallery_url")) {
                val relatedGalleryUrl = jsonFeed.getString("related_gallery_url")
                if (relatedGalleryUrl.isNotEmpty()) {
                    feed.relatedGalleryUrl = Uri.parse(relatedGalleryUrl)
                }
            }

            if (jsonFeed.has("default_list")) {
                val defaultList = jsonFeed.getJSONObject("default_list")
                if (defaultList.has("name")) {
                    val listName = FeedGallery.translateDefaultListName(defaultList.getString("name"))
                    val isListPinned = defaultList.has("pinned") && defaultList.getBoolean("pinned")
                    val listWeighting = if (defaultList.has("weight")) defaultList.getInt("weight") else 0
                    feed.defaultCategoryName = listName
                    feed.defaultCategoryIsPinned = isListPinned
                    feed.defaultCategoryWeighting = listWeighting
                }
            }
            // Parsing is fixed to year-month-day in Locale.US. An unparseable string is skipped
            // without affecting the other fields or the result.
            if (jsonFeed.has("relative_to_date")) {
                val relativeDate = jsonFeed.getString("relative_to_date")
                if (relativeDate.isNotEmpty()) {
                    try {
                        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        val parsedDate = dateFormat.parse(relativeDate)
                        feed.prayerPlanDefaultStartDate = parsedDate
                    } catch (pe: ParseException) {
                        // nothing
                    }

                }
            }

            var minimumVersion: Int? = null
            var maximumVersion: Int? = null

            if (jsonFeed.has("minimum_android_client") && !jsonFeed.isNull("minimum_android_client")) {
                minimumVersion = jsonFeed.getInt("minimum_android_client")
            }
            if (jsonFeed.has("maximum_android_client") && !jsonFeed.isNull("maximum_android_client")) {
                maximumVersion = jsonFeed.getInt("maximum_android_client")
            }

            val isCompatibleVersion = FeedGallery.testVersionCompatibility(minimumVersion, maximumVersion)
            feed.setRequiresNewerClientVersion(!isCompatibleVersion)
        } catch (e: JSONException) {
            Log.v("pm", "Error parsing JSON: $e")
            feed.label = null
        }

        // A missing name (label cleared by the catch) and "name": "" both return null, so callers
        // only ever receive feeds with a non-empty label.
        val ft = feed.label
        if (!ft.isNullOrEmpty()) {
            return feed
        }

        return null
    }

    /**
     * Builds a Request for url and runs it through execute with an observer that maps the outcome
     * onto the delegate. Success calls galleryFeedFetchDidFinish, then galleryFeedFetchSuccessful.
     * Error calls galleryFeedFetchDidFinish, then galleryFeedFetchFailed. A null delegate turns
     * every callback into a no-op.
     */
    fun executeDelegated(delegate: GalleryFeedFetcherDelegate?, fetchTag: Int, url: String) {
        val observer = object : DisposableSingleObserver<GalleryFeed>() {
            override fun onSuccess(result: GalleryFeed) {
                if (result != null) {
                    this@FetchGalleryFeedUseCase.onDelegatedSuccess(delegate, fetchTag, result)
                } else {
                    this@FetchGalleryFeedUseCase.onDelegatedFail(delegate, fetchTag)
                }
            }

            override fun onError(e: Throwable) {
                this@FetchGalleryFeedUseCase.onDelegatedFail(delegate, fetchTag)
            }
        }
        val request = Request(url)
        this.execute(observer, request)
    }

    /**
     * On both this path and the failure path, galleryFeedFetchDidFinish is called before the
     * outcome callback.
     */
    private fun onDelegatedSuccess(delegate: GalleryFeedFetcherDelegate?, fetchTag: Int, result: GalleryFeed) {
        delegate?.galleryFeedFetchDidFinish(fetchTag)
        delegate?.galleryFeedFetchSuccessful(fetchTag, result)
    }

    private fun onDelegatedFail(delegate: GalleryFeedFetcherDelegate?, fetchTag: Int) {
        delegate?.galleryFeedFetchDidFinish(fetchTag)
        delegate?.galleryFeedFetchFailed(fetchTag)
    }


    data class Request(val url: String)
}
