/*
 * Builds the prayer feed gallery screen from a JSON catalogue: processFeed parses categories and
 * feeds, filtered by the category being viewed, and refreshData turns them into a flat item list
 * and then groups that list into header sections. With no current category the screen shows
 * top-level categories and featured feeds; with one it shows that category's subcategories and the
 * feeds tagged with its id. Entries for publishers and for subscribing by QR code are appended in
 * every view. A scanned QR code goes to downloadPrivateFeed, which starts an asynchronous fetch
 * whose results come back through the GalleryFeedFetcherDelegate callbacks, using the activity
 * stored in galleryActivity.
 */
package net.dravodex.prayermate.feeds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import net.dravodex.prayermate.Constants;
import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.gallery.Gallery;
import net.dravodex.prayermate.gallery.GalleryActivity;
import net.dravodex.prayermate.gallery.GalleryActivityLink;
import net.dravodex.prayermate.gallery.GalleryFeedFetcherDelegate;
import net.dravodex.prayermate.gallery.GalleryItem;
import net.dravodex.prayermate.gallery.GalleryLink;
import net.dravodex.prayermate.gallery.GallerySection;
import net.dravodex.prayermate.gallery.usecases.FetchGalleryFeedUseCase;
import net.dravodex.prayermate.remote.OkHttpClientRemote;
import net.dravodex.prayermate.urls.PrayerMateURLHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedGallery extends Gallery implements GalleryFeedFetcherDelegate {
    /**
     * Categories to list on this screen; replaced by a new list on every processFeed call.
     */
    public ArrayList<FeedCategory> categories;
    /**
     * Feeds to list, chosen by the featured flag at top level or by category membership inside a
     * category.
     */
    ArrayList<GalleryFeed> categoryFeeds;
    /**
     * Id of the category being viewed; null means the top-level gallery.
     */
    Integer currentCategoryId;

    /**
     * Activity that started the latest private feed download; the fetch callbacks use it to hide
     * the spinner and to open the fetched feed.
     */
    GalleryActivity galleryActivity;

    /**
     * Parsed category whose id equals currentCategoryId, used for headings; stays null if the
     * catalogue lacks that id.
     */
    FeedCategory mCurrentCategory;

    private final OkHttpClientRemote remote = new OkHttpClientRemote();
    /**
     * Each gallery holds its own HTTP client and fetch use case, used only for QR-code downloads.
     */
    private final FetchGalleryFeedUseCase fetchGalleryFeed = new FetchGalleryFeedUseCase(remote);

    public FeedGallery(Context context, String url, String label, Integer catId) {
        super(context, url, label);
        currentCategoryId = catId;
        galleryType = "FeedGallery";
    }

    /**
     * Parses one category and, recursively, its nested categories array. It returns null when id
     * or name is missing or of the wrong type, when id is not positive or when name is empty; for
     * example {"id":0,"name":"Missions"} gives null. A subcategory that fails is logged and
     * skipped, and its siblings and parent are kept.
     */
    FeedCategory processCategory(JSONObject cat) {
        try {
            int id = cat.getInt("id");
            String name = cat.getString("name");

            if (id > 0 && name.length() > 0) {
                FeedCategory category = new FeedCategory(name);

                category.categoryId = id;
                category.analyticsEvent = "Prayer_gallery_category_selected";
                // Set to an empty list even without a categories key, so callers can loop over
                // subcategories without a null check.
                category.subcategories = new ArrayList<>();

                if (cat.has("categories")) {
                    JSONArray subcategories = cat.getJSONArray("categories");
                    for (int i = 0; i < subcategories.length(); i++) {
                        try {
                            JSONObject subcategory = subcategories.getJSONObject(i);
                            FeedCategory fc = processCategory(subcategory);

                            if (fc != null) {
                                category.subcategories.add(fc);
                            }
                        } catch (JSONException e) { Log.v("pm", "Error processing category " + i + ": " + e); }
                    }
                }
                return category;
            }
        }
        catch (JSONException e) {
            Log.v("pm", "Error parsing category: " + e);
        }
        return null;
    }

    /**
     * Looks up a string resource named after the list name: "My Family" becomes the key
     * Default_List_My_Family, and if that resource exists its localized text is returned,
     * otherwise the name itself. Only spaces are replaced, so other characters stay in the key. It
     * reads the application's static instance, so that must be set before the first call.
     */
    public static String translateDefaultListName(String name) {
        Context context = PrayerMateApplication.instance;

        String key = "Default_List_" + name.replaceAll(" ", "_");

        // getIdentifier gives 0 when there is no such resource, which the check below treats as no
        // translation.
        int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        String result = null;

        if (resId > 0) {
            result = context.getString(resId);
        }

        if (result != null) {
            return result;
        }
        return name;
    }

    /**
     * Builds a GalleryFeed from one catalogue entry, or returns null when name or json_url is
     * missing, not a string or empty. Most optional keys are read only when present and not JSON
     * null, and otherwise keep the feed's defaults. Any JSONException outside the per-category
     * loop drops the whole entry.
     */
    public static GalleryFeed processFeedEntry(JSONObject entry) {
        try {
            String name = entry.getString("name");
            String url = entry.getString("json_url");
            if (name.length() > 0 && url.length() > 0) {
                GalleryFeed result = new GalleryFeed(name);
                result.url = Uri.parse(url);
                result.analyticsEvent = "Prayer_gallery_feed_selected";
                if (entry.has("homepage") && !entry.isNull("homepage")) {
                    result.homepage = entry.getString("homepage");
                }
                if (entry.has("android_app_url") && !entry.isNull("android_app_url")) {
                    result.appUrl = Uri.parse(entry.getString("android_app_url"));
                }
                if (entry.has("description") && !entry.isNull("description")) {
                    result.description = entry.getString("description");
                }
                if (entry.has("subtitle") && !entry.isNull("subtitle")) {
                    result.subtitle = entry.getString("subtitle");
                }
                if (entry.has("logo_url") && !entry.isNull("logo_url")) {
                    String logoUrlStr = entry.getString("logo_url");
                    result.iconUri = Uri.parse(logoUrlStr);
                    result.iconType = Item2.IconType.RemoteUri;
                }
                if (entry.has("purchase_name") && !entry.isNull("purchase_name")) {
                    String purchaseName = entry.getString("purchase_name");
                    result.purchaseName = purchaseName;
                    Log.v("pm", "Purchase name is " + purchaseName);
                }
                // Unlike the keys above, notify_daily and default_list are read whenever present,
                // so a JSON null or a value of the wrong type throws and the whole entry becomes
                // null.
                if (entry.has("notify_daily")) {
                    boolean notifyDaily = entry.getBoolean("notify_daily");
                    result.notifyDaily = notifyDaily;
                }
                if (entry.has("default_list")) {
                    JSONObject defaultCategory = entry.getJSONObject("default_list");
                    // Default-list settings apply only when the object has a name; pinned then
                    // defaults to false and weight to 0.
                    if (defaultCategory.has("name")) {
                        String category = defaultCategory.getString("name");
                        category = translateDefaultListName(category);
                        boolean pinned = false;
                        if (defaultCategory.has("pinned")) {
                            pinned = defaultCategory.getBoolean("pinned");
                        }
                        int weighting = 0;
                        if (defaultCategory.has("weight")) {
                            weighting = defaultCategory.getInt("weight");
                        }
                        result.defaultCategoryIsPinned = pinned;
                        result.defaultCategoryName = category;
                        result.defaultCategoryWeighting = weighting;
                    }
                }
                // A feed counts as approved unless the entry has a non-null approved value.
                result.approved = true;
                if (entry.has("approved") && !entry.isNull("approved")) {
                    boolean approved = entry.getBoolean("approved");
                    result.approved = approved;
                }
                Integer minVersion = null;
                Integer maxVersion = null;

                if (entry.has("minimum_android_client") && !entry.isNull("minimum_android_client")) {
                    minVersion = entry.getInt("minimum_android_client");
                }

                if (entry.has("maximum_android_client") && !entry.isNull("maximum_android_client")) {
                    maxVersion = entry.getInt("maximum_android_client");
                }

                // A missing bound is not checked, so an entry with neither bound is compatible
                // with every client.
                boolean compatible = testVersionCompatibility(minVersion, maxVersion);

                // Incompatible feeds are still returned, only flagged, so the caller decides how
                // to show them.
                result.mRequiresNewerClient = !compatible;

                // Always a fresh set, so the membership test in processFeed never meets a null.
                result.categoryIds = new HashSet<>();

                if (entry.has("categories")) {
                    JSONArray entryCategories = entry.getJSONArray("categories");
                    // Each id is read on its own, so a non-integer value is skipped and the other
                    // ids are kept.
                    for (int i = 0; i < entryCategories.length(); i++) {
                        try {
                            int catId = entryCategories.getInt(i);
                            result.categoryIds.add(catId);
                        }
                        catch (JSONException e) {}
                    }
                }
                return result;
            }
        }
        catch (JSONException e) {
            Log.v("pm", "Error processing feed: " + e);
        }
        return null;
    }

    /**
     * Compares this app's versionCode with optional inclusive bounds. For example, version 120
     * with a minimum of 130 gives false, while a minimum of 100 and a maximum of 120 gives true,
     * since only a version strictly above the maximum fails. If the package lookup fails the feed
     * is treated as compatible.
     */
    static public boolean testVersionCompatibility(Integer minVersion, Integer maxVersion) {
        Context context = PrayerMateApplication.instance;
        int currentVersion;

        try {
            currentVersion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        }
        catch(PackageManager.NameNotFoundException e) {
            return true;
        }
        if (minVersion != null && currentVersion < minVersion) {
            return false;
        }
        if (maxVersion != null && currentVersion > maxVersion) {
            return false;
        }
        return true;
    }

    @Override
    public Boolean processFeed(JSONObject feedContents, Integer revision, GalleryContentObserver observer) {

        try {
            categories = new ArrayList<>();
            categoryFeeds = new ArrayList<>();
            mCurrentCategory = null;
            if (feedContents != null) {
                if (feedContents.has("categories")) {
                    JSONArray catContents = feedContents.getJSONArray("categories");
                    for (int i = 0; i < catContents.length(); i++) {
                        try {
                            JSONObject catObject = catContents.getJSONObject(i);
                            FeedCategory cat = processCategory(catObject);
                            if (cat != null) {
                                // The viewed category is recorded for headings before deciding
                                // what to list.
                                if (currentCategoryId != null && cat.categoryId == currentCategoryId) {
                                    mCurrentCategory = cat;
                                }
                                // In the top-level view currentCategoryId is null, so categories
                                // whose parentId is also null are listed.
                                if (cat.parentId == currentCategoryId) {
                                    categories.add(cat);
                                } else if (currentCategoryId != null && cat.categoryId == currentCategoryId) {
                                    for (FeedCategory fc : cat.subcategories) {
                                        categories.add(fc);
                                    }
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            Log.v("pm", "Error parsing category " + i + ": " + e);
                        }
                    }
                }
                if (feedContents.has("feeds")) {
                    JSONArray fdContents = feedContents.getJSONArray("feeds");
                    for (int i = 0; i < fdContents.length(); i++) {
                        try {
                            JSONObject feedObject = fdContents.getJSONObject(i);
                            GalleryFeed feed = processFeedEntry(feedObject);
                            if (feed != null) {
                                // At top level only entries with featured set to true are kept;
                                // inside a category, feeds whose category ids contain the viewed
                                // id are kept and featured is never read. A non-boolean featured
                                // value therefore skips the feed only at top level.
                                Boolean contain = (currentCategoryId == null
                                        && feedObject.has("featured") && feedObject.getBoolean("featured"));

                                if (currentCategoryId != null) {
                                    contain = feed.categoryIds.contains(currentCategoryId);
                                }

                                if (contain) {
                                    categoryFeeds.add(feed);
                                }
                            }
                        } catch (JSONException e) {
                            Log.v("pm", "Error parsing feed " + i + ": " + e);
                        }
                    }
                }
            }
            // Runs even when feedContents is null, so the screen always gets its fixed entries.
            refreshData();
        }
        catch (JSONException e) {
            Log.v("pm", "JSON exception " + e);
            return false;
        }
        return true;
    }

    /**
     * Rebuilds items from categories and categoryFeeds, then groups them into sections. At top
     * level the Categories and Featured headers always appear, even with nothing under them; a
     * category view adds a selected-category header with a link back to all categories, and the
     * Sub-categories and Available-feeds headers appear only when they have entries. The publisher
     * and QR entries follow in every view.
     */
    public void refreshData() {
        items = new ArrayList<>();
        if (currentCategoryId == null) {
            GallerySection categorySection = new GallerySection(context.getString(R.string.Feed_gallery_Categories));
            items.add(categorySection);
        }
        else {
            if (mCurrentCategory != null) {
                GallerySection categorySection = new GallerySection("Selected category: " + mCurrentCategory.getLabel());
                items.add(categorySection);

                // A nested FeedGallery with a null category id serves as the entry that returns to
                // the top-level view.
                FeedGallery fg = new FeedGallery(context, feedGalleryUrl(context), "See all categories", null);
                items.add(fg);
            }
            if (categories.size() > 0) {
                GallerySection subCategorySection = new GallerySection(context.getString(R.string.Feed_gallery_Sub_categories));
                items.add(subCategorySection);
            }
        }
        for (int i = 0; i < categories.size(); i++) {
            items.add(categories.get(i));
        }
        if (currentCategoryId == null) {
            GallerySection feedSection = new GallerySection(context.getString(R.string.Feed_gallery_Featured_feeds));
            items.add(feedSection);
        }
        else if (categoryFeeds.size() > 0) {
            String title = context.getString(R.string.Feed_gallery_Available_feeds);
            if (mCurrentCategory != null) {
                // The available-feeds heading is prefixed with the category label and a colon, so
                // the user sees which category the feeds belong to.
                title = mCurrentCategory.getLabel() + ": " + title;
            }
            GallerySection feedSection = new GallerySection(title);
            items.add(feedSection);
        }

        for (int i = 0; i < categoryFeeds.size(); i++) {
            items.add(categoryFeeds.get(i));
        }

        GallerySection section = new GallerySection(context.getString(R.string.Feed_gallery_see_yourself_here));
        items.add(section);

        GalleryLink link = new GalleryLink("http://www.publisher-info.example/get-the-world-praying-for-your-organisation/?utm_source=prayermate&utm_medium=app&utm_campaign=publisher_see_yourself_here", context.getString(R.string.Feed_gallery_for_publishers));
        link.iconName = "usergroup";
        link.iconType = Item2.IconType.Drawable;
        link.analyticsEvent = "Prayer_gallery_see_your_church_as_publisher";

        items.add(link);

        section = new GallerySection(context.getString(R.string.Feed_gallery_other_feeds));
        items.add(section);

        // The QR entry shows an explanation with a scan button before the scanner opens, and the
        // scanner's result comes back under ZBAR_SCANNER_REQUEST.
        GalleryActivityLink ga = new GalleryActivityLink(SimpleScannerActivity.class, context.getString(R.string.Feed_gallery_Subscribe_with_qr_code));

        ga.iconName = "key";
        ga.iconType = Item2.IconType.Drawable;
        ga.messageBeforeActivity = context.getString(R.string.Scan_qr_status_scanning) + " " + context.getString(R.string.feed_gallery_qr_instructions_part2);
        ga.messageBeforeActivityTitle = context.getString(R.string.feed_gallery_qr_instructions_title);
        ga.beforeActivityButtonCaption = context.getString(R.string.feed_gallery_qr_scan_now);
        ga.requestCode = Constants.ZBAR_SCANNER_REQUEST;

        ga.configurator = new GalleryActivityLink.GalleryActivityConfigurator() {
            @Override
            public void configureActivity(Intent intent) {
            }

            @Override
            public void handleResult(Activity galleryActivity, int requestCode, int resultCode, Intent intent) {
                // A successful scan with data starts the private feed download, a cancel shows a
                // help message, and any other result is ignored.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    String code = intent.getStringExtra("scan_result");
                    Log.v("pm", "Scanned URL was " + code);
                    downloadPrivateFeed((GalleryActivity)galleryActivity, code);
                }
                else if (resultCode == Activity.RESULT_CANCELED) {
                    MainActivity.showHelpMessage(context,
                            context.getString(R.string.feed_gallery_qr_cancelled_title),
                            context.getString(R.string.feed_gallery_qr_cancelled_message));
                }
            }
        };
        ga.analyticsEvent = "Feed_gallery_Subscribe_with_qr";

        items.add(ga);

        // The gallery screen shows sections, so each header takes the entries that follow it.
        sections = new ArrayList<>();
        // Every branch above makes a section header the first item, so sections is never empty
        // when an entry is added to its last element. The exact class test means a subclass of
        // GallerySection would be grouped as an ordinary entry.
        for (GalleryItem item : items) {
            if (item.getClass() == GallerySection.class) {
                GallerySectionWrapper wrapper = new GallerySectionWrapper();
                wrapper.section = (GallerySection) item;
                wrapper.sectionItems = new ArrayList<>();
                sections.add(wrapper);
            } else {
                sections.get(sections.size() - 1).sectionItems.add(item);
            }
        }
    }

    // Turns a scanned web URL into the app's own prayermate:// scheme
    String feedUrlFromCode(String code) {
        String result = code;

        result = result.replace("https://","prayermate://");
        result = result.replace("http://", "prayermate://");
        result = result.replace("prayermate://prayermate.s3.amazonaws.com", "prayermate://feed");
        return result;
    }

    /**
     * Turns a scanned code into a feed URL through the URL handler and starts fetching it
     * asynchronously. When the handler can't resolve the URL it returns null, and a help message
     * is shown without any fetch.
     */
    void downloadPrivateFeed(GalleryActivity gallery, String urlStr) {
        PrayerMateURLHandler handler = PrayerMateURLHandler.createBuilder(gallery).build();
        Uri url = handler.getFeedUrlFromPrivateUrl(Uri.parse(feedUrlFromCode(urlStr)));
        if (url != null) {
            Log.v("pm", "Downloading private feed from " + url);
            // Must be stored before the fetch starts, because the success and finish callbacks
            // read it.
            galleryActivity = gallery;
            galleryActivity.showSpinner(2);
            // The id 0 is passed to the delegate callbacks, and the ones shown here don't read it.
            fetchGalleryFeed.executeDelegated(this, 0, url.toString());
        }
        else {
            MainActivity.showHelpMessage(context, context.getString(R.string.feed_gallery_feed_fetch_invalid_url), context.getString(R.string.feed_gallery_feed_fetch_invalid_url_message));
        }
    }

    @Override
    public void galleryFeedFetchDidFinish(Integer id) {
        if (galleryActivity != null) {
            galleryActivity.hideSpinner();
        }
    }

    @Override
    public void galleryFeedFetchSuccessful(Integer id, GalleryFeed feed) {
        feed.performAction(galleryActivity, galleryActivity, 0);
    }

    @Override
    public void galleryFeedFetchFailed(Integer id) {
        MainActivity.showHelpMessage(context,
                context.getString(R.string.feed_gallery_feed_fetch_failed_title),
                context.getString(R.string.feed_gallery_feed_fetch_failed_message)
        );
    }

    /**
     * Gives a region tag only for English in five countries: en-US gives _en_US, while en-GB or
     * fr-CA give an empty string.
     */
    static String regionSuffix() {
        Locale here = Locale.getDefault();
        String lang = here.getLanguage();

        if (lang.equalsIgnoreCase("en")) {
            String country = here.getCountry();
            if (Arrays.asList("US", "CA", "AU", "NZ", "ZA").contains(country)) {
                return "_" + lang + "_" + country;
            }
        }
        return "";
    }

    /**
     * Returns the string resource unchanged, so the gallery URL is set per locale through
     * resources.
     */
    public static String feedGalleryUrl(Context context) {
        String name = context.getString(R.string.New_subject_Content_gallery_URL);
        String result = name;

        return result;
    }
}
