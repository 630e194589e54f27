/*
 * Holds the persistence and query logic for a prayer subject stored through greenDAO: creating and
 * deleting subjects, moving them between categories, archiving them, storing their schedules,
 * finding their photos, and choosing which cards to show for today or in which stack. Nearly every
 * instance method first casts itself to Subject through getAsSubjectOrNull and does nothing, or
 * returns an empty or null result, when the runtime type is not Subject. All reads and writes go
 * through the shared DAO session from getSession(), and several flows depend on call order. For
 * example, createSubject stores defaults before inserting the row, and deleteSubject removes
 * cards, schedules and attachments before the subject row itself. Reminder rescheduling through
 * AlarmReceiver happens once, after any card with an event time is archived or deleted.
 */
package net.dravodex.prayermate.orm;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravodex.prayermate.AlarmReceiver;
import net.dravodex.prayermate.PMDateHelper;
import net.dravodex.prayermate.attachments.FileAttacher;
import net.dravodex.prayermate.firebase.FirebaseORMMapper;
import net.dravodex.prayermate.firebase.SubjectFirebaseMapper;
import net.dravodex.prayermate.onboarding.OnboardingUtils;
import net.dravodex.prayermate.slides.PrayerSlideFragment;
import net.dravodex.prayermate.slides.subject.CardStack;
import net.dravodex.prayermate.slides.subject.SubjectFragment;

/**
 * Abstract base whose concrete subclass Subject supplies the generated column accessors; compareTo
 * sorts by the ordering column and then by id.
 */
public abstract class SubjectBase extends ORMOrderedObject implements Comparable<Subject> {

	public static final int kPriorityEveryTime = 10000;

	/**
	 * Values written to the scheduling mode column: init stores the default, setDates stores the
	 * date mode and setDaysOfMonth stores the day-of-month mode, each alongside matching rows in
	 * the subject schedule table.
	 */
	public static final int kSchedulingModeDefault = 0;
	public static final int kSchedulingModeDayOfWeek = 1;
	public static final int kSchedulingModeDate = 2;
	public static final int kSchedulingModeDayOfMonth = 3;
	/**
	 * Raw category link implemented by the subclass; setCategory wraps the setter so that
	 * auto-archive reversal, onboarding flags and category subject caches stay in step.
	 */
	protected abstract Category get_category_private();
	protected abstract void   set_category_private(Category category);

	/**
	 * init runs before addToDatabase so that the inserted row already carries the creation date
	 * and zeroed counters. The optional card is linked only after the insert, so it refers to a
	 * subject that already has a generated id.
	 */
	public static Subject createSubject(Context context, boolean withCard) {
		Subject subject = new Subject();
		subject.init();
		subject.addToDatabase();

		if (withCard) {
			Card card = Card.createCard(context);
			card.setSubject(subject);
			card.update();
		}

		return subject;
	}

	/**
	 * A null id short-circuits to null without querying; a missing row also yields null rather
	 * than an exception.
	 */
	public static  Subject getSubject(Context ctx, Long aId) {
		if (aId == null) {
			return null;
		}
		QueryBuilder<Subject> qb = getQueryBuilder(ctx);
		List<Subject> aSubject = qb.where(SubjectDao.Properties.Id.eq(aId)).limit(1).list();
		return aSubject.size() > 0 ? aSubject.get(0) : null;
	}

	/**
	 * Returns 0 when no DAO session exists, instead of failing on a null builder.
	 */
	public static long getCount(Context ctx) {
		QueryBuilder<Subject> qb = getQueryBuilder(ctx);
		return qb != null ? qb.buildCount().count() : 0;
	}

	@Override
	public boolean isSubject() {
		return true;
	}

	// Field accessors

	private Subject getAsSubjectOrNull() {
		if (this instanceof Subject) {
			return (Subject) this;
		}
		return null;
	}

	// Raw data model

	public void init() {
		Subject asSubject = getAsSubjectOrNull();
		if (asSubject != null) {
			asSubject.setCreated      			(new Date());
			asSubject.setLastModified 			(new Date());
			asSubject.setSchedulingMode       	(kSchedulingModeDefault);
			asSubject.setSeenCountAnyCard		(0);
			asSubject.setDayOfTheWeekMask		(0);
			asSubject.setOrdering				(0);
		}
	}

	// Other data access helpers

	public static QueryBuilder<Subject> getQueryBuilder(Context ctx) {
		DaoSession session = getSession();
		if (session != null) {
			return session.getSubjectDao().queryBuilder();
		}
		return null;
	}

	/**
	 * The target category must be non-null unless it equals the existing one, because it is
	 * dereferenced for its visibility and id below.
	 */
	public void setCategory(Category aCategory) {

        boolean categoryChanged = false;
        // A subject not yet saved is treated as uncategorised, so any non-null target counts as a
        // category change.
        Category existingCategory = isInDatabase() ? this.get_category_private() : null;

        // This compares references: passing the same Category object does nothing, while a
        // different object with the same id carries on and resets caches without flagging a
        // change.
        if (existingCategory == aCategory) {
            return;
        }

        // If moving from a non-visible category to a visible one,
        // then reverse any autoarchiving which might be in place
        Subject asSubject = getAsSubjectOrNull();
        if (
                asSubject != null
                        &&
                        existingCategory != null)
        {
            // A null visibility on the old category counts as hidden, while the new category must
            // be exactly Boolean.TRUE. Moving from a hidden list to a visible one therefore brings
            // back auto-archived cards.
            if (Boolean.TRUE != existingCategory.getVisible() && Boolean.TRUE == aCategory.getVisible()) {
                for (Card card : asSubject.getCards()) {
                    // Only do it for normal cards!
                    if (
                            Boolean.TRUE == card.getArchived()
                                    && card.getThreadId() == null
                                    && card.getEventTime() == null
                            )
                    {
                        card.setArchived(false);
                        card.setArchivedDate(null);
                        card.update();
                    }
                }
            }
        }

        // The old category's cached subject list is reset so that it is read again without this
        // subject. A change is flagged only when the ids differ.
        if (existingCategory != null) {
            Log.d("pm", "Part of the problem is " + existingCategory.getName());
            existingCategory.resetSubjects	();
            if (!existingCategory.getId().equals(aCategory.getId())) {
            	categoryChanged = true;
            }
        } else {
        	categoryChanged = true;
		}

		if (categoryChanged) {
            // On a real change, the onboarding flag for the target list is set to false;
            // setCategoryForUncategorised overwrites it afterwards.
            OnboardingUtils.setListOnboarding(getApplication().getBaseContext(), aCategory.getId(), false);
        }

		// The link is stored before the new category's cache is reset, so the reread subject list
		// includes this subject.
		this.set_category_private	(aCategory);

		if (aCategory != null) {
			aCategory.resetSubjects	();
		}
	}

	/**
	 * setCategory may set the flag to false, so setting it to true afterwards means true wins for
	 * this path.
	 */
	public void setCategoryForUncategorised(Category category) {
        setCategory(category);
        OnboardingUtils.setListOnboarding(getApplication().getBaseContext(), category.getId(), true);
    }

	public Category getCategory() {
		return this.get_category_private();
	}

	/**
	 * Moves the subject into the archive category and clears its auto-archive date. For normal
	 * subjects it only checks whether any card has an event time; for feed subjects it deletes
	 * every card. The subject is saved once at the end.
	 */
	public void archive(Context ctx) {
		boolean scheduledCards = false;

		Subject asSubject = getAsSubjectOrNull();
		if (asSubject != null) {
			asSubject.setCategory			(Category.getArchiveCategory());
			asSubject.setAutoArchiveDate	(null);

			List<Card> cards = asSubject.getCards();
			// The loop breaks at the first card with an event time, because a single such card is
			// enough to require rescheduling reminders.
			if (!asSubject.isFeed()) {
				for (Card card : cards) {
					if (card.getEventTime() != null) {
						scheduledCards = true;
						break;
					}
				}
			} else {
				// Delete all the feed cards
				for (int i=0; i<cards.size(); i++) {
					Card card = cards.get(i);
					if (card != null) {
						Card.deleteCard(ctx, card);
					}
				}
			}

			asSubject.update();
		}

		// Reminders are rescheduled once, after the category change has been saved.
		if (scheduledCards) {
			AlarmReceiver.rescheduleReminders(ctx);
		}

	}

	@Override
	public Long addToDatabase() {
		Subject asSubject = getAsSubjectOrNull();
		if (asSubject != null) {
			getSession().getSubjectDao().insert(asSubject);
			return asSubject.getId();
		}
		return 0L;
	}

	/**
	 * Bulk-deletes every schedule row for this subject in SQL. Because entities are not detached,
	 * already loaded Subjectschedule objects stay in the session's identity scope.
	 */
	public void clearSubjectScheduleData(Context ctx) {
		Subject asSubject = getAsSubjectOrNull();
		if (asSubject == null || ctx == null) {
			return;
		}

		// Delete the existing ones
		DaoSession session = getSession();
		QueryBuilder<Subjectschedule> deleteBuilder = session.getSubjectscheduleDao().
				queryBuilder().where(SubjectscheduleDao.Properties.SubjectId.eq(asSubject.getId()));
		DeleteQuery<Subjectschedule> bd = deleteBuilder.buildDelete();
		bd.executeDeleteWithoutDetachingEntities();
	}

	/**
	 * Replaces the whole schedule. It clears the weekday mask, switches to day-of-month mode,
	 * saves the subject, deletes the old rows, then adds one row per entry. For example, [1, 15]
	 * yields two rows with day 1 and day 15. A null list leaves the mode set with no rows, and
	 * duplicate days produce duplicate rows.
	 */
	public void setDaysOfMonth(Context ctx, ArrayList<Integer> daysOfMonth) {
		Subject asSubject = getAsSubjectOrNull();
		if (asSubject == null || ctx == null) {
			return;
		}
		DaoSession session = getSession();

		asSubject.setDayOfTheWeekMask	(0);
		asSubject.setSchedulingMode		(kSchedulingModeDayOfMonth);
		asSubject.setLastModified		(new Date());
		asSubject.update();

		// Delete the existing ones
		QueryBuilder<Subjectschedule> deleteBuilder = session.getSubjectscheduleDao().
				queryBuilder().where(SubjectscheduleDao.Properties.SubjectId.eq(asSubject.getId()));
		DeleteQuery<Subjectschedule> bd = deleteBuilder.buildDelete();
		bd.executeDeleteWithoutDetachingEntities();

		if (daysOfMonth != null) {
			for (int i=0; i<daysOfMonth.size(); i++) {
				Subjectschedule subjectSchedule = Subjectschedule.createSubjectschedule(ctx);
				subjectSchedule.setSubject(asSubject);
				// Both the relation and the raw subject id column are set on the new row before it
				// is saved.
				subjectSchedule.setSubjectId(asSubject.getId());
				subjectSchedule.setDayOfMonth	(daysOfMonth.get(i));
				subjectSchedule.update			();
			}
		}
	}

	/**
	 * Follows the same pattern as setDaysOfMonth, but clears old rows through
	 * clearSubjectScheduleData. The dates list is iterated directly, so it must be non-null; an
	 * empty list leaves date mode with no rows.
	 */
	public void setDates(Context ctx, ArrayList<Date> dates) {
		Subject asSubject = getAsSubjectOrNull();
		if (asSubject == null || ctx == null) {
			return;
		}

		asSubject.setDayOfTheWeekMask	(0);
		asSubject.setSchedulingMode		(kSchedulingModeDate);
		asSubject.setLastModified		(new Date());
		asSubject.update				();

		clearSubjectScheduleData(ctx);

		for (Date date : dates) {
			Subjectschedule subjectSchedule = Subjectschedule.createSubjectschedule(ctx);
			subjectSchedule.setSubject		(asSubject);
			subjectSchedule.setScheduledDate(date);
			subjectSchedule.update			();
		}
	}

	/**
	 * Returns an empty list, never null, when this is not a Subject or ctx is null. Only rows with
	 * a scheduled date are returned, earliest first.
	 */
	public ArrayList<Date> getDateSchedules(Context ctx) {
		ArrayList<Date> values = new ArrayList<Date>();

		Subject asSubject = getAsSubjectOrNull();
		if (asSubject == null || ctx == null) {
			return values;
		}

		DaoSession session = getSession();
		QueryBuilder<Subjectschedule> qb = session.getSubjectscheduleDao().queryBuilder().where(SubjectscheduleDao.Properties.SubjectId.eq(asSubject.getId()),
				SubjectscheduleDao.Properties.ScheduledDate.isNotNull());

		List<Subjectschedule> schedules = qb.orderAsc(SubjectscheduleDao.Properties.ScheduledDate).list();

		for (int i=0; i<schedules.size(); i++) {
			values.add(schedules.get(i).getScheduledDate());
		}

		return values;
	}

	/**
	 * Only rows with a day of month are returned, in ascending order; for example, stored days 15
	 * and 1 come back as [1, 15].
	 */
	public ArrayList<Integer> getDayOfMonthSchedules(Context ctx) {
		ArrayList<Integer> values = new ArrayList<Integer>();

		Subject asSubject = getAsSubjectOrNull();
		if (asSubject == null || ctx == null) {
			return values;
		}

		DaoSession session = getSession();
		QueryBuilder<Subjectschedule> qb = session.getSubjectscheduleDao().queryBuilder().where(SubjectscheduleDao.Properties.SubjectId.eq(asSubject.getId()),
				SubjectscheduleDao.Properties.DayOfMonth.isNotNull());
		List<Subjectschedule> schedules = qb.orderAsc(SubjectscheduleDao.Properties.DayOfMonth).list();

		for (int i=0; i<schedules.size(); i++) {
			values.add(schedules.get(i).getDayOfMonth());
		}

		return values;
	}

	/**
	 * Removal happens in this order: reset the category cache, delete the cards while noting any
	 * event times, unsubscribe the feed, clear schedules, delete attachments together with their
	 * files, and finally delete the subject row.
	 */
	public static void deleteSubject(Context ctx, Subject aSubject) {
		if (aSubject == null) {
			return;
		}

        if (aSubject.getCategory() != null) {
            aSubject.getCategory().resetSubjects();
        }

        // Get the cards, which we need to cancel reminders etc etc
        boolean alarmChanged 	= false;
        List<Card> cards 	= aSubject.getCards();
		if (cards != null) {
			for (int i=0; i<cards.size(); i++) {
				Card card = cards.get(i);
				if (card != null){
				    // A deleted card with an event time may have had a pending reminder, so
				    // rescheduling is requested once after everything is gone.
				    if (card.getEventTime() != null) {
				        alarmChanged = true;
                    }
					Card.deleteCard(ctx, card);
				}
			}
		}

		// If it's a feed, we want to unsubscribe from it
		Feed feed = aSubject.getFeed();
		if (feed != null) {
			feed.setSubscribedAt(null);
			feed.update			();
		}


		aSubject.clearSubjectScheduleData(ctx);
		aSubject.deleteAttachments		(ctx, true);
		aSubject.delete					();

		if (alarmChanged) {
			AlarmReceiver.rescheduleReminders(ctx);
		}
	}

	/**
	 * Deletes only photo-type attachments, removing their files through the caller's FileAttacher.
	 * The attachment cache is reset only when something was deleted, so the next getAttachments
	 * reloads.
	 */
	public void removePhotoAttachments(Context ctx, FileAttacher fileAttacher) {

		Subject asSubject = getAsSubjectOrNull();
		if (asSubject != null && ctx != null && asSubject.getAttachments() != null) {
			boolean	anyDeleted	= false;

			List<Attachment> attachments = asSubject.getAttachments();

			for (int i=0; i<attachments.size(); i++) {
				Attachment attachment = attachments.get(i);

				if (attachment != null && attachment.getAttachmentType().intValue() == Attachment.kPhotoAttachmentType) {
					anyDeleted	= true;
					attachment.deleteSelfIncludingFile(ctx, fileAttacher);
				}
			}

			if (anyDeleted) {
				asSubject.resetAttachments();
			}
		}
	}

	/**
	 * Deletes every attachment. deleteFiles chooses between removing the stored file plus the row,
	 * or only the row. A FileAttacher is built here even when deleteFiles is false.
	 */
	public void deleteAttachments(Context ctx, boolean deleteFiles) {
		Subject asSubject = getAsSubjectOrNull();
		if (asSubject != null && ctx != null && asSubject.getAttachments() != null) {
			boolean	anyDeleted	= false;

			List<Attachment> attachments = asSubject.getAttachments();
			FileAttacher fileAttacher = new FileAttacher(ctx);

			for (int i=0; i<attachments.size(); i++) {
				Attachment attachment = attachments.get(i);

				if (attachment != null) {
					anyDeleted	= true;

					if (deleteFiles) {
						attachment.deleteSelfIncludingFile(ctx, fileAttacher);
					} else {
						attachment.delete();
					}
				}
			}

			if (anyDeleted) {
				asSubject.resetAttachments();
			}
		}
	}

	/**
	 * Local-only variant of addPhotoAttachment; it passes a null remote URL.
	 */
	public Attachment addPhotoAttachment(Context ctx, String photoPath) {
        Log.d("pm", "The path is " + photoPath);

		return addPhotoAttachment(ctx, photoPath, null);
	}

	/**
	 * The attachment is linked to this subject, marked as present locally, typed as a photo, and
	 * saved through update. A non-Subject gets null and nothing is created.
	 */
	public Attachment addPhotoAttachment(Context ctx, String photoPath, String remotePhotoPath) {
		if (getAsSubjectOrNull() != null) {
			Attachment attachment = Attachment.createAttachment();
			attachment.setSubject	(getAsSubjectOrNull());
			attachment.setRemoteUrl	(remotePhotoPath);
			attachment.setLocalPath	(photoPath);
			attachment.setHasLocally(true);
			attachment.setAttachmentType(Attachment.kPhotoAttachmentType);
			attachment.update		();
			return attachment;
		}

		return null;
	}

	/**
	 * Returns true at the first photo-type attachment that is not blank. Attachments with a null
	 * type are skipped rather than dereferenced.
	 */
	public boolean hasAttachedPhoto() {
		Subject asSubject = getAsSubjectOrNull();
		if (asSubject != null && asSubject.getAttachments() != null) {
			for (int i=0; i<asSubject.getAttachments().size(); i++) {
				Attachment attachment = asSubject.getAttachments().get(i);
				if (attachment != null) {
					if (attachment.getAttachmentType() != null) {
						if (attachment.getAttachmentType().intValue() == Attachment.kPhotoAttachmentType) {
                            if (!attachment.isBlank()) {
                                return true;
                            }
						}
					}
				}
			}
		}

		return false;
	}

	public List<String> getPhotoPaths() {
		return getPhotoPaths(null);
	}

	public List<String> getPhotoPaths(final AttachmentListener attachmentListener) {
		return getPhotoPaths(attachmentListener, false);
	}

	/**
	 * Works only for subjects already in the database. It collects each photo attachment's
	 * verified local path, skipping null or empty results. The listener is passed through both to
	 * the per-attachment lookup and to the category lookup. The category's photos are used only
	 * when the subject has none of its own and returnCategoryPhotoIfNoOwn is true.
	 */
	public List<String> getPhotoPaths(final AttachmentListener attachmentListener, boolean returnCategoryPhotoIfNoOwn) {
        List<String> photoPaths = new ArrayList<>();

		Subject asSubject = getAsSubjectOrNull();
		if (asSubject != null && asSubject.isInDatabase()) {
			List<Attachment> attachments = asSubject.getAttachments();

			if (attachments != null) {
				for (int i=0; i<asSubject.getAttachments().size(); i++) {
					Attachment attachment = asSubject.getAttachments().get(i);
					if (attachment != null) {
						if (attachment.getAttachmentType() != null) {
							if (attachment.getAttachmentType().intValue() == Attachment.kPhotoAttachmentType) {
								String existingPath = Attachment.requestAndVerifyLocalPath(attachment, attachmentListener);
								if (existingPath != null && existingPath.length() != 0) {
									photoPaths.add(existingPath);
                                }
							}
						}
					}
				}
			}

			if (photoPaths.isEmpty()
                    && returnCategoryPhotoIfNoOwn
                    && asSubject.getCategory() != null) {
				for (String categoryPhotoPath : asSubject.getCategory().getPhotoPaths(attachmentListener)) {
                    photoPaths.add(categoryPhotoPath);
				}
			}

		}

		return photoPaths;
	}

	/**
	 * Returns one more than the highest ordering among subjects in the category; for example, a
	 * maximum of 4 gives 5. With no subjects, MAX yields NULL, which the Android cursor reads as
	 * 0, so the result is 1. categoryID must be non-null.
	 */
	public static Integer getNewSubjectOrdering(Context ctx, Long categoryID) {
		String ordering = SubjectDao.Properties.Ordering.columnName;
		SQLiteDatabase db = getSession().getDatabase();
		Cursor cursor = db.rawQuery("SELECT MAX(" + ordering + ") AS " + ordering
				+ " FROM subject WHERE " + SubjectDao.Properties.CategoryId.columnName
				+ " = " + categoryID.toString(), null);
		cursor.moveToFirst();
		int currentOrdering = cursor.getInt(cursor.getColumnIndexOrThrow(ordering));
		cursor.close();
		return currentOrdering + 1;
	}

	/**
	 * Matches subjects prayed strictly after the cutoff, newest first; subjects with no
	 * last-prayed time never match.
	 */
	public static List<Subject> getRecentlyPrayed(Context ctx, Date cutoffDate) {

		DaoSession session = getSession();
		QueryBuilder<Subject> qb = session.getSubjectDao().queryBuilder().where(SubjectDao.Properties.LastPrayedAnyCard.gt(cutoffDate));
		List<Subject> subjects = qb.orderDesc(SubjectDao.Properties.LastPrayedAnyCard).list();

		return subjects;
	}

	/**
	 * Each subject is shown in the slideshow through a new SubjectFragment.
	 */
	public PrayerSlideFragment createFragment() {
		return new SubjectFragment();
	}

	/**
	 * Returns the first card in the order of the cards relation, or null when there are none.
	 */
	public Card getAnyCard() {
		Subject asSubject = getAsSubjectOrNull();
		if (asSubject != null) {
			List<Card> cards = asSubject.getCards();
			if (cards.size() > 0) {
				return cards.get(0);
			}
		}
		return null;
	}

	/**
	 * cardsForToday sorts by last prayed time in descending order, so this is the most recently
	 * prayed card that is due now. In SQLite, never-prayed cards sort last in descending order.
	 */
	public Card getFeedCardForToday(Context context) {
		Subject asSubject = getAsSubjectOrNull();
		if (asSubject != null) {
			List<Card> cards = cardsForToday(context, asSubject);
			if (cards != null && cards.size() > 0) {
				return cards.get(0);
			}
		}
		return null;
	}

	/**
	 * Returns null only for a non-Subject; otherwise it returns today's list, which may be empty.
	 */
	public List<Card> getFeedCardsForToday(Context context) {
		Subject asSubject = getAsSubjectOrNull();
		if (asSubject == null) {
			return null;
		}

		return cardsForToday(context, asSubject);
	}

	/**
	 * Cards are sorted by schedule date, day of month, min hour and max hour, with nulls first
	 * under SQLite ascending order. The first card that is undated, dated today or later, or has a
	 * day of month on or after today's is chosen. Following cards are added while they share
	 * exactly the same date and day of month. For example, on the 10th, days 5, 12, 12 and 20 give
	 * both cards for the 12th.
	 */
	public List<Card> getFallbackFeedCards(Context context) {

		List<Card> allCards = getCardQueryBuilder(context).
				where(CardDao.Properties.SubjectId.eq(getId())).
				orderAsc(
						CardDao.Properties.FeedScheduleDate,
						CardDao.Properties.FeedScheduleDayOfMonth,
						CardDao.Properties.MinHour,
						CardDao.Properties.MaxHour).
				list();

		// Local midnight; today.getDate() below is the local day of the month used for the
		// day-of-month comparison.
		Date today = PMDateHelper.midnightThisMorning();

		List<Card> fallbackCards = new ArrayList<>();
		boolean cardChosen = false;
		Date lastDate = null;
		Integer lastDayOfMonth = null;
		for (Card card : allCards) {

			Date feedScheduleDate = card.getFeedScheduleDate();
			Integer feedScheduleDayOfMonth = card.getFeedScheduleDayOfMonth();

			if (!cardChosen) {
                boolean eligibleForToday =
                        (feedScheduleDate == null && feedScheduleDayOfMonth == null)
                        ||
                        (feedScheduleDate != null && !feedScheduleDate.before(today))
                        ||
                        (feedScheduleDayOfMonth != null && feedScheduleDayOfMonth >= today.getDate());

                if (eligibleForToday) {
                    fallbackCards.add(card);
                    cardChosen = true;

                    lastDate = feedScheduleDate;
                    lastDayOfMonth = feedScheduleDayOfMonth;
                }
            } else {
                // Null matches only null, so an undated group ends at the first dated card and the
                // reverse.
                boolean sameAsLastDate =
                        (feedScheduleDate == null && lastDate == null)
                        ||
                        (feedScheduleDate != null && feedScheduleDate.equals(lastDate));

                boolean sameAsLastDayOfMonth =
                        (feedScheduleDayOfMonth == null && lastDayOfMonth == null)
                        ||
                        (feedScheduleDayOfMonth != null && feedScheduleDayOfMonth.equals(lastDayOfMonth));

                if (sameAsLastDate
                        && sameAsLastDayOfMonth
                        )
                {
                    fallbackCards.add(card);
                } else {
                    break;
                }
            }
		}

		// If nothing to show, return the latest
		if (fallbackCards.isEmpty() && !allCards.isEmpty()) {
			fallbackCards.add(allCards.get(allCards.size() - 1));
		}

		return fallbackCards;
	}

	/**
	 * Three conditions must all hold. First, the card is dated within today, or its day of month
	 * equals today's, or it has neither. Second, min hour is null or at most the current hour.
	 * Third, max hour is null or greater than the current hour. At 14:00, a card with hours 9 to
	 * 17 is included, but one with max hour 14 is not.
	 */
	private List<Card> cardsForToday(Context context, Subject aSubject)
	{
		Date t = PMDateHelper.midnightThisMorning	();
		int dayOfMonth = (new Date()).getDate		();
		// The end of the day range is midnight plus 86,400,000 ms, which is 24 hours, and the
		// range excludes it.
		Date tMorning = new Date(t.getTime()		+ 86400000L);
        int currentHour = new Date().getHours();
		QueryBuilder<Card> qb = getCardQueryBuilder(context);
		List<Card> cards = qb.where(
				qb.and(
						CardDao.Properties.SubjectId.eq(aSubject.getId()),
						qb.or(
								qb.and(
										CardDao.Properties.FeedScheduleDate.ge(t.getTime()),
										CardDao.Properties.FeedScheduleDate.lt(tMorning.getTime())
								),
								CardDao.Properties.FeedScheduleDayOfMonth.eq(dayOfMonth),
								qb.and(
										CardDao.Properties.FeedScheduleDate.isNull(),
										CardDao.Properties.FeedScheduleDayOfMonth.isNull()
								)

						),
                        qb.or(
                                CardDao.Properties.MinHour.isNull(),
                                qb.and(
                                        CardDao.Properties.MinHour.isNotNull(),
                                        CardDao.Properties.MinHour.le(currentHour)
                                )
                        ),
                        qb.or(
                                CardDao.Properties.MaxHour.isNull(),
                                qb.and(
                                        CardDao.Properties.MaxHour.isNotNull(),
                                        CardDao.Properties.MaxHour.gt(currentHour)
                                )
                        )
				)

		).orderDesc(CardDao.Properties.LastPrayed).list();

		return cards;
	}

	/**
	 * Filters to this subject's cards and, optionally, to one stack order. Archived cards are
	 * included when the category is null or explicitly hidden (FALSE); a null visibility counts as
	 * visible here. The ordering, event time, created and id sort keys make the order
	 * deterministic.
	 */
	public List<Card> getStackCards(Context context, Integer stackOrder) {
		QueryBuilder<Card> qb = getCardQueryBuilder(context).where(CardDao.Properties.SubjectId.eq(getId()));

		if (stackOrder != null) {
			qb = qb.where(CardDao.Properties.StackOrder.eq(stackOrder));
		}

		// Ignore archived cards unless we're in the hidden archive
		Category category = getCategory();
		if (category == null || Boolean.FALSE == category.getVisible()) {
			// Archived cards are included here
		} else {
            // whereOr adds one condition, archived null or not 1, to the existing where clauses.
            qb = qb.whereOr(
                    CardDao.Properties.Archived.isNull(),
                    CardDao.Properties.Archived.notEq(1)
            );
		}

		List<Card> cards = qb.orderAsc(
				CardDao.Properties.Ordering,
				CardDao.Properties.EventTime,
				CardDao.Properties.Created,
				CardDao.Properties.Id).list();

		return cards;
	}

	/**
	 * Groups every visible card of the subject into stacks, with no stack-order filter.
	 */
	public List<CardStack> getCardStacks(Context context) {
		List<CardStack> cardStacks = CardStack.getCardStacksFromCards(getStackCards(context, null));
		return cardStacks;
	}

	/**
	 * Excludes cards that came from a prayer pack. Archived must equal 0, so cards whose archived
	 * column is null are also left out.
	 */
	public List<Card> getCardsToShare(Context context) {
		List<Card> cards = getCardQueryBuilder(context).where(
				CardDao.Properties.SubjectId.eq	(getId()),
				CardDao.Properties.PrayerPackSlug.isNull(),
				CardDao.Properties.Archived		.eq(0)).
				orderAsc(
						CardDao.Properties.Ordering,
						CardDao.Properties.Created,
						CardDao.Properties.Id).list();

		return cards;
	}



	/**
	 * Returns null when there is no session. Otherwise it returns subjects whose auto-archive date
	 * is strictly before asOfDate; a null date never matches.
	 */
	public static List<Subject> getSubjectsToAutoArchive(Context context, Date asOfDate) {
		SubjectDao subjectDao =  getSession() != null ? getSession().getSubjectDao() : null;

		List<Subject> subjects = subjectDao != null ?
        subjectDao.queryBuilder().where(SubjectDao.Properties.AutoArchiveDate.lt(asOfDate)).list()
        :
        null;

        return subjects;
	}

	/**
	 * Returns a new card builder only for a Subject, otherwise null; ctx is not used.
	 */
	private QueryBuilder<Card> getCardQueryBuilder(Context ctx) {
		Subject subject = getAsSubjectOrNull();
		if (subject == null) {
			return null;
		} else {
			return getSession().getCardDao().queryBuilder();
		}
	}

	/**
	 * Returns the unarchived cards of this subject that share one stack group, in stable ordering,
	 * created, id order.
	 */
	public List<Card> getCardsWithStackGroup(Context ctx, String stackingKey) {
		QueryBuilder<Card> qb = getCardQueryBuilder(ctx);

		qb = qb.where(qb.and(
            CardDao.Properties.SubjectId   .eq    (getId()),
            CardDao.Properties.StackGroup  .eq    (stackingKey),
            CardDao.Properties.Archived		.eq(0))
		);

		List<Card> cards = qb.orderAsc(CardDao.Properties.Ordering, CardDao.Properties.Created, CardDao.Properties.Id).list();

		return cards;
	}

	@Override
	public int compareTo(Subject another) {
		Subject asSubject = getAsSubjectOrNull();
		if (asSubject != null) {
			int a = asSubject.getOrdering() 	!= null                ? asSubject.getOrdering() : 0;
			int b = another.getOrdering()   	!= null                ? another.getOrdering()   : 0;

			if (a < b)  {
				return -1;
			} else if (a == b) {
				long c = asSubject != null ? asSubject.getId() != null ? asSubject.getId() : 0 : 0;
				long d = another   != null ? another.getId()   != null ? another.getId()   : 0 : 0;
				return (c < d) ? -1 : (c > d) ? 1 : 0;
			} else {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Reuses the stack order of any unarchived card already in the "events" group, so event cards
	 * share one stack; otherwise it takes the next free order. limit(1) without a sort means any
	 * matching card is taken, which assumes all event cards already share one order.
	 */
	public Integer getEventStackOrdering(Context ctx){
		QueryBuilder<Card> qb = getCardQueryBuilder(ctx);

		List<Card> existingCards = qb.where(qb.and(
            CardDao.Properties.SubjectId      .eq    (getId()),
            CardDao.Properties.Archived                .eq    (0),
            CardDao.Properties.StackGroup     .eq    ("events"))
		).limit(1).list();

		Integer eventStackOrder = existingCards.size() > 0 ? existingCards.get(0).getStackOrder() : null;

		if (eventStackOrder != null) {
			return eventStackOrder;
		}

		return getNextStackOrder(ctx);
	}

	/**
	 * Returns one more than the highest stack order across all of this subject's cards, archived
	 * ones included. With no cards, MAX is NULL and reads as 0, so the result is 1.
	 */
	public Integer getNextStackOrder(Context ctx) {
		String maxAlias = CardDao.Properties.StackOrder.columnName;
		SQLiteDatabase db = getSession().getDatabase();
		Cursor cursor = db.rawQuery("SELECT MAX(" + maxAlias + ") AS " + maxAlias + " FROM card WHERE " + CardDao.Properties.SubjectId.columnName + " = ?", new String[]{getId().toString()});
		cursor.moveToFirst();
		int nextOrder = cursor.getInt(cursor.getColumnIndexOrThrow(maxAlias)) + 1;
		cursor.close();
		return nextOrder;
	}

	/**
	 * Repairs today's feed cards in one pass. Cards with an event time move into the "events"
	 * group. For each stacking key, the first order seen wins, and later cards are rewritten to
	 * match. For each stack order, the first key seen owns it, and a clashing key has its whole
	 * group moved to a fresh order. For example, keys A and B both at order 3 leave A at 3 and
	 * move B's cards to the maximum plus one.
	 */
	public void checkIntegrityOfCardStacks(Context context) {
		List<Card> cards = getFeedCardsForToday(context);
		if (cards == null) {
			return;
		}

		Map<String, Integer> stackingKeys 	= new HashMap(cards.size());
		Map<Integer, String> stackingOrders = new HashMap(cards.size());
		Integer eventStackOrdering			= null;

		for (Card card : cards) {
			boolean hasEventTime	= card.getEventTime() != null;
			String stackingKey 		= card.getStackingKey();

			// Any cards with an event time should go in the same stack
			if (hasEventTime && !stackingKey.equals("events")) {
				if (eventStackOrdering == null) {
					// The events order is looked up once per call and reused for every card moved
					// into the group.
					eventStackOrdering 	= card.getSubject().getEventStackOrdering(context);
				}

				card.setStackGroup("events");
				card.setStackOrder(eventStackOrdering);
				card.update();

				// The key is reread after the move, so the checks below see the card as part of
				// the "events" group.
				stackingKey 		= card.getStackGroup();

			}

			// Ensure all stacks have cards with the same stacking order
			Integer existingOrder = null;
			if (stackingKey != null
					&& stackingKey.length() > 0
					&& card.getStackOrder() != null) {

				if (stackingKeys.containsKey(stackingKey)) {
					existingOrder = stackingKeys.get(stackingKey);
				}

				if (existingOrder != null) {
					if (!existingOrder.equals(card.getStackOrder())) {
						// Set the order of this card to be the same as the groups
						card.setStackOrder(existingOrder);
						card.update();
					}
				} else {
					stackingKeys.put(stackingKey, card.getStackOrder());
				}
			}

			// A null stack order is treated as 0 when checking which key owns each order.
			Integer stackingOrder   = card.getStackOrder();
			stackingOrder   		= stackingOrder != null ? stackingOrder : 0;
			String cardStackingKey	= card.getStackingKey();

			if (cardStackingKey != null && cardStackingKey.length() > 0) {
				String existingKey = null;
				if (stackingOrders.containsKey(stackingOrder)) {
					existingKey = stackingOrders.get(stackingOrder);
				}

				if (existingKey != null) {
					// The stack cards should have the same stacking key. If not, reposition them
					if (!existingKey.equals(cardStackingKey)) {

						// Moves every card in the list with this key, including cards already
						// processed, to a new order, and records that the key owns the new order.
						Integer newOrder = repositionStackingGroup(context, cards, cardStackingKey);

						if (newOrder != null) {
							stackingOrders.put(newOrder, cardStackingKey);
						}
					}
				} else {
					stackingOrders.put(stackingOrder, cardStackingKey);
				}
			}

		}
	}

	/**
	 * Returns null for an empty list. Otherwise it gives every listed card with the matching key
	 * the next free stack order and saves each one. Cards of this subject that are not in the list
	 * keep their order.
	 */
	private Integer repositionStackingGroup(Context context, List<Card> cards, String stackingKey) {

		if (cards.size() == 0) {
			return null;
		}

		Integer nextStackOrder = getNextStackOrder(context);
		if (nextStackOrder == null) {
			return null;
		}

		for (Card card : cards) {
			String cardStackingKey = card.getStackingKey();
			if (cardStackingKey != null && cardStackingKey.equals(stackingKey)) {
				card.setStackOrder(nextStackOrder);
				card.update();
			}
		}

		return nextStackOrder;
	}

    @Override
    public boolean shouldSendToCloud() {
        if (super.shouldSendToCloud() == false) {
            return false;
        }

		Subject asSubject = getAsSubjectOrNull();
		if (asSubject != null) {
			Feed feed = asSubject.getFeed();

			if (feed != null) {
				return feed.shouldSendToCloud();
			}
		}

        return true;
    }

    /**
     * A single mapper is created on first request and shared by every subject.
     */
    protected static FirebaseORMMapper couchbaseMapper = null;

    public static FirebaseORMMapper getSubjectCouchbaseMapper()
    {
        if (couchbaseMapper == null)
        {
            couchbaseMapper = new SubjectFirebaseMapper();
        }
        return couchbaseMapper;
    }

	// Returns true if the subject belongs in a category which is a shared list
	public boolean isSharedListSubject() {
		Category category = this.getCategory();
		if (category != null) {
			return category.isSharedList();
		} else {
			return false;
		}
	}

	@Override
    public FirebaseORMMapper getFirebaseMapper()
    {
        return getSubjectCouchbaseMapper();
    }

	/**
	 * Records a prayer. It sets the last-prayed and modified times to now, stores the session
	 * start as the scheduling timestamp, and increments the seen count (for example, from 4 to 5;
	 * the count must be non-null, and init sets it to 0). It also marks the subject as prayed
	 * recently, saves it, and then lets the category reshuffle if it needs to.
	 */
	public void setPrayed(Context ctx, Date sessionStartedAt) {
		Subject asSubject = getAsSubjectOrNull();

		if (asSubject != null) {
			asSubject.setLastPrayedAnyCard(new Date());
			asSubject.setSchedulingTimestamp(sessionStartedAt);
			asSubject.setLastModified(new Date());
			asSubject.setSeenCountAnyCard(asSubject.getSeenCountAnyCard() + 1);
			asSubject.setPrayedRecently(true);
			asSubject.update();
			if (asSubject.getCategory() != null) {
				asSubject.getCategory().autoShuffleIfRequired();
			}
		}
	}

    /**
     * Returns true when this subject has at least one card whose archived column equals 1.
     */
    public boolean hasArchivedCards(Activity ctx) {
        QueryBuilder<Card> qb = getCardQueryBuilder(ctx);
        return qb.where(qb.and(
                CardDao.Properties.SubjectId    .eq    (getId()),
                CardDao.Properties.Archived		.eq(1))
        ).count() > 0;
    }

}
