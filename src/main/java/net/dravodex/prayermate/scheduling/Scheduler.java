/*
 * Base for schedulers that choose a session's cards. It holds the Android context, the DAO session
 * taken from the application, and per-run dates and hour that configureTimestamps sets and
 * subclass queries read. getCards turns a raw where clause and ordering, written with table
 * placeholders, into a joined card query. performAutoArchive archives subjects or unsubscribes
 * their feeds. loadScheduledSubjects wraps the abstract loadIndexCards for callers working with
 * subject ids, and CustomComparator gives the final display order.
 */
package net.dravodex.prayermate.scheduling;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.greenrobot.dao.query.Join;
import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.dravodex.prayermate.PMDateHelper;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.CardDao;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.CategoryDao;
import net.dravodex.prayermate.orm.DaoSession;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.orm.SubjectDao;
import net.dravodex.prayermate.orm.Subjectschedule;
import net.dravodex.prayermate.orm.SubjectscheduleDao;

public abstract class Scheduler {
    protected static final String TAG = "Scheduler";

    protected Context mContext;
    protected DaoSession mSession;

    // Placeholders in query strings that are replaced by the generated join table prefixes.
    // CARD_TABLE is the alias of the card table itself.
    protected static final String CARD_TABLE_PLACEHOLDER = "<CARD_TABLE>";
    /**
     * replaceAll takes a regex, but < and > have no special meaning in Java regex, so these
     * placeholders match literally.
     */
    protected static final String SUBJECT_TABLE_PLACEHOLDER = "<SUBJECT_TABLE>";
    protected static final String CATEGORY_TABLE_PLACEHOLDER = "<CATEGORY_TABLE>";
    protected static final String SUBJSCHED_TABLE_PLACEHOLDER = "<SUBJSCHED_TABLE>";
    /**
     * Written into clauses directly with no substitution, so it must equal the alias the query
     * builder gives the card table itself.
     */
    protected static final String CARD_TABLE = "T";

    // Timestamps that should remain reasonably consistent across the entire run.
    protected Date midnightThisMorning;
    protected Date midnightTonight;
    /**
     * currentHour is the hour of day, 0 to 23, when configureTimestamps ran. currentDayOfMonth is
     * the day of month of midnightThisMorning.
     */
    protected int currentHour;
    protected int currentDayOfMonth;

    public Scheduler(Context context) {
        mContext = context;
        // Requires the application context to be a PrayerMateApplication, or the cast in
        // getPrayerMateApplication fails.
        mSession = getPrayerMateApplication().getSession();
    }

    /**
     * Fetch cards matching the where clause, joined with their subject and category.
     *
     * @return LazyList of cards
     */
    protected LazyList<Card> getCards(SQLiteDatabase db, String extrawhereClause, String[] extraWhereArgs,
                                      String groupby, String schedtable) {
        // groupby is used as the raw ORDER BY text, not as a GROUP BY.
        QueryBuilder qb = mSession.getCardDao().queryBuilder();

        // Each join's generated prefix is known only after qb.join returns, so each placeholder is
        // replaced right after its join is created.
        Join cardSubj = qb.join(CardDao.Properties.SubjectId, Subject.class);
        extrawhereClause = extrawhereClause.replaceAll(SUBJECT_TABLE_PLACEHOLDER, cardSubj.getTablePrefix());
        groupby = groupby.replaceAll(SUBJECT_TABLE_PLACEHOLDER, cardSubj.getTablePrefix());

        // Chained from the subject join, linking the subject's category id to the category's id.
        Join subjCategory = qb.join(cardSubj, SubjectDao.Properties.CategoryId,
                Category.class, CategoryDao.Properties.Id);
        extrawhereClause = extrawhereClause.replaceAll(CATEGORY_TABLE_PLACEHOLDER,
                subjCategory.getTablePrefix());
        groupby = groupby.replaceAll(CATEGORY_TABLE_PLACEHOLDER, subjCategory.getTablePrefix());

        // Only the value "subjectschedule" adds this third join; any other value, such as
        // "subject", adds none.
        if (schedtable.equals("subjectschedule")) {
            Join cardSched = qb.join(CardDao.Properties.SubjectId, Subjectschedule.class,
                    SubjectscheduleDao.Properties.SubjectId);

            extrawhereClause = extrawhereClause.replaceAll(SUBJSCHED_TABLE_PLACEHOLDER,
                    cardSched.getTablePrefix());
            groupby = groupby.replaceAll(SUBJSCHED_TABLE_PLACEHOLDER, cardSched.getTablePrefix());
        }

        // extraWhereArgs bind, in order, to the ? markers in the clause.
        WhereCondition.StringCondition conditionWhereClause = new WhereCondition.StringCondition(
                extrawhereClause, (Object[]) extraWhereArgs);
        qb.where(conditionWhereClause).orderRaw(groupby);
        // The uncached lazy list keeps a database cursor open until the caller closes it, as
        // loadIndexCards does.
        return qb.listLazyUncached();
    }

    protected Boolean performAutoArchive() {
        // get the list subjects which needs to be archived
        Date midnight = PMDateHelper.midnightThisMorning();
        Boolean hadSubjectsToArchive = false;
        // A subject without a feed is archived on its own. A subject with a feed only records that
        // feed, once, for a single unsubscribe below.
        List<Subject> subjectsToArchive = Subject.getSubjectsToAutoArchive(mContext, midnight);

        if (subjectsToArchive != null) {
            // Keep a list of the feeds we need to unsubscribe after we archive the
            // remaining subjects, save us some list size mangling.
            List<Feed> feeds = new ArrayList<Feed>();
            for (int i = 0; i < subjectsToArchive.size(); i++) {
                Subject subject = subjectsToArchive.get(i);
                if (subject == null) {
                    continue;
                }
                if (subject.getFeed() != null) {
                    if (!feeds.contains(subject.getFeed())) {
                        feeds.add(subject.getFeed());
                    }
                } else {
                    Log.v(TAG, "Subject " + subject.getName() + " ready for autoarchive.");
                    subject.archive(mContext);
                }
                // Set for any non-null subject found, whether it was archived directly or left to
                // its feed.
                hadSubjectsToArchive = true;
            }
            // Each collected feed is logged and sent as an analytics event before it is
            // unsubscribed.
            for (Feed feed : feeds) {
                Log.v(TAG, String.format("Auto-archiving feed '%s'", feed.getName()));
                getPrayerMateApplication().analyticsEvent(
                        "Complete_feed",
                        feed.getUrl(),
                        feed.getAnalyticsParams());
                feed.unsubscribe();
            }
        }
        return hadSubjectsToArchive;
    }

    /**
     * Gets the application.
     *
     * @return the application
     */
    protected PrayerMateApplication getPrayerMateApplication() {
        return ((PrayerMateApplication) mContext.getApplicationContext());
    }

    /**
     * Load up the prefilled subjects.
     *
     * @param preloadSchedule ids of the subjects to load
     * @return the subjects that were found
     */
    public List<Subject> loadPreloadedSubjects(long[] preloadSchedule) {
        // Keeps the input order. Ids with no subject are logged and skipped, so the list can be
        // shorter than the array.
        List<Subject> subjectList = new ArrayList<Subject>();
        for (int i = 0; i < preloadSchedule.length; i++) {
            Long subjectId = preloadSchedule[i];
            Subject subject = Subject.getSubject(mContext, subjectId);
            if ( subject != null ) {
                subjectList.add(subject);
            } else {
                Log.v(TAG, "Could not find prefilled subject " + subjectId);
            }
        }

        return subjectList;
    }

    protected void configureTimestamps() {
        midnightThisMorning = PMDateHelper.midnightThisMorning();
        // A fixed 24-hour offset from midnightThisMorning; fetchCards uses the two as a half-open
        // range for feed dates.
        midnightTonight = new Date();
        midnightTonight.setTime(midnightThisMorning.getTime() + 24 * 60 * 60 * 1000);
        Calendar cal = Calendar.getInstance();
        // Read from the current time before the calendar is moved to midnight below, which would
        // otherwise give the midnight hour.
        currentHour = cal.get(Calendar.HOUR_OF_DAY);
        cal.setTime(midnightThisMorning);
        currentDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
    }

    public List<Subject> loadScheduledSubjects(HashSet<Long> scheduledSubjectIds, Long lastSubject,
                                               Set<Long> restrictToCategoryIds, boolean honourDates) {
        // Preprocess so loadIndexCards gets a list of cards.
        HashSet<Long> scheduledCardIdSet = new HashSet<Long>();
        // Each subject is represented by the first card in its card list; subjects that are
        // missing or have no cards are dropped.
        for (Long subjectId : scheduledSubjectIds) {
            Subject subject = Subject.getSubject(mContext, subjectId);
            if (subject == null) continue;
            if (subject.getCards().size() > 0) {
                scheduledCardIdSet.add(subject.getCards().get(0).getId());
            }
        }
        // The converted ids act as prefilled selections in loadIndexCards. Its results come back
        // in sorted order and are mapped back to their subjects.
        List<Card> cards = loadIndexCards(scheduledCardIdSet, lastSubject, restrictToCategoryIds);
        List<Subject> result = new ArrayList<Subject>();
        for (Card card : cards) {
            result.add(card.getSubject());
        }
        return result;
    }

    /**
     * Default for schedulers that keep no count; PriorityScheduler overrides it.
     */
    public int getEligibleItemCount() {
        return 0;
    }

    public abstract List<Card> loadIndexCards(HashSet<Long> scheduledCardIds, Long currentSubject,
                                              Set<Long> restrictToCategoryIds);

    /**
     * A null category or subject counts as ordering 0, a null card ordering as 0 and a null
     * creation date as the epoch. Example: category orderings 1 and 2 put the first card ahead
     * whatever the other fields are.
     */
    public class CustomComparator implements Comparator<Card> {
        @Override
        public int compare(Card First, Card Second) {
            /*
                sort cards by category ordering, subject ordering, card ordering, then creation time.
            */
            int[] categoryOrderings = new int[]{
                (First.getCategory() != null) ? First.getCategory().getSafeOrdering() : 0,
                (Second.getCategory() != null) ? Second.getCategory().getSafeOrdering() : 0
            };
            int[] subjectOrderings = new int[]{
                (First.getSubject() != null) ? First.getSubject().getSafeOrdering() : 0,
                (Second.getSubject() != null) ? Second.getSubject().getSafeOrdering() : 0
            };

            int[] cardPositions;
            cardPositions = new int[]{
                (First.getOrdering() != null) ? First.getOrdering() : 0,
                (Second.getOrdering() != null) ? Second.getOrdering() : 0
            };
            Date[] cardCreationDate;
            cardCreationDate = new Date[]{
                (First.getCreated() != null) ? First.getCreated() : new Date(0),
                (Second.getCreated() != null) ? Second.getCreated() : new Date(0)
            };

            // Start ordering
            if (categoryOrderings[0] == categoryOrderings[1]) {
                // Same category, check subjects.
                if (subjectOrderings[0] == subjectOrderings[1]) {
                    // Same subject, check cards.
                    if (cardPositions[0] == cardPositions[1]) {
                        // Compare by creation time.
                        return cardCreationDate[0].compareTo(cardCreationDate[1]);
                    } else if(cardPositions[0] < cardPositions[1]) {
                        return -1;
                    } else {
                        return 1;
                    }
                } else if(subjectOrderings[0] < subjectOrderings[1]) {
                    return -1;
                } else {
                    return 1;
                }
            } else if(categoryOrderings[0] < categoryOrderings[1]) {
                return -1;
            } else {
                return 1;
            }
        }
    }
}
