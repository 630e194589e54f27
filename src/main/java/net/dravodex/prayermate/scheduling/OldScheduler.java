/*
 * Builds the list of cards for a prayer session by running a fixed sequence of SQL queries over
 * state shared in fields. loadIndexCards resets the collected list, the seen-id set and the
 * per-category counts, prefills cards given by id, then runs the date-scheduled, day-of-month,
 * day-of-week and default loaders in that order. Each loader builds a WHERE fragment and its
 * arguments and calls fillUpQuotaWithFetchRequest, which skips ids already seen and applies each
 * category's per-session cap and the optional global limit. Because of this, cards taken by
 * earlier steps win the limited slots. The collected cards are sorted with CustomComparator before
 * they are returned.
 */
package net.dravodex.prayermate.scheduling;

import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;

import de.greenrobot.dao.query.LazyList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.CardDao;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.CategoryDao;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.orm.SubjectDao;
import net.dravodex.prayermate.orm.SubjectscheduleDao;

public class OldScheduler extends Scheduler {

    /**
     * Ids seen in the current run, including cards later rejected by a category cap, so no loader
     * offers the same card twice.
     */
    protected HashSet<Long> cardIds;
    /**
     * Number of cards taken so far per category, keyed by the category id narrowed to int.
     */
    protected SparseIntArray cardsPerCat;
    /**
     * ORDER BY text built once in loadIndexCards and reused by every fetch in the run.
     */
    protected String subjSortDescriptors;
    /**
     * Lowest category ordering included in the queries; set from the current subject's category in
     * loadIndexCards.
     */
    protected Integer firstOrdering;
    protected List<Card> setOfCards;

    private Boolean globalItemLimitOn;
    private Integer globalItemLimit;

    public OldScheduler(Context ctx, Boolean globalItemLimitOn, Integer globalItemLimit) {
        super(ctx);
        this.globalItemLimitOn = globalItemLimitOn;
        this.globalItemLimit = globalItemLimit;
    }

    /**
     * Seeds the session with the given card ids before any query runs, so these cards count toward
     * their category's cap and later fetches skip them. Ids with no card or no subject are logged
     * and skipped. Archived cards are neither added nor marked as seen. The global limit is not
     * checked here, so prefilled cards can by themselves exceed it.
     */
    protected void prefillPrayedCards(HashSet<Long> prayedCards) {
        Log.v("pm", "Prefilling "+prayedCards.size()+" card(s)");
        for (Long id : prayedCards) {
            Card card = Card.getCard(mContext, id);
            if (card==null || card.getSubject()==null) {
                Log.v("pm", "Could not find prefilled card "+id);
                continue;
            }
            if (!card.isArchivedSafe()) {
                setOfCards.add(card);
                cardIds.add(id);
                Integer cpc = cardsPerCat.get(card.getSubject().getCategoryId().intValue(), 0);
                cardsPerCat.put(card.getSubject().getCategoryId().intValue(), cpc + 1);
            }
        }
    }

    /**
     * Runs one query and appends qualifying cards to setOfCards. It returns false on every path,
     * so the || chain in loadIndexCards never short-circuits and all four loaders run. It returns
     * early when the global limit is already reached.
     */
    protected Boolean fillUpQuotaWithFetchRequest(String tableName, String extraWhereClause, String[] extraWhereArgs) {

        Boolean success = false;
        if (globalItemLimitOn && setOfCards.size()>=globalItemLimit) {
            return success;
        }
        // Rows come back in subjSortDescriptors order, and that order decides which cards take a
        // category's remaining slots.
        LazyList<Card> results = getCards(mSession.getDatabase(), extraWhereClause, extraWhereArgs, subjSortDescriptors, tableName);
        List<Card> cards = new ArrayList<Card>();
        for (Card cb : results) {
            final Long id = cb.getId();
            // An id is recorded as seen once it passes this check and has a subject and a
            // category, even if the cap loop below then rejects the card. A capped card is
            // therefore not offered again by a later loader in the same run.
            if (!cardIds.contains(id)) {
                if (cb != null && cb.getSubject() != null && cb.getSubject().getCategory() != null) {
                    String subjName = cb.getSubject().getName();
                    String catName = cb.getSubject().getCategory().getName();
                    Log.v("pm", "loading card: " + cb.getId() + " from category: " + catName + ", subject: " + subjName + " - created: " + cb.getCreated() + ", lastPrayed: " + cb.getLastPrayed() + ", anycard: " + cb.getSubject().getLastPrayedAnyCard());
                    cards.add(cb);
                    cardIds.add(cb.getId());
                }
            }
        }

        // Release result cursor
        results.close();

        // Second pass applies the caps. Example: a category with itemsPerSession 2 that already
        // holds 1 card accepts the next card, bringing its count to 2, and rejects every later
        // card from that category.
        for (int idx1 = 0; idx1 < cards.size(); idx1++) {
            final Card currentCard = cards.get(idx1);
            final Category cat = currentCard.getSubject().getCategory();
            Integer cpc = cardsPerCat.get(cat.getId().intValue(), 0);
            int itemsPerSession = cat.getItemsPerSession();
            // A stored value of 31 is handled exactly like 0, which the test below treats as no
            // per-category cap.
            if (itemsPerSession == 31) {
                    itemsPerSession = 0;
            }
            if (itemsPerSession == 0 || cpc < itemsPerSession) {
                setOfCards.add(currentCard);
                cardsPerCat.put(cat.getId().intValue(), cpc + 1);
                // we've reached our quota, so abort
                if (globalItemLimitOn && setOfCards.size() >= globalItemLimit) {
                    Log.v("pm", "we've reached our quota");
                    break;
                }
            }
        }

        return success;
    }

    /**
     * Runs last. It takes subjects whose scheduling mode is 0 or unset, plus mode-1 subjects whose
     * LastPrayedAnyCard is at or after midnight this morning, so a day-of-week subject already
     * prayed today can still appear.
     */
    private Boolean loadDefaultScheduledCards(String extraWhereClause, String[] whereClauseArgsModified) {
        Log.v("pm", "loadDefaultScheduledCards");
        if (globalItemLimitOn && setOfCards.size()>=globalItemLimit) {
            Log.v("pm", "no more room");
            return false;
        }

        String prefix = "COALESCE(<SUBJECT_TABLE>." + SubjectDao.Properties.SchedulingMode.columnName + ", 0)";

        String cond1 = prefix + " == 0";

        String cond2 = prefix + " == 1 AND <SUBJECT_TABLE>." + SubjectDao.Properties.LastPrayedAnyCard.columnName +
                " >= ?";

        String conditions = "((" + cond1 + ") OR (" + cond2 + "))";

        String midnightThisMorningM = String.valueOf(midnightThisMorning.getTime());
        String id = "subject";
        conditions += extraWhereClause;
        // Arguments follow placeholder order: this loader's own ? comes first, then the three from
        // extraWhereClause.
        String[] args = {midnightThisMorningM, whereClauseArgsModified[0], whereClauseArgsModified[1], whereClauseArgsModified[2]};
        return fillUpQuotaWithFetchRequest(id, conditions, args);
    }

    /**
     * Runs first. It loads cards of mode-2 subjects through the subjectschedule table when the
     * ScheduledDate falls in [midnightThisMorning, midnightTonight) and the card has never been
     * prayed or was last prayed before that scheduled date.
     */
    private Boolean loadCardsForToday(String extraWhereClause, String[] whereClauseArgsModified) {
        Log.v("pm", "loadCardsForToday");

        if (globalItemLimitOn && setOfCards.size()>=globalItemLimit) {
            Log.v("pm", "no more room");
            return false;
        }

        Log.v("pm", "Searching for cards between "+midnightThisMorning+" and "+midnightTonight);
        String prefix = "<SUBJECT_TABLE>." + SubjectDao.Properties.SchedulingMode.columnName;
        String prefix2 = "<SUBJSCHED_TABLE>." + SubjectscheduleDao.Properties.ScheduledDate.columnName;
        String prefix3 = "T." + CardDao.Properties.LastPrayed.columnName;

        String cond1 = "COALESCE(" + prefix + ", 0) = 2 AND " +
                prefix2 + " >= ? AND " +
                prefix2 + " < ? AND (" +
                prefix3 + " IS NULL OR " +
                prefix3 + " < " + prefix2 + ")";

        String midnightThisMorningM = String.valueOf(midnightThisMorning.getTime());
        String midnightTonightM = String.valueOf(midnightTonight.getTime());
        String id = "subjectschedule";
        String conditions = cond1 + extraWhereClause;
        String[] args = {midnightThisMorningM, midnightTonightM, whereClauseArgsModified[0], whereClauseArgsModified[1], whereClauseArgsModified[2]};
        return fillUpQuotaWithFetchRequest(id, conditions, args);
    }

    /**
     * Loads cards of mode-3 subjects whose DayOfMonth equals currentDayOfMonth and whose card has
     * not been prayed since midnight this morning. The day number is joined into the SQL text
     * rather than bound, so only four arguments are passed.
     */
    private Boolean loadCardsForDayOfMonth(String extraWhereClause, String[] whereClauseArgsModified) {
        Log.v("pm", "loadCardsForDayOfMonth");
        if (globalItemLimitOn && setOfCards.size()>=globalItemLimit) {
            Log.v("pm", "no more room");
            return false;
        }
        Log.v("pm", "Searching for cards on day of month "+currentDayOfMonth );
        String prefix = "<SUBJECT_TABLE>." + SubjectDao.Properties.SchedulingMode.columnName;
        String prefix2 = "T." + CardDao.Properties.LastPrayed.columnName;
        String prefix3 = "<SUBJSCHED_TABLE>." + SubjectscheduleDao.Properties.DayOfMonth.columnName;
        String cond1 = "COALESCE(" + prefix + ", 0) = 3 AND " +
                prefix3 + " = " + currentDayOfMonth + " AND (" +
                prefix2 + " IS NULL OR " +
                prefix2 + " < ?)";

        String id = "subjectschedule";
        String conditions = cond1 + extraWhereClause;
        String[] args = {String.valueOf(midnightThisMorning.getTime()), whereClauseArgsModified[0], whereClauseArgsModified[1], whereClauseArgsModified[2]};
        return fillUpQuotaWithFetchRequest(id, conditions, args);
    }

    /**
     * Loads cards of mode-1 subjects whose DayOfTheWeekMask has today's bit set and whose card has
     * not been prayed since midnight this morning.
     */
    private Boolean loadCardsForDayOfWeek(String extraWhereClause, String[] whereClauseArgsModified) {
        Log.v("pm", "loadCardsForDayOfWeek");
        if (globalItemLimitOn && setOfCards.size()>=globalItemLimit) {
            Log.v("pm", "no more room");
            return false;
        }
        // 0 == Sunday, 6 == Saturday
        Calendar c = Calendar.getInstance();
        c.setTime(midnightThisMorning);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6, and the
        // modulo leaves that value unchanged.
        Integer currentDayOfWeek = (c.get(Calendar.DAY_OF_WEEK) - 1) % 7;

        Log.v("pm", "Searching for cards on day of week "+currentDayOfWeek);

        String prefix = "<SUBJECT_TABLE>." + SubjectDao.Properties.SchedulingMode.columnName;
        String prefix2 = "<SUBJECT_TABLE>." + SubjectDao.Properties.DayOfTheWeekMask.columnName;
        String prefix3 = "T." + CardDao.Properties.LastPrayed.columnName;

        String cond1 = "COALESCE(" + prefix + ", 0) = 1 AND (" +
                prefix2 + " & ?) > 0 AND (" +
                prefix3 + " IS NULL OR " +
                prefix3 + " < ?)";
        // Example: Wednesday gives 3, so the mask argument is "8" and the SQL test
        // (DayOfTheWeekMask & 8) > 0 matches subjects with that bit set.
        String currentDayM = "" + (1 << currentDayOfWeek);
        String midnightThisMorningM = String.valueOf(midnightThisMorning.getTime());
        String id = "subject";
        String conditions = cond1 + extraWhereClause;
        String[] args = {currentDayM, midnightThisMorningM, whereClauseArgsModified[0], whereClauseArgsModified[1], whereClauseArgsModified[2]};
        return fillUpQuotaWithFetchRequest(id, conditions, args);
    }

    public void loadMissingCategories(Set<Long> emptyCatIds, List<Category> cats) {
        for (Category cat : cats) {
            if (!emptyCatIds.contains(cat.getId())) {
                continue;
            }
        }
    }

    /**
     * Each call rebuilds all shared fields before querying, so results from an earlier call do not
     * carry over.
     */
    @Override
    public List<Card> loadIndexCards(HashSet<Long> cardIdsToPrefill, Long currentSubjectId, Set<Long> restrictToCategoryIds)
    {
        Log.v("pm", "loadIndexCards");
        // Example: if the current subject's category has ordering 3, only categories with ordering
        // 3 or higher are queried. With no current subject or no category, the value becomes 0.
        firstOrdering = null;
        if (currentSubjectId!=null) {
            Subject subj = Subject.getSubject(mContext, currentSubjectId);
            if (subj!=null && subj.getCategory()!=null) {
                firstOrdering = subj.getCategory().getOrdering();
            }
        }

        if (firstOrdering==null) {
            firstOrdering = 0;
        }

        performAutoArchive();
        Log.v("pm", "firstOrdering is "+firstOrdering);
        List<Category> cats = Category.getVisibleCategories();

        Log.v("db", String.format("here num categories: %d", cats.size()));

        Boolean anyErrors = false;

        // These must be reset before prefillPrayedCards, which writes into all three.
        setOfCards = new ArrayList<Card>();
        cardIds = new HashSet<Long>();
        cardsPerCat = new SparseIntArray();

        final String categoryPinnedDesc = "COALESCE(<CATEGORY_TABLE>." + CategoryDao.Properties.Pinned.columnName + ", 0) desc";
        final String subjectLastSettingChangeAsc = "COALESCE(<SUBJECT_TABLE>." + SubjectDao.Properties.SchedulingTimestamp.columnName + ", 0) asc";
        final String subjectOrderingAsc = "COALESCE(<SUBJECT_TABLE>." + SubjectDao.Properties.Ordering.columnName + ", 0) asc";
        final String subjectCreatedAsc = "COALESCE(<SUBJECT_TABLE>." + SubjectDao.Properties.Created.columnName + ", 0) asc";
        // Never-prayed cards sort as 0, so they come ahead of any card that has been prayed.
        final String cardLastPrayedAsc = "COALESCE(T." + CardDao.Properties.LastPrayed.columnName + ", 0) asc";

        // Put pinned categories first when a global item limit applies
        subjSortDescriptors = "";
        if (globalItemLimitOn) {
            subjSortDescriptors += categoryPinnedDesc + ", ";
        }
        subjSortDescriptors += subjectLastSettingChangeAsc + ", "
                + subjectOrderingAsc + ", "
                + subjectCreatedAsc + ", "
                + cardLastPrayedAsc;

        // sets up midnightThisMorning etc. for the scheduling methods to use
        configureTimestamps();
        // Bound in order to the three ? in extraWhereClause: the two millisecond bounds for
        // FeedScheduleDate, then getDate()'s day of the month for FeedScheduleDayOfMonth.
        String[] whereClauseArgsModified = { String.valueOf(midnightThisMorning.getTime()), String.valueOf(midnightTonight.getTime()), String.valueOf(midnightThisMorning.getDate())};

        // Shared filter: visible categories from firstOrdering on, unarchived cards,
        // and feed cards only when unscheduled or scheduled for today
        String c1="<CATEGORY_TABLE>." + CategoryDao.Properties.Visible.columnName;
        String c2="<CATEGORY_TABLE>." + CategoryDao.Properties.Ordering.columnName;
        String c3="<SUBJECT_TABLE>." + SubjectDao.Properties.FeedId.columnName;
        String c4="T." + CardDao.Properties.FeedScheduleDate.columnName;
        String c5="T." + CardDao.Properties.FeedScheduleDayOfMonth.columnName;
        String c6="T." + CardDao.Properties.Archived.columnName;

        // Appended after each loader's own condition, which is why every loader binds these three
        // arguments after its own.
        String extraWhereClause = " AND "+c1+" = 1 " +
                "AND COALESCE("+c6+", 0) = 0 " +
                "AND ("+c3+" IS NULL " +
                "OR ("+c4+" IS NULL AND "+c5+" IS NULL) " +
                "OR ("+c4+" >= ? AND "+c4+" < ?) " +
                "OR "+c5+" = ?) " +
                "AND COALESCE("+c2+", 0) >= "+firstOrdering;

        if (cardIdsToPrefill!=null) {
            prefillPrayedCards(cardIdsToPrefill);
        }

        // Order matters. Earlier loaders fill category caps and the global limit first, and
        // cardIds keeps later loaders from repeating a card.
        anyErrors = anyErrors || loadCardsForToday(extraWhereClause, whereClauseArgsModified);
        anyErrors = anyErrors || loadCardsForDayOfMonth(extraWhereClause, whereClauseArgsModified);
        anyErrors = anyErrors || loadCardsForDayOfWeek(extraWhereClause, whereClauseArgsModified);
        anyErrors = anyErrors || loadDefaultScheduledCards(extraWhereClause, whereClauseArgsModified);

        // 5. Iterate over all displayable categories to check for empty categories
        if (!globalItemLimitOn) {
            // Runs only when no global limit applies. It removes from the empty-category ids every
            // category that received a card, and passes any left over to loadMissingCategories.
            Set<Long> empCatIds = Category.getEmptyCategoryIds(mContext);
            if (!empCatIds.isEmpty()) {
                for (Card cb : setOfCards) {
                    if (cb.getSubject()!=null && cb.getSubject().getCategory()!=null) {
                        empCatIds.remove(cb.getSubject().getCategory().getId());
                    }
                }

                if (!empCatIds.isEmpty()) {
                    loadMissingCategories(empCatIds, cats);
                }
            }
        }

        // sort the collected cards for display
        Collections.sort(setOfCards, new CustomComparator());
        if (anyErrors) {
            Log.v("pm", "errors occurred...");
        }

        // 6. return the list
        return setOfCards;
    }
}
