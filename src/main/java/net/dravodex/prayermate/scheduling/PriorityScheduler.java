/*
 * Chooses the cards for a session by urgency score. loadIndexCards first takes prefilled cards:
 * the scheduled card ids, one card of the last subject, and the least recently prayed card of each
 * every-time subject. It then queues each other card eligible today into a per-category
 * PriorityQueue. Categories with a manual session limit are drained directly. The rest are sampled
 * in rounds, through a shared leftover queue, by quotas proportional to each category's subject
 * count, until mLimit cards are chosen or the queues are empty. Picks after the prefill skip
 * subjects already taken, and the result is sorted for display by CustomComparator.
 */
package net.dravodex.prayermate.scheduling;

import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;

import de.greenrobot.dao.query.LazyList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.CardDao;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.CategoryDao;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.orm.SubjectDao;

public class PriorityScheduler extends Scheduler {

    /**
     * Prefilled card count plus one for each new subject found among today's eligible cards;
     * rebuilt on every loadIndexCards call.
     */
    private int mEligibleCardCount;
    /**
     * Target number of cards for the quota rounds; the constructor raises it to at least 1.
     */
    private int mLimit;

    // For easier sorting with a PriorityQueue
    class PrioritisedCard {
        public PrioritisedCard(long cardId, float subjPriority, float cardPriority) {
            this.cardId = cardId;
            this.subjPriority = subjPriority;
            this.cardPriority = cardPriority;
        }
        /**
         * cardId is turned back into a Card only when the entry is picked. The two scores come
         * from buildPrioritisedCard, and a larger score means more urgent.
         */
        long cardId;
        float subjPriority;
        float cardPriority;
    }

    /**
     * Sorts higher subject priority first and, on ties, higher card priority, so poll() returns
     * the most urgent card. Example: subject scores 500 and 300 put the 500 entry first whatever
     * the card scores are.
     */
    private class PriorityComparator implements Comparator<PrioritisedCard> {
        @Override
        public int compare(PrioritisedCard x, PrioritisedCard y) {
            if (x.subjPriority != y.subjPriority) {
                return Float.valueOf(y.subjPriority).compareTo(x.subjPriority);
            } else {
                return Float.valueOf(y.cardPriority).compareTo(x.cardPriority);
            }
        }
    }

    /**
     * Cards whose subject priority level is exactly 10000 and that also pass all of the shared
     * eligibility filters.
     */
    private LazyList<Card> fetchEveryTimeCards() {
        return fetchCards(EnumFetchType.kEveryTimeCardsFetch);
    }

    /**
     * @brief fetch Cards
     * @return LazyList of cards
     */
    private LazyList<Card> fetchCards(EnumFetchType type) {
        // Use string placeholders when refering to a join table so we can substitute in the real, generated table name
        // in an efficient way later.
        String CARD_SUBJECT_JOINMODE_COL = "" + SUBJECT_TABLE_PLACEHOLDER + "." + SubjectDao.Properties.SchedulingMode.columnName;
        String CARD_SUBJECT_DOWMASK_COL = "" + SUBJECT_TABLE_PLACEHOLDER + "." + SubjectDao.Properties.DayOfTheWeekMask.columnName;
        String CARD_SUBJECT_PRIORITY_COL = "" + SUBJECT_TABLE_PLACEHOLDER + "." + SubjectDao.Properties.PriorityLevel.columnName;
        String CATEGORY_VISIBLE_COL = "" + CATEGORY_TABLE_PLACEHOLDER + "." + CategoryDao.Properties.Visible.columnName;
        String CATEGORY_ORDERING_COL = CategoryDao.Properties.Ordering.columnName;
        String CARD_SUBJECT_FEED_ID = "" + SUBJECT_TABLE_PLACEHOLDER + "." + SubjectDao.Properties.FeedId.columnName;
        String CARD_FEED_SCHEDULE_DATE = "" + CARD_TABLE + "." + CardDao.Properties.FeedScheduleDate.columnName;
        String CARD_FEED_SCHEDULE_DAYOFMONTH = "" + CARD_TABLE + "." + CardDao.Properties.FeedScheduleDayOfMonth.columnName;
        String CARD_ARCHIVED_COL = "" + CARD_TABLE + "." + CardDao.Properties.Archived.columnName;

        // A card qualifies when its category is visible and it is not archived, with null counting
        // as not archived. Its subject must have no feed, or the card must have neither a feed
        // date nor a feed day of month, or a feed date within today, or a feed day of month equal
        // to today. A mode 1 subject also needs today's bit in its day-of-week mask. The current
        // hour must be at least minHour and, unless maxHour is 0 or null, below maxHour; minHour 6
        // and maxHour 12 admit hours 6 to 11.
        String whereClause = CATEGORY_VISIBLE_COL + " = 1" +
                " AND COALESCE(" + CARD_ARCHIVED_COL + ", 0) = 0" +
                " AND (" + CARD_SUBJECT_FEED_ID + " IS NULL OR ((" + CARD_FEED_SCHEDULE_DATE + " IS NULL AND " +
                    CARD_FEED_SCHEDULE_DAYOFMONTH + " IS NULL) OR" +
                    " (" + CARD_FEED_SCHEDULE_DATE + " >= ? AND " + CARD_FEED_SCHEDULE_DATE + " < ?) OR " +
                    CARD_FEED_SCHEDULE_DAYOFMONTH + " = ?))" +
                " AND (COALESCE(" + CARD_SUBJECT_JOINMODE_COL + ", 0) != 1 OR " +
                    "(" + CARD_SUBJECT_DOWMASK_COL + " & ?) > 0)" +
                " AND (COALESCE(minHour, 0) <= " + currentHour + ")" +
                " AND (COALESCE(maxHour, 0) = 0 OR maxHour > " + currentHour + ")";

        // Only the every-time fetch narrows the shared clause.
        switch (type) {
            case kEligibleCardsFetch:
                break;

            case kEveryTimeCardsFetch:
                whereClause += " AND COALESCE(" + CARD_SUBJECT_PRIORITY_COL + ", 0) = 10000";
                break;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(midnightThisMorning);
        // Calendar numbers Sunday as 1, so Sunday maps to 0 and Saturday to 6. The mask bit is 1
        // shifted by that value: Wednesday (4) gives 3, which gives bit 8.
        int dayOfWeek = (cal.get(Calendar.DAY_OF_WEEK) - 1) % 7;;

        // Bound in the order of the ? markers: start of today in milliseconds, start of tomorrow,
        // today's day of month, then the day-of-week bit.
        String[] args = {
                String.valueOf(midnightThisMorning.getTime()),
                String.valueOf(midnightTonight.getTime()),
                String.valueOf(midnightThisMorning.getDate()),
                "" + (1<<dayOfWeek),
        };

        String feed_order_by = "COALESCE(" + SUBJECT_TABLE_PLACEHOLDER + "." +
                SubjectDao.Properties.Ordering.columnName + ", 0) asc," +
                "COALESCE(" + CARD_TABLE + "." + CardDao.Properties.Ordering.columnName + ", 0) asc";
        // Every-time cards put least recently prayed first, with never prayed as 0 and so ahead of
        // all others. loadIndexCards keeps the first card it meets for each subject, so this picks
        // each every-time subject's stalest card.
        if (type == EnumFetchType.kEveryTimeCardsFetch) {
            feed_order_by =
                    "COALESCE(" + CARD_TABLE + "." +
                            CardDao.Properties.LastPrayed.columnName + ", 0) ASC," +
                            feed_order_by;
        }

        // The value "subject" makes getCards add no subject-schedule join.
        return getCards(mSession.getDatabase(), whereClause, args, feed_order_by, "subject");
    }

    /**
     * @brief fetch eligible cards
     * @return LazyList of cards
     */

    private LazyList<Card> fetchEligibleCards() {
        return fetchCards(EnumFetchType.kEligibleCardsFetch);
    }

    /**
     * Age of the date in whole seconds before now; a date two hours ago gives 7200. A null date
     * gives 1,209,600.
     */
    protected long scoreFromTimestamp(Date date) {
        if (date != null) {
            Date now = new Date();
            return (now.getTime() - date.getTime())/1000;
        } else {
            // Treat a missing date as two weeks old.
            return 14 * 24 * 60 * 60;
        }
    }

    protected PrioritisedCard buildPrioritisedCard(Card card) {
        // Card score is the time since the card was last prayed. A card never prayed uses the
        // larger of the two-week default and its age since creation.
        long cardPriority = scoreFromTimestamp(card.getLastPrayed());
        if (card.getLastPrayed() == null && card.getCreated() != null) {
            cardPriority = Math.max(cardPriority, scoreFromTimestamp(card.getCreated()));
        }
        // Subject score is the time since the subject was last scheduled. A subject never
        // scheduled uses the larger of two weeks and its age since creation.
        long priority = scoreFromTimestamp(card.getSubject().getSchedulingTimestamp());
        if (card.getSubject().getSchedulingTimestamp() == null && card.getSubject().getCreated() != null) {
            priority = Math.max(priority, scoreFromTimestamp(card.getSubject().getCreated()));
        }

        // Boost cards not yet prayed for today, weighted by the subject's scheduling mode.
        if ( card.getLastPrayed() == null || card.getLastPrayed().before(midnightThisMorning)) {
            // Modes 1, 2 and 3 multiply the score by 8000, 10000 and 9000. Any other mode leaves
            // it as it is, which puts those subjects far below the boosted ones. Example: a mode 2
            // subject last scheduled a day ago scores 86,400 × 10000 = 864,000,000.
            switch (card.getSubject().getSchedulingMode()) {
                case 1:
                    priority = (long) (priority * 8000.0F);
                    break;
                case 2:
                    priority = (long) (priority * 10000.0F);
                    break;
                case 3:
                    priority = (long) (priority * 9000.0F);
                    break;
            }
        }

        // Level 1 divides by 5 and level 100 multiplies by 5; other levels, 10000 included, are
        // unchanged. Carrying on the example, level 1 gives 172,800,000.
        switch (card.getSubject().getPriorityLevel()) {
            case 1:
                priority /= 5;
                break;
            case 100:
                priority *= 5;
                break;
        }

        // The long scores are widened to float here, and the comparator compares those float
        // values.
        return new PrioritisedCard(card.getId(), priority, cardPriority);
    }

    /**
     * Build a map of quotas to take per category.
     *
     * @param counts Number of prayers eligible in each category.
     * @param prefiled Number of prayers prefiled.
     * @param total Total.
     * @return SparseIntArray with Category -> TotalQuota
     */
    private SparseIntArray buildQuotas(SparseIntArray counts, SparseIntArray prefiled, int total) {
        SparseIntArray quotas = new SparseIntArray(counts.size());
        long eligible = 0;
        // Subject counts summed over all visible categories; this is the denominator for every
        // share.
        for (int i = 0; i < counts.size(); i++) {
            int categoryId = counts.keyAt(i);
            eligible += counts.get(categoryId);
        }

        for (int i=0; i<counts.size(); i++) {
            int categoryId = counts.keyAt(i);
            int count = counts.get(categoryId);
            // The category's share of total, in proportion to its count, rounded down by integer
            // division and raised to at least 1. Example: counts 6, 2 and 2 with total 5 give 3, 1
            // and 1.
            int quota = count * total / (int) eligible;
            if ( quota < 1 ) quota = 1;
            // Cards already prefilled in this category are subtracted from its quota and consumed
            // from prefiled, which is changed in place. Quota 3 with 2 prefilled leaves quota 1
            // and deletes the entry. Quota 3 with 5 prefilled leaves quota 0 and keeps 2 for the
            // next call.
            int prefilledCount = prefiled.get(categoryId, 0);
            int recalculatedQuota = prefilledCount;
            if ( prefilledCount > quota ) recalculatedQuota = quota;
            if ( recalculatedQuota > 0 ) {
                quota -= recalculatedQuota;
                prefilledCount -= recalculatedQuota;
                if ( prefilledCount > 0 ) {
                    prefiled.put(categoryId, prefilledCount);
                } else {
                    prefiled.delete(categoryId);
                }
            }
            // Categories left with zero quota are omitted, so callers read them as 0.
            if ( quota > 0 ) {
                quotas.put(categoryId, quota);
            }
        }

        return quotas;
    }

    /**
     * Query the number of subjects in each visible category.
     * @return SparseIntArray of CategoryID -> # Subjects
     */
    private SparseIntArray buildCategoryCounts() {
        // Counts are subjects per visible category, not cards.
        List<Category> categories = Category.getVisibleCategories();
        Log.v(TAG, String.format("here num categories: %d", categories.size()));
        SparseIntArray counts = new SparseIntArray(categories.size());
        for(Category category : categories) {
            counts.put(category.getId().intValue(), (int) category.getSubjectCount());
        }
        return counts;
    }

    /**
     * True only for a schedule date equal, to the millisecond, to midnightThisMorning.
     */
    protected boolean isSubjectDateToday(Subject subject) {
        List<Date> subjectSchedules = subject.getDateSchedules(mContext);
        for (Date date : subjectSchedules) {
            if (date.equals(midnightThisMorning)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares against currentDayOfMonth, so configureTimestamps must have run first.
     */
    protected boolean isSubjectDayOfMonthToday(Subject subject) {
        List<Integer> dayOfMonthSchedules = subject.getDayOfMonthSchedules(mContext);
        for (Integer day : dayOfMonthSchedules) {
            if (day.intValue() == currentDayOfMonth) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mode 2 needs a schedule date of today and mode 3 a schedule day of month matching today.
     * Every other mode passes here; mode 1 was already filtered by the day-of-week mask in SQL.
     */
    protected boolean cardIsEligibleToday(Card card) {
        if (card == null || card.getSubject() == null) return false;

        switch (card.getSubject().getSchedulingMode()) {
            case 2:
                return isSubjectDateToday(card.getSubject());

            case 3:
                return isSubjectDayOfMonthToday(card.getSubject());
        }

        return true;
    }

    private enum EnumFetchType {
        kEligibleCardsFetch,
        kEveryTimeCardsFetch,
    }

    /**
     * Adds a card to the selection ahead of the priority rounds and counts it toward its
     * category's prefilled total, which later lowers that category's quota or manual limit. Cards
     * that are null, already selected, without a subject or without a category are ignored. It
     * does not check seenSubjects itself, so a caller wanting one card per subject checks first,
     * as the every-time loop does.
     */
    private void handlePrefilledCard(Card card, SparseIntArray preloadCategoryCounts,
                                     HashSet<Card> cards, HashSet<Long> seenCards,
                                     HashSet<Long> seenSubjects) {
        if (card == null) return;
        if (seenCards.contains(card.getId())) return;
        if (card.getSubject() == null) return;
        if (card.getSubject().getCategoryId() == null) return;

        int id = card.getSubject().getCategoryId().intValue();
        int num = preloadCategoryCounts.get(id, 0);
        preloadCategoryCounts.put(id, num + 1);
        cards.add(card);
        seenCards.add(card.getId());
        seenSubjects.add(card.getSubject().getId());
    }

    public PriorityScheduler(Context context, Integer limit) {
        super(context);
        mLimit = limit;
        // Limits below 1 are raised to 1.
        if ( mLimit < 1 ) mLimit = 1;
    }

    @Override
    public int getEligibleItemCount() {
        return mEligibleCardCount;
    }


    @Override
    public List<Card> loadIndexCards(HashSet<Long> scheduledCardsSet, Long lastSubject, Set<Long> blacklist) {
        Log.v(TAG, "loadIndexCards");
        mEligibleCardCount = 0;

        // Must run before the fetches below, whose clause and arguments read midnightThisMorning,
        // midnightTonight and currentHour.
        configureTimestamps();

        performAutoArchive();

        // Each category can only give a maximum possible number of prayers. So the category quotas cannot go above
        // those totals.
        SparseIntArray categoryCounts = buildCategoryCounts();

        // Opened before the prefill but iterated only after it. It is an uncached lazy list and is
        // closed once the cards are grouped.
        LazyList<Card> cardsOnIndex = fetchEligibleCards();

        // Pre-size the sets.
        int winners = mLimit;
        // Only the starting capacity of the sets; larger limits still work because the sets grow.
        if ( winners > 200 ) winners = 200;

        // Track the selected cards and the cards and subjects already taken.
        HashSet<Card> selectedCards = new HashSet<>(winners);
        HashSet<Long> seenCards = new HashSet<>(winners);
        HashSet<Long> seenSubjects = new HashSet<>(winners);
        HashSet<Long> eligibleSubjects = new HashSet<>(winners);

        int preloadNum = 1;
        if ( scheduledCardsSet != null ) preloadNum = scheduledCardsSet.size();
        SparseIntArray preloadCategoryCounts = new SparseIntArray(preloadNum);

        if ( scheduledCardsSet != null ) {
            for (Long card_id : scheduledCardsSet) {
                Card card = Card.getCard(mContext, card_id);
                handlePrefilledCard(card, preloadCategoryCounts, selectedCards, seenCards, seenSubjects);
            }
        }

        // Preload a card for 'lastSubject'.
        if (lastSubject != null) {
            Subject subject = Subject.getSubject(mContext, lastSubject);
            if ( subject != null ) {
                Card card = subject.getAnyCard();
                if (card != null) {
                    handlePrefilledCard(card, preloadCategoryCounts, selectedCards, seenCards, seenSubjects);
                }
            }
        }

        LazyList<Card> everyTimeCards = fetchEveryTimeCards();
        // Subjects already prefilled are skipped, and only the first card of each remaining
        // subject is kept.
        for (Card card : everyTimeCards) {
            if (card == null || card.getSubject() == null) continue;
            if (seenSubjects.contains(card.getSubject().getId())) continue;
            handlePrefilledCard(card, preloadCategoryCounts, selectedCards, seenCards, seenSubjects);
        }
        everyTimeCards.close();
        // Every prefilled card counts as eligible; new subjects are added below.
        mEligibleCardCount = seenCards.size();

        HashMap<Long, PriorityQueue<PrioritisedCard>> groupedCards =
                new HashMap<Long, PriorityQueue<PrioritisedCard>>(6);
        boolean foundEligible = false;

        // Sort cards into queues per category.
        for (Card card : cardsOnIndex) {
            // If this card has already been selected, loaded in, then skip it.
            if (seenCards.contains(card.getId())) continue;

            // Skip cards that are not scheduled for today.
            if( !cardIsEligibleToday(card) ) {
                continue;
            }

            // Each subject counts once toward mEligibleCardCount, and not at all if a prefilled
            // card already covers it.
            Long subjectId = card.getSubjectId();
            if ( !seenSubjects.contains(subjectId) && !eligibleSubjects.contains(subjectId) ) {
                mEligibleCardCount += 1;
                eligibleSubjects.add(subjectId);
            }

            PrioritisedCard pCard = buildPrioritisedCard(card);
            // Set even for cards with no category, which are counted but never queued.
            foundEligible = true;
            Long categoryId = card.getSubject().getCategoryId();
            if (categoryId == null) continue;
            PriorityQueue<PrioritisedCard> queue;
            if ( groupedCards.containsKey(categoryId) ) {
                queue = groupedCards.get(categoryId);
            } else {
                // Each category's queue gives up its most urgent card first under
                // PriorityComparator.
                queue = new PriorityQueue<>(20, new PriorityComparator());
                groupedCards.put(categoryId, queue);
            }
            queue.add(pCard);
        }
        cardsOnIndex.close();

        // Pull the cards of categories with a manual session limit.
        for ( Long categoryId : groupedCards.keySet().toArray(new Long[0])) {
            Category category = Category.getCategory(categoryId);
            if ( category == null ) continue;
            Integer take = category.getManualSessionLimit();
            if ( take == null ) continue;
            // A negative limit takes every queued card. Otherwise prefilled cards in the category
            // count against the limit: a limit of 3 with 1 prefilled takes up to 2.
            if ( take < 0 ) {
                // Special, take them all.
            } else {
                int prefilled = preloadCategoryCounts.get(categoryId.intValue(), 0);
                take -= prefilled;
                if ( take < 0 ) take = 0;
            }

            if(groupedCards.containsKey(categoryId)) {
                PriorityQueue<PrioritisedCard> queue = groupedCards.get(categoryId);
                int taken = 0;
                // For the "take everything" case.
                if ( take < 0 ) take = queue.size();
                // Cards whose subject is already taken are dropped without counting toward take,
                // so polling goes on until take is met or the queue is empty. This step does not
                // check mLimit.
                while( taken < take && queue.size() > 0 ) {
                    PrioritisedCard pCard = queue.poll();
                    Card card = Card.getCard(mContext, pCard.cardId);
                    if ( card != null ) {
                        if (seenSubjects.contains(card.getSubjectId())) continue;
                        selectedCards.add(card);
                        seenCards.add(card.getId());
                        seenSubjects.add(card.getSubjectId());
                        taken++;
                    }
                }
                // Removed so the quota rounds below no longer draw from this category.
                groupedCards.remove(categoryId);
            }
        }

        // The leftovers (default PQ) category.
        int categories = groupedCards.size();
        // PriorityQueue rejects a starting capacity below 1.
        if ( categories == 0 ) categories = 1;
        PriorityQueue<PrioritisedCard> leftoverQueue = new PriorityQueue<>(categories, new PriorityComparator());
        // No rounds run when nothing was queued or the prefill already reached the limit.
        boolean stillGoing = foundEligible && selectedCards.size() < mLimit;

        while(stillGoing) {
            // Calculate quotas from the full set of categories, some may be empty.
            SparseIntArray quotas = buildQuotas(categoryCounts, preloadCategoryCounts, mLimit);

            // Another round is only needed if some queue still has cards left.
            stillGoing = false;
            boolean quotaLeft = quotas.size() > 0;
            while( quotaLeft ) {
                // Take one card per pass from each category that still has quota.
                quotaLeft = false;

                for (Long categoryId : groupedCards.keySet()) {
                    PriorityQueue<PrioritisedCard> queue = groupedCards.get(categoryId);
                    if ( queue.size() < 1 ) continue;

                    int categoryNum = categoryId.intValue();
                    // A category missing from quotas reads 0 and gives no card this pass.
                    int count = quotas.get(categoryNum, 0);
                    boolean empty = false;
                    if ( count == 0 ) {
                        empty = true;
                    }
                    // quotaLeft stays true only while some category had more than one unit of
                    // quota before this pass; taking the last unit deletes the entry.
                    if (count > 1) {
                        // We still have more to take in the next pass.
                        quotaLeft = true;
                        quotas.put(categoryNum, count - 1);
                    } else {
                        quotas.delete(categoryNum);
                    }

                    if( !empty ) {
                        // Candidates from all categories pool in leftoverQueue, so the drain below
                        // picks across categories by the same priority order.
                        PrioritisedCard pCard = queue.poll();
                        leftoverQueue.add(pCard);
                    }
                    // Any card still queued means another round with fresh quotas may be needed.
                    if ( queue.size() > 0 ) {
                        stillGoing = true;
                    }
                }

                // Take any extra up to our limit.
                while( leftoverQueue.size() > 0 && selectedCards.size() < mLimit ) {
                    PrioritisedCard pCard = leftoverQueue.poll();
                    Card card = Card.getCard(mContext, pCard.cardId);
                    if ( card != null ) {
                        if (seenSubjects.contains(card.getSubjectId())) continue;
                        selectedCards.add(card);
                        seenCards.add(card.getId());
                        seenSubjects.add(card.getSubjectId());
                    }
                }

                // We have our limit of selected cards, so we are done.
                if ( selectedCards.size() >= mLimit ) {
                    stillGoing = false;
                    break;
                }
            }
        }

        // Copies the set, whose iteration order is unspecified, so that it can be sorted.
        List<Card> returnCards = new ArrayList<>(selectedCards);

        // sort cards by category ordering, subject ordering, card ordering, then creation time.
        Collections.sort(returnCards, new CustomComparator());

        return returnCards;
    }
}
