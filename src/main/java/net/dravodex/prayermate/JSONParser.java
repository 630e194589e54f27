/*
 * Imports a JSON export of categories, subjects, prayer cards and feeds into local model objects,
 * merging with what is already stored instead of adding duplicates. parseJson walks the tree from
 * the top down. Each visible category is matched or created, then its subjects, then each
 * subject's cards; names and converted sync IDs are used to find existing rows, and objects are
 * saved through update(). Attachments named in the JSON go to parseAttachment, which creates
 * Attachment rows and starts downloads, but only when a Dropbox client with a stored token exists
 * and mIsIncludingAttachments is set. newCategoryCount and newSubjectCount are reset at the start
 * of each parseJson call and hold the number of created items once it returns; a JSONException
 * that escapes any step ends the import with false.
 */
package net.dravodex.prayermate;

import android.content.Context;
import android.util.Log;

import com.dropbox.core.v2.DbxClientV2;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.dravodex.prayermate.dropbox.DropboxManager;
import net.dravodex.prayermate.dropbox.SyncIDGenerator;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.dropbox.usecases.DownloadFileUseCase;
import net.dravodex.prayermate.firebase.FirebaseORMMapper;
import net.dravodex.prayermate.orm.Attachment;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.Subject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the import options and the results of the last parseJson call. An instance can be reused,
 * because parseJson resets the counters while keeping the Dropbox manager and the attachment flag.
 */
public class JSONParser {

    /**
     * May be null; parseJson then runs without a Dropbox client and skips all attachments. It is
     * also handed to each DownloadFileUseCase that parseAttachment starts.
     */
    public DropboxManager mDropboxManager;
    /**
     * When false, attachment arrays and the legacy photoPath/pdfPath keys are ignored. Set it
     * before calling parseJson; the constructor turns it on.
     */
    public boolean mIsIncludingAttachments;

    /**
     * Counts subjects created by the last parseJson call: category subjects, counted when their
     * first card is processed, and subjects created for new feeds.
     */
    public int newSubjectCount;
    /**
     * Counts categories created by the last parseJson call; matched existing categories are not
     * included.
     */
    public int newCategoryCount;

    /**
     * Used to build finders and model objects, read string resources and reach the application's
     * sync manager.
     */
    Context mContext;

    /**
     * Attachments are included by default; pass a null manager to import without any Dropbox
     * access.
     */
    public JSONParser(Context mContext, DropboxManager mDropboxManager) {
        this.mContext = mContext;
        this.mDropboxManager = mDropboxManager;
        mIsIncludingAttachments = true;
    }


    /**
     * Returns true when the whole document is walked without an uncaught JSONException, and false
     * otherwise. Malformed array elements are logged and skipped, and most optional dates fall
     * back quietly. A missing required key, such as a subject's name or seenCount, throws to the
     * outer handler. Objects already updated before that point are not rolled back here.
     */
    public Boolean parseJson(String jsonString) {
        try {
            // A string that is not a JSON object throws straight to the outer catch, so the method
            // returns false before anything is imported.
            JSONObject reader = new JSONObject(jsonString);
            DbxClientV2 dbxClient = null;
            // A client is only obtained when a token is stored; otherwise dbxClient stays null and
            // all attachment handling below is bypassed.
            if (mDropboxManager != null && mDropboxManager.tokenExists()) {
                dbxClient = mDropboxManager.getDropboxClient();
            }

            // Created once and reused for every category lookup below; its getCategoryCount also
            // seeds the ordering of new categories.
            CategoryFinder cf = new CategoryFinder(mContext);
            // Reset here rather than in the constructor, so the counters describe only this call
            // even when the parser is reused.
            newSubjectCount = 0;
            newCategoryCount = 0;

            // Categories
            JSONArray categories = null;
            // Both top-level arrays are optional: a document with neither key imports nothing and
            // still returns true.
            if (reader.has("Categories")) {
                categories = reader.getJSONArray("Categories");
            }

            // Every sync ID read from the file passes through this generator's
            // migrateDropboxStyleSyncID before it is used for a lookup or stored.
            SyncIDGenerator idGen = new SyncIDGenerator(mContext);

            // Date-time fields are read to the minute with Locale.US. DateFormat.parse(String)
            // stops where the pattern ends, so trailing seconds are ignored rather than rejected.
            // The date-only formatter is used for subject auto-archive dates and scheduled date
            // lists.
            SimpleDateFormat dt_formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
            SimpleDateFormat date_formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            if (categories != null) {
                // New categories are added after the existing ones: with 3 categories stored and
                // two new ones in the file, the new ones get orderings 3 and 4, while matched
                // categories keep their ordering.
                int nextCategoryOrder = cf.getCategoryCount();
                Log.v("pm", "Importing " + categories.length() + " categor(ies)");

                for (int i=0; i<categories.length(); i++) {
                    // Load category
                    JSONObject categoryObj = null;
                    // An element that is not an object is reported and skipped, so the remaining
                    // categories still import.
                    try {
                        categoryObj = categories.getJSONObject(i);
                    } catch (JSONException e) {
                        Log.v("pm", "Error parsing category: " + e);
                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        if (crashlytics != null)
                            crashlytics.recordException(e);
                    }
                    if (categoryObj != null) {
                        // Is the category visible?
                        Boolean categoryVisible = null;
                        // visible may be an int, where non-zero means true, or a boolean. A key
                        // that is missing or of neither type throws from getBoolean to the outer
                        // catch and aborts the import.
                        try {
                            categoryVisible = (categoryObj.getInt("visible") != 0);
                        } catch (JSONException ex) {
                            categoryVisible = categoryObj.getBoolean("visible");
                        }

                        // Get the category name
                        String categoryName = categoryObj.getString("name");
                        // Empty names get a placeholder, so neither the name lookup nor the stored
                        // name uses an empty string.
                        if (categoryName == null || categoryName.length() == 0)
                            categoryName = "Unnamed category";

                        // Create/get category object
                        Category category = null;
                        // Hidden categories are not imported. category stays null, and that also
                        // skips all of their subjects below.
                        if (categoryVisible) {
                            // SYNC ID
                            String syncID = null;
                            // The ID is converted before the lookup, so matching and the later
                            // setSyncID both use the same converted form.
                            if (categoryObj.has("syncID")) {
                                syncID = categoryObj.getString("syncID");
                                syncID = idGen.migrateDropboxStyleSyncID(null, syncID);
                            }
                            // A null result means no stored category matched this name and sync
                            // ID, so a new one is built.
                            category = cf.nextCategoryWithName(categoryName, syncID);
                            if (category == null) {
                                // New category needed
                                Log.v("pm", "Importing new category '" + categoryName + "'");
                                category = Category.createCategory();

                                // A missing or unparseable createdDate falls back to the import
                                // time. Only new categories get a creation date; matched ones keep
                                // theirs.
                                Date categoryCreationDate = null;
                                try {
                                    categoryCreationDate = dt_formatter.parse(categoryObj.getString("createdDate"));
                                } catch (ParseException e) {
                                    // Fallback
                                    categoryCreationDate = new Date();
                                } catch (JSONException e) {
                                    // Fallback
                                    categoryCreationDate = new Date();
                                }

                                category.setCreated(categoryCreationDate);
                                // Always true here, since only visible categories reach this
                                // branch.
                                category.setVisible(categoryVisible);
                                category.setOrdering(nextCategoryOrder++);

                                newCategoryCount++;
                            } else {
                                Log.v("pm", "Updating existing category '" + categoryName + "'");
                            }

                            // The name, items per session, pinned flag and session limit are also
                            // written to matched categories, so values present in the file replace
                            // local ones.
                            category.setName(categoryName);

                            // An absent key leaves the current setting alone.
                            if (categoryObj.has("itemsPerSession")) {
                                category.setItemsPerSession(categoryObj.getInt("itemsPerSession"));
                            }

                            if (categoryObj.has("pinned")) {
                                // The pinned flag may be stored as an int or as a boolean
                                boolean pinned = false;
                                // Read as an int first, then as a boolean. If both fail, the error
                                // is reported and the pinned flag is left unchanged.
                                try {
                                    pinned = (categoryObj.getInt("pinned") != 0);
                                    category.setPinned(pinned);
                                } catch (JSONException ex) {
                                    try {
                                        pinned = categoryObj.getBoolean("pinned");
                                        category.setPinned(pinned);
                                    } catch (JSONException ex2) {
                                        FirebaseCrashlytics.getInstance().recordException(ex2);
                                    }
                                }
                            }

                            if (categoryObj.has("manualSessionLimit")) {
                                Object manualSessionLimit = categoryObj.get("manualSessionLimit");
                                // A JSON null clears the limit; any other value is cast to Integer
                                // and passed to the setter.
                                if (categoryObj.isNull("manualSessionLimit")) {
                                    manualSessionLimit = null;
                                }
                                category.setManualSessionLimit((Integer) manualSessionLimit);
                            }

                            // A sync ID is only assigned when the category has none, so a
                            // category's existing ID is never replaced. The cloud deleted-at
                            // timestamp for the new ID is reset through the sync manager.
                            if (syncID != null && syncID.length() > 0 && category.getSyncID() == null) {
                                category.setSyncID(syncID);
                                resetCloudDeletedAtTimestampForIdInTable(syncID, Category.getCategoryCouchbaseMapper());
                            }

                            // Saved before any subject is attached to it; new subjects later read
                            // category.getId() for their ordering.
                            category.update();
                        }

                        // Loop through subjects
                        JSONArray subjects = null;
                        if (categoryObj.has("subjects"))
                            subjects = categoryObj.getJSONArray("subjects");
                        // Runs only for matched or newly created categories. A hidden category
                        // leaves category null, and its subjects are skipped.
                        if (category != null && subjects != null) {
                            // Built with this category, so each category gets its own finder for
                            // the subject lookups below.
                            SubjectFinder sf = new SubjectFinder(mContext, category);
                            for (int j=0; j<subjects.length(); j++) {
                                JSONObject subjectObj = null;
                                try {
                                    // A malformed subject entry is reported and skipped; the other
                                    // subjects of the category still import.
                                    subjectObj = subjects.getJSONObject(j);
                                } catch (JSONException e) {
                                    Log.v("pm", "Error parsing subject: " + e);
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                                if (subjectObj != null) {
                                    // Get the subject name
                                    String subjectName = subjectObj.getString("name");
                                    // Same placeholder rule as for categories, applied before the
                                    // lookup.
                                    if (subjectName == null || subjectName.length() == 0)
                                        subjectName = "Unnamed subject";

                                    boolean isSubjectNew = false;
                                    Subject subject = null;

                                    // SYNC ID
                                    String subjectSyncID = null;
                                    if (subjectObj.has("syncID")) {
                                        subjectSyncID = subjectObj.getString("syncID");
                                        subjectSyncID = idGen.migrateDropboxStyleSyncID(null, subjectSyncID);

                                    }
                                    // A null result creates a subject and marks it new. Its
                                    // ordering and the new-subject count are set later, when its
                                    // first card is processed.
                                    subject = sf.nextSubjectWithName(subjectName, subjectSyncID);
                                    if (subject == null) {
                                        // New subject
                                        Log.v("pm", " - Importing new subject '" + subjectName + "'");
                                        isSubjectNew = true;
                                        subject = Subject.createSubject(mContext, false);
                                        Date subjectCreationDate = null;
                                        try {
                                            subjectCreationDate = dt_formatter.parse(subjectObj.getString("createdDate"));
                                        } catch (ParseException e) {
                                            // Fallback
                                            subjectCreationDate = new Date();
                                        } catch (JSONException e) {
                                            // Fallback
                                            subjectCreationDate = new Date();
                                        }
                                        subject.setCreated(subjectCreationDate);
                                    } else {
                                        // Reusing existing subject
                                        Log.v("pm", " - Updating existing subject '" + subjectName + "'");
                                    }

                                    subject.setName(subjectName);

                                    // Get subject attributes
                                    Date lastPrayedDate = null;
                                    // A missing or unparseable lastPrayed leaves the date null,
                                    // and the setter is still called. An existing subject's
                                    // last-prayed date is therefore cleared, not kept.
                                    try {
                                        String lastPrayedStr = subjectObj.getString("lastPrayed");
                                        lastPrayedDate = dt_formatter.parse(lastPrayedStr);
                                    } catch (JSONException e) {
                                    } catch (ParseException e) {}
                                    subject.setLastPrayedAnyCard(lastPrayedDate);
                                    // Same rule as lastPrayed: a missing or unparseable value
                                    // clears the scheduling timestamp.
                                    Date schedulingDate = null;
                                    try {
                                        String schedulingDateStr = subjectObj.getString("schedulingTimestamp");
                                        schedulingDate = dt_formatter.parse(schedulingDateStr);
                                    } catch (JSONException e) {
                                    } catch (ParseException e) {}
                                    subject.setSchedulingTimestamp(schedulingDate);
                                    // seenCount has no has() guard, so a subject without it throws
                                    // to the outer catch and ends the import.
                                    subject.setSeenCountAnyCard(subjectObj.getInt("seenCount"));

                                    // Unlike a category, a subject's sync ID is overwritten
                                    // whenever the file has a non-empty one.
                                    if (subjectSyncID != null && subjectSyncID.length() > 0) {
                                        subject.setSyncID(subjectSyncID);
                                        resetCloudDeletedAtTimestampForIdInTable(subjectSyncID, Subject.getSubjectCouchbaseMapper());
                                    }
                                    // An absent or null priority level keeps the current one.
                                    if (subjectObj.has("priorityLevel") && !subjectObj.isNull("priorityLevel"))
                                        subject.setPriorityLevel(subjectObj.getInt("priorityLevel"));
                                    // An explicit JSON null clears the end date, an unparseable
                                    // string leaves it as it was, and an absent key changes
                                    // nothing.
                                    if (subjectObj.has("priorityLevelUntil")) {
                                        if (subjectObj.isNull("priorityLevelUntil")) {
                                            subject.setPriorityLevelUntil(null);
                                        } else {
                                            String priorityLevelUntilStr = subjectObj.getString("priorityLevelUntil");
                                            try {
                                                subject.setPriorityLevelUntil(dt_formatter.parse(priorityLevelUntilStr));
                                            } catch (ParseException e) {
                                                // Leave unchanged
                                            }
                                        }
                                    }
                                    // Read with the date-only formatter and held until after the
                                    // cards, because a card may supply the date when the subject
                                    // has none. It is applied once the subject's cards are done.
                                    Date autoArchiveDate = null;
                                    if (subjectObj.has("autoArchiveDate")) {
                                        try {
                                            String autoArchiveDateStr = subjectObj.getString("autoArchiveDate");
                                            autoArchiveDate = date_formatter.parse(autoArchiveDateStr);
                                        } catch (JSONException e) {
                                        } catch (ParseException e) {}
                                    }

                                    // A schedulingMode key on the subject marks it as scheduled;
                                    // its cards then supply no dates, days of month or mode.
                                    boolean isSubjectScheduled = false;
                                    if (subjectObj.has("schedulingMode")) {
                                        isSubjectScheduled = true;
                                        ArrayList<Date> scheduledDates = new ArrayList<Date>();
                                        // Get scheduling dates
                                        // Scheduling may have been stored on the subject or its first card.
                                        String scheduledDates_str = null; // comma-delimited list of ISO-formatted dates
                                        // scheduledDates takes precedence over the single
                                        // scheduledDate key; either value is split on commas.
                                        if (subjectObj.has("scheduledDates"))
                                            scheduledDates_str = subjectObj.getString("scheduledDates");
                                        else if (subjectObj.has("scheduledDate"))
                                            scheduledDates_str = subjectObj.getString("scheduledDate");
                                        // Each piece is parsed on its own, and pieces that fail
                                        // are dropped: three pieces where the middle one is not a
                                        // date give a list of two dates. An empty result leaves
                                        // the subject's dates untouched.
                                        if (scheduledDates_str != null && scheduledDates_str.length() > 0) {
                                            String[] dateStrings = scheduledDates_str.split(",");
                                            for (int k=0; k<dateStrings.length; k++) {
                                                Date date = null;
                                                try {
                                                    date = date_formatter.parse(dateStrings[k]);
                                                } catch (ParseException e) {}
                                                if (date != null)
                                                    scheduledDates.add(date);
                                            }
                                        }
                                        if (scheduledDates.size() != 0)
                                            subject.setDates(mContext, scheduledDates);
                                        // Get scheduled days of month
                                        if (subjectObj.has("scheduledDaysOfMonth")) {
                                            ArrayList<Integer> scheduledDaysOfMonth = new ArrayList<Integer>();
                                            Object scheduledDaysOfMonthValue = subjectObj.get("scheduledDaysOfMonth");
                                            // The days may be a JSON array of ints or a
                                            // comma-separated string; for example "1,15" gives
                                            // days 1 and 15. An empty string yields an empty list,
                                            // which is still passed to setDaysOfMonth.
                                            if (scheduledDaysOfMonthValue.getClass() == JSONArray.class) {
                                                JSONArray dateArray = subjectObj.getJSONArray("scheduledDaysOfMonth");
                                                for (int k = 0; k < dateArray.length(); k++) {
                                                    int day = dateArray.getInt(k);
                                                    scheduledDaysOfMonth.add(Integer.valueOf(day));
                                                }
                                            } else {
                                                String datesListString = subjectObj.getString("scheduledDaysOfMonth");
                                                if (datesListString.length() > 0) {
                                                    String[] dateStrings = datesListString.split(",");
                                                    for (int k = 0; k < dateStrings.length; k++) {
                                                        int day = Integer.parseInt(dateStrings[k]);
                                                        scheduledDaysOfMonth.add(Integer.valueOf(day));
                                                    }
                                                }
                                            }
                                            subject.setDaysOfMonth(mContext, scheduledDaysOfMonth);
                                        }
                                        // Required once the mode key is known to exist, and set
                                        // after the dates and days of month.
                                        int schedulingMode = subjectObj.getInt("schedulingMode");
                                        subject.setSchedulingMode(schedulingMode);
                                    }

                                    // Get attachments
                                    if (mIsIncludingAttachments && dbxClient != null) {
                                        if (subjectObj.has("attachments")) {
                                            JSONArray subjectAttachments = subjectObj.getJSONArray("attachments");
                                            if (subjectAttachments != null && subjectAttachments.length() > 0) {
                                                for (int k = 0; k < subjectAttachments.length(); k++) {
                                                    JSONObject subjectAttachment = null;
                                                    try {
                                                        subjectAttachment = subjectAttachments.getJSONObject(k);
                                                    } catch (JSONException e) {
                                                        FirebaseCrashlytics.getInstance().recordException(e);
                                                        Log.v("pm", "Error parsing attachments: " + e);
                                                    }
                                                    if (subjectAttachment != null) {
                                                        // The subject is passed with a null card, so
                                                        // parseAttachment attaches to the subject.
                                                        parseAttachment(dbxClient, subjectAttachment, subject, null);
                                                    }
                                                }
                                            }
                                        }
                                        else {
                                            // Without an attachments array, a legacy photoPath is
                                            // wrapped in an attachment object with type 1 and
                                            // imported the same way.
                                            if (subjectObj.has("photoPath")) {
                                                JSONObject imageAttachment = new JSONObject();
                                                imageAttachment.put("path", subjectObj.getString("photoPath"));
                                                imageAttachment.put("type", 1);
                                                parseAttachment(dbxClient, imageAttachment, subject, null);
                                            }
                                        }
                                    }

                                    // Attach to category
                                    subject.setCategory(category);
                                    // First save, with the category, name and attributes. The
                                    // subject is saved again after its cards, which may change its
                                    // schedule, day-of-week mask, ordering and auto-archive date.
                                    subject.update();

                                    // Get subject's prayer cards
                                    JSONArray subjectCards = null;
                                    if (subjectObj.has("cards"))
                                        subjectCards = subjectObj.getJSONArray("cards");
                                    if (subjectCards != null && subjectCards.length() > 0) {
                                        // First pass: collects the converted, non-empty sync IDs
                                        // of all cards so CardFinder is built with every ID this
                                        // subject requests. Elements that fail to parse are
                                        // reported and left out.
                                        List<String> requestedCards = new ArrayList<>(subjectCards.length());
                                        for (int k = 0; k < subjectCards.length(); k++) {
                                            JSONObject cardObj = null;
                                            try {
                                                cardObj = subjectCards.getJSONObject(k);
                                                if (cardObj != null && cardObj.has("syncID")) {
                                                    String syncID = cardObj.getString("syncID");
                                                    syncID = idGen.migrateDropboxStyleSyncID(null, syncID);
                                                    if (syncID.length() > 0) {
                                                        requestedCards.add(syncID);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                                Log.v("pm", "Error parsing card: " + e);
                                            }
                                        }
                                        CardFinder cardFinder = new CardFinder(subject, requestedCards);

                                        // Second pass does the import, looking each card up by its
                                        // converted sync ID.
                                        for (int k = 0; k < subjectCards.length(); k++) {
                                            JSONObject cardObj = null;
                                            try {
                                                cardObj = subjectCards.getJSONObject(k);
                                            } catch (JSONException e) {
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                                Log.v("pm", "Error parsing card: " + e);
                                            }
                                            if (cardObj != null) {
                                                // SYNC ID
                                                String cardSyncID = null;
                                                if (cardObj.has("syncID")) {
                                                    cardSyncID = cardObj.getString("syncID");
                                                    cardSyncID = idGen.migrateDropboxStyleSyncID(null, cardSyncID);
                                                }
                                                Card card = cardFinder.cardWithId(cardSyncID);
                                                // No match creates a new card linked to this
                                                // subject.
                                                if (card == null) {
                                                    card = Card.createCard(mContext);
                                                    card.setSubject(subject);
                                                }

                                                if (cardObj.has("text"))
                                                    card.setText(cardObj.getString("text"));
                                                // archived is read as a boolean, falling back to an
                                                // int where non-zero means true.
                                                Boolean archived = false;
                                                if (cardObj.has("archived")) {
                                                    try {
                                                        archived = cardObj.getBoolean("archived");
                                                    } catch (JSONException ex) {
                                                        archived = (cardObj.getInt("archived") != 0);
                                                    }
                                                }
                                                // A card without threadId is never stored as
                                                // archived, whatever archived says.
                                                if (cardObj.has("threadId"))
                                                    card.setThreadId(cardObj.getString("threadId"));
                                                else
                                                    archived = false;
                                                card.setArchived(archived);
                                                // An unparseable archivedDate clears the date; an
                                                // absent key leaves it unchanged.
                                                if (cardObj.has("archivedDate")) {
                                                    try {
                                                        card.setArchivedDate(dt_formatter.parse(cardObj.getString("archivedDate")));
                                                    } catch (ParseException e) {
                                                        card.setArchivedDate(null);
                                                    }
                                                }
                                                // Only consulted when the subject gave no
                                                // auto-archive date. The first card with a parseable
                                                // value sets it, read here with the date-time
                                                // formatter.
                                                if (autoArchiveDate == null && cardObj.has("autoArchiveDate")) {
                                                    try {
                                                        String autoArchiveDateStr = cardObj.getString("autoArchiveDate");
                                                        autoArchiveDate = dt_formatter.parse(autoArchiveDateStr);
                                                    } catch (JSONException e) {
                                                    } catch (ParseException e) {}
                                                }

                                                // Unlike categories and subjects, every card's
                                                // creation date is rewritten, including matched
                                                // cards, and falls back to now when missing or
                                                // unparseable.
                                                Date createdDate = null;
                                                try {
                                                    createdDate = dt_formatter.parse(cardObj.getString("createdDate"));
                                                } catch (ParseException e) {
                                                    // Fallback
                                                    createdDate = new Date();
                                                } catch (JSONException e) {
                                                    // Fallback
                                                    createdDate = new Date();
                                                }
                                                card.setCreated(createdDate);

                                                // The mask is stored on the subject, so when several
                                                // cards have the key, the last one wins.
                                                if (cardObj.has("dayOfTheWeekMask"))
                                                    subject.setDayOfTheWeekMask(cardObj.getInt("dayOfTheWeekMask"));

                                                // Written whenever the key was present, and the
                                                // cloud deleted-at timestamp for the ID is reset.
                                                if (cardSyncID != null) {
                                                    card.setSyncID(cardSyncID);
                                                    resetCloudDeletedAtTimestampForIdInTable(cardSyncID, Card.getCardCouchbaseMapper());
                                                }

                                                // Note: this may be missing
                                                String lastPrayedStr = null;
                                                try {
                                                    lastPrayedStr = cardObj.getString("lastPrayed");
                                                } catch (JSONException e) {
                                                }
                                                Date lastPrayed = null;
                                                // A missing, empty or unparseable value falls back
                                                // to the subject's last-prayed date read earlier.
                                                if (lastPrayedStr != null && lastPrayedStr.length() > 0) {
                                                    try {
                                                        lastPrayed = dt_formatter.parse(lastPrayedStr);
                                                    } catch (ParseException e) {
                                                        // Fallback
                                                        lastPrayed = subject.getLastPrayedAnyCard();
                                                    }
                                                    card.setLastPrayed(lastPrayed);
                                                } else {
                                                    // Fallback
                                                    card.setLastPrayed(subject.getLastPrayedAnyCard());
                                                }

                                                // A missing per-card count falls back to the
                                                // subject-level seenCount read earlier.
                                                if (cardObj.has("seenCount")) {
                                                    card.setSeenCount(cardObj.getInt("seenCount"));
                                                } else {
                                                    // Fallback
                                                    card.setSeenCount(subject.getSeenCountAnyCard());
                                                }

                                                // Without stackOrder, the card takes the subject's
                                                // next stack order.
                                                if (cardObj.has("stackOrder")) {
                                                    card.setStackOrder(cardObj.getInt("stackOrder"));
                                                } else {
                                                    // Fallback
                                                    card.setStackOrder(subject.getNextStackOrder(mContext));
                                                }

                                                // Without stackGroup, each card gets a fresh random
                                                // group, so such cards never share a group.
                                                if (cardObj.has("stackGroup")) {
                                                    card.setStackGroup(cardObj.getString("stackGroup"));
                                                } else {
                                                    // Fallback
                                                    card.setStackGroup(UUID.randomUUID().toString());
                                                }

                                                // prayerPackID from the file is stored as the card's
                                                // prayer pack slug.
                                                if (cardObj.has("prayerPackID")) {
                                                    card.setPrayerPackSlug(cardObj.getString("prayerPackID"));
                                                }

                                                if (cardObj.has("eventReminder")) {
                                                    card.setEventReminder(cardObj.getBoolean("eventReminder"));
                                                }
                                                // An unparseable eventTime leaves the card's event
                                                // time unchanged.
                                                if (cardObj.has("eventTime")) {
                                                    String eventTimeStr = cardObj.getString("eventTime");
                                                    Date eventTime = null;
                                                    try {
                                                        eventTime = dt_formatter.parse(eventTimeStr);
                                                        card.setEventTime(eventTime);
                                                    } catch (ParseException e) {
                                                    }
                                                }

                                                // Get attachments
                                                if (mIsIncludingAttachments && dbxClient != null) {
                                                    // Card attachments follow the subject pattern: the
                                                    // attachments array when present, otherwise a legacy
                                                    // pdfPath wrapped with type 0. The card is passed
                                                    // with a null subject.
                                                    if (cardObj.has("attachments")) {
                                                        JSONArray cardAttachments = cardObj.getJSONArray("attachments");
                                                        if (cardAttachments != null && cardAttachments.length() > 0) {
                                                            for (int m = 0; m < cardAttachments.length(); m++) {
                                                                JSONObject cardAttachment = null;
                                                                try {
                                                                    cardAttachment = cardAttachments.getJSONObject(m);
                                                                } catch (JSONException e) {
                                                                    Log.v("pm", "Error parsing attachments: " + e);
                                                                }
                                                                if (cardAttachment != null) {
                                                                    parseAttachment(dbxClient, cardAttachment, null, card);
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        if (cardObj.has("pdfPath")) {
                                                            JSONObject pdfAttachment = new JSONObject();
                                                            pdfAttachment.put("path", cardObj.getString("pdfPath"));
                                                            pdfAttachment.put("type", 0);
                                                            parseAttachment(dbxClient, pdfAttachment, null, card);
                                                        }
                                                    }
                                                }

                                                // Only read schedule dates from cards if the subject itself wasn't scheduled
                                                if (!isSubjectScheduled) {
                                                    // Each card overwrites the subject's schedule in
                                                    // turn. With several cards, the last card's
                                                    // non-empty dates, its days of month and its mode
                                                    // are what remain.
                                                    ArrayList<Date> scheduledDates = new ArrayList<Date>();
                                                    // Get scheduling dates
                                                    String scheduledDates_str = null; // comma-delimited list of ISO-formatted dates
                                                    if (cardObj.has("scheduledDates"))
                                                        scheduledDates_str = cardObj.getString("scheduledDates");
                                                    else if (cardObj.has("scheduledDate"))
                                                        scheduledDates_str = cardObj.getString("scheduledDate");
                                                    if (scheduledDates_str != null && scheduledDates_str.length() > 0) {
                                                        String[] dateStrings = scheduledDates_str.split(",");
                                                        for (int n = 0; n < dateStrings.length; n++) {
                                                            Date date = null;
                                                            try {
                                                                date = date_formatter.parse(dateStrings[n]);
                                                            } catch (ParseException e) {
                                                            }
                                                            if (date != null)
                                                                scheduledDates.add(date);
                                                        }
                                                    }
                                                    if (scheduledDates.size() != 0)
                                                        subject.setDates(mContext, scheduledDates);
                                                    // Get scheduled days of month
                                                    if (cardObj.has("scheduledDaysOfMonth")) {
                                                        ArrayList<Integer> scheduledDaysOfMonth = new ArrayList<Integer>();
                                                        Object scheduledDaysOfMonthValue = cardObj.get("scheduledDaysOfMonth");
                                                        if (scheduledDaysOfMonthValue.getClass() == JSONArray.class) {
                                                            JSONArray dateArray = cardObj.getJSONArray("scheduledDaysOfMonth");
                                                            for (int n = 0; n < dateArray.length(); n++) {
                                                                int day = dateArray.getInt(n);
                                                                scheduledDaysOfMonth.add(Integer.valueOf(day));
                                                            }
                                                        } else {
                                                            String datesListString = cardObj.getString("scheduledDaysOfMonth");
                                                            if (datesListString.length() > 0) {
                                                                String[] dateStrings = datesListString.split(",");
                                                                for (int n = 0; n < dateStrings.length; n++) {
                                                                    int day = Integer.parseInt(dateStrings[n]);
                                                                    scheduledDaysOfMonth.add(Integer.valueOf(day));
                                                                }
                                                            }
                                                        }
                                                        subject.setDaysOfMonth(mContext, scheduledDaysOfMonth);
                                                    }
                                                    // Read without a has() check: in a subject without
                                                    // its own schedulingMode, each card must carry one,
                                                    // or the import ends with false.
                                                    int schedulingMode = cardObj.getInt("schedulingMode");
                                                    subject.setSchedulingMode(schedulingMode);
                                                }

                                                // Ordering and the new-subject count happen on the
                                                // first card only, and then the flag is cleared. A
                                                // new subject whose cards array is absent or empty
                                                // is neither counted nor given an ordering here.
                                                if (isSubjectNew) {
                                                    subject.setOrdering(Subject.getNewSubjectOrdering(mContext, category.getId()));
                                                    newSubjectCount++;
                                                    isSubjectNew = false;
                                                }
                                                if (card != null)
                                                    card.update();
                                            }
                                        }
                                    }
                                    // Applied after the cards so a card-supplied date can be used;
                                    // a null here clears any existing auto-archive date.
                                    subject.setAutoArchiveDate(autoArchiveDate);
                                    // Second save, persisting what the card loop changed on the
                                    // subject.
                                    subject.update();
                                }
                            }
                        }
                    }
                } // for i < categories
            } // if categories != null

            // Feeds
            JSONArray feeds = null;
            // Feeds are processed after all categories, so a feed can name a category imported
            // earlier in the same document.
            if (reader.has("Feeds")) {
                feeds = reader.getJSONArray("Feeds");
            }
            if (feeds != null) {
                // A separate finder, built with false, is used for the category names that feeds
                // refer to.
                CategoryFinder catF = new CategoryFinder(mContext, false);
                for (int n = 0; n < feeds.length(); n++) {
                    // Load feed
                    JSONObject feedObj = null;
                    try {
                        feedObj = feeds.getJSONObject(n);
                    } catch (JSONException e) {
                        Log.v("pm", "Error parsing feed: " + e);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    if (feedObj != null) {
                        boolean isFeedNew = false;

                        // Feeds are matched by URL; a feed with no url key is looked up and stored
                        // with an empty string.
                        String feedURLString = "";
                        if (feedObj.has("url")) {
                            feedURLString = feedObj.getString("url");
                        }
                        Feed feed = Feed.findFeed(mContext, feedURLString);
                        if (feed == null) {
                            feed = Feed.createFeed(mContext);
                            isFeedNew = true;
                        }

                        String feedName = null;
                        if (feedObj.has("name")) {
                            feedName = feedObj.getString("name");
                        }
                        // A missing or empty name uses the localized placeholder from resources.
                        if (feedName == null || feedName.length() == 0)
                            feedName = mContext.getString(R.string.json_import_unnamed_feed);
                        feed.setName(feedName);

                        String feedDescription = "";
                        if (feedObj.has("description")) {
                            feedDescription = feedObj.getString("description");
                        }
                        feed.setFeedDescription(feedDescription);

                        // Defaults to the import time. An unparseable value keeps that default,
                        // and a JSON error is reported.
                        Date subscribedAt = new Date();
                        if (feedObj.has("subscribedAt")) {
                            try {
                                subscribedAt = dt_formatter.parse(feedObj.getString("subscribedAt"));
                            } catch (ParseException e) {
                            } catch (JSONException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                        feed.setSubscribedAt(subscribedAt);

                        String imageURL = null;
                        if (feedObj.has("image")) {
                            imageURL = feedObj.getString("image");
                        }
                        // Null when the image key is absent, which clears any existing image path.
                        feed.setImagePath(imageURL);

                        feed.setUrl(feedURLString);

                        String subscriptionCategoryName = null;
                        if (feedObj.has("category")) {
                            subscriptionCategoryName = feedObj.getString("category");
                        }
                        Category category = null;
                        // The named category is looked up without a sync ID; an absent or
                        // unmatched name falls back to the archive category.
                        if (subscriptionCategoryName != null && subscriptionCategoryName.length() > 0)
                            category = catF.nextCategoryWithName(subscriptionCategoryName, null);
                        if (category == null)
                            category = Category.getArchiveCategory();

                        // If no archive category exists either, the feed is never saved.
                        if (category != null) {
                            // Create the subject
                            Subject subject = null;
                            // An existing feed keeps its current subject, which is fetched but not
                            // changed.
                            if (!isFeedNew) {
                                // Updating existing feed
                                subject = feed.getSubject(mContext);
                            } else {
                                // Add a new subject to the appropriate category
                                subject = Subject.createSubject(mContext, false);
                                // A new feed gets a new subject in the chosen category, named
                                // after the feed and counted in newSubjectCount.
                                subject.setFeed(feed);
                                subject.setCategory(category);
                                subject.setName(feed.getName());
                                subject.update();
                                newSubjectCount++;
                            }
                            // Saved for both new and existing feeds, after any new subject has
                            // been saved.
                            feed.update();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Any JSONException not handled inside ends up here: it is reported, logged through
            // handleFailure and turned into a false result.
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            if (crashlytics != null)
                crashlytics.recordException(e);
            handleFailure(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Gets the application's SyncManager and asks it to reset the cloud deleted-at timestamp for
     * this sync ID in the mapper's table. Does nothing when there is no sync manager. The
     * context's application must be a PrayerMateApplication for the cast to succeed.
     */
    protected void resetCloudDeletedAtTimestampForIdInTable(String syncID, FirebaseORMMapper mapper) {
        SyncManager syncManager = ((PrayerMateApplication)mContext.getApplicationContext()).getSyncManager();
        if(syncManager != null)
            syncManager.resetCloudDeletedAtTimestampForIdInTable(syncID, mapper);
    }

    /**
     * Creates an Attachment for a subject or a card and starts its download through Dropbox; when
     * both owners are given, the subject decides the database check. An owner already in the
     * database that has any attachments gets none from the import. Subjects and cards reach here
     * before their update() call in parseJson.
     */
    void parseAttachment(DbxClientV2 dbxClient, JSONObject attachmentObj, Subject subject, Card card) {
        Log.v("Dropbox", "parseAttachment");
        // Returns when there is nothing to import or nothing to attach it to.
        if (attachmentObj == null || (subject == null && card == null)) {
            Log.v("Dropbox", "parseAttachment return null");
            return;
        }
        // Chooses the subject when one is given and the card otherwise; only that owner's state
        // decides whether existing attachments are checked.
        boolean isInDatabase = (subject != null ? subject : card).isInDatabase();
        if (isInDatabase) {
            List<Attachment> existingAttachments = subject != null ? subject.getAttachments() : card.getAttachments();
            if (existingAttachments != null && existingAttachments.size() > 0) {
                String syncID = null;
                boolean isImportedAttachmentNew = true;
                Attachment existingAttachment = null;
                try {
                    if (attachmentObj.has("syncID")) {
                        syncID = attachmentObj.getString("syncID");
                    }
                    // Stops at the first attachment whose sync ID equals the imported one; when
                    // the JSON has no syncID, nothing matches.
                    for (int i = 0; i < existingAttachments.size() && existingAttachment == null; i++) {
                        Attachment attachment = existingAttachments.get(i);
                        if (syncID != null && attachment != null && attachment.getSyncID() != null && syncID.equals(attachment.getSyncID())) {
                            Log.v("Dropbox", "parseAttachment found existing attachment");
                            existingAttachment = attachment;
                            isImportedAttachmentNew = false;
                        }
                    }
                } catch (JSONException e) {
                    Log.v("pm", "Failed to get syncID for attachment");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // Objects that already have attachments get no imported attachments
                if (isImportedAttachmentNew) {
                    Log.v("Dropbox", "Already got existing attachment, not importing");
                } else {
                    Log.v("Dropbox", "Found matching attachment, not importing");
                }
                // Returns in both cases, so an owner that already has attachments never gets a new
                // one; the match only changes the log message.
                return;
            }
        } else {
            Log.v("Dropbox", "parseAttachment attaching to object not in database");
        }

        Log.v("Dropbox", "parseAttachment create new attachment");
        // The attachment is created and linked before its fields are read, so a malformed object
        // has to be deleted again below.
        Attachment attachment = Attachment.createAttachment();
        if (subject != null) attachment.setSubject(subject);
        if (card != null) attachment.setCard(card);

        Log.v("Dropbox", "Trying to add attachment");
        String attachmentPath = null;
        try {
            if (attachmentObj.has("path")) {
                attachmentPath = attachmentObj.getString("path");
                // "/Photos/a.jpg" becomes "Photos/a.jpg"; only one leading slash is removed.
                if (attachmentPath != null && attachmentPath.length() > 0 && attachmentPath.startsWith("/"))
                    // Strip a leading slash
                    attachmentPath = attachmentPath.substring(1);
            }
            if (attachmentObj.has("syncID")) {
                attachment.setSyncID(attachmentObj.getString("syncID"));
            }
            if (attachmentObj.has("type")) {
                attachment.setAttachmentType(attachmentObj.getInt("type"));
            }
        } catch (JSONException e) {
            Log.v("pm", "Tried to import a malformed attachment.");
            FirebaseCrashlytics.getInstance().recordException(e);
            // Deleted and nulled so that no download starts for a half-filled attachment.
            if (attachment != null)
                attachment.delete();
            attachment = null;
        }
        // An attachment without a path stays linked to its owner, but nothing is downloaded.
        if (attachment != null && attachmentPath != null) {
            Log.v("Dropbox", "Trying to add attachment " + attachmentPath);
            DownloadFileUseCase downloadFileUseCase = new DownloadFileUseCase(mDropboxManager, mContext);
            // Starts the download through DownloadFileUseCase with the same Dropbox manager,
            // passing null as the third argument.
            downloadFileUseCase.executeDelegated(attachment, attachmentPath, null);
        }
    }

    /**
     * Only logs the message; parseJson itself returns false to the caller.
     */
    void handleFailure(String message) {
        Log.v("pm", "Import Exception: " + message);
    }
}
