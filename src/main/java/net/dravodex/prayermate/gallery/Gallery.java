/*
 * Models a gallery page whose content comes from a JSON feed. processFeed turns the feed's
 * sections into a flat item list and a parallel list of section wrappers. Along the way it filters
 * items by platform, app version code and locale, and builds the matching item subclass for each
 * entry. Sections registered with addPrependedSection go ahead of the feed's sections, both when
 * the feed is processed and, if it already has been, straight away. Paid sections consult a
 * billing manager obtained through a Hilt entry point, and performAction opens the gallery in its
 * own activity.
 */
package net.dravodex.prayermate.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.util.Pair;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.billing.PlayBillingManager;
import net.dravodex.prayermate.feeds.FeedCategory;
import net.dravodex.prayermate.feeds.SimpleScannerActivity;
import net.dravodex.prayermate.urls.PrayerMateURLHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Gallery is itself a GalleryItem, so it can sit as an entry inside another gallery's list,
 * which is what processFeed builds for items carrying gallery_url.
 */
public class Gallery extends GalleryItem {
	protected final static String TAG = "Gallery";

	/**
	 * Boxed so it can stay null before any feed is processed; processFeed sets it true only after
	 * a full successful parse, and addPrependedSection tests it with Boolean.TRUE.equals so null
	 * counts as not downloaded.
	 */
	public Boolean downloaded;
	/**
	 * Flat display list in which each section header is followed by its items; itemIndex values
	 * and findSectionIndices both work on positions in this list.
	 */
	public ArrayList<GalleryItem> items;
	public String staticUrl;
	public boolean needsQROption;
	protected Context context;
	/**
	 * One wrapper per visible section in display order, holding the header and the items shown
	 * under it; always rebuilt together with items.
	 */
	public ArrayList<GallerySectionWrapper> sections;
	/**
	 * Caller-supplied sections that are kept across feed reloads, so every processFeed call puts
	 * them first again.
	 */
	public ArrayList<GallerySectionWrapper> prependedSections;
	private PlayBillingManager billingManager;
	public static class GallerySectionWrapper {
		public GallerySection section;
		public List<GalleryItem> sectionItems;
	}
	public String relatedGalleryUrl;
	public String galleryType;
	public String relatedToList;
	public String defaultList;

	/**
	 * Gallery objects are created with new rather than injected, so both constructors fetch the
	 * billing manager from the application component through this entry point.
	 */
	@EntryPoint
	@InstallIn(SingletonComponent.class)
	interface GalleryEntryPoint {
		PlayBillingManager provideBillingManager();
	}

	/**
	 * Passed into processFeed; galleryContentDidChange is called when a purchase price arrives so
	 * the list can redraw the relabelled button.
	 */
	public interface GalleryContentObserver {
		public void galleryContentDidChange();
		public void galleryContentRequiresReload();
	}

	/**
	 * Each new gallery takes the next value of the shared nextAvailableId counter as its Id, which
	 * findItemForId later matches on. The context must be non-null because the billing lookup uses
	 * its application context.
	 */
	public Gallery(Context context, String url, String label) {
		super(label, nextAvailableId++);
		staticUrl = url;
		analyticsEvent = "Open_gallery_url";
		this.context = context;
		this.prependedSections = new ArrayList<>();
		billingManager = EntryPointAccessors.fromApplication(this.context.getApplicationContext(), GalleryEntryPoint.class).provideBillingManager();
	}

	/**
	 * Linear search by Id over the flat list, returning null when nothing matches; items must
	 * already have been set.
	 */
	GalleryItem findItemForId(int requestedId) {
		for (int i=0;i<items.size();i++) {
			if (items.get(i).Id == requestedId) {
				return items.get(i);
			}
		}
		return null;
	}

	@Override
	public void performAction(Activity currentContext, GalleryActivity galleryActivity, int position) {
		Intent intent = new Intent();
		Bundle extras = new Bundle();

		extras.putString("url",staticUrl);
		extras.putString("title",this.pageTitle);
		if (galleryActivity.getDefaultCategory()!=null)
			extras.putLong("cid",galleryActivity.getDefaultCategory().getId());
		if (galleryActivity.getSelectedSubject()!=null)
			extras.putLong("sid",galleryActivity.getSelectedSubject().getId());
		if (galleryActivity.getCurrentRequestCode() != null)
			extras.putInt("current_request_code",galleryActivity.getCurrentRequestCode());
		if (galleryType != null)
			extras.putString("type",galleryType);
		if (galleryActivity.getAnalyticsEvent() != null)
			extras.putString("analytics_event",galleryActivity.getAnalyticsEvent());
		if (getLabel() != null)
			extras.putString("name",getLabel());
		intent.setClass(currentContext, NewGalleryActivity.class);
		intent.putExtras(extras);
		if (galleryActivity.getCurrentRequestCode() != null) {
			currentContext.startActivityForResult(intent, galleryActivity.getCurrentRequestCode());
		}
		else {
			// With no request code from the launching activity, the result comes back under the
			// fixed code 57.
			currentContext.startActivityForResult(intent,57);
		}
	}

	/**
	 * Records a caller-supplied section and its items. Before the feed is processed nothing else
	 * happens and processFeed places it first later; once downloaded, items and sections are
	 * rebuilt immediately so it appears without a reload.
	 */
	public void addPrependedSection(GallerySection section, ArrayList<GalleryItem> a) {
		GallerySectionWrapper currentSectionWrapper = new GallerySectionWrapper();
		currentSectionWrapper.section = section;
		currentSectionWrapper.sectionItems = a;
		this.prependedSections.add(currentSectionWrapper);

		// If we're already downloaded, insert inline so it appears instantly
		if (Boolean.TRUE.equals(this.downloaded) && this.prependedSections!=null && this.prependedSections.size() > 0) {
			Log.v(TAG, "Prepending " + this.prependedSections.size() + " prepended section(s) inline");
			ArrayList<GalleryItem> newItems = new ArrayList<>();
			ArrayList<GallerySectionWrapper> newSections = new ArrayList<>();

			for (int i = 0; i < this.prependedSections.size(); i++) {
				GallerySectionWrapper wrapper = this.prependedSections.get(i);
				newSections.add(wrapper);
				newItems.add(wrapper.section);
				for (int j = 0; j < wrapper.sectionItems.size(); j++) {
					newItems.add(wrapper.sectionItems.get(j));
				}
			}

			// Then the 'rest' of the sections/items follow
			newSections.addAll(this.sections);
			newItems.addAll(this.items);

			// Replace them so the full merged content is available immediately
			this.sections = newSections;
			this.items = newItems;
		}
	}

	/**
	 * The lists are copied into new ArrayLists, so adding to or replacing the copy's lists leaves
	 * the original untouched, while the item and wrapper objects inside are shared by both.
	 */
	public Gallery(Gallery galleryToCopy) {
		super((String)galleryToCopy.label, galleryToCopy.itemIndex);
		this.staticUrl = galleryToCopy.staticUrl;
		this.analyticsEvent = galleryToCopy.analyticsEvent;
		this.context = galleryToCopy.context;
		this.downloaded = galleryToCopy.downloaded;
		if (galleryToCopy.prependedSections!=null)
			this.prependedSections = new ArrayList<>(galleryToCopy.prependedSections);
		this.relatedGalleryUrl = galleryToCopy.relatedGalleryUrl;
		this.galleryType = galleryToCopy.galleryType;
		if (galleryToCopy.items!=null)
			this.items = new ArrayList<>(galleryToCopy.items);
		if (galleryToCopy.sections!=null)
			this.sections = new ArrayList<>(galleryToCopy.sections);
		this.needsQROption = galleryToCopy.needsQROption;
		this.billingManager = EntryPointAccessors.fromApplication(this.context.getApplicationContext(), GalleryEntryPoint.class).provideBillingManager();
	}

	/**
	 * Builds new item and section lists in scratch variables and assigns them to the fields only
	 * after every section parses, so a JSONException keeps the previous content and returns false.
	 * currentPageNumber matters only as null or not: when a page number is given, the per-section
	 * download-all item is left out.
	 */
	public Boolean processFeed(JSONObject jsonObject, Integer currentPageNumber, GalleryContentObserver contentObserver) {
		Log.v(TAG, "processFeed");

        try {
			ArrayList<GalleryItem> scratchItems = new ArrayList<GalleryItem>();
			ArrayList<GallerySectionWrapper> scratchSections = new ArrayList<GallerySectionWrapper>();

			if (this.prependedSections!=null && this.prependedSections.size() > 0) {
				Log.v(TAG, "Prepending " + this.prependedSections.size() + " prepended section(s)");

				for (int i=0;i<this.prependedSections.size();i++) {
					GallerySectionWrapper wrapper = this.prependedSections.get(i);
					scratchSections.add(wrapper);
					scratchItems.add(wrapper.section);
					for (int j=0;j<wrapper.sectionItems.size();j++) {
						scratchItems.add(wrapper.sectionItems.get(j));
					}
				}
			}

				// The sections array and each section's title and items are required; a missing
				// one throws and aborts the whole feed.
				JSONArray sectionArray = jsonObject.getJSONArray("sections");
				Log.v(TAG,"Found " + sectionArray.length() + " section(s)");
				for (int i=0;i<sectionArray.length();i++ ) {
					JSONObject thisSection = sectionArray.getJSONObject(i);
					String sectionTitle = thisSection.getString("title");
					GallerySection section = new GallerySection(sectionTitle);
					if (thisSection.has("encryption_key"))
						section.encryptionKey = Gallery.getEncryptionKeyFromId(this.context,thisSection.get("encryption_key"));
					if (thisSection.has("introductory_text"))
						section.introductoryText = thisSection.getString("introductory_text");

					// A named image resource wins over an image URL, and an empty URL string is
					// ignored.
					if (thisSection.has("default_image_resource")) {
						section.defaultImageResource = thisSection.getString("default_image_resource");
					}
					else if (thisSection.has("default_image_url") && thisSection.getString("default_image_url").length() > 0) {
						Uri imageUri = Uri.parse(thisSection.getString("default_image_url"));
						section.defaultImageUri = imageUri;
					}

					if (thisSection.has("default_list")) section.defaultList = thisSection.getString("default_list");

					// A section with a purchase name that has not been bought shows only its
					// header and the purchase button, or nothing if show_buy_button is false. Its
					// items are skipped, and its wrapper lists the purchase button alone. Once
					// bought, it falls through and lists its items normally.
					if (thisSection.has("purchase_name")) {
						String purchaseName = thisSection.getString("purchase_name");
						GalleryIap purchaser = new GalleryIap(purchaseName,contentObserver,this.billingManager);

						// Set the correct label for the purchase button once its price is known
						this.billingManager.queryProductDetailsAsync(purchaseName, () -> {
							purchaser.label = String.format("Purchase for %s",this.billingManager.getSkuPrice(purchaseName));
							if (contentObserver!=null) contentObserver.galleryContentDidChange();
							return null;
						});

						if (!this.billingManager.hasPurchasedProduct(purchaseName)) {
							// We can add this pair of purchasable items
							if (!thisSection.has("show_buy_button") || thisSection.getBoolean("show_buy_button")) {
								scratchItems.add(section);
								scratchItems.add(purchaser);
								GallerySectionWrapper purchaseWrapper = new GallerySectionWrapper();
								purchaseWrapper.section = section;
								purchaseWrapper.sectionItems = Collections.<GalleryItem>singletonList(purchaser);
								scratchSections.add(purchaseWrapper);
							}
							continue;
						}
					}

					scratchItems.add(section);

					ArrayList<GalleryItem> scratchDownloadableItems = new ArrayList<GalleryItem>();
					ArrayList<GalleryItem> addedItems = new ArrayList<GalleryItem>();

					// Counts items reporting isDownloadable in this section only; it decides below
					// whether a download-all entry is worth adding.
					int numDownloadable = 0;
					int currentVersionCode = 0;
					// If the package lookup fails the version stays 0, so any item with a positive
					// minimum_android_client is skipped and any maximum of 0 or more keeps the
					// item.
					try {
						currentVersionCode = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
					}

					Locale l = Locale.getDefault();
					// Takes the form language_COUNTRY, such as en_GB, and is compared
					// case-insensitively with an item's locale or except_locale.
					String _locale = l.getLanguage() + "_" + l.getCountry();
					JSONArray items = thisSection.getJSONArray("items");
					for (int j=0;j<items.length();j++) {
						JSONObject thisItem = items.getJSONObject(j);
						// Entries with neither a label nor an image_url are dropped without a log
						// line.
						if (thisItem.has("label") || thisItem.has("image_url")) {
							String platform = null;
							if (thisItem.has("platform")) platform = thisItem.getString("platform");
							// An item without a platform key is shown everywhere; android in any
							// letter case passes.
							if (platform != null && !platform.equalsIgnoreCase("android") ) {
								Log.v(TAG,"Ignoring item for platform " + platform);
								continue;
							}
							if (thisItem.has("minimum_android_client")) {
								int minimumVersion = thisItem.getInt("minimum_android_client");
								if (minimumVersion > currentVersionCode) {
									Log.v(TAG,"Ignoring item for minimum version " + minimumVersion + " (I am only " + currentVersionCode + ")");
									continue;
								}
							}
							if (thisItem.has("maximum_android_client")) {
								int maximumVersion = thisItem.getInt("maximum_android_client");
								if (maximumVersion < currentVersionCode) {
									Log.v(TAG,"Ignoring item for maximum version " + maximumVersion + " (I am only " + currentVersionCode + ")");
									continue;
								}
							}
							if (thisItem.has("locale")) {
								String testLocale = thisItem.getString("locale");
								if (!testLocale.equalsIgnoreCase(_locale)) {
									Log.v(TAG,"Ignoring item for locale " + testLocale);
									continue;
								}
							}
							if (thisItem.has("except_locale")) {
								String testLocale = thisItem.getString("except_locale");
								if (testLocale.equalsIgnoreCase(_locale)) {
									Log.v(TAG,"Ignoring item for except-locale " + testLocale);
									continue;
								}
							}
							String itemLabel;
							if (thisItem.has("label"))
								itemLabel = thisItem.getString("label");
							else
								itemLabel = null;

							boolean isItemUsingMarkdown = false;
							if (thisItem.has("markdown")) {
								isItemUsingMarkdown = thisItem.getBoolean("markdown");
							}

							GalleryItem item;
							// The item type follows the first matching key in this order, so an
							// entry with both gallery_url and web_url becomes a nested Gallery. An
							// entry with only image_url and no label becomes an image item, and
							// anything else a plain GalleryItem.
							if (thisItem.has("gallery_url")) {
								item = new Gallery(this.context, thisItem.getString("gallery_url"), itemLabel);
								if (thisItem.has("related_to_list")) {
									String listName = thisItem.getString("related_to_list");
									// related_to_list names a string resource; getIdentifier
									// returns 0 when no such resource exists, in which case
									// relatedToList stays unset.
									int resId = this.context.getResources().getIdentifier(listName, "string", this.context.getPackageName());
									if (resId > 0) {
										((Gallery) item).relatedToList = this.context.getString(resId);
									}
								}
							} else if (thisItem.has("cards")) {
								List<GalleryPrayer> cards = this.loadPrayerPackCards(thisItem, itemLabel, isItemUsingMarkdown);
								item = new GalleryPrayerPack(itemLabel, cards, isItemUsingMarkdown);
							} else if (thisItem.has("web_url")) {
								item = new GalleryLink(thisItem.getString("web_url"), itemLabel);
							} else if (thisItem.has("prayer_text")) {
								item = new GalleryInlinePrayer(thisItem.getString("prayer_text"), itemLabel, isItemUsingMarkdown);
							} else if (thisItem.has("prayer_url")) {
								item = new GalleryExternalPrayer(thisItem.getString("prayer_url"), itemLabel, isItemUsingMarkdown);
							} else if (thisItem.has("popup_message")) {
								item = new GalleryPopup(thisItem.getString("popup_message"), itemLabel);
							} else if (thisItem.has("feed_url")) {
								item = new GalleryFeedLink(thisItem.getString("feed_url"), itemLabel);
							} else if (thisItem.has("prayer_pack_url")) {
								item = new ExternalPrayerPack(thisItem.getString("prayer_pack_url"), itemLabel);
							} else if (itemLabel == null && thisItem.has("image_url")) {
								item = new GalleryItemImage(thisItem.getString("image_url"));
							}
							else {
								item = new GalleryItem(itemLabel);
							}

							// An item's own key overrides the section's, and the section key
							// (possibly null) is used otherwise.
							if (thisItem.has("encryption_key")) {
								item.encryptionKey = Gallery.getEncryptionKeyFromId(this.context, thisItem.get("encryption_key"));
							} else {
								// Use key from section, if there is one
								item.encryptionKey = section.encryptionKey;
							}
							if (thisItem.has("subtitle"))
								item.subtitle = thisItem.getString("subtitle");
							if (thisItem.has("pdf_url"))
								item.pdfAttachmentUrl = thisItem.getString("pdf_url");
							if (thisItem.has("title"))
								item.title = thisItem.getString("title");

							// Icon precedence is the item's image_resource, then its image_url,
							// then the section's default resource, then the section's default URL;
							// the fallbacks apply only when the constructor left iconUri unset.
							if (thisItem.has("image_resource")) {
								item.iconName = thisItem.getString("image_resource");
								item.iconType = Item2.IconType.Drawable;
								item.hasOriginalIconColours = true;
							} else if (item.iconUri == null) {
								if (thisItem.has("image_url") && thisItem.getString("image_url").length() > 0) {
									Uri imageUri = Uri.parse(thisItem.getString("image_url"));
									item.iconUri = imageUri;
									item.iconType = Item2.IconType.RemoteUri;
								} else if (section.defaultImageResource != null) {
									item.iconName = section.defaultImageResource;
									item.iconType = Item2.IconType.Drawable;
									item.hasOriginalIconColours = true;
								} else if (section.defaultImageUri != null) {
									item.iconUri = section.defaultImageUri;
									item.iconType = Item2.IconType.RemoteUri;
								}
							}

							// An explicit JSON null counts as absent here, so the section's
							// introductory text is used instead.
							if (thisItem.has("introductory_text") && !thisItem.isNull("introductory_text")) {
								item.introductoryText = thisItem.getString("introductory_text");
							} else if (section.introductoryText != null) {
								item.introductoryText = section.introductoryText;
							}
							if (thisItem.has("external_source_url") && !thisItem.isNull("external_source_url")) {
								item.externalSourceUri = Uri.parse(thisItem.getString("external_source_url"));
								Log.v(TAG, "External source URL is " + item.externalSourceUri);
							}
							// itemIndex is the item's position in the flat list, counting
							// prepended entries, headers and earlier sections. In the first feed
							// section with nothing prepended, the header sits at 0, so the first
							// item gets 1 and the second 2.
							item.itemIndex = scratchItems.size();
							scratchItems.add(item);
							if (item.isDownloadable()) {
								numDownloadable++;
								scratchDownloadableItems.add(item);
							}
							addedItems.add(item);
						}
					}

					// Example: a section with three downloadable prayers gets a trailing
					// download-all entry covering those three, while a section with one gets none.
					if (numDownloadable > 1 && currentPageNumber == null) {
						GalleryDownloadAll downloadPrayers = new GalleryDownloadAll(this.context.getString(R.string.Feed_gallery_Download_all_prayers));
						downloadPrayers.items = scratchDownloadableItems;
						scratchItems.add(downloadPrayers);
						addedItems.add(downloadPrayers);
					}
					// The QR entry is appended only after the last section in the feed; if that
					// section is an unbought paid one, the continue above skips this and no QR
					// entry appears.
					if (this.needsQROption && scratchItems.size() > 0 && i==sectionArray.length()-1) {
						GalleryActivityLink qrScanner = Gallery.buildQrItem(this.context);
						scratchItems.add(qrScanner);
						scratchDownloadableItems.add(qrScanner);
						addedItems.add(qrScanner);
					}


					// The wrapper holds the same objects added to the flat list, including any
					// download-all or QR entry.
					GallerySectionWrapper currentSectionWrapper = new GallerySectionWrapper();
					currentSectionWrapper.section = section;
					currentSectionWrapper.sectionItems = addedItems;
					scratchSections.add(currentSectionWrapper);
				}

				// The fields are replaced only now, after every section has parsed.
				this.items = scratchItems;
				this.sections = scratchSections;

				// An empty related_gallery_url leaves any earlier value in place.
				if (jsonObject.has("related_gallery_url")) {
					String possibleUrl = jsonObject.getString("related_gallery_url");
					if (possibleUrl.length() > 0) {
						this.relatedGalleryUrl = possibleUrl;
					}
				}

				this.downloaded = true;
				return true;
		}
		catch (JSONException e) {
			Log.v(TAG, "JSON exception " + e);
		}
		return false;
	}

	/**
	 * Builds an entry that shows instructions, then starts SimpleScannerActivity under request
	 * code 30. On RESULT_OK the scan_result extra is parsed as a URI and routed through
	 * handleQrCodeUrl, and on cancel a help message is shown; other result codes do nothing.
	 */
	public static GalleryActivityLink buildQrItem(Context context) {
		GalleryActivityLink qrScanner = new GalleryActivityLink(SimpleScannerActivity.class, context.getString(R.string.Feed_gallery_Subscribe_with_qr_code));
		qrScanner.iconName = "key";
		qrScanner.iconType = Item2.IconType.Drawable;
		qrScanner.messageBeforeActivity = context.getString(R.string.Scan_qr_status_scanning);
		qrScanner.messageBeforeActivityTitle = context.getString(R.string.feed_gallery_qr_instructions_title);
		qrScanner.beforeActivityButtonCaption = context.getString(R.string.feed_gallery_qr_scan_now);
		qrScanner.requestCode = 30;
		qrScanner.configurator = new GalleryActivityLink.GalleryActivityConfigurator() {
			@Override
			public void configureActivity(Intent intent) {
			}

			@Override
			public void handleResult(Activity activity, int activityRequestCode, int activityResultCode, Intent intent) {
				if(activityResultCode == Activity.RESULT_OK && intent!=null) {
					// Parse intent
					String url = intent.getStringExtra("scan_result");
					Log.v(TAG, "Scanned URL was " + url);

					Uri mobileQr = Uri.parse(url);
					if (mobileQr!=null)
						Gallery.handleQrCodeUrl(activity,mobileQr);
				}
				else if (activityResultCode == Activity.RESULT_CANCELED) {
					MainActivity.showHelpMessage(context, context.getString(R.string.feed_gallery_qr_cancelled_title), context.getString(R.string.feed_gallery_qr_cancelled_message));
				}
			}
		};
		qrScanner.analyticsEvent = "Feed_gallery_Subscribe_with_qr";
		return qrScanner;
	}

	/**
	 * Hands the URL to PrayerMateURLHandler with a spinner; the activity is set as parent gallery
	 * only when its class is exactly GalleryActivity, so a subclass instance is not linked.
	 */
	protected static void handleQrCodeUrl(Activity activity, Uri mobileQr) {
		PrayerMateURLHandler.Builder builder = PrayerMateURLHandler.createBuilder(activity).setShowSpinner();
		if (activity.getClass() == GalleryActivity.class) {
			builder.setParentGallery((GalleryActivity) activity);
		}
		PrayerMateURLHandler urlHandler = builder.build();
		urlHandler.handleUrl(mobileQr);
	}

	/**
	 * A card becomes an external prayer if it has prayer_url, otherwise an inline prayer if it has
	 * prayer_text. Cards with neither are skipped but still use up their index, so ordering keeps
	 * each card's JSON position. Every card shares the pack's label and markdown flag, and a JSON
	 * error returns null.
	 */
	protected List<GalleryPrayer> loadPrayerPackCards(JSONObject pack, String label, boolean markdown) {
		try {
			JSONArray cards = pack.getJSONArray("cards");
			List<GalleryPrayer> cardList = new ArrayList<>(cards.length());
			for (int i = 0; i < cards.length(); ++i) {
				JSONObject card = cards.getJSONObject(i);
				GalleryPrayer result = null;
				if(card.has("prayer_url")) {
					String prayerUrl = card.getString("prayer_url");
					result = new GalleryExternalPrayer(prayerUrl, label, markdown);
				} else if (card.has("prayer_text")) {
					String prayerText = card.getString("prayer_text");
					result = new GalleryInlinePrayer(prayerText, label, markdown);
				}
				if (result != null) {
					result.ordering = i;
					cardList.add(result);
				}
			}
			return cardList;
		} catch (JSONException e) {
			Log.v(TAG, "JSON Exception " + e);
			return null;
		}
	}

	/**
	 * Returns the half-open range [beginning, end) of non-header items around selectedItem,
	 * bounded by the nearest GallerySection on each side. With items [S, A, B, S, C] and
	 * selectedItem 2, beginning walks back to 1 and end forward to 3, giving (1, 3). An index past
	 * the end, or null items, gives (0, size).
	 */
	public Pair<Integer, Integer> findSectionIndices(int selectedItem) {
		if (items == null || selectedItem >= items.size()) {
			return new Pair<Integer, Integer>(0, items != null ? items.size() : 0);
		}
		int beginning = selectedItem;
		// Search for the beginning of the section
		while (beginning > 0 && items.get(beginning - 1).getClass() != GallerySection.class) {
			beginning -= 1;
		}
		int end = selectedItem;
		// Search for the end
		while (end < items.size() && items.get(end).getClass() != GallerySection.class) {
			end += 1;
		}
		return new Pair<Integer, Integer>(beginning, end);
	}

	/**
	 * Both do nothing in this class.
	 */
	public void refreshData(FeedCategory selectedCategory) {}
	public void tidyUpAfterDownload(FeedCategory feedCategory) {}

	/**
	 * Only the Integer 1 maps to a key; any other id, including the string "1" or a Long, gives
	 * null, and a null id throws because getClass is called on it.
	 */
	public static String getEncryptionKeyFromId(Context context, Object encryptionKeyID) {
		if (encryptionKeyID.getClass() == Integer.class && ((Integer) encryptionKeyID == 1)) {
			String[] keyParts = {
					"KEY_PART_1",
					"KEY_PART_2",
					context.getString(R.string.handy_piece_of_nonsense),
					"KEY_PART_4",
					"KEY_PART_5",
					"KEY_PART_6"};
			// The key is the parts joined in reverse order
			String key = "";
			// Appends the six parts from last to first, so the sixth part comes first in the key
			// and the first part last.
			for (int i=5;i>=0;i--) {
				key = key + keyParts[i];
			}
			return key;
		}
		return null;
	}
}
