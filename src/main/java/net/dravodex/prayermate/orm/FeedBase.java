/*
 * Query, subscribe and maintenance logic for feed rows kept in a greenDAO session, with the column
 * data held in the Feed subclass. Instance methods act only when this object is a Feed, found
 * through getAsFeedOrNull; otherwise they return null, false or the input, or do nothing.
 * subscribe turns a GalleryFeed into a stored Feed: it finds or inserts the row, links or creates
 * its Subject, and moves push channels; unsubscribe undoes the subscription but keeps the row.
 * Cards belong to a feed through its Subject, so the card queries and deletions first look up that
 * Subject by the feed id.
 */
package net.dravodex.prayermate.orm;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import net.dravodex.prayermate.PMDateHelper;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.dropbox.SyncIDGenerator;
import net.dravodex.prayermate.feeds.GalleryFeed;
import net.dravodex.prayermate.feeds.PushNotificationManager;
import net.dravodex.prayermate.firebase.FeedFirebaseMapper;
import net.dravodex.prayermate.firebase.FirebaseORMMapper;
import net.dravodex.prayermate.util.UriHelper;

public abstract class FeedBase extends ORMObject {

	/**
	 * The row is inserted straight away, so the Feed has a database id before a Subject is linked
	 * to it; the context is not used.
	 */
	public static Feed createFeed(Context context) {
		Feed feed = new Feed();
		feed.init();
		feed.addToDatabase();
		return feed;
	}

	/**
	 * Returns null for a null context; the list holds every stored feed, subscribed or not.
	 */
	public static List<Feed> getFeeds(Context context) {
		if (context == null) {
			return null;
		}
		return Feed.getQueryBuilder().list();
	}

	/**
	 * Returns null if either argument is null or no row has that exact URL; when several do,
	 * limit(1) gives only the first.
	 */
	public static Feed findFeed(Context context, String feedUrl) {
		List<Feed> feeds = null;

		Feed ret = null;

		if (feedUrl != null && context != null) {
			// Only match on URL...
			feeds = Feed.getQueryBuilder()
					.where(FeedDao.Properties.Url.eq(feedUrl)).limit(1).list();

			if (feeds != null && feeds.size() > 0) {
				ret = feeds.get(0);
			}
		}

		return ret;
	}

	/**
	 * Joins the fixed base URL with the locale-chosen file name from defaultFeedFragment.
	 */
	public static String defaultFeedUrl() {
		return "http://default-feeds.example/"
				+ defaultFeedFragment();
	}

	/**
	 * Returns null when no row has that id.
	 */
	public static Feed getFeed(Long feedId) {
		List<Feed> feeds = Feed.getQueryBuilder()
				.where(FeedDao.Properties.Id.eq(feedId))
				.limit(1).list();

		return feeds.size() > 0 ? feeds.get(0) : null;
	}

	/**
	 * Support first-run feeds for some key countries.
	 * 
	 * @return Name of local feed
	 */
	static String defaultFeedFragment() {
		// Worked cases: en_CA gives "default_feed_CA.json", en_IE is not in the list and falls
		// back to "default_feed_US.json", de_AT gives the German file, and ja_JP gives the generic
		// one.
		Locale loc = Locale.getDefault();

		Log.v("pm", "Current locale is " + loc.getLanguage() + "_"
				+ loc.getCountry());

		if (loc.getLanguage().equalsIgnoreCase("en")) {
			String country = loc.getCountry();

			String[] countryCodes = new String[] { "US", "CA", "GB", "AU",
					"NZ", "ZA" };

			for (int i = 0; i < countryCodes.length; i++) {
				if (country.equalsIgnoreCase(countryCodes[i])) {
					// Country matching ignores case, and the upper-cased code is used in the name,
					// so "gb" and "GB" both give "default_feed_GB.json".
					return "default_feed_" + country.toUpperCase() + ".json";
				}
			}

			return "default_feed_US.json";
		} else if (loc.getLanguage().equalsIgnoreCase("de")) {
			return "default_feed_DE.json";
		} else if (loc.getLanguage().equalsIgnoreCase("fr")) {
			return "default_feed_FR.json";
		} else {
			return "default_feed_generic.json";
		}
	}

	/**
	 * Every instance helper below goes through this cast, so an instance that is not a Feed makes
	 * them do nothing.
	 */
	private Feed getAsFeedOrNull() {
		if (Feed.class.isInstance(this)) {
			return Feed.class.cast(this);
		} else {
			return null;
		}
	}

	public Date imageUpdatedAt;

	/**
	 * Called by createFeed before insert; subscribe later overwrites approved from the gallery
	 * entry or sets it to false.
	 */
	public void init() {
		setNotifyDaily(false);
		setApproved(true); // Overridden for external feeds.
		setPendingApproval(false);
	}

	/**
	 * Returns null when getSession() gives no session; getFeedsToSync checks for that case.
	 */
	public static QueryBuilder<Feed> getQueryBuilder() {
		DaoSession session = getSession();

		if (session != null) {
			return session.getFeedDao().queryBuilder();
		} else {
			return null;
		}
	}

	/**
	 * Does nothing when the feed has no homepage; otherwise it goes through the static
	 * visitHomepage with a fixed analytics action name.
	 */
	public void visitHomepage(Context context) {
		Feed feed = getAsFeedOrNull();

		if (feed != null) {
			Uri homepage;

			if (feed.getHomepage() != null) {
				homepage = Uri.parse(feed.getHomepage());
			} else {
				homepage = null;
			}

			if (homepage != null) {
				visitHomepage(context, homepage, feed.getName(),
						"Feed_Visit_Homepage_From_Prayer_View");
			}
		}
	}

	/**
	 * Looks up the Subject whose FeedId is this feed's id and returns the first match, or null;
	 * the context is not used.
	 */
	public Subject getSubject(Context context) {
		Feed feed = getAsFeedOrNull();

		if (feed != null) {
			List<Subject> results = getSession()
					.getSubjectDao().queryBuilder()
					.where(SubjectDao.Properties.FeedId.eq(feed.getId())).list();

			if (results.size() > 0) {
				return results.get(0);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Example: a date three days ahead gives [that date, midnight today, midnight tomorrow]; a
	 * date at or before midnight today is left out, because after() is strict, so only the two
	 * fixed options stay.
	 */
	public static List<Date> getStartDateOptionsFrom(Date date) {
		List<Date> retval = new ArrayList<Date>();

		Date now = PMDateHelper.midnightThisMorning();

		if (date.after(now))
			retval.add(date);

		retval.add(now);
		retval.add(PMDateHelper.dateByAddingDaysTo(now, 1));

		return retval;
	}

	/**
	 * Prefers secureFeedUrl over url, reuses an existing row with that URL or creates one, copies
	 * the gallery fields, and makes sure a Subject exists in the given category. Returns null when
	 * feed is null or has neither URL.
	 */
	public static Feed subscribe(Context context, GalleryFeed feed,
			Long defaultCategoryId, Date startDate) {
		Feed newFeed = null;

		if (feed != null && (feed.url != null || feed.secureFeedUrl != null)) {
			String feedURL;

			if (feed.secureFeedUrl != null) {
				feedURL = feed.secureFeedUrl.toString();
			} else {
				feedURL = feed.url.toString();
			}

			Log.v("Feed", "Subscribe to feed " + feedURL);

			newFeed = findFeed(context, feedURL);

			if (newFeed == null) {
				// Only a brand-new row gets migrated = true and a fresh sync ID; a reused row
				// keeps the ones it had.
				newFeed = createFeed(context);
				newFeed.setUrl(feedURL);
				newFeed.setMigrated(true);

				newFeed.setSyncID(SyncIDGenerator
						.generateSyncIDForFeed(newFeed));
			}

			if (feed.appUrl != null) {
				newFeed.setAppUrl(feed.appUrl.toString());
			}

			if (feed.homepage != null) {
				newFeed.setHomepage(feed.homepage);
			}

			// A missing approval value counts as not approved, which overrides the true set by
			// init().
			if (feed.approved != null) {
				newFeed.setApproved(feed.approved);
			} else {
				newFeed.setApproved(false);
			}

			if (feed.notifyDaily != null) {
				newFeed.setNotifyDaily(feed.notifyDaily);
			}

			if (feed.notificationHourUTC != null) {
				newFeed.setNotificationHourUTC(feed.notificationHourUTC);
			}

			// Feeds reached through the secure URL wait for approval.
			if (feed.secureFeedUrl != null) {
				newFeed.setPendingApproval(true);
			}

			newFeed.setFeedDescription(feed.description);
			newFeed.setName(feed.getLabel());

			newFeed.setSubscribedAt(new Date());

			// Clearing lastSynced makes getFeedsToSync pick this feed at once, and dropping the
			// ETag and last-modified values means no earlier fetch state is reused.
			newFeed.setLastSynced(null);
			newFeed.setRemoteETag(null);
			newFeed.setRemoteLastModified(null);

			Log.v("Feed", "Setting feed start date to " + startDate);

			newFeed.setPrayerPlanStartDate(startDate);

			Subject newFeedSubject = newFeed.getSubject(context);

			// A new Subject is saved right after it is linked and given its sync ID, and the later
			// update saves its name, category and ordering.
			if (newFeedSubject == null) {
				newFeedSubject = Subject.createSubject(context, false);
				newFeedSubject.setFeed(newFeed);

				newFeedSubject.setSyncID(SyncIDGenerator
						.generateSyncIDForFeedSubject(newFeedSubject));
				newFeedSubject.update();
			}

			// Pinning only ever raises the priority; a false or missing flag leaves any existing
			// priority as it is.
			if (feed.defaultCategoryIsPinned != null
					&& feed.defaultCategoryIsPinned == true) {
				newFeedSubject.setPriorityLevel(Subject.kPriorityEveryTime);
			}

			newFeedSubject.setName(newFeed.getName());
			newFeedSubject.setCategory(Category.getCategory(defaultCategoryId));
			newFeedSubject.setOrdering(Subject.getNewSubjectOrdering(context,
					defaultCategoryId));
			newFeedSubject.update();

			newFeed.update();

			PushNotificationManager pushMgr = PushNotificationManager
					.getPushNotificationManager();

			// Adds the channel from feedChannel(newFeed, true) and removes the one from
			// feedChannel(newFeed, false); unsubscribe swaps the two.
			pushMgr.addAndRemoveChannels(context,
					pushMgr.feedChannel(newFeed, true),
					pushMgr.feedChannel(newFeed, false));
		}

		return newFeed;
	}

	/**
	 * The feed row is kept, but clearing subscribedAt drops it from the subscribed and sync
	 * queries; the Subject loses its attachments and is archived, and the push channels are
	 * swapped back.
	 */
	public void unsubscribe() {
		PrayerMateApplication p = PrayerMateApplication.instance;
		Feed feed = getAsFeedOrNull();

		if (feed != null) {
			Subject subject = feed.getSubject(p);

			feed.setSubscribedAt(null);
			feed.setLastSynced(null);
			feed.setRemoteETag(null);
			feed.setRemoteLastModified(null);
			feed.setPendingApproval(false);
			feed.update();

			if (subject != null) {
				subject.deleteAttachments(p, true);

				subject.archive(p);
			}

			PushNotificationManager pushMgr = PushNotificationManager
					.getPushNotificationManager();

			pushMgr.addAndRemoveChannels(p,
					pushMgr.feedChannel(feed, false),
					pushMgr.feedChannel(feed, true));
		}
	}

	/**
	 * The analytics event is sent even when no activity can open the link; startActivity runs only
	 * if the package manager finds a handler, so no ActivityNotFoundException is thrown.
	 */
	public static void visitHomepage(Context context, Uri homepage, String name, String action) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				UriHelper.appendTrackingParameters(homepage, "Prayer_feed"));

		getApplication().analyticsEvent(action, name);

		if (context.getPackageManager()
				.queryIntentActivities(browserIntent, 0).size() > 0) {
			context.startActivity(browserIntent);
		}
	}

	/**
	 * Runs on its own single-thread executor; if fetching the feeds throws SQLiteException the
	 * list stays null and 0 is logged. The one Bundle is handed to each feed's getAnalyticsParams
	 * and replaced by its result, and the count includes feeds whose event failed.
	 */
	public static void performSubscriptionAnalytics(final PrayerMateApplication app) {
		Executors.newSingleThreadExecutor().execute(() -> {
			List<Feed> subscribedFeeds = null;

			try {
				subscribedFeeds = Feed.getSubscribedFeeds(app);
			} catch (SQLiteException e) {
				Log.v("pm", "Exception fetching feeds: " + e);
			}

			int numTracked = 0;

			if (subscribedFeeds != null) {
				Bundle params = new Bundle();

				// Exception handling is inside the loop so that one
				// failure won't stop the whole thing.
				for (Feed feed : subscribedFeeds) {
					try {
						Log.v("pm", "Tracking feed subscription " + feed.getName());
						params = feed.getAnalyticsParams(params);
						app.analyticsEvent("Fetch_json_feed", feed.getUrl().toString(), params);
					} catch (Exception e) {
						Log.v("pm", "Analytics error: " + e);
					}
				}

				numTracked = subscribedFeeds.size();
			}

			final int tracked = numTracked;
			// The summary log is posted to the main looper.
			new Handler(Looper.getMainLooper()).post(() -> Log.v("pm", "Tracked " + tracked + " feed(s)"));

		});
	}

	/**
	 * Adds URL-based analytics arguments via GalleryFeed; an instance that is not a Feed gets its
	 * input back unchanged.
	 */
	public Bundle getAnalyticsParams(Bundle params) {
		Feed feed = getAsFeedOrNull();

		if (feed != null) {
			return GalleryFeed.getAnalyticsArgsForURL(feed.getUrl(), params);
		} else {
			return params;
		}
	}

	public Bundle getAnalyticsParams() {
		return getAnalyticsParams(new Bundle());
	}

	/**
	 * One mapper shared by all feeds, created on first use by getFeedCouchbaseMapper.
	 */
	protected static FirebaseORMMapper couchbaseMapper;

	/**
	 * Returns the id greenDAO gives the inserted row, or 0L when this is not a Feed.
	 */
	public Long addToDatabase() {
		Feed feed = getAsFeedOrNull();
		if (feed != null) {
			DaoSession s = getSession();
			FeedDao dao = s.getFeedDao();
			dao.insert(feed);
			return feed.getId();
		}
		return 0L;
	}

  /**
   * Implemented by Feed so that init() can set defaults without seeing Feed's private fields.
   */
  public abstract void setApproved(Boolean approved);

  public abstract void setNotifyDaily(Boolean notifyDaily);

  public abstract void setPendingApproval(boolean pendingApproval);

	/**
	 * Returns the Subject's cards sorted by FeedScheduleDate and then FeedScheduleDayOfMonth, or
	 * null when there is no feed, Subject or context.
	 */
	public List<Card> getCards(Context context) {
		Feed feed = getAsFeedOrNull();
		Subject subject = feed != null ? feed.getSubject(context) : null;

		if (feed != null && subject != null && context != null) {
			QueryBuilder<Card> qb = Card.getQueryBuilder(context);

			qb.where(CardDao.Properties.SubjectId.eq(subject.getId()));
			qb.orderAsc(CardDao.Properties.FeedScheduleDate,
					CardDao.Properties.FeedScheduleDayOfMonth);

			return qb.list();
		} else {
			return null;
		}
	}

	/**
	 * Selects subscribed feeds that have never synced or last synced over an hour ago, oldest sync
	 * first; in SQLite, nulls sort first in ascending order, so feeds that have never synced come
	 * first. The LazyList holds a cursor open, so the caller must close it.
	 */
	public static LazyList<Feed> getFeedsToSync(Context context,
                                                boolean useCache) {
		if (context == null) {
			return null;
		}

		Date earliestSyncDate = PMDateHelper.oneHourAgo();

		QueryBuilder<Feed> qb = Feed.getQueryBuilder();

		if (qb == null) {
			return null;
		}

		qb.where(FeedDao.Properties.SubscribedAt.isNotNull(), qb.or(
				FeedDao.Properties.LastSynced.isNull(),
				FeedDao.Properties.LastSynced.lt(earliestSyncDate))).orderAsc(
				FeedDao.Properties.LastSynced);

		return useCache ? qb.listLazy() : qb.listLazyUncached();
	}

	public static List<Feed> getSubscribedFeeds(Context context) {
		return Feed.getQueryBuilder()
				.where(FeedDao.Properties.SubscribedAt.isNotNull())
				.orderAsc(FeedDao.Properties.SubscribedAt).list();
	}

	/**
	 * Deletes the Subject's cards whose permalink is null or not in the list. Example: with
	 * permalinks [a, b] and cards a, c and one with no permalink, it deletes c and the one with no
	 * permalink.
	 */
	public void deletePetitionsOtherThan(Context context,
			List<String> permalinks, boolean useCache) {
		Feed feed = getAsFeedOrNull();
		Subject subject = feed != null ? feed.getSubject(context) : null;

		if (feed != null && context != null && subject != null
				&& subject.getId() != null) {
			QueryBuilder<Card> deleteQueryBuilder = Card
					.getQueryBuilder(context);

			WhereCondition permalinkCondition = deleteQueryBuilder.or(
					CardDao.Properties.Permalink.isNull(),
					CardDao.Properties.Permalink.notIn(permalinks));

			deleteQueryBuilder.where(CardDao.Properties.SubjectId.eq(subject
					.getId()), 
					permalinkCondition);

			LazyList<Card> cards = useCache ? deleteQueryBuilder.listLazy()
					: deleteQueryBuilder.listLazyUncached();

			for (int i = 0; i < cards.size(); i++) {
				Card card = cards.get(i);

				if (card != null) {
					if (card.getSubject() != null) {
						// The owning Subject is reset before each delete.
						card.getSubject().resetCards();
					}

					card.delete();
				}
			}

			// Closes the lazy list's cursor once all matching cards are gone.
			cards.close();
		}
	}

	/**
	 * Deletes this feed's cards whose FeedScheduleDate is before midnight this morning; cards with
	 * no schedule date are kept.
	 */
	public void deletePastScheduledCards(Context context, boolean useCache) {
		Feed feed = getAsFeedOrNull();
		Subject subject = getSubject(context);

		if (feed != null && context != null && subject != null) {
			Date midnight = PMDateHelper.midnightThisMorning();

			Log.v("pm", "Deleting petitions scheduled before " + midnight);

			QueryBuilder<Card> deleteQueryBuilder = Card
					.getQueryBuilder(context);

			deleteQueryBuilder.where(CardDao.Properties.SubjectId.eq(subject
					.getId()), CardDao.Properties.FeedScheduleDate
					.isNotNull(), CardDao.Properties.FeedScheduleDate
					.lt(midnight));

			LazyList<Card> cards = useCache ? deleteQueryBuilder.listLazy()
					: deleteQueryBuilder.listLazyUncached();

			for (int i = 0; i < cards.size(); i++) {
				Card card = cards.get(i);

				if (card != null) {
					if (card.getSubject() != null) {
						card.getSubject().resetCards();
					}

					card.delete();
				}
			}

			cards.close();
		}
	}

	/**
	 * Writes this feed through FeedDao; does nothing if there is no session or DAO.
	 */
	@Override
    protected void onUpdate() {
        DaoSession s = (DaoSession) this.getSession();

        if (s != null) {
            FeedDao dao = s.getFeedDao();

            if (dao != null) {
                dao.update(getAsFeedOrNull());
            }
        }
    }
	
	@Override
	protected void onDelete() {
		DaoSession s = (DaoSession) this.getSession();

        if (s != null) {
            FeedDao dao = s.getFeedDao();

            if (dao != null) {
                dao.delete(getAsFeedOrNull());
            }
        }
	}

	/**
	 * Reloads the fields from the database, which discards unsaved changes.
	 */
	public void refresh() {
		DaoSession s = (DaoSession) this.getSession();

        if (s != null) {
            FeedDao dao = s.getFeedDao();

            if (dao != null) {
                dao.refresh(getAsFeedOrNull());
            }
        }
	}

	public boolean isSubscribed() {
		Feed feed = getAsFeedOrNull();
		return feed != null && feed.getSubscribedAt() != null;
	}

	/**
	 * A feed counts as secure when its URL contains the Google Cloud Storage host name.
	 */
	public boolean isSecureFeed() {
		Feed feed = getAsFeedOrNull();

		if (feed != null && feed.getUrl() != null) {
			return feed.getUrl().contains("storage.googleapis.com");
		} else {
			return false;
		}
	}

	/**
	 * True only when notifyDaily is explicitly true (null counts as false) and the feed is not
	 * secure.
	 */
	public boolean allowPastEntries() {
		Feed feed = getAsFeedOrNull();
		return feed != null && Boolean.TRUE.equals(feed.getNotifyDaily())
				&& !feed.isSecureFeed();
	}

	/**
	 * Besides the superclass check, a feed is sent only if it has a non-empty sync ID.
	 */
	@Override
	public boolean shouldSendToCloud() {
		if (!super.shouldSendToCloud()) {
			return false;
		}

		return getSyncID() != null && getSyncID().length() > 0;
	}

	public static FirebaseORMMapper getFeedCouchbaseMapper() {
		if (couchbaseMapper == null) {
			couchbaseMapper = new FeedFirebaseMapper();
		}

		return couchbaseMapper;
	}

	@Override
	public FirebaseORMMapper getFirebaseMapper() {
		return getFeedCouchbaseMapper();
	}

	@Override
	public boolean isFeed() {
		return true;
	}
	
}
