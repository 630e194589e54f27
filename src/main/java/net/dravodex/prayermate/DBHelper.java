/*
 * Opens, creates and upgrades the app's SQLite database through greenDAO's open helper. A fresh
 * install creates every ORM table, then hands a new DaoMaster and DaoSession to the application
 * object. An upgrade runs each version step above the stored version in ascending order: mostly
 * guarded column additions, then data rewrites done through DAO entities on the same database
 * (stack groups, blank single cards, duplicate sync IDs, auto-archive dates). The public
 * updateToORM renames five legacy tables, rebuilds them in the ORM schema with times converted to
 * milliseconds, and restores the legacy tables through unwindMigration if any copy fails.
 */
package net.dravodex.prayermate;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.dravodex.prayermate.feeds.GalleryFeed;
import net.dravodex.prayermate.orm.AttachmentDao;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.CardDao;
import net.dravodex.prayermate.orm.CategoryDao;
import net.dravodex.prayermate.orm.DaoMaster;
import net.dravodex.prayermate.orm.DaoSession;
import net.dravodex.prayermate.orm.FeedDao;
import net.dravodex.prayermate.orm.PrayerPackDao;
import net.dravodex.prayermate.orm.ReminderDao;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.orm.SubjectDao;
import net.dravodex.prayermate.orm.SubjectscheduleDao;

/**
 * Helper to manage the SQLite database
 */
public class DBHelper extends DaoMaster.OpenHelper {

	private static final int DATABASE_VERSION_BEFORE_ORM_REFACTORING = 10;
	/**
	 * Database file name; the test-mode constructor appends ".test", so test runs use a separate
	 * file and leave this one alone.
	 */
	public static final String DATABASE_NAME = "prayermate.db";
	
	/**
	 * Kept so onCreate can reach the application object and register the session built on the new
	 * database.
	 */
	private Context mContext;

	/**
	 * Opens the production file with the default cursor factory (null).
	 */
	public DBHelper(Context context) {
        super(context, DATABASE_NAME, null);
        mContext = context;
	}
	
	/**
	 * A true testMode selects "prayermate.db.test"; false selects the same file as the
	 * one-argument constructor.
	 */
	public DBHelper(Context context, boolean testMode) {
        super(context, testMode ? DATABASE_NAME + ".test" : DATABASE_NAME, null);
        mContext = context;
	}
	
	/**
	 * Runs only when the database file has no schema yet, so the tables here always match the
	 * current ORM classes and no onUpgrade step is needed.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v("db", "onCreate");
		// Any failure is logged and then rethrown, so the open fails rather than leaving a
		// half-created schema unreported.
		try {
			// The false flag makes greenDAO emit plain CREATE TABLE without IF NOT EXISTS, so an
			// already existing table raises an error here.
			DaoMaster.createAllTables(db, false);
			
			// The application context must be a PrayerMateApplication; the cast below throws
			// otherwise, and the exception reaches the catch block.
			DaoMaster daoMaster = new DaoMaster(db);
			DaoSession daoSession = daoMaster.newSession();
			((PrayerMateApplication)mContext.getApplicationContext()).setSession(daoMaster, daoSession);
		} catch(Exception e) {
			// Logged under the "db" tag before being rethrown unchanged.
			Log.v("db", e.toString());
			throw e;
		}
	}

	/**
	 * Every step is guarded by "oldVersion < N" rather than a range, so the steps add up. For
	 * example, upgrading from 15 skips the blocks for 12 through 15 and runs those for 16 through
	 * 34 in file order. newVersion is only logged. Later steps depend on earlier ones: block 28
	 * adds StackGroup and StackOrder before rows are given values, and block 31 sorts on
	 * StackOrder.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		String dbEventType = "db";

		// dbEventType is only a log tag here.
		Log.v(dbEventType, "onUpgrade " + oldVersion + " to " + newVersion);

		// Each column addition has its own try, so an SQLException, such as one for a column that
		// already exists, is swallowed and the remaining statements in the block still run.
		if (oldVersion < 12){
			try {
				db.execSQL("ALTER TABLE attachment" + 
						" ADD " +
						AttachmentDao.Properties.ResourceName.columnName + 
						" VARCHAR " +
						"AFTER " + 
						AttachmentDao.Properties.RemoteUrl.columnName
						);
			} catch (SQLException ex){
				// ignore
			}
			// Adds the category link column to attachment, next to the existing card link.
			try {
				db.execSQL("ALTER TABLE attachment" + 
						" ADD " +
						AttachmentDao.Properties.CategoryId.columnName + 
						" INTEGER " +
						"AFTER " + 
						AttachmentDao.Properties.CardId.columnName
						);
			} catch (SQLException ex){
				// ignore
			}

			// Adds the IsOrdered flag to category; a failure here does not block the later blocks.
			try {
				db.execSQL("ALTER TABLE category" + 
						" ADD " +
						CategoryDao.Properties.IsOrdered.columnName + 
						" BOOLEAN " +
						"AFTER " + 
						CategoryDao.Properties.AutoShuffle.columnName
						);
			} catch (SQLException ex){
				// ignore
			}
		}
		// Two independent additions for version 13, one on category and one on feed, each guarded
		// on its own.
		if (oldVersion < 13){
			try {
				db.execSQL("ALTER TABLE category" +
						" ADD " + 
						CategoryDao.Properties.ManualSessionLimit.columnName + 
						" INT " + 
						"AFTER " + 
						CategoryDao.Properties.IsSynced.columnName
						);
			} catch (SQLException ex){
				// ignore
			}
			try {
				db.execSQL("ALTER TABLE feed" +
						" ADD " + 
						FeedDao.Properties.SubscribeUrl.columnName + 
						" VARCHAR " + 
						"AFTER " + 
						FeedDao.Properties.Approved.columnName
						);
			} catch (SQLException ex){
				// ignore
			}
		}
		// Adds the Ordering column to card; block 28 later uses it as a sort key alongside
		// StackOrder.
		if (oldVersion < 14){
			try {
				db.execSQL("ALTER TABLE card" +
						" ADD " + 
						CardDao.Properties.Ordering.columnName + 
						" INT " + 
						"AFTER " + 
						CardDao.Properties.SyncID.columnName
						);
			} catch (SQLException ex){
				// ignore
			}
		}

		// Adds TrackedAt to feed; the statement refers to SubscribeUrl, which block 13 adds.
		if (oldVersion < 15){
			try {
				db.execSQL("ALTER TABLE feed" +
						" ADD " + 
						FeedDao.Properties.TrackedAt.columnName + 
						" DATE " + 
						"AFTER " + 
						FeedDao.Properties.SubscribeUrl.columnName
						);
			} catch (SQLException ex){
				// ignore
			}
		}
		// The DEFAULT 0 NOT NULL clause gives existing subject rows a priority level of 0 instead
		// of null.
		if (oldVersion < 16){
			try {
				db.execSQL("ALTER TABLE subject" +
						" ADD " + 
						SubjectDao.Properties.PriorityLevel.columnName + 
						" INT " +
						"AFTER " + 
						SubjectDao.Properties.LastContacted.columnName + 
						" DEFAULT 0 NOT NULL"
						);
			} catch (SQLException ex){
				// ignore
			}

			// Added after PriorityLevel in the same block; if the first statement fails, this one
			// is still tried.
			try {
				db.execSQL("ALTER TABLE subject" +
						" ADD " + 
						SubjectDao.Properties.PriorityLevelUntil.columnName + 
						" DATE " +
						"AFTER " + 
						SubjectDao.Properties.PriorityLevel.columnName
						);
			} catch (SQLException ex){
				// ignore
			}
		}

		// From this block on, some failures are logged under the "pm" tag instead of being dropped
		// silently; the upgrade still carries on.
		if (oldVersion < 17){
			try {
				db.execSQL("ALTER TABLE card" +
						" ADD " + 
						CardDao.Properties.MinHour.columnName + 
						" INT " +
						"AFTER " + 
						CardDao.Properties.Ordering.columnName
						);
			} catch (SQLException ex){
				// Logged only, so a card table that already has MinHour still gets MaxHour and
				// Title below.
				Log.v("pm", "SQLException " + ex);
			}

			try {
				db.execSQL("ALTER TABLE card" +
						" ADD " + 
						CardDao.Properties.MaxHour.columnName + 
						" INT " +
						"AFTER " + 
						CardDao.Properties.MinHour.columnName
						);
			} catch (SQLException ex){
				Log.v("pm", "SQLException " + ex);
			}
			try {
				db.execSQL("ALTER TABLE card" +
						" ADD " + 
						CardDao.Properties.Title.columnName + 
						" TEXT " +
						"AFTER " + 
						CardDao.Properties.MaxHour.columnName
						);
			} catch (SQLException ex){
				Log.v("pm", "SQLException " + ex);
			}
			try {
				db.execSQL("ALTER TABLE feed" +
						" ADD " + 
						FeedDao.Properties.NotifyDaily.columnName + 
						" INT " +
						"AFTER " + 
						FeedDao.Properties.TrackedAt.columnName
						);
			} catch (SQLException ex){
				Log.v("pm", "SQLException " + ex);
			}
		}
		// Adds the UTC notification hour to feed, next to the NotifyDaily column from block 17.
		if (oldVersion < 18){
			try {
				db.execSQL("ALTER TABLE feed" +
						" ADD " + 
						FeedDao.Properties.NotificationHourUTC.columnName + 
						" INT " +
						"AFTER " + 
						FeedDao.Properties.NotifyDaily.columnName
						);
			} catch (SQLException ex){
				Log.v("pm", "SQLException " + ex);
			}
		}
		// Adds the card embargo date and the category analytics event; only the card failure is
		// logged.
		if (oldVersion < 19){
			try {
				db.execSQL("ALTER TABLE card" +
						" ADD " + 
						CardDao.Properties.EmbargoedUntil.columnName + 
						" DATE " +
						"AFTER " + 
						CardDao.Properties.Title.columnName
						);
			} catch (SQLException ex){
				Log.v("pm", "SQLException " + ex);
			}
			try {
				db.execSQL("ALTER TABLE category" +
						" ADD " + 
						CategoryDao.Properties.AnalyticsEvent.columnName + 
						" VARCHAR " +
						"AFTER " + 
						CategoryDao.Properties.ManualSessionLimit.columnName
						);
			} catch (SQLException ex){
				// ignore
			}
		}
		// Adds LastPrayedAnyCard to category.
		if (oldVersion < 20){
			try {
				db.execSQL("ALTER TABLE category" +
						" ADD " + 
						CategoryDao.Properties.LastPrayedAnyCard.columnName + 
						" DATE " +
						"AFTER " + 
						CategoryDao.Properties.LastModified.columnName
						);
			} catch (SQLException ex){
				// ignore
			}
		}
		
		// Adds the same RemoteSyncTimestamp column to seven tables, each in its own try, so one
		// table's failure does not keep the others from getting the column.
		if (oldVersion < 21){
			try {
				db.execSQL("ALTER TABLE card" +
						" ADD " + 
						CardDao.Properties.RemoteSyncTimestamp.columnName + 
						" INTEGER " +
						"AFTER " + 
						CardDao.Properties.IsSynced.columnName
						);
			} catch (SQLException ex){
				// ignore
			}
			try {
				db.execSQL("ALTER TABLE category" +
						" ADD " + 
						CategoryDao.Properties.RemoteSyncTimestamp.columnName + 
						" INTEGER " +
						"AFTER " + 
						CategoryDao.Properties.IsSynced.columnName
						);
			} catch (SQLException ex){
				// ignore
			}
			try {
				db.execSQL("ALTER TABLE subject" +
						" ADD " + 
						SubjectDao.Properties.RemoteSyncTimestamp.columnName + 
						" INTEGER " +
						"AFTER " + 
						SubjectDao.Properties.IsSynced.columnName
						);
			} catch (SQLException ex){
				// ignore
			}
			try {
				db.execSQL("ALTER TABLE feed" +
						" ADD " + 
						FeedDao.Properties.RemoteSyncTimestamp.columnName + 
						" INTEGER " +
						"AFTER " + 
						FeedDao.Properties.IsSynced.columnName
						);
			} catch (SQLException ex){
				// ignore
			}
			try {
				db.execSQL("ALTER TABLE subjectschedule" +
						" ADD " + 
						SubjectscheduleDao.Properties.RemoteSyncTimestamp.columnName + 
						" INTEGER " +
						"AFTER " + 
						SubjectscheduleDao.Properties.IsSynced.columnName
						);
			} catch (SQLException ex){
				// ignore
			}
			try {
				db.execSQL("ALTER TABLE attachment" +
						" ADD " + 
						AttachmentDao.Properties.RemoteSyncTimestamp.columnName + 
						" INTEGER " +
						"AFTER " + 
						AttachmentDao.Properties.IsSynced.columnName
						);
			} catch (SQLException ex){
				// ignore
			}
			try {
				db.execSQL("ALTER TABLE reminder" +
						" ADD " + 
						ReminderDao.Properties.RemoteSyncTimestamp.columnName + 
						" INTEGER " +
						"AFTER " + 
						ReminderDao.Properties.IsSynced.columnName
						);
			} catch (SQLException ex){
				// ignore
			}
		}

		// Adds PendingApproval to feed; category gets its own PendingApproval column in block 23.
		if (oldVersion < 22){
			try {
				db.execSQL("ALTER TABLE feed" +
						" ADD " + 
						FeedDao.Properties.PendingApproval.columnName + 
						" BOOLEAN " +
						"AFTER " + 
						FeedDao.Properties.NotificationHourUTC.columnName
						);
			} catch (SQLException ex){
				// ignore
			}            
		}
		// The four statements share one try, so an SQLException from any of them skips every
		// statement after it in this block.
		if (oldVersion < 23){
			try {
				db.execSQL("ALTER TABLE card" +
						" ADD " + 
						CardDao.Properties.UpdatedBy.columnName + 
						" VARCHAR " +
						"AFTER " + 
						CardDao.Properties.EmbargoedUntil.columnName
						);

				db.execSQL("ALTER TABLE category" +
						" ADD " + 
						CategoryDao.Properties.SharedListId.columnName + 
						" VARCHAR " +
						"AFTER " + 
						CategoryDao.Properties.AnalyticsEvent.columnName
						);
				db.execSQL("ALTER TABLE category" +
						" ADD " + 
						CategoryDao.Properties.ShareUrl.columnName + 
						" VARCHAR " +
						"AFTER " + 
						CategoryDao.Properties.SharedListId.columnName
						);
				db.execSQL("ALTER TABLE category" +
						" ADD " + 
						CategoryDao.Properties.PendingApproval.columnName + 
						" BOOLEAN " +
						"AFTER " + 
						CategoryDao.Properties.ShareUrl.columnName
						);
			} catch (SQLException ex){
				// ignore
			}            
		}

		// Adds VideoEmbedUrl to card; createMulticardSchema refers to this column.
		if (oldVersion < 24){
			try {
				db.execSQL("ALTER TABLE card" +
						" ADD " + 
						CardDao.Properties.VideoEmbedUrl.columnName + 
						" VARCHAR " +
						"AFTER " + 
						CardDao.Properties.UpdatedBy.columnName
						);
			} catch (SQLException ex){
				// ignore
			}            
		}

		// Adds the weekday mask to reminder, and block 26 adds Text next to it.
		if (oldVersion < 25){
			try {
				db.execSQL("ALTER TABLE reminder" +
						" ADD " + 
						ReminderDao.Properties.DayOfTheWeekMask.columnName + 
						" INTEGER " +
						"AFTER " + 
						ReminderDao.Properties.SubjectId.columnName
						);
			} catch (SQLException ex){
				// ignore
			}            
		}

		// Two guarded additions: the prayer plan start date on feed and a text column on reminder.
		if (oldVersion < 26){
			try {
				db.execSQL("ALTER TABLE feed" +
						" ADD " + 
						FeedDao.Properties.PrayerPlanStartDate.columnName + 
						" DATE " +
						"AFTER " + 
						FeedDao.Properties.PendingApproval.columnName
						);
			} catch (SQLException ex){
				// ignore
			}            
			try {
				db.execSQL("ALTER TABLE reminder" +
						" ADD " + 
						ReminderDao.Properties.Text.columnName + 
						" VARCHAR " +
						"AFTER " + 
						ReminderDao.Properties.DayOfTheWeekMask.columnName
						);
			} catch (SQLException ex){
				// ignore
			}
		}

		// Firebase_uid on subject is guarded alone; the two organisation columns on category share
		// the next try.
		if (oldVersion <  27){
			try {
				db.execSQL("ALTER TABLE subject" +
						" ADD " + 
						SubjectDao.Properties.Firebase_uid.columnName + 
						" VARCHAR " + 
						"AFTER " + 
						SubjectDao.Properties.PriorityLevelUntil.columnName
						);
			} catch (SQLException ex){
				// ignore
			}            
			// If OrganisationLogoUrl fails, OrganisationName is not attempted.
			try {
				// organisation
				db.execSQL("ALTER TABLE category" +
						" ADD " + 
						CategoryDao.Properties.OrganisationLogoUrl.columnName + 
						" TEXT " + 
						"AFTER " + 
						CategoryDao.Properties.PendingApproval.columnName
						);
				db.execSQL("ALTER TABLE category" +
						" ADD " + 
						CategoryDao.Properties.OrganisationName.columnName + 
						" TEXT " + 
						"AFTER " + 
						CategoryDao.Properties.OrganisationLogoUrl.columnName
						);
			} catch (SQLException ex){
				// ignore
			}            
		}

		// The schema step has to run first, so the StackGroup and StackOrder columns exist before
		// the data step writes them through card entities.
		if (oldVersion <  28){
			createMulticardSchema(db);
			migrateDataToMulticard(db);
		}

		// Deletes blank cards that are a subject's only card; this runs after the stack-group
		// pass, which only handles subjects with more than one card.
		if (oldVersion < 29){
			migrateByDeletingSingleBlankCards(db);
		}
		// Adds the subject auto-archive column, then copies card dates into it.
		if (oldVersion < 30){
			migrateAutoArchiveToSubjects(db);
		}
		// Clears sync IDs that are shared between cards, keeping the first one in a fixed order.
		if (oldVersion < 31){
			migrateDuplicateSyncIDs(db);
		}
		// Schema-only step that adds ThreadId to card.
		if (oldVersion < 32){
			migrateAddThreadId(db);
		}
		// Schema-only step that adds PrayedRecently to subject.
		if (oldVersion < 33){
			migrateSubjectRecentlyPrayed(db);
		}
		// Two separate steps for version 34: a feed data update, then the Tags column on card.
		if (oldVersion < 34){
			migrateAdventFeedsMissingReminders(db);
			migrateCardTags(db);
		}
	}

    /**
     * Keeps one card per sync ID and sets the ID to null on the others, using a session built on
     * the database being upgraded.
     */
    private void migrateDuplicateSyncIDs(SQLiteDatabase db){
        try {
            // Any failure here, including building the query, ends the whole step silently, and
            // the upgrade continues.
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();

            // syncable cards ordered by subject, stack order, order, created
            WhereCondition whereClause = CardDao.Properties.SyncID.like("%|+%");
            // The LIKE pattern has a wildcard at each end, so it matches sync IDs that contain the
            // literal text between them. The sort order decides which duplicate keeps its ID. For
            // example, two cards with the same ID, the same subject, stack order 0 and ordering 0
            // are ranked by Created and then by Id, so the earlier-created card keeps the ID.
            QueryBuilder<Card> q = daoSession.getCardDao().queryBuilder()
                    .where(whereClause)
                    .orderAsc(CardDao.Properties.SubjectId)
                    .orderAsc(CardDao.Properties.StackOrder)
                    .orderAsc(CardDao.Properties.Ordering)
                    .orderAsc(CardDao.Properties.Created)
                    .orderAsc(CardDao.Properties.Id);

            // The lazy list keeps a cursor open and loads entities as they are read; close()
            // releases that cursor.
            LazyList<Card> list = q.build().listLazy();
            Set<String> seenIDs = new HashSet<String>();

            // A failure on one card is swallowed, so the remaining cards are still checked.
            for (Card card : list) {
                try {
                    String syncID = card.getSyncID();
                    if (seenIDs.contains(syncID)){
                        Log.v("DBHelper", "Clearing duplicate sync ID " + syncID + " on card " + card.getId());

                        // Setting the ID to null stops the card from counting as a duplicate, and
                        // the first occurrence, already in seenIDs, keeps the value.
                        card.setSyncID(null);
                        card.update();
                    } else {
                        seenIDs.add(syncID);
                    }
                } catch (Exception ignored){ }
            }

            // Releases the lazy list's cursor once every card has been visited.
            list.close();

        } catch (Exception ignored){ }
    }

    /**
     * First adds AutoArchiveDate to subject, then copies each dated card's value onto its subject.
     */
    private void migrateAutoArchiveToSubjects(final SQLiteDatabase db) {
        try {
            // Guarded alone, so a column that already exists does not stop the data copy below.
            db.execSQL("ALTER TABLE subject" +
                    " ADD " +
                    SubjectDao.Properties.AutoArchiveDate.columnName +
                    " DATE " +
                    "AFTER " +
                    SubjectDao.Properties.Firebase_uid.columnName
            );
        } catch (SQLException ex){
            // ignore
        }            

        // Queries only cards whose own AutoArchiveDate is set; subjects without such cards are
        // left unchanged.
        try {
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            WhereCondition whereClause = CardDao.Properties.AutoArchiveDate.isNotNull();

            QueryBuilder<Card> q = daoSession.getCardDao().queryBuilder()
                    .where(whereClause);

            LazyList<Card> list = q.build().listLazy();

            // The query has no ORDER BY, so when a subject has several dated cards, the date
            // written last depends on the row order the database returns.
            for (Card card : list) {
                try {
                    Subject subject = card.getSubject();
                    // A card with no subject throws here, and the per-card catch skips it.
                    subject.setAutoArchiveDate(card.getAutoArchiveDate());
                    subject.update();
                } catch (Exception e)        {
                    // nothing
                }
            }

            list.close();
        }catch(Exception e) {
            // nothing
        }            
    }

	/**
	 * Removes the only card of a subject when that card is blank, provided the subject does not
	 * come from a feed; the subject row itself is kept.
	 */
	private void migrateByDeletingSingleBlankCards(SQLiteDatabase db){
		// find all single-card subjects that are not from a feed

		try {
			DaoMaster daoMaster = new DaoMaster(db);
			DaoSession daoSession = daoMaster.newSession();
			// A correlated count per subject: it keeps subjects with exactly one card and a null
			// FeedId. The condition depends on greenDAO aliasing the subject table as T in the
			// query it builds.
			String rawSql = "(SELECT COUNT(*) FROM card WHERE card." +
					CardDao.Properties.SubjectId.columnName + " = T." +
					SubjectDao.Properties.Id.columnName + ") = 1 AND T." + 
					SubjectDao.Properties.FeedId.columnName + " IS NULL";

			Log.v("db", "Searching for single cards WHERE " + rawSql);
			
			// A StringCondition is inserted as raw SQL in the WHERE clause, so column names come
			// from the DAO properties to match the current schema.
			WhereCondition singleCardWhere = new WhereCondition.StringCondition(rawSql);

			QueryBuilder<Subject> q = daoSession.getSubjectDao().queryBuilder()
					.where(singleCardWhere);

			// Subjects are read lazily through an open cursor, which is closed after the loop.
			LazyList<Subject> subjects = q.build().listLazy();

			// cycle through each
			for (Subject subject : subjects){
				// A failure on one subject, for example a null card, is swallowed, so the
				// remaining subjects are still checked.
				try {
					migrateSingleCardSubject(subject);
				} catch (Exception e){
					// do nothing
				}
			}

			subjects.close();

		} catch (Exception e){
			// do nothing
		}
	}

	/**
	 * Assigns stack groups for every subject that has more than one card, whether or not it comes
	 * from a feed.
	 */
	private void migrateDataToMulticard(SQLiteDatabase db){
		// find all subjects with more than one card and assign stack groups

		try {
			DaoMaster daoMaster = new DaoMaster(db);
			DaoSession daoSession = daoMaster.newSession();
			// Same correlated count as the single-card pass, but with the condition "> 1" and no
			// FeedId filter.
			String rawSql = "(SELECT COUNT(*) FROM card WHERE card." +
					CardDao.Properties.SubjectId.columnName + " = T." +
					SubjectDao.Properties.Id.columnName + ") > 1";

			Log.v("db", "Searching for multiple cards WHERE " + rawSql);
			
			WhereCondition multipleCardWhere = new WhereCondition.StringCondition(rawSql);

			QueryBuilder<Subject> q = daoSession.getSubjectDao().queryBuilder()
					.where(multipleCardWhere);

			LazyList<Subject> subjects = q.build().listLazy();

			// cycle through each
			for (Subject subject : subjects){
				try {
					migrateMulticardSubject(subject);
				} catch (Exception e){
					// do nothing
				}
			}

			subjects.close();

		} catch (Exception e){
			// do nothing
		}
	}

    /**
     * Schema-only step that adds ThreadId to card; an existing column is tolerated.
     */
    private void migrateAddThreadId(SQLiteDatabase db){
        try {
            db.execSQL("ALTER TABLE card" +
                    " ADD " +
                    CardDao.Properties.ThreadId.columnName +
                    " VARCHAR " +
                    "AFTER " +
                    CardDao.Properties.StackOrder.columnName
            );
        } catch (SQLException ex){
            // ignore
        }            
    }

    /**
     * Schema-only step that adds PrayedRecently to subject; an existing column is tolerated.
     */
    private void migrateSubjectRecentlyPrayed(SQLiteDatabase db){
        try {
            db.execSQL("ALTER TABLE subject" +
                    " ADD " +
                    SubjectDao.Properties.PrayedRecently.columnName +
                    " BOOLEAN " +
                    "AFTER " +
                    SubjectDao.Properties.AutoArchiveDate.columnName
            );
        } catch (SQLException ex){
            // ignore
        }            
    }

    /**
     * Turns on daily notification for feeds whose URL is in a fixed list; every other feed keeps
     * its current value.
     */
    private void migrateAdventFeedsMissingReminders(SQLiteDatabase db){
        try {
            // advent feeds
            String[] params = {
                "https://feeds.example/f16431ca89e5ea09059327390510bd8e774ce.json",
                "https://feeds.example/f60844652adecf793691787a25da0426f40b0.json",
                "https://feeds.example/f608560e3cd2dc991672f5fa34ab8341ddcf1.json",
                "https://feeds.example/f608694f360a6f1fa617f1aa1fd0ab335de54.json",
                "https://feeds.example/f60873e40ecdce542783d6dfedfd590b3db48.json",
                "https://feeds.example/f6089ad1fe6b30149ff49d46234ec7164ff76.json",
                "https://feeds.example/f6095c917406f8f4eb0db4e38baf0a0ff95ad.json",
                "https://feeds.example/f60961cd07fb1b72a753a8400e908bb51eef0.json",
                "https://feeds.example/f609772b37d2d41ac376e919331429099ee69.json",
                "https://feeds.example/f609803aba604a44e8d2af600b0b4d4f40980.json",
                "https://feeds.example/f6092c5981649c042ceae908db18bc1b587bc.json",
                "https://feeds.example/f60996bff191122ffc678a72cb6441f3de39d.json"
            };
            // The twelve placeholders must match the twelve entries in params, because execSQL
            // binds them by position; a mismatch raises an SQLException, which is swallowed.
            db.execSQL("UPDATE feed SET " + FeedDao.Properties.NotifyDaily.columnName + " = 1 WHERE " + FeedDao.Properties.Url.columnName + " IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    params);
            Log.v("db", "Set notify daily on advent feeds");
        } catch (SQLException e){
            // do nothing
        }
    }

    /**
     * Adds Tags to card; this is the last step in onUpgrade.
     */
    private void migrateCardTags(SQLiteDatabase db){
        try {
            db.execSQL("ALTER TABLE card" +
                    " ADD " +
                    CardDao.Properties.Tags.columnName +
                    " TEXT " +
                    "AFTER " +
                    CardDao.Properties.ThreadId.columnName
            );
        } catch (SQLException ex){
            // do nothing
        }
    }

	/**
	 * Decides whether a subject's single card is blank. The card is deleted only when it has no
	 * attachments, its text is null or empty, and the subject is not a shared-list subject. A null
	 * card throws, and the caller catches it.
	 */
	private void migrateSingleCardSubject(Subject subject){
		Log.v("db", "- Checking for deleting single card from " + subject.getName());

		// check for attachments
		Card anyCard = subject.getAnyCard();
		// Stays false unless all three checks pass, so any attachment, any text or a shared list
		// keeps the card.
		boolean shouldDeleteCard = false;

		// Attachments are checked first; a card with a photo and no text is still kept.
		if (anyCard.getAttachments().size() > 0){
			Log.v("db", "- has " + anyCard.getAttachments().size() + " attachments(s): ignoring");
		} else if (anyCard.getText() != null && anyCard.getText().length() > 0){
			Log.v("db", "- card has text: ignoring");
		} else if (subject.isSharedListSubject()){
			Log.v("db", "- ignoring shared list subject");
		} else {
			shouldDeleteCard = true;
		}

		// A failed delete is logged and does not stop the caller's loop.
		if (shouldDeleteCard){
			try {
				anyCard.delete();
			} catch (Exception e){
				Log.v("db", "Error deleting card: " + e);
			}
		}
	}
	
	/**
	 * Assigns a stack group and stack order to every card of a subject. Cards with a blank group
	 * get the active group, or a fresh UUID when none is active yet or stacking is off. Example
	 * with stacking on, no feed, cards A (blank), B ("g1") and C (blank): A gets a new UUID u, B
	 * keeps g1, C gets u, and all three get stack order 0. With stacking off, each blank card gets
	 * its own UUID and orders 0, 1, 2.
	 */
	private void migrateMulticardSubject(Subject subject){

		// shouldStackSubject returns true for every subject, so the shared-group path is the one
		// taken.
		boolean shouldStackThisSubject = shouldStackSubject(subject);

		if (subject.getFeedId() == null){
			if (shouldStackThisSubject){
				Log.v("db", "- Assigning single stack group to " + subject.getName());
			} else {
				Log.v("db", "- Assigning individual stack groups to " + subject.getName());
			}
		}

		// Null means no group has been chosen yet; a feed subject starts with a group derived from
		// its feed URL.
		String activeStackGroup = null;

		// if this is a gallery subject, use the URL	
		if (subject.getFeedId() != null){
			// A feed subject whose feed is missing throws here, and migrateDataToMulticard skips
			// that subject.
			String feedUrl = subject.getFeed().getUrl();
			activeStackGroup = GalleryFeed.getAnalyticsIdForURL(feedUrl);

			Log.v("db", " - Using feed stack group " + activeStackGroup);
		} 

		// cards without a stack group get the active one, or a new one

		int currentOrdering = 0;
		// Cards are visited in the order getCards() returns them, and that order decides which
		// card creates or supplies the shared group.
		for (Card card : subject.getCards()){

			String existingStackGroup = card.getStackGroup();
			// A null or empty StackGroup counts as blank; a new group is made when none is active
			// yet, or for every blank card when stacking is off.
			if (existingStackGroup == null || existingStackGroup.length() == 0){
				// is there an active stack group to reuse?
				if (activeStackGroup == null || !shouldStackThisSubject){

					// Ordering only goes up when a group is replaced, so the first new group gets
					// 0. When stacking is on, this runs only while no group is active, so the
					// ordering stays 0.
					if (activeStackGroup != null){
						// a new stack group follows an earlier one, so increment ordering
						currentOrdering++;
					}

					// A random UUID, so a group made for one subject cannot match a group made for
					// another.
					activeStackGroup = UUID.randomUUID().toString();
					Log.v("db", " - Creating new stack ID " + activeStackGroup);
				}

				card.setStackGroup(activeStackGroup);
			} else if (activeStackGroup == null && shouldStackThisSubject){
				// With stacking on and no feed group, the first existing group met becomes the one
				// that later blank cards join.
				activeStackGroup = existingStackGroup;
				Log.v("db", " - Using existing stack ID " + activeStackGroup);
			}

			// Every visited card, including one that keeps its existing group, is given the
			// current ordering before it is saved.
			card.setStackOrder(currentOrdering);

			// update card
			card.update();
		}
	}

	/**
	 * Always returns true, whatever the subject, so migrateMulticardSubject puts all blank cards
	 * of a subject into one group.
	 */
	private boolean shouldStackSubject(Subject subject){
        // always stack groups
        return true;
	}

	/**
	 * Adds the card event, prayer-pack and stack columns, creates the prayer pack table and links
	 * attachments to it. Each statement has its own try, so an existing column does not block the
	 * rest.
	 */
	private void createMulticardSchema(SQLiteDatabase db){

		// EventReminder and EventTime are added first, and the statements that follow refer to
		// them.
		try {
			db.execSQL("ALTER TABLE card" + 
					" ADD " +
					CardDao.Properties.EventReminder.columnName + 
					" INTEGER " +
					"AFTER " + 
					CardDao.Properties.VideoEmbedUrl.columnName
					);
		} catch (SQLException ex){
			// ignore
		}
		
		try {
			db.execSQL("ALTER TABLE card" + 
					" ADD " +
					CardDao.Properties.EventTime.columnName + 
					" INTEGER " +
					"AFTER " + 
					CardDao.Properties.EventReminder.columnName
					);
		} catch (SQLException ex){
			// ignore
		}

		try {
			db.execSQL("ALTER TABLE card" +
					" ADD " + 
					CardDao.Properties.PrayerPackSlug.columnName + 
					" TEXT " +
					"AFTER " + 
					CardDao.Properties.EventTime.columnName 
					);
		} catch (SQLException ex){
			// ignore
		}

		try {
			db.execSQL("ALTER TABLE card" +
					" ADD " + 
					CardDao.Properties.StackGroup.columnName + 
					" TEXT " +
					"AFTER " + 
					CardDao.Properties.PrayerPackSlug.columnName 
					);
		} catch (SQLException ex){
			// ignore
		}

		try {
			db.execSQL("ALTER TABLE card" +
					" ADD " + 
					CardDao.Properties.StackOrder.columnName + 
					" INTEGER " +
					"AFTER " + 
					CardDao.Properties.StackGroup.columnName 
					);
		} catch (SQLException ex){
			// ignore
		}

		// The true flag makes greenDAO use CREATE TABLE IF NOT EXISTS, so an existing prayer pack
		// table is left as it is.
		try {
			// create prayer pack table
			PrayerPackDao.createTable(db, true);
		} catch (SQLException ex){
			// ignore
		}

		try {
			db.execSQL("ALTER TABLE attachment" + 
					" ADD " +
					AttachmentDao.Properties.PrayerPackId.columnName + 
					" INTEGER " +
					"AFTER " + 
					AttachmentDao.Properties.RemoteSyncTimestamp.columnName
					);
		} catch (SQLException ex){
			// ignore
		}            

	}

	/**
	 * Rebuilds the legacy schema in the ORM layout. Five tables are renamed with a legacy prefix,
	 * the ORM tables are created, and rows are copied across with their ids kept, so subject,
	 * category and card foreign keys stay valid. Date columns go through timeSelectString to
	 * become milliseconds. An SQLException unwinds the renames and is rethrown; on success the
	 * legacy tables are dropped.
	 */
	public void updateToORM(Context context, SQLiteDatabase db) {
		boolean success = false;

		// Each rename has to succeed before the next one; unwindMigration restores only the tables
		// whose legacy copy exists.
		try {

			// rename tables 
			db.execSQL("ALTER TABLE subject RENAME TO legacySubject");
			db.execSQL("ALTER TABLE card RENAME TO legacyCard");
			db.execSQL("ALTER TABLE category RENAME TO legacyCategory");
			db.execSQL("ALTER TABLE cardschedule RENAME TO legacyCardschedule");
			// Once these renames are done, createAllTables can create the new tables under the
			// original names.
			db.execSQL("ALTER TABLE feed RENAME TO legacyFeed");

			// create tables based on new schema
			DaoMaster.createAllTables(db, false);

			// populate tables - category, maintaining ID
			String populateStringCategory = "INSERT INTO category(";
			// Category ids are copied unchanged, so the category_id values copied into subject
			// rows point to the same categories.
			populateStringCategory += CategoryDao.Properties.Id.columnName + ",";
			populateStringCategory += CategoryDao.Properties.Created.columnName + ",";
			populateStringCategory += CategoryDao.Properties.ItemsPerSession.columnName + ",";
			populateStringCategory += CategoryDao.Properties.LastModified.columnName + ",";
			populateStringCategory += CategoryDao.Properties.Name.columnName + ",";
			populateStringCategory += CategoryDao.Properties.Ordering.columnName + ",";
			populateStringCategory += CategoryDao.Properties.Pinned.columnName + ",";
			populateStringCategory += CategoryDao.Properties.Visible.columnName + ")";
			populateStringCategory += " SELECT ";
			populateStringCategory += "identifier, ";
			populateStringCategory += timeSelectString("created") + ", ";
			populateStringCategory += "itemsPerSession, ";
			populateStringCategory += timeSelectString("lastModified") + ", ";
			populateStringCategory += "name, ";
			populateStringCategory += "ordering, ";
			populateStringCategory += "pinned, ";
			populateStringCategory += "visible ";

			populateStringCategory += "FROM " + "legacyCategory";
			db.execSQL(populateStringCategory);

			// populate tables - subject
			String populateStringSubject = "INSERT INTO subject(";
			// Subject columns are copied in the same positions as the SELECT list below, so both
			// lists must stay in step.
			populateStringSubject += SubjectDao.Properties.Id.columnName + ",";
			populateStringSubject += SubjectDao.Properties.ContactId.columnName + ",";
			populateStringSubject += SubjectDao.Properties.Created.columnName + ",";
			populateStringSubject += SubjectDao.Properties.LastModified.columnName + ",";
			populateStringSubject += SubjectDao.Properties.LastPrayedAnyCard.columnName + ",";
			populateStringSubject += SubjectDao.Properties.Name.columnName + ",";
			populateStringSubject += SubjectDao.Properties.Ordering.columnName + ",";
			populateStringSubject += SubjectDao.Properties.DayOfTheWeekMask.columnName + ",";
			populateStringSubject += SubjectDao.Properties.SchedulingMode.columnName + ",";
			populateStringSubject += SubjectDao.Properties.SchedulingTimestamp.columnName + ",";
			populateStringSubject += SubjectDao.Properties.SeenCountAnyCard.columnName + ",";
			populateStringSubject += SubjectDao.Properties.CategoryId.columnName + ",";
			populateStringSubject += SubjectDao.Properties.FeedId.columnName + ",";
			populateStringSubject += SubjectDao.Properties.PriorityLevel.columnName + ")";
			populateStringSubject += " SELECT ";
			populateStringSubject += "identifier, ";
			populateStringSubject += "contactId, ";
			populateStringSubject += timeSelectString("created") + ", ";
			populateStringSubject += timeSelectString("lastModified") + ", ";
			populateStringSubject += timeSelectString("lastPrayedAnyCard") + ", ";
			populateStringSubject += "name, ";
			populateStringSubject += "ordering, ";
			populateStringSubject += "dayOfTheWeekMask, ";
			// COALESCE turns a null scheduling mode or seen count into 0 instead of carrying the
			// null into the new table.
			populateStringSubject += "COALESCE(schedulingMode, 0), ";
			populateStringSubject += timeSelectString("schedulingTimestamp");
			populateStringSubject += ", COALESCE(seenCountAnyCard, 0), ";
			populateStringSubject += "category_id, ";
			populateStringSubject += "feed_id, ";
			// PriorityLevel is set to the literal 0 for every migrated subject.
			populateStringSubject += "0";

			populateStringSubject += " FROM " + "legacySubject";
			db.execSQL(populateStringSubject);

			// populate cards
			String populateStringCard = "INSERT INTO card(";
			// Card rows come from a LEFT JOIN, so a card whose subject no longer exists is still
			// copied, with a null auto-archive date.
			populateStringCard += CardDao.Properties.Id.columnName + ",";
			populateStringCard += CardDao.Properties.Archived.columnName + ",";
			populateStringCard += CardDao.Properties.ArchivedDate.columnName + ",";
			populateStringCard += CardDao.Properties.Created.columnName + ",";
			populateStringCard += CardDao.Properties.FeedItemUrl.columnName + ",";
			populateStringCard += CardDao.Properties.LastModified.columnName + ",";
			populateStringCard += CardDao.Properties.LastPrayed.columnName + ",";
			populateStringCard += CardDao.Properties.Permalink.columnName + ",";
			populateStringCard += CardDao.Properties.PrayedRecently.columnName + ",";
			populateStringCard += CardDao.Properties.SeenCount.columnName + ",";
			populateStringCard += CardDao.Properties.Text.columnName + ",";
			populateStringCard += CardDao.Properties.SubjectId.columnName + ",";
			populateStringCard += CardDao.Properties.FeedScheduleDate.columnName + ",";
			populateStringCard += CardDao.Properties.AutoArchiveDate.columnName + ",";
			populateStringCard += CardDao.Properties.Markdown.columnName + ")";
			populateStringCard += " SELECT ";
			populateStringCard += "legacyCard.identifier, ";
			populateStringCard += "legacyCard.archived, ";
			populateStringCard += timeSelectString("legacyCard.archivedDate") + ", ";
			populateStringCard += timeSelectString("legacyCard.created") + ", ";
			populateStringCard += "legacyCard.feedItemUrl, ";
			populateStringCard += timeSelectString("legacyCard.lastModified") + ", ";
			populateStringCard += timeSelectString("legacyCard.lastPrayed") + ", ";
			populateStringCard += "legacyCard.permalink, ";
			populateStringCard += "legacyCard.prayedRecently, ";
			populateStringCard += "COALESCE(legacyCard.seenCount, 0), ";
			populateStringCard += "legacyCard.text, ";
			populateStringCard += "legacyCard.subject_id, ";
			populateStringCard += timeSelectString("legacyCard.feedScheduleDate") + ", ";
			// The auto-archive date is read from the card's legacy subject, so every card of a
			// subject gets that subject's date.
			populateStringCard += timeSelectString("legacySubject.autoArchiveDate") + ", ";
			populateStringCard += "COALESCE(legacyCard.markdown, 0)";
			// The join matches legacyCard.subject_id to legacySubject.identifier.
			populateStringCard += " FROM legacyCard" + 
					" LEFT JOIN legacySubject ON " +
					"legacyCard.subject_id = " +
					"legacySubject.identifier";
			db.execSQL(populateStringCard);
			
			// populate subjectschedule (dayOfMonth = various)
			
			try {
				// Schedule rows are first copied with lastModified. If that SQLException occurs,
				// the copy is retried without that column, and a failure in the retry reaches the
				// outer catch.
				String populateStringSubjectcard = "INSERT INTO subjectschedule(";
				populateStringSubjectcard += SubjectscheduleDao.Properties.Id.columnName + ",";
				populateStringSubjectcard += SubjectscheduleDao.Properties.DayOfMonth.columnName + ",";
				populateStringSubjectcard += SubjectscheduleDao.Properties.LastModified.columnName + ",";
				populateStringSubjectcard += SubjectscheduleDao.Properties.ScheduledDate.columnName + ",";
				populateStringSubjectcard += SubjectscheduleDao.Properties.SubjectId.columnName + ")";
				populateStringSubjectcard += " SELECT ";
				populateStringSubjectcard += "identifier, ";
				populateStringSubjectcard += "dayOfMonth, ";
				populateStringSubjectcard += timeSelectString("lastModified") + ", ";
				populateStringSubjectcard += timeSelectString("scheduledDate") + ", ";
				populateStringSubjectcard += "subject_id";

				populateStringSubjectcard += " FROM " + "legacyCardschedule";
				db.execSQL(populateStringSubjectcard);
			} catch (SQLException exs){
				// retry without the lastModified column
				String populateStringSubjectcard = "INSERT INTO subjectschedule(";
				// Same copy without LastModified, which is left null in the new rows.
				populateStringSubjectcard += SubjectscheduleDao.Properties.Id.columnName + ",";
				populateStringSubjectcard += SubjectscheduleDao.Properties.DayOfMonth.columnName + ",";
				populateStringSubjectcard += SubjectscheduleDao.Properties.ScheduledDate.columnName + ",";
				populateStringSubjectcard += SubjectscheduleDao.Properties.SubjectId.columnName + ")";
				populateStringSubjectcard += " SELECT ";
				populateStringSubjectcard += "identifier, ";
				populateStringSubjectcard += "dayOfMonth, ";
				populateStringSubjectcard += timeSelectString("scheduledDate") + ", ";
				populateStringSubjectcard += "subject_id";

				populateStringSubjectcard += " FROM " + "legacyCardschedule";
				db.execSQL(populateStringSubjectcard);
			}            

			// populate feed
			String populateStringFeed = "INSERT INTO feed(";
			// Feed ids are copied unchanged, so the feed_id values on subjects still match.
			populateStringFeed += FeedDao.Properties.Id.columnName + ",";
			populateStringFeed += FeedDao.Properties.AppUrl.columnName + ",";
			populateStringFeed += FeedDao.Properties.FeedDescription.columnName + ",";
			populateStringFeed += FeedDao.Properties.Homepage.columnName + ",";
			populateStringFeed += FeedDao.Properties.ImagePath.columnName + ",";
			populateStringFeed += FeedDao.Properties.LastSynced.columnName + ",";
			populateStringFeed += FeedDao.Properties.Name.columnName + ",";
			populateStringFeed += FeedDao.Properties.RemoteETag.columnName + ",";
			populateStringFeed += FeedDao.Properties.RemoteLastModified.columnName + ",";
			populateStringFeed += FeedDao.Properties.SubscribedAt.columnName + ",";
			populateStringFeed += FeedDao.Properties.TwitterHandle.columnName + ",";
			populateStringFeed += FeedDao.Properties.Url.columnName + ",";
			populateStringFeed += FeedDao.Properties.Approved.columnName + ",";
			populateStringFeed += FeedDao.Properties.Migrated.columnName + ")";
			populateStringFeed += " SELECT ";
			populateStringFeed += "identifier, ";
			populateStringFeed += "appUrl, ";
			populateStringFeed += "feedDescription, ";
			populateStringFeed += "homepage, ";
			populateStringFeed += "imagePath, ";
			populateStringFeed += timeSelectString("lastSynced") + ", ";
			populateStringFeed += "name, ";
			populateStringFeed += "remoteETag, ";
			populateStringFeed += timeSelectString("remoteLastModified") + ", ";
			populateStringFeed += timeSelectString("subscribedAt") + ", ";
			populateStringFeed += "twitterHandle, ";
			populateStringFeed += "url, ";
			// LIKE treats "_" as a single-character wildcard, so any URL that contains "feed"
			// followed by at least one more character is marked approved (1); every other URL gets
			// 0.
			populateStringFeed += "CASE WHEN url LIKE '%feed_%' THEN 1 ELSE 0 END, ";		
			populateStringFeed += "COALESCE(migrated, 0)";
			populateStringFeed += " FROM " + "legacyFeed";
			db.execSQL(populateStringFeed);

			// populate Attachments (type = various, hasLocal = 1, cardId = various)
			String attachmentInsert = "INSERT INTO attachment(";
			// Attachment rows are built from the path columns of the legacy tables, not from a
			// legacy attachment table, and their ids are newly assigned.
			attachmentInsert += AttachmentDao.Properties.AttachmentType.columnName + ",";
			attachmentInsert += AttachmentDao.Properties.HasLocally.columnName + ",";
			attachmentInsert += AttachmentDao.Properties.LocalPath.columnName + ",";
			attachmentInsert += AttachmentDao.Properties.SubjectId.columnName + ")";
			attachmentInsert += " SELECT ";
			// Subject photos get type '1' and HasLocally 1 and are linked through SubjectId; null
			// or empty paths are skipped.
			attachmentInsert += "'1', 1, ";
			attachmentInsert += "photoPath, ";
			attachmentInsert += "identifier";
			attachmentInsert += " FROM legacySubject WHERE photoPath IS NOT NULL AND LENGTH(photoPath) > 0";
			db.execSQL(attachmentInsert);

			// Card attachment paths get type '0' and HasLocally 1 and are linked through CardId.
			String attachmentInsertCard = "INSERT INTO attachment(";
			attachmentInsertCard += AttachmentDao.Properties.AttachmentType.columnName + ",";
			attachmentInsertCard += AttachmentDao.Properties.HasLocally.columnName + ",";
			attachmentInsertCard += AttachmentDao.Properties.LocalPath.columnName + ",";
			attachmentInsertCard += AttachmentDao.Properties.CardId.columnName + ")";
			attachmentInsertCard += " SELECT ";
			attachmentInsertCard += "'0', 1, ";
			attachmentInsertCard += "attachmentPath, ";
			attachmentInsertCard += "identifier";
			attachmentInsertCard += " FROM legacyCard WHERE attachmentPath IS NOT NULL AND LENGTH(attachmentPath) > 0";
			db.execSQL(attachmentInsertCard);

			// Set only after every copy has succeeded; it guards the drop of the legacy tables
			// below.
			success = true;

		} catch (SQLException exc){
			// undo the partial migration
			unwindMigration(db);

			// Rethrown after the unwind, so the caller sees the original failure.
			throw exc;
		}

		// Each drop has its own try and failures are only logged, so a missing legacy table does
		// not stop the others from being dropped.
		if (success){
			String[] oldTables = { "legacySubject", "legacyCard", "legacyCategory", "legacyCardschedule", "legacyFeed" };
			for (String oldTable : oldTables){
				try {
					db.execSQL("DROP TABLE " + oldTable);    			
				} catch (SQLException e){
					Log.v("db", "Error " + e.toString());
				}
			}
		}
	}

	/**
	 * Reverses a partial updateToORM. The attachment table is always dropped, then each legacy
	 * table that still exists replaces its ORM counterpart. For example, if renaming category
	 * fails, legacySubject and legacyCard exist and are restored, while category was never renamed
	 * and stays as it is.
	 */
	private void unwindMigration(SQLiteDatabase db){

		Log.v("db", "Unwinding attachment migration");
		// IF EXISTS lets this run even when the failure came before createAllTables.
		db.execSQL("DROP TABLE IF EXISTS attachment");

		// Restores the tables in reverse order of their renames; the cardschedule counterpart
		// being dropped is subjectschedule.
		if (isTableExtant(db, "legacyFeed")){
			Log.v("db", "Unwinding feed migration");
			db.execSQL("DROP TABLE IF EXISTS feed");
			db.execSQL("ALTER TABLE legacyFeed RENAME TO feed");
		}

		if (isTableExtant(db, "legacyCardschedule")){
			Log.v("db", "Unwinding cardschedule migration");
			db.execSQL("DROP TABLE IF EXISTS subjectschedule");
			db.execSQL("ALTER TABLE legacyCardschedule RENAME TO cardschedule");
		}

		if (isTableExtant(db, "legacyCategory")){
			Log.v("db", "Unwinding category migration");
			db.execSQL("DROP TABLE IF EXISTS category");
			db.execSQL("ALTER TABLE legacyCategory RENAME TO category");
		}

		if (isTableExtant(db, "legacyCard")){
			Log.v("db", "Unwinding card migration");
			db.execSQL("DROP TABLE IF EXISTS card");
			db.execSQL("ALTER TABLE legacyCard RENAME TO card");
		}

		if (isTableExtant(db, "legacySubject")){
			Log.v("db", "Unwinding subject migration");
			db.execSQL("DROP TABLE IF EXISTS subject");
			db.execSQL("ALTER TABLE legacySubject RENAME TO subject");
		}
		
	}

	/**
	 * Returns true when sqlite_master has at least one entry with this tbl_name. The name is
	 * concatenated into the SQL, and the callers here pass only the fixed legacy table names.
	 */
	private boolean isTableExtant(SQLiteDatabase db, String table){
        String sql = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = '" + table + "'";
        Cursor mCursor = db.rawQuery(sql, null);
        boolean hasTable = false;
        // The cursor is closed right after its row count is read.
        if (mCursor != null) {
            hasTable = mCursor.getCount() > 0;
            mCursor.close();
        }
        return hasTable;
	}

	/**
	 * strftime('%s', ...) gives seconds since the Unix epoch for a date string SQLite can parse,
	 * and multiplying by 1000 gives milliseconds. For example, '1970-01-02 00:00:00' becomes
	 * 86400, then 86400000. A null or unparsable value gives null.
	 */
	private String timeSelectString(String columnName){
		return "strftime('%s', " + columnName + ") * 1000";
	}

}
