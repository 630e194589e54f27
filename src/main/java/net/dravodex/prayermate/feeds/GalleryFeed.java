/*
 * Describes one feed offered in the gallery, holding its URLs, flags and default category settings
 * as public fields that its creator fills in. Selecting the feed copies each set field into a
 * Bundle under fixed keys and opens GalleryDetailsActivity with those extras, so fields left null
 * are simply absent. The static helpers turn a feed URL into analytics arguments: they take the
 * file name without its extension and split it across two keys when it is longer than 36
 * characters.
 */
package net.dravodex.prayermate.feeds;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import net.dravodex.prayermate.activities.PrayerMateURLActivity;
import net.dravodex.prayermate.gallery.GalleryActivity;
import net.dravodex.prayermate.gallery.GalleryDetailsActivity;
import net.dravodex.prayermate.gallery.GalleryItem;

public class GalleryFeed extends GalleryItem {

    public Uri url;
    public String homepage;
    public Uri appUrl;
    public String description;
    /**
     * The boxed Boolean and Integer fields use null to mean "not given", and performAction only
     * passes them on when they are non-null.
     */
    public Boolean approved;
    public String purchaseName;
    public Boolean notifyDaily;
    public Uri sampleChapterUrl;
    public HashSet<Integer> categoryIds;
    public Integer notificationHourUTC;
    public Uri relatedGalleryUrl;
    public Date prayerPlanDefaultStartDate;
    public Uri secureFeedUrl;
    public Boolean defaultCategoryIsPinned;
    public String defaultCategoryName;
    /**
     * Sent only together with defaultCategoryName.
     */
    public int defaultCategoryWeighting;
    /**
     * A null value counts as false in requiresNewerClientVersion.
     */
    protected Boolean mRequiresNewerClient;

    public GalleryFeed(String label, Uri url) {
        this(label);
        this.url = url;
    }
    public GalleryFeed(String label) {
        // Each instance takes the current value of the shared nextAvailableId counter as its id
        // and then advances the counter, so ids follow creation order.
        super(label, nextAvailableId++);
        this.analyticsEvent = "Prayer_gallery_feed_selected";
    }

    @Override
    public void performAction(Activity packageContext, GalleryActivity activity, int position) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("text", description);
        b.putString("title", getLabel());

        if(url != null) {
            b.putString("feed_url", url.toString());
        }
        if(secureFeedUrl != null) {
            b.putString("secure_feed_url", secureFeedUrl.toString());
        }
        if(homepage != null) {
            b.putString("homepage", homepage);
        }
        if(appUrl != null) {
            b.putString("app_url", appUrl.toString());
        }
        if(iconUri != null) {
            b.putString("image_url", iconUri.toString());
        }
        if(approved != null) {
            b.putBoolean("approved", approved);
        }
        if(purchaseName != null) {
            b.putString("purchase_name", purchaseName);
        }
        if(notifyDaily != null) {
            b.putBoolean("notify_daily", notifyDaily);
        }
        if(sampleChapterUrl != null) {
            b.putString("sample_chapter_url", sampleChapterUrl.toString());
        }
        if(notificationHourUTC != null) {
            b.putInt("notification_hour_utc", notificationHourUTC);
        }
        if(relatedGalleryUrl != null) {
            b.putString("related_gallery_url", relatedGalleryUrl.toString());
        }
        // The activity may be null, in which case the category name and default category id are
        // left out.
        if(activity != null && activity.getCurrentCategory() != null) {
            b.putString("category_name", activity.getCurrentCategory().getName());
        }
        if(activity != null && activity.getDefaultCategory() != null) {
            b.putLong("cid", activity.getDefaultCategory().getId());
        }
        if(prayerPlanDefaultStartDate != null) {
            // Locale.US keeps the yyyy-MM-dd text in ASCII digits whatever the device locale is.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            b.putString("relative_to_date", sdf.format(prayerPlanDefaultStartDate));
        }
        // This is an exact class comparison, so subclasses of PrayerMateURLActivity do not get the
        // flag.
        if(packageContext.getClass() == PrayerMateURLActivity.class) {
            b.putBoolean("show_url_scheme_message", true);
        }
        if(defaultCategoryName != null) {
            b.putString("default_category_name", defaultCategoryName);
            b.putInt("default_category_weighting", defaultCategoryWeighting);
            if(defaultCategoryIsPinned != null) {
                b.putBoolean("default_category_pinned", defaultCategoryIsPinned);
            }
        }
        intent.setClass(packageContext, GalleryDetailsActivity.class);
        intent.putExtras(b);
        packageContext.startActivity(intent);
    }

    /**
     * Returns the last slash-separated segment with its final extension cut off: feeds/abc.json
     * gives abc, and a.b.json gives a.b. String.split drops trailing empty strings, so a trailing
     * slash yields the segment before it, and a URL made only of slashes yields an empty string.
     */
    public static String getAnalyticsIdForURL(String url) {
        String[] segments = url.split("/");
        String segment = "";
        if(segments.length > 0) {
            segment = segments[segments.length-1];
        }
        int dotpos = segment.lastIndexOf('.');
        if(dotpos >= 0) {
            segment = segment.substring(0, dotpos);
        }
        return segment;
    }

    public static Bundle getAnalyticsArgsForURL(String url, Bundle b) {
        String segment = getAnalyticsIdForURL(url);
        return getAnalyticsArgsForId(segment, b);
    }

    /**
     * Puts at most the first 36 characters under JSON_URL, and a longer id has its remainder under
     * JSON_URL2. For example, a 40-character id gives 36 and 4 characters. The bundle passed in is
     * modified and returned.
     */
    public static Bundle getAnalyticsArgsForId(String id, Bundle b) {
        if(id.length() > 36) {
            String id2 = id.substring(36);
            String id1 = id.substring(0,36);
            b.putString("JSON_URL2", id2);
            id = id1;
        }
        b.putString("JSON_URL", id);
        return b;
    }

    @Override
    public Bundle getAnalyticsArgs() {
        Bundle b = super.getAnalyticsArgs();
        // Relies on url being set, as the two-argument constructor does.
        return getAnalyticsArgsForURL(url.toString(), b);
    }

    public boolean isSecureFeed() {
        return (secureFeedUrl != null);
    }

    public void setRequiresNewerClientVersion(boolean requiresNewerClient) {
        this.mRequiresNewerClient = requiresNewerClient;
    }

    public boolean requiresNewerClientVersion() {
        return Boolean.TRUE.equals(this.mRequiresNewerClient);
    }
}
