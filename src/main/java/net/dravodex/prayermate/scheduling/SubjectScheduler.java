/*
 * Picks which subjects make up today's session and returns them sorted by category ordering,
 * subject ordering and creation time, or one card per subject. loadScheduledSubjects first fills
 * the result with prefilled subjects: those behind the given ids, the current subject, every-time
 * subjects and today's event subjects. It then pulls eligible subjects through fetchSubjects,
 * which builds a raw SQL filter that getSubjects runs with greenDAO joins. Each eligible subject
 * is scored by buildPrioritisedSubject and queued per category. Categories with a manual session
 * limit take their top entries at once, and the rest are drawn round robin under quotas from
 * buildQuotas until mLimit is reached. State shared along the way is the inherited midnight and
 * hour fields, mFirstOrdering, and the id sets and filled-slot counts passed between these steps.
 */
package net.dravodex.prayermate.scheduling;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseIntArray;

import de.greenrobot.dao.query.Join;
import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.CardDao;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.CategoryDao;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.orm.SubjectDao;
import net.dravodex.prayermate.orm.Subjectschedule;
import net.dravodex.prayermate.orm.SubjectscheduleDao;

/**
 * Subject scheduler.
 */

public class SubjectScheduler extends Scheduler {
    // algorithm attempts to fill up schedule with at least this many items. If it can't
    // it just returns as many as possible
    private int mLimit;
    /**
     * Subjects counted by the last loadScheduledSubjects call: every prefilled subject plus each
     * eligible subject not already handled. Reset to zero at the start of each call.
     */
    private int mEligibleItemCount;
    /**
     * Ordering of the current subject's category. When set, fetchSubjects drops subjects whose
     * category ordering (null read as 0) is below it.
     */
    protected Integer mFirstOrdering;
    /**
     * Chooses the extra filter in fetchSubjects: none for eligible subjects, priority 10000 for
     * every-time subjects, and a card join with event-time tests for event subjects.
     */
    private enum EnumFetchType {kEligibleCardsFetch, kEveryTimeCardsFetch, kEventCardsFetch}

    public SubjectScheduler(Context context, Integer limit) {
        super(context);
        mLimit = limit;
        // A limit below 1 is raised to 1, so the fill loop always aims for at least one subject.
        if (mLimit < 1) mLimit = 1;
    }

    // fetch subjects that have priority set to every time
    private LazyList<Subject> fetchEveryTimeSubjects(Set<Long> setCategories) {
        // Every-time subjects always honour dates, so a day-of-week subject appears only on its
        // marked days.
        EnumFetchType fetch = EnumFetchType.kEveryTimeCardsFetch;
        boolean honourDates = true;
        return fetchSubjects(fetch, setCategories, honourDates);
    }

    // fetch subjects of the given type; honourDates also filters by the day of the week schedule
    private LazyList<Subject> fetchSubjects(EnumFetchType fetch, Set<Long> setCategories, boolean honourDates) {
        // The subject table is referenced through T, the alias the query builder gives its main
        // table. <CATEGORY_TABLE> and <CARD_TABLE> are placeholders that getSubjects swaps for
        // join prefixes, while the name card in the subqueries is used directly as a table name.
        String subjBaseName = "T";
        String subjField_SchMode = subjBaseName + "." + SubjectDao.Properties.SchedulingMode.columnName;
        String subjField_DOWMask = subjBaseName + "." + SubjectDao.Properties.DayOfTheWeekMask.columnName;
        String subjField_Priority = subjBaseName + "." + SubjectDao.Properties.PriorityLevel.columnName;
        String subjField_Id = subjBaseName + "." + SubjectDao.Properties.Id.columnName;
        String subjField_CategoryId = subjBaseName + "." + SubjectDao.Properties.CategoryId.columnName;
        String categoryTableField_Visible = "<CATEGORY_TABLE>" + "." + CategoryDao.Properties.Visible.columnName;
        String categoryTableField_Ordering = "<CATEGORY_TABLE>" + "." + CategoryDao.Properties.Ordering.columnName;
        String cardBaseName = "card";
        String cardField_SubjectId = cardBaseName + "." + CardDao.Properties.SubjectId.columnName;
        String cardTableField_Archived = "<CARD_TABLE>" + "." + CardDao.Properties.Archived.columnName;
        String cardTableField_EventTime = "<CARD_TABLE>" + "." + CardDao.Properties.EventTime.columnName;
        String cardTableField_LastPrayed = "<CARD_TABLE>" + "." + CardDao.Properties.LastPrayed.columnName;
        String subjField_FeedId = subjBaseName + "." + SubjectDao.Properties.FeedId.columnName;
        String cardField_ScheduleDate = cardBaseName + "." + CardDao.Properties.FeedScheduleDate.columnName;
        String cardField_ScheduleDayOfMonth = cardBaseName + "." + CardDao.Properties.FeedScheduleDayOfMonth.columnName;

        // The weekday is taken from midnightThisMorning, not the current instant; a Wednesday
        // gives DAY_OF_WEEK 4 and so index 3.
        Calendar cal = Calendar.getInstance();
        cal.setTime(midnightThisMorning);
        //SQLITE3 Day of Week is 0=Sun, DB 1=Sun, Calendar 1=Sun
        Integer dayOfWeekIndex = (cal.get(Calendar.DAY_OF_WEEK) - 1) % 7; // 0-based

        StringBuilder sql = new StringBuilder();
        // Only subjects in visible categories pass, and every later clause is ANDed onto this one.
        // The ? placeholders must appear in the same order as the scheduleArgs entries filled
        // below.
        sql.append(categoryTableField_Visible + " = 1 ");

        // fetch the subjects that are already there in feed and timely
        sql.append(" AND ("+subjField_FeedId+" IS NULL OR (SELECT COUNT(*) FROM "+cardBaseName+
                " WHERE "+cardField_SubjectId+" = "+subjField_Id+
                " AND (("+cardField_ScheduleDate+" IS NULL AND "+cardField_ScheduleDayOfMonth+" IS NULL)" +
                " OR ("+cardField_ScheduleDate+" >= ? AND "+cardField_ScheduleDate+" < ?) OR "+cardField_ScheduleDayOfMonth+" = ?))" +
                " > 0) ");

        // Counts the optional weekday argument, so the argument array can be sized and the
        // category positions offset.
        int scheduleArgsExtra = 0;
        String[] scheduleArgs = null;

        // fetch the subjects that are set for current time of day
        sql.append(" AND ("+subjField_FeedId+" IS NULL OR (SELECT COUNT(*) FROM "+cardBaseName+" WHERE "+cardField_SubjectId+" = "+subjField_Id+" AND "+
                "(COALESCE(minHour, 0) <= "+currentHour+") AND (COALESCE(maxHour, 0) = 0 OR maxHour > "+currentHour+
                ")) > 0)");

        // The hour subquery above inlines currentHour rather than binding it. With currentHour 14,
        // a card with minHour 9 and maxHour 12 fails, while a null or 0 maxHour is open-ended. In
        // the clause here, subjects in scheduling mode 1 need today's bit in their mask; any other
        // mode, including null, passes.
        if (honourDates) {
            sql.append(" AND (COALESCE(" + subjField_SchMode + ", 0) != 1 OR (" + subjField_DOWMask + " & ?) > 0)");
            scheduleArgsExtra++;
        }

        if (mFirstOrdering != null) {
            // mFirstOrdering is concatenated into the SQL, not bound, so it takes no slot in
            // scheduleArgs.
            sql.append(" AND COALESCE(" + categoryTableField_Ordering + ", 0) >= " + mFirstOrdering);
        }
        int setCategoriesCount = (setCategories != null) ? setCategories.size() : 0;
        int typeCount = (fetch == EnumFetchType.kEventCardsFetch) ? 2 : 0;
        // Argument layout: three slots for the feed-date subquery, then the optional weekday mask,
        // then one per category, then two for event fetches. For example, honourDates with two
        // categories and an event fetch gives 3+1+2+2 = 8.
        scheduleArgs = new String[3 + scheduleArgsExtra + setCategoriesCount + typeCount];
        // Midnights are bound as epoch milliseconds. A card's feed schedule date matches when it
        // lies in the range from midnight this morning up to, but not including, midnight tonight.
        scheduleArgs[0] = String.valueOf(midnightThisMorning.getTime());
        scheduleArgs[1] = String.valueOf(midnightTonight.getTime());
        // getDate() is the day of the month, compared with each card's feed day-of-month schedule.
        scheduleArgs[2] = String.valueOf(midnightThisMorning.getDate());

        if (honourDates) {
            // One bit per weekday, with Sunday as bit 0: Wednesday gives 1 << 3 = 8, and the SQL
            // tests mask & 8.
            int offset = (1 << dayOfWeekIndex);
            scheduleArgs[3] = "" + offset;
        }

        int pos = 3 + scheduleArgsExtra;

        if (setCategories != null) {
            sql.append(" AND " + subjField_CategoryId + " IN (");
            for (Long categId : setCategories) {
                // There is no comma before the first id, which is detected by pos still being at
                // its start value.
                if (pos > 3+scheduleArgsExtra) sql.append(", ");
                sql.append("?");
                scheduleArgs[pos] = categId.toString();
                pos++;
            }
            sql.append(")");
        }

        switch (fetch) {
            case kEveryTimeCardsFetch:
                // Priority level 10000 marks subjects to include every time.
                sql.append(" AND COALESCE(" + subjField_Priority + ", 0) = 10000");
                break;
            case kEventCardsFetch:
                sql.append(" AND COALESCE(" + cardTableField_Archived + ", 0) = 0");
                // Through the card join, a subject qualifies by any unarchived card whose event
                // time is before midnight tonight and that was either never prayed, or has its
                // event today and was last prayed before that event.
                sql.append(" AND " + cardTableField_EventTime + " IS NOT NULL AND " + cardTableField_EventTime + " < ?");
                sql.append(" AND (" + cardTableField_LastPrayed + " IS NULL OR (" + cardTableField_EventTime + " >= ? AND " + cardTableField_LastPrayed + " < " + cardTableField_EventTime + "))");
                // These fill the two slots after the category ids, in the order of the two ? in
                // the event clauses.
                scheduleArgs[pos] = String.valueOf(midnightTonight.getTime());
                scheduleArgs[pos+1] = String.valueOf(midnightThisMorning.getTime());
                break;
        }

        String where = sql.toString();
        String orderBy = "COALESCE(" + subjBaseName + "." + SubjectDao.Properties.Ordering.columnName + ", 0) asc";
        // Every-time and event subjects come least recently prayed first, then by subject
        // ordering; null counts as 0, so never-prayed subjects lead.
        if (fetch == EnumFetchType.kEveryTimeCardsFetch || fetch == EnumFetchType.kEventCardsFetch) {
            orderBy = "COALESCE(" + subjBaseName + "." + SubjectDao.Properties.LastPrayedAnyCard.columnName + ", 0) ASC," + orderBy;
        }
        String alias = "subject";
        // The card alias makes getSubjects add the card join and fill in <CARD_TABLE>; no other
        // fetch uses that placeholder.
        if (fetch == EnumFetchType.kEventCardsFetch) {
            alias = "card";
        }
        // The result is an uncached lazy list backed by a cursor, which each caller closes after
        // iterating.
        return getSubjects(mSession.getDatabase(), where, scheduleArgs, orderBy, alias);
    }

    private LazyList<Subject> fetchEligibleSubjects(Set<Long> setCategories, boolean honourDates) {
        EnumFetchType fetch = EnumFetchType.kEligibleCardsFetch;
        return fetchSubjects(fetch, setCategories, honourDates);
    }

    /**
     * Pairs a subject id with its score so the queues hold light entries; the Subject is reloaded
     * by id when it is taken from a queue.
     */
    class PrioritisedSubject {
        public PrioritisedSubject(long subjectId, float subjPriority) {
            this.subjectId = subjectId;
            this.subjPriority = subjPriority;
        }
        long subjectId;
        float subjPriority;
    }

    // return the number of seconds since the timestamp passed in, or two weeks if there is none
    protected long scoreFromTimestamp(Date timestamp) {
        // The default is fourteen days in seconds (1,209,600). A timestamp in the future gives a
        // negative score.
        long thisScore = 60*60*24*14;
        if (timestamp != null) {
            thisScore = ((new Date()).getTime() - timestamp.getTime()) / 1000;
        }
        return thisScore;
    }

    protected PrioritisedSubject buildPrioritisedSubject(Subject subject, boolean honourDates) {
        // Older scheduling timestamps give larger scores, so subjects left unscheduled for longer
        // rise in their queues.
        long thisScore = scoreFromTimestamp(subject.getSchedulingTimestamp());
        if (subject.getSchedulingTimestamp() == null) {
            // use the category / subject created date as the scheduling time if it gives a higher score
            Date subjectDate = null;
            // A null ordered flag counts as unordered. In ordered categories the category's
            // creation date is used instead of the subject's. A date 30 days old scores 2,592,000
            // and replaces the 1,209,600 default, while one only 1 day old (86,400) leaves the
            // default.
            if (Boolean.TRUE != subject.getCategory().getIsOrdered()) {
                subjectDate = subject.getCreated();
            } else {
                subjectDate = subject.getCategory().getCreated();
            }

            if (subjectDate != null) {
                long subjectScore = scoreFromTimestamp(subjectDate);
                if (subjectScore > thisScore) thisScore = subjectScore;
            }
        }

        // Mode weights apply only if no card of the subject was prayed since midnight this
        // morning. For example, 1,209,600 in mode 2 becomes 12,096,000,000, while subjects prayed
        // today keep their bare age score and fall behind.
        if (subject.getLastPrayedAnyCard() == null || subject.getLastPrayedAnyCard().before(midnightThisMorning)) {
            int mode = subject.getSchedulingMode();
            switch(mode) {
                case 3: // slightly less than event
                    thisScore = (long)(thisScore * 9000f);
                    break;
                case 2: // event
                    thisScore = (long)(thisScore * 10000f);
                    break;
                case 1: // day of the week
                    thisScore = (long)(thisScore * 8000f);
                    break;
                default:
                    break;
            }
        }

        // if it's high priority boost it, if it's low priority penalise it
        if (honourDates) {
            // Level 100 multiplies the score by 5 and level 1 divides it by 5 using integer
            // division; other levels are unchanged. Without honourDates, priority is ignored.
            int priorityLevel = subject.getPriorityLevel();
            switch(priorityLevel) {
                case 100:
                    thisScore = thisScore * 5;
                    break;
                case 1:
                    thisScore = thisScore / 5;
                    break;
            }
        }

        return new PrioritisedSubject(subject.getId(), thisScore);
    }

    // calculate quotas available per category
    private SparseIntArray buildQuotas(SparseIntArray categoryCounts, SparseIntArray slotsLeft, int maxItems) {
        // Shares maxItems among the categories in proportion to their subject counts, giving each
        // at least one slot, then subtracts slots already filled. It also consumes slotsLeft:
        // whatever it subtracts is removed from the caller's map, so repeated calls deduct each
        // filled slot only once.
        SparseIntArray quota = new SparseIntArray(categoryCounts.size());
        long totalItems = 0;
        for (int i=0; i < categoryCounts.size(); i++ ) {
            int key = categoryCounts.keyAt(i);
            int categoryItems = categoryCounts.get(key);
            totalItems += categoryItems;
        }
        // calc the quota for each category
        for (int i=0; i < categoryCounts.size(); i++ ) {
            int key = categoryCounts.keyAt(i);
            int categoryItems = categoryCounts.get(key);
            // Example: counts A=30 and B=10 with maxItems 8 give a total of 40, so A's quota is 6
            // and B's is 2. With 2 of A already filled, A's quota drops to 4 and its filled entry
            // is deleted. With 8 filled, only 6 are deducted, A gets no quota and 2 stay in
            // slotsLeft.
            int categoryQuota = categoryItems * maxItems / (int) totalItems;
            if (categoryQuota < 1) categoryQuota = 1;

            int categorySlots = slotsLeft.get(key,0);
            if (categorySlots > categoryQuota) categorySlots = categoryQuota;
            if (categorySlots > 0) {
                categoryQuota -= categorySlots;
                // now need to adjust category slots left so that it reflects the slots taken away
                categorySlots = slotsLeft.get(key,0) - categorySlots;
                if (categorySlots > 0) {
                    slotsLeft.put(key, categorySlots);
                } else {
                    slotsLeft.delete(key);
                }
            }

            // Categories whose quota is used up by filled slots are left out of the map, so the
            // round robin skips them.
            if (categoryQuota > 0) quota.put(key, categoryQuota);
        }
        return quota;
    }

    /**
     * Maps each visible category id, narrowed to int for the sparse array, to its subject count;
     * these counts set the quota shares.
     */
    private SparseIntArray buildCategoryCounts() {
        // build lists of subjects by category
        List<Category> categories = Category.getVisibleCategories();
        Log.v("Scheduler", String.format("here num categories: %d", categories.size()));
        SparseIntArray categoryCounts = new SparseIntArray(categories.size());

        for (Category category : categories) {
            categoryCounts.put(category.getId().intValue(), (int)category.getSubjectCount());
        }
        return categoryCounts;
    }

    /**
     * Uses exact equality with midnightThisMorning, so a scheduled date matches only if it holds
     * that same midnight instant.
     */
    protected boolean isSubjectDateToday(Subject subj) {
        List<Date> dates = subj.getDateSchedules(mContext);
        for (Date schDate : dates) {
            if (schDate.equals(midnightThisMorning)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches when any day-of-month schedule equals currentDayOfMonth.
     */
    protected boolean isSubjectDayOfMonthToday(Subject subj) {
        List<Integer> dates = subj.getDayOfMonthSchedules(mContext);
        for (Integer schDate : dates) {
            if (schDate.intValue() == currentDayOfMonth) {
                return true;
            }
        }
        return false;
    }

    // iterates through the cards to find out if any of them have a day
    // schedule specified for today
    protected boolean subjectIsEligibleToday(Subject subj) {
        // Mode 3 needs today's day of month and mode 2 needs today's date. Every other mode counts
        // as eligible, including mode 1, which the SQL weekday mask already filters when dates are
        // honoured.
        if (subj == null) return false;
        int mode = subj.getSchedulingMode();
        switch(mode) {
            default:
                break;
            case 3:
                return isSubjectDayOfMonthToday(subj);
            case 2: // event
                // if it's scheduled to be prayed on a certain date
                return isSubjectDateToday(subj);
        }
        return true;
    }

    private void handlePrefilledSubject(Subject subject, SparseIntArray categoryCountsFilledSlots, HashSet<Subject> resultSubjects, HashSet<Long> handledSubjectIds, HashSet<Long> countedSubjectIds) {
        // Adds the subject to the result, bumps its category's filled-slot count and records its
        // id in both id sets passed in. Subjects with no category, or whose id is already in the
        // first id set, are skipped, so each subject is placed only once.
        if (subject != null && !handledSubjectIds.contains(subject.getId()) && subject.getCategoryId() != null) {
            int categId = subject.getCategoryId().intValue();
            int intCount = categoryCountsFilledSlots.get(categId, 0) + 1;
            categoryCountsFilledSlots.put(categId, intCount);
            resultSubjects.add(subject);
            handledSubjectIds.add(subject.getId());
            countedSubjectIds.add(subject.getId());
        }
    }

    // return the number of subjects eligible for the schedule
    @Override
    public int getEligibleItemCount() {
        return mEligibleItemCount;
    }

    protected LazyList<Subject> getSubjects(SQLiteDatabase db, String where, String[] whereParams, String orderBy, String aliasName) {
        QueryBuilder<Subject> query = mSession.getSubjectDao().queryBuilder();
        // The category join is always added so that <CATEGORY_TABLE> can be filled in, which means
        // only subjects with a matching category row come back.
        Join<Subject, Category> join = query.join(SubjectDao.Properties.CategoryId, Category.class);
        String newWhere = where.replaceAll("<CATEGORY_TABLE>", join.getTablePrefix());
        orderBy = orderBy.replaceAll("<CATEGORY_TABLE>", join.getTablePrefix());
        // The alias picks a second join on subject id: schedules for subjectschedule, cards for
        // card, none otherwise. A card join can return a subject once per matching card.
        if (aliasName.equals("subjectschedule")) {
            Join<Subject, Subjectschedule> subjectScheduleJoin = query.join(SubjectDao.Properties.Id, Subjectschedule.class, SubjectscheduleDao.Properties.SubjectId);
            newWhere = newWhere.replaceAll("<SUBJSCHED_TABLE>", subjectScheduleJoin.getTablePrefix());
            orderBy = orderBy.replaceAll("<SUBJSCHED_TABLE>", subjectScheduleJoin.getTablePrefix());
        } else if (aliasName.equals("card")) {
            Join<Subject, Card> cardsJoin = query.join(SubjectDao.Properties.Id, Card.class, CardDao.Properties.SubjectId);
            newWhere = newWhere.replaceAll("<CARD_TABLE>", cardsJoin.getTablePrefix());
        }
        // The parameters bind in the order of the ? placeholders in the where string; the order
        // text is added raw, without binding.
        return query.where(new WhereCondition.StringCondition(newWhere, (Object[])whereParams)).orderRaw(orderBy).listLazyUncached();
    }

    // builds the schedule from the subjects of the given cards and returns a card for each scheduled subject
    @Override
    public List<Card> loadIndexCards(HashSet<Long> setCards, Long curSubjectId, Set<Long> setCategories) {
        // setCards holds card ids, which become the prefilled subjects. setCategories is passed on
        // as the category filter.
        HashSet<Long> prefilledSubjectIds = new HashSet<Long>(setCards.size());
        // Cards that no longer load are skipped, and several cards of one subject collapse into
        // one prefilled id.
        Iterator<Long> iter = setCards.iterator();
        while (iter.hasNext()) {
            Long cardId = iter.next();
            Card card = Card.getCard(mContext, cardId);
            if (card != null) prefilledSubjectIds.add(card.getSubjectId());
        }

        List<Subject> schedule = loadScheduledSubjects(prefilledSubjectIds, curSubjectId, setCategories, true);
        // load up a card for each of the scheduled subjects
        List<Card> result = new ArrayList(schedule.size());
        for (Subject subject : schedule) {
            // Each scheduled subject is represented by the card getAnyCard returns, in the
            // schedule's sorted order.
            result.add(subject.getAnyCard());
        }

        return result;
    }

    /**
     * Fills the schedule in stages: prefilled subjects first, then eligible subjects drawn by
     * score, then a sort with SubjectComparator. honourDates turns on the weekday mask, the
     * per-day date checks, the every-time fetch and the priority-level weighting.
     */
    @Override
    public List<Subject> loadScheduledSubjects(HashSet<Long> prefilledSubjectIds, Long curSubjectId, Set<Long> setCategories, boolean honourDates) {
        Log.v("Scheduler", "loadIndexCards");
        mEligibleItemCount = 0;

        if (curSubjectId != null) {
            Subject subject = Subject.getSubject(mContext, curSubjectId);
            // Later fetches then skip categories ordered before this one. The field is not cleared
            // here when curSubjectId is null, so a value from an earlier call still filters.
            if (subject != null && subject.getCategory() != null) mFirstOrdering = subject.getCategory().getOrdering();
        }

        // Runs before the fetches and scoring, which read the inherited midnight, day-of-month and
        // hour fields.
        configureTimestamps();

        // first off, auto archive subjects if necessary
        performAutoArchive();
        // Counts are taken after auto archiving and cover visible categories only.
        SparseIntArray categoryCounts = buildCategoryCounts();

        LazyList<Subject> subjects = fetchEligibleSubjects(setCategories, honourDates);

        // The cap of 200 only sizes the initial set capacity; mLimit still decides how many
        // subjects are taken.
        int thisLimit = (mLimit > 200) ? 200 : mLimit;
        // the final result!
        HashSet<Subject> resultSubjects = new HashSet<Subject>(thisLimit);
        HashSet<Long> resultSubjectIds = new HashSet<Long>(thisLimit);
        HashSet<Long> handledSubjectIds = new HashSet<Long>(thisLimit);
        HashSet<Long> countedSubjectIds = new HashSet<Long>(thisLimit);
        // Per-category counts of subjects already placed; buildQuotas later consumes these.
        SparseIntArray categoryCountsFilledSlots = new SparseIntArray((prefilledSubjectIds != null) ? prefilledSubjectIds.size() : 1);
        // add any prefilled subjects in
        if (prefilledSubjectIds != null) {
            Long[] prefilledSubjectIdsArray = prefilledSubjectIds.toArray(new Long[prefilledSubjectIds.size()]);
            for (Long subjectId : prefilledSubjectIdsArray) {
                Subject subject = Subject.getSubject(mContext, subjectId);
                // resultSubjectIds and handledSubjectIds are passed as the method's two id sets,
                // so each prefilled subject is recorded in both, and countedSubjectIds is left as
                // it is.
                handlePrefilledSubject(subject, categoryCountsFilledSlots, resultSubjects, resultSubjectIds, handledSubjectIds);
            }
        }

        // and also _definitely_ add in the thing the user has just finished, if applicable
        if (curSubjectId != null) {
            // The current subject is added even if it fails the date filters, so the subject just
            // finished stays in the session.
            Subject subject = Subject.getSubject(mContext, curSubjectId);
            if (subject != null) {
                handlePrefilledSubject(subject, categoryCountsFilledSlots, resultSubjects, resultSubjectIds, handledSubjectIds);
            }
        }

        // add the subjects that are set to be prayed every time.
        // if any of these subjects also come back in the eligible subjects, prefilling them here keeps them from being added again
        if (honourDates) {
            LazyList<Subject> nottoprays = fetchEveryTimeSubjects(setCategories);
            for (Subject subject : nottoprays) {
                if (subject != null && !handledSubjectIds.contains(subject.getId())) {
                    handlePrefilledSubject(subject, categoryCountsFilledSlots, resultSubjects, resultSubjectIds, handledSubjectIds);
                }
            }
            nottoprays.close();
        }

        // add event subjects for today
        LazyList<Subject> eventSubjects = fetchSubjects(EnumFetchType.kEventCardsFetch, setCategories, honourDates);
        // Event subjects are fetched even without honourDates. The card join can return a subject
        // more than once, and the handled check keeps a single entry.
        for (Subject subject : eventSubjects) {
            if (subject != null && !handledSubjectIds.contains(subject.getId())) {
                handlePrefilledSubject(subject, categoryCountsFilledSlots, resultSubjects, resultSubjectIds, handledSubjectIds);
            }
        }
        eventSubjects.close();

        // The eligible count starts with every prefilled subject and grows below by each newly
        // eligible one.
        mEligibleItemCount = resultSubjectIds.size();

        // Per-category queues with the highest score first; a category leaves this map once its
        // manual limit has been applied.
        HashMap<Long, PriorityQueue<PrioritisedSubject>> mapCategoryQueues = new HashMap<Long, PriorityQueue<PrioritisedSubject>>(6);
        // this keeps hold of queues that we realise are over their category limit. If once we've filled
        // everything up the schedule hasn't hit the limit we throw a bunch of them in
        HashMap<Long, PriorityQueue<PrioritisedSubject>> backupQueue = new HashMap<Long, PriorityQueue<PrioritisedSubject>>(6);

        // start adding in the subjects
        boolean blnNeedsMoreItems = false;
        // Subjects already placed are skipped, and with honourDates so are those failing their
        // date checks. Each remaining subject is counted once, scored and queued by category; a
        // subject without a category is counted but never queued.
        for (Subject subject: subjects) {
            Long subjectId = subject.getId();
            // subjects that are already in the schedule must not be added back in
            if (resultSubjectIds.contains(subjectId)) continue;
            if (honourDates) {
                if (!subjectIsEligibleToday(subject)) {
                    continue;
                }
            }
            // If this subject wasn't alreay handled and eligible, and
            // this subject hasn't already been counted add it to total item count for categories
            if (!handledSubjectIds.contains(subjectId) && !countedSubjectIds.contains(subjectId)) {
                mEligibleItemCount++;
                countedSubjectIds.add(subjectId);
            }
            // Any candidate that reaches this point means the round-robin fill must run.
            blnNeedsMoreItems = true;
            PrioritisedSubject prioritisedSubject = buildPrioritisedSubject(subject, honourDates);

            Long categId = subject.getCategoryId();
            if (categId != null) {
                PriorityQueue<PrioritisedSubject> queue;
                if (mapCategoryQueues.containsKey(categId) ) {
                    queue = mapCategoryQueues.get(categId);
                } else {
                    queue = new PriorityQueue<PrioritisedSubject>(20, new PriorityComparator() );
                    mapCategoryQueues.put(categId, queue);
                }
                queue.add(prioritisedSubject);
            }
        }
        subjects.close();

        Object[] objCategories = mapCategoryQueues.keySet().toArray();

        // Categories with a manual session limit are filled here first, ahead of the quota round
        // robin and without regard to mLimit. A null limit, or a category that no longer loads,
        // leaves the queue to the round robin.
        for( Object objCategId: objCategories ) {
            Long categId = (Long)objCategId;
            Category category =  Category.getCategory(categId);
            if (category == null) continue;
            Integer catSlotCount = category.getManualSessionLimit();
            if (catSlotCount == null) continue;
            if (catSlotCount >= 0) {
                // modify number of slots left based on number that are already prefilled
                int prefilled = categoryCountsFilledSlots.get(categId.intValue(),0);
                // For example, a limit of 3 with 1 subject prefilled leaves 2 slots, and a limit
                // below the prefilled count leaves 0.
                catSlotCount = catSlotCount - prefilled;
                if (catSlotCount < 0) catSlotCount = 0;
            }

            if (mapCategoryQueues.containsKey(categId)) {
                PriorityQueue<PrioritisedSubject> queue = mapCategoryQueues.get(categId);
                // a negative limit takes everything in the queue
                if (catSlotCount < 0) {
                    catSlotCount = queue.size();
                }
                int taken = 0;
                // Takes the highest scores first. Entries already handled are discarded without
                // counting, so the loop ends on reaching the limit or emptying the queue.
                while (taken < catSlotCount && queue.size() > 0) {
                    PrioritisedSubject prioritisedSubject = queue.poll();
                    Subject subject = Subject.getSubject(mContext, prioritisedSubject.subjectId);
                    if (subject != null && !handledSubjectIds.contains(subject.getId())) {
                        resultSubjects.add(subject);
                        resultSubjectIds.add(subject.getId());
                        handledSubjectIds.add(subject.getId());
                        taken++;
                    }
                }
                // store away queue for use in topping up later if necessary
                backupQueue.put(categId, queue);
                // finally remove from categories map so we don't start messing around w it
                mapCategoryQueues.remove(categId);
            }
        }

        // PriorityQueue rejects an initial capacity below 1, so an empty map still sizes the pile
        // at 1.
        int queueSize = mapCategoryQueues.size();
        if (queueSize == 0) queueSize = 1;

        PriorityQueue<PrioritisedSubject> queueFinal = new PriorityQueue<PrioritisedSubject>(queueSize, new PriorityComparator());

        // If prefilled and manual-limit subjects already reach mLimit, the round robin is skipped.
        if (resultSubjects.size() >= mLimit) blnNeedsMoreItems = false;

        // if blnNeedsMoreItems, or if the schedule is still less than max need to keep filling up schedule
        while (blnNeedsMoreItems) {
            // now organise them in order
            // need to count through each category in a round robin fashion
            SparseIntArray slots = buildQuotas(categoryCounts, categoryCountsFilledSlots, mLimit);

            // Quotas are rebuilt on each outer pass. Because buildQuotas removes the filled slots
            // it deducts, later passes deduct less and get larger quotas. An empty quota map ends
            // the pass at once.
            boolean blnNoMoreItems = true;

            int slotCount = slots.size();

            if (slotCount > 0) {
                blnNoMoreItems = false;
            }
            blnNeedsMoreItems = false;

            while (!blnNoMoreItems) {
                // Stays true unless some category still has more than one slot after this round.
                boolean blnAllDone = true;

                // pop next item off each queue
                Iterator<Long> iter = mapCategoryQueues.keySet().iterator();
                // Each round takes at most one subject, the highest scored, from every category
                // queue that still has quota.
                while (iter.hasNext()) {
                    Long categId = iter.next();
                    PriorityQueue<PrioritisedSubject> queue = mapCategoryQueues.get(categId);
                    if (queue.size() > 0) {
                        boolean blnSlotsLeft = false;
                        int categKeyInt = categId.intValue();
                        Integer slotCount2 = slots.get(categKeyInt,0);
                        // if this category has no quota left, its subject stays in its queue
                        if (slotCount2 == 0) {
                            // The category has no quota left, so it keeps its subject this round.
                            blnSlotsLeft = true;
                        } else if (slotCount2 > 1) {
                            // One slot is used and more remain, so another round is needed.
                            slots.put(categKeyInt, (slotCount2.intValue()-1));
                            blnAllDone = false;
                        } else {
                            // The last slot is used; the deleted entry reads as 0 in later rounds.
                            slots.delete(categKeyInt);
                        }

                        // remove item from queue and push it into the queue we treat as the pile
                        if (!blnSlotsLeft) {
                            PrioritisedSubject prioritisedSubject = queue.poll();
                            queueFinal.add(prioritisedSubject);
                        }
                    }

                    // check to see if we need to grab more from the source list
                    if (queue.size() > 0) {
                        // A queue with subjects left after this round asks for another outer pass
                        // with fresh quotas.
                        blnNeedsMoreItems = true;
                    }
                }

                // The round's picks leave the pile highest score first, so subjects from different
                // categories compete by score until mLimit; subjects already handled are dropped.
                while (queueFinal.size() > 0 && resultSubjects.size() < mLimit) {
                    PrioritisedSubject prioritisedSubject = queueFinal.poll();
                    Long subjectId = prioritisedSubject.subjectId;
                    Subject subject = Subject.getSubject(mContext, subjectId);
                    if (subject != null) {
                        if (!handledSubjectIds.contains(subject.getId())) {
                            resultSubjects.add(subject);
                            resultSubjectIds.add(subject.getId());
                            handledSubjectIds.add(subject.getId());
                        }
                    }
                }

                // if we have enough, break out
                if (resultSubjects.size() >= mLimit) {
                    blnNoMoreItems = true;
                    blnNeedsMoreItems = false;
                    break;
                }
                // Only with a category filter, once no category has quota beyond this round and no
                // queue has subjects left, do the leftovers of manual-limit categories join the
                // round robin to top up the schedule. Otherwise the inner loop ends.
                if (setCategories != null && blnAllDone && !blnNeedsMoreItems && !backupQueue.isEmpty()) {
                    // add items from the backup queue
                    mapCategoryQueues.putAll(backupQueue);
                    backupQueue.clear();
                } else if (blnAllDone) {
                    blnNoMoreItems = true;
                }
            }
        }

        // The set has no order, so the final order comes only from SubjectComparator.
        List<Subject> result = new ArrayList(resultSubjects);
        Collections.sort(result, new SubjectComparator());
        return result;
    }

    private class PriorityComparator implements Comparator<PrioritisedSubject>{
        @Override
        public int compare(PrioritisedSubject a, PrioritisedSubject b) {
            // Compares b to a, so higher scores sort first and poll returns the highest score.
            Float priorityA = a.subjPriority; Float priorityB = b.subjPriority;
            // higher priority values trump lower ones.
            return Float.valueOf(priorityB).compareTo(priorityA);
        }
    }

    public class SubjectComparator implements Comparator<Subject> {
        @Override
        public int compare(Subject a, Subject b) {
            // Sorts by category ordering, then subject ordering, then creation date, all
            // ascending. A missing category counts as ordering 0 and a missing creation date as
            // the epoch; subjects equal on all three compare as 0.
            int catOrdering1 = 0, catOrdering2 = 0;
            if (a.getCategory() != null) catOrdering1 = a.getCategory().getSafeOrdering();
            if (b.getCategory() != null) catOrdering2 = b.getCategory().getSafeOrdering();
            int sOrdering1 = a.getSafeOrdering();
            int sOrdering2 = b.getSafeOrdering();

            Date time1 = a.getCreated();
            Date time2 = b.getCreated();
            if (time1 == null) time1 = new Date(0);
            if (time2 == null) time2 = new Date(0);

            if (catOrdering1 == catOrdering2) {
                if (sOrdering1 == sOrdering2) {
                    return time1.compareTo(time2);
                } else {
                    if (sOrdering1 < sOrdering2) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            } else {
                if (catOrdering1 < catOrdering2) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }
    }
}
