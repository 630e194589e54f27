/*
 * Downloads a gallery feed's JSON from a URL, builds a GalleryFeed from its fields, collects the
 * feed's raw petition objects, and reports the outcome to delegates. buildUseCaseObservable wraps
 * the download and the parse in a Single. processFeedFromJSON fills the feed, and getPetitionsList
 * gathers the petitions. executeDelegated is the entry point: it subscribes an observer through
 * execute and turns the outcome into GalleryFeedFetcherDelegate callbacks, passing any petitions
 * on to GalleryFeedPetitionsDelegate. A failed download or malformed top-level JSON makes the
 * callable return null, which RxJava 3 treats as an error, so the fetch delegate receives the
 * failure callbacks.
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
import net.dravodex.prayermate.gallery.GalleryFeedPetitionsDelegate
import net.dravodex.prayermate.remote.RemoteService
import net.dravodex.prayermate.usecases.SingleUseCase

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FetchGalleryFeedPetitionsUseCase @Inject constructor(private val remoteService: RemoteService)
    : SingleUseCase<FetchGalleryFeedPetitionsUseCase.Result, FetchGalleryFeedPetitionsUseCase.Request>() {

    /**
     * The download and parse run inside fromCallable, so they happen only on subscription. If
     * fetchContentFromUrl yields null, the let block is skipped and the callable returns null; a
     * JSONException from the top-level parse also yields null. RxJava 3 signals a null from
     * fromCallable as a NullPointerException, so both cases reach onError, not onSuccess.
     */
    override fun buildUseCaseObservable(request: Request): Single<Result> {
        return Single.fromCallable {
            remoteService.fetchContentFromUrl(request.url)?.let {
                try {
                    val jsonFeed = JSONObject(it)
                    processFeedFromJSON(request.url, jsonFeed)
                } catch (e: JSONException) {
                    Log.v("pm", "Error parsing feed $e")
                    null
                }
            }
        }
    }

    /**
     * Everything in the try block is one unit. Any JSONException, such as a missing "name" or a
     * "default_list" that is not an object, stops reading at that point, keeps the fields already
     * set and clears the label. The feed is still returned in the Result with a null label; only
     * the petitions depend on the label.
     */
    private fun processFeedFromJSON(feedUrl: String, jsonFeed: JSONObject): Result {
        // parse the JSON into a gallery feed
        val feed = GalleryFeed("")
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

            // The isNull test means a JSON null leaves homepage unset instead of being read
            // through getString.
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

            // getInt throws on a JSON null, so without the isNull test a null hour would abort the
            // rest of the parse and clear the label.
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

            // Pinned defaults to false and weight to 0 when absent; for example, {"name": "X"}
            // gives an unpinned list with weight 0. The name passes through
            // FeedGallery.translateDefaultListName before it is stored.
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
            // Parsing with Locale.US reads the year-month-day digits the same way whatever the
            // device locale. A string that fails to parse is ignored: prayerPlanDefaultStartDate
            // stays unchanged and the rest of the feed is still read.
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

            // Each bound stays null when its key is absent or JSON null. testVersionCompatibility
            // receives both bounds, and its answer is inverted before it goes to
            // setRequiresNewerClientVersion.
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

        val ft = feed.label
        // petitionsList stays null unless the label is non-empty, isSecureFeed is false, and
        // "petitions" exists and reads as an array; a failed array read also leaves it null. So
        // null means no petitions were taken, while an empty list means the array held no object
        // entries.
        var petitionsList: List<JSONObject>? = null
        // petitions are only read from named, non-secure feeds
        if (!ft.isNullOrEmpty() && !feed.isSecureFeed) {
            if (jsonFeed.has("petitions")) {
                try {
                    val petitions = jsonFeed.getJSONArray("petitions")
                    petitionsList = getPetitionsList(petitions)
                } catch (e: JSONException) {
                    // nothing
                }

            }
        }

        return Result(feed, petitionsList)
    }

    /**
     * Keeps only the entries that are JSON objects, in their order, and silently drops the rest.
     * For [{...}, 5, {...}] it returns two objects, and an empty array gives an empty list rather
     * than null.
     */
    private fun getPetitionsList(petitions: JSONArray): List<JSONObject> {
        val petitionsList = arrayListOf<JSONObject>()
        val len = petitions.length()
        for (i in 0 until len) {
            try {
                petitionsList.add(petitions.getJSONObject(i))
            } catch (e: JSONException) {
                // nothing
            }

        }

        return petitionsList
    }


    /**
     * Success calls galleryFeedFetchDidFinish, then galleryFeedFetchSuccessful with the feed, and
     * only then hands non-null petitions to the petitions delegate. Error calls
     * galleryFeedFetchDidFinish, then galleryFeedFetchFailed. Either delegate may be null, in
     * which case its calls are skipped.
     */
    fun executeDelegated(fetchDelegate: GalleryFeedFetcherDelegate?,
                         petitionsDelegate: GalleryFeedPetitionsDelegate?,
                         fetchTag: Int,
                         url: String) {
        val observer = object : DisposableSingleObserver<Result>() {
            override fun onSuccess(result: Result) {
                this@FetchGalleryFeedPetitionsUseCase.onDelegatedSuccess(fetchDelegate, fetchTag, result.feed)
                result.petitions?.let {
                    petitionsDelegate?.galleryFeedFetchedPetitions(it)
                }
            }

            override fun onError(e: Throwable) {
                this@FetchGalleryFeedPetitionsUseCase.onDelegatedFail(fetchDelegate, fetchTag)
            }
        }
        val request = Request(url)
        this.execute(observer, request)
    }

    private fun onDelegatedSuccess(delegate: GalleryFeedFetcherDelegate?, fetchTag: Int, result: GalleryFeed) {
        delegate?.galleryFeedFetchDidFinish(fetchTag)
        delegate?.galleryFeedFetchSuccessful(fetchTag, result)
    }

    private fun onDelegatedFail(delegate: GalleryFeedFetcherDelegate?, fetchTag: Int) {
        delegate?.galleryFeedFetchDidFinish(fetchTag)
        delegate?.galleryFeedFetchFailed(fetchTag)
    }


    data class Request(val url: String)
    /**
     * petitions is null when processFeedFromJSON took none, which is distinct from an empty list.
     */
    data class Result(val feed: GalleryFeed, val petitions: List<JSONObject>?)
}
