/*
 * Persists, queries and reorders prayer-list categories through a greenDAO session, and adds
 * behaviour for a category's subjects, attachments and sharing. Instance methods first cast `this`
 * to `Category` with `getAsCategoryOrNull` and do nothing, or return a neutral value, when the
 * cast fails. Visible categories are kept in ascending `ordering`. Hidden ones such as the archive
 * are excluded from most listings and from ordering arithmetic. Batched subject updates are
 * wrapped in the sync manager's `startConcatenatingUpdates`/`stopConcatenatingUpdates` pair so
 * that the writes in between are grouped.
 */
package net.dravodex.prayermate.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.attachments.FileAttacher;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.firebase.CategoryFirebaseMapper;
import net.dravodex.prayermate.firebase.FirebaseORMMapper;
import net.dravodex.prayermate.onboarding.OnboardingUtils;

public abstract class CategoryBase extends ORMOrderedObject implements Comparable<Category> {

    /**
     * Builds a category with defaults, gives it the next free visible ordering and inserts it. The
     * ordering is set before the insert, so the stored row already carries it.
     */
    public static Category createCategory() {
        Category category = new Category();
        category.init();

        // ... and order
        category.setOrdering(Category.getNewCategoryOrdering());
        category.addToDatabase();
        return category;
    }


    /**
     * Sets defaults only when the runtime type is `Category`: empty name, unpinned, ordering 0,
     * one item per session, visible, and created and modified times of now.
     */
    public void init() {
        if (Category.class.isInstance(this)) {
            Category category = Category.class.cast(this);
            category.setName("");
            category.setPinned(false);
            category.setOrdering(0);
            category.setItemsPerSession(1);
            category.setCreated(new Date());
            category.setLastModified(new Date());
            category.setVisible(true);
        }
    }

    private Category getAsCategoryOrNull() {
        if (Category.class.isInstance(this)) {
            return Category.class.cast(this);
        }
        return null;
    }

    /**
     * Inserts the row and returns the id that the insert assigned. A non-`Category` instance is
     * not stored and yields 0.
     */
    @Override
    public Long addToDatabase() {
        Category category = getAsCategoryOrNull();
        if (category != null) {
            CategoryDao dao = getSession().getCategoryDao();
            dao.insert(category);
            return category.getId();
        }
        return Long.valueOf(0);
    }

    public static Category getArchiveCategory() {
        return getArchiveCategory(true);
    }

    /**
     * Returns null when no DAO session is available.
     */
    public static QueryBuilder<Category> getQueryBuilder() {
        DaoSession dao = getSession();
        if (dao != null) {
            return dao.getCategoryDao().queryBuilder();
        }
        return null;
    }

    /**
     * The archive is recognised by being hidden and named exactly "Archive". If several rows
     * match, the one with the lowest ordering is used. When none exists and creation is allowed, a
     * hidden category with ordering 0 is inserted and then updated. Otherwise null is returned.
     */
    public static Category getArchiveCategory(boolean createIfNotFound) {
        QueryBuilder<Category> qb = getQueryBuilder();
        List<Category> catlist = qb.where(CategoryDao.Properties.Visible.eq(false),
                CategoryDao.Properties.Name.eq("Archive")).orderAsc(CategoryDao.Properties.Ordering).limit(1).list();
        Category archiveCategory = null;
        if (catlist.size() > 0) {
            archiveCategory = catlist.get(0);
        }

        if (archiveCategory == null) {
            if (createIfNotFound) {
                DaoSession session = getSession();
                CategoryDao dao = session.getCategoryDao();
                archiveCategory = new Category();
                archiveCategory.init();
                archiveCategory.setName("Archive");
                archiveCategory.setVisible(false);
                dao.insert(archiveCategory);
                archiveCategory.update();
            }
        }

        return archiveCategory;
    }

    /**
     * Returns the first visible category by ascending ordering, or null when no visible category
     * exists.
     */
    public static Category getTopCategory() {
        QueryBuilder<Category> qb = getQueryBuilder();
        List<Category> catlist = qb.where(CategoryDao.Properties.Visible.eq(true)).orderAsc(CategoryDao.Properties.Ordering).limit(1).list();
        if (catlist.size() > 0) {
            return catlist.get(0);
        }
        return null;
    }

    public static Category getCategory(Long categoryId) {
        QueryBuilder<Category> qb = getQueryBuilder();
        List<Category> catlist = qb.where(CategoryDao.Properties.Id.eq(categoryId)).limit(1).list();
        if (catlist.size() > 0) {
            return catlist.get(0);
        }
        return null;
    }

    /**
     * Adds 1 to the ordering of every visible category, which moves each one down the displayed
     * list and frees ordering 1. For example, orderings 1, 2, 3 become 2, 3, 4. A category with a
     * null ordering keeps it, but is still updated.
     */
    static void moveCategoriesUpOnePlace() {
        Iterator<Category> iterator = getVisibleCategories().iterator();
        Category category;
        Integer order;
        while (iterator.hasNext()) {
            category = iterator.next();
            order = category.getOrdering();
            if (order != null) {
                Log.v("pm", "Budging " + category.getName() + " up one place from " + order + " to " + (order.intValue() + 1));
                category.setOrdering(order.intValue() + 1);
            }
            category.update();
        }
    }

    /**
     * Matches the exact name across hidden and visible categories and returns the first match, or
     * null.
     */
    public static Category findExistingCategoryByName(String name) {
        QueryBuilder<Category> qb = Category.getQueryBuilder();
        List<Category> catlist = qb.where(CategoryDao.Properties.Name.eq(name)).limit(1).list();
        Category category = null;
        if (catlist.size() > 0) {
            category = catlist.get(0);
        }

        return category;
    }

    /**
     * Only the sign of `position` is read. A negative value puts a new category at the top, and
     * any other value appends it after the last visible one. An existing category with that name
     * is returned unchanged, with its pinned flag and ordering left alone.
     */
    public static Category findOrCreateCategoryByName(String name, Boolean pinned, int position) {
        Category category = findExistingCategoryByName(name);
        if (category != null) {
            return category;
        }

        // Move the other categories up by one position
        if (position < 0) {
            // Runs before `createCategory`, so the new row's initial ordering is computed from the
            // already shifted values and is then overwritten with 1 below.
            moveCategoriesUpOnePlace();
        }

        // create a new category
        category = Category.createCategory();
        category.setName(name);
        if (pinned != null) {
            category.setPinned(pinned);
        } else {
            category.setPinned(false);
        }
        // New named categories get five items per session, unlike the single item that `init`
        // sets.
        category.setItemsPerSession(5);
        if (position < 0) category.setOrdering(1);
        category.update();
        return category;
    }

    public static List<Category> getVisibleCategories() {
        QueryBuilder<Category> qb = getQueryBuilder();
        List<Category> catlist = qb.where(CategoryDao.Properties.Visible.eq(true)).orderAsc(CategoryDao.Properties.Ordering).list();
        return catlist;
    }

    /**
     * The raw SQL subquery keeps only categories whose id appears as a category id in the subject
     * table, so lists with no subjects are dropped.
     */
    public static List<Category> getVisibleNonEmptyCategories() {
        QueryBuilder<Category> qb = getQueryBuilder();
        String subjectsWhereClause = CategoryDao.Properties.Id.columnName + " IN (SELECT " + SubjectDao.Properties.CategoryId.columnName + " FROM subject)";
        List<Category> catlist = qb.where(CategoryDao.Properties.Visible.eq(true), new WhereCondition.StringCondition(subjectsWhereClause)).orderAsc(CategoryDao.Properties.Ordering).list();
        return catlist;
    }

    public static List<Category> getVisibleCategoriesOrderedByOrderAndCreation() {
        QueryBuilder<Category> qb = getQueryBuilder();
        List<Category> catlist = qb.where(CategoryDao.Properties.Visible.eq(true)).orderAsc(CategoryDao.Properties.Ordering, CategoryDao.Properties.Created).list();
        return catlist;
    }

    /**
     * Includes hidden categories. Descending on the visible flag puts visible rows first, then
     * orders by ordering and creation time.
     */
    public static List<Category> getCategoriesOrderedByOrderAndCreation() {
        QueryBuilder<Category> qb = getQueryBuilder();
        List<Category> catlist = qb.orderDesc(CategoryDao.Properties.Visible).orderAsc(CategoryDao.Properties.Ordering, CategoryDao.Properties.Created).list();
        return catlist;
    }

    /**
     * Deletes children before the category itself: each subject through `Subject.deleteSubject`,
     * then each attachment row. It then turns off the list's onboarding flag and finally deletes
     * the category row. A null category does nothing.
     */
    public static void deleteCategory(Context context, Category category) {
        if (category != null) {
            // Delete top cards
            List<Subject> subjects = category.getSubjects();
            if (subjects != null) {
                for (int i = 0; i < subjects.size(); i++) {
                    Subject subject = subjects.get(i);
                    if (subject != null) {
                        Subject.deleteSubject(context, subject);
                    }
                }
            }

            // Delete attachments
            List<Attachment> attachments = category.getAttachments();
            for (Attachment attachment : attachments) {
                if (attachment != null) {
                    attachment.delete();
                }
            }

            // Stop onboarding
            OnboardingUtils.setListOnboarding(context, category.getId(), false);

            // Delete category
            category.delete();
        }
    }

    /**
     * Returns one more than the highest ordering among visible categories. For a maximum of 7 it
     * returns 8. Hidden categories such as the archive are left out, so their ordering never
     * pushes new lists further down.
     */
    public static Integer getNewCategoryOrdering() {
        // Select last position in list
        SQLiteDatabase db = getSession().getDatabase();
        String maxKey = CategoryDao.Properties.Ordering.columnName;
        Cursor result = db.rawQuery("SELECT MAX(" + maxKey + ") AS " + maxKey + " FROM category" +
                " WHERE " + CategoryDao.Properties.Visible.columnName + " = 1", null);
        result.moveToFirst();
        int newOrdering = result.getInt(result.getColumnIndexOrThrow(maxKey)) + 1;
        result.close();
        return newOrdering;
    }

    public long getSubjectCount() {
        QueryBuilder<Subject> qb = getSession().getSubjectDao().queryBuilder();
        qb.where(SubjectDao.Properties.CategoryId.eq(getId()));
        // `forCurrentThread` is needed because greenDAO query objects are bound to the thread that
        // built them.
        return qb.buildCount().forCurrentThread().count();
    }

    /**
     * Randomises subject order by swapping `ordering` values, not by reordering the list. The
     * cached subject list is then reset so that later reads reload it from the database.
     */
    public void shuffleSubjects() {
        Category category = getAsCategoryOrNull();
        if (category == null) return;

        List<Subject> subjects = category.getSubjects();
        if (subjects == null) return;

        if (getSyncManager() != null) {
            getSyncManager().startConcatenatingUpdates();
        }

        // set the ordering by current order
        for (int i = 0; i < subjects.size(); i++) {
            subjects.get(i).setOrdering(Integer.valueOf(i));
        }

        Random random = new Random();
        // Each position swaps ordering values with a random index, which may be itself. With
        // orderings 0, 1, 2, a first pick of index 2 gives 2, 1, 0.
        for (int i = 0; i < subjects.size(); i++) {
            int swapIndex = random.nextInt(subjects.size());
            int swapOrderValue = subjects.get(swapIndex).getSafeOrdering();
            subjects.get(swapIndex).setOrdering(subjects.get(i).getSafeOrdering());
            subjects.get(i).setOrdering(Integer.valueOf(swapOrderValue));
        }
        // Also reset the schedulingTimestamp for all Subjects
        for (int i = 0; i < subjects.size(); i++) {
            // Each timestamp is now minus a random offset of 0 to n-1 milliseconds, so all
            // subjects become due at nearly the same time while their timestamps still differ
            // slightly.
            subjects.get(i).setSchedulingTimestamp(new Date(System.currentTimeMillis() - random.nextInt(subjects.size())));
            subjects.get(i).update();
        }
        category.resetSubjects();

        if (getSyncManager() != null) {
            getSyncManager().stopConcatenatingUpdates();
        }
    }

    /**
     * Sorts the fetched subjects by name, then saves positions 0..n-1 as their ordering and clears
     * their scheduling timestamps, so name order becomes the stored order.
     */
    public void sortSubjects() {
        Category category = getAsCategoryOrNull();
        if (category == null) return;

        List<Subject> subjects = category.getSubjects();
        if (subjects == null) return;

        // Sort
        Collections.sort(subjects, new Comparator<Subject>() {
            @Override
            public int compare(Subject lhs, Subject rhs) {
                // Null subjects and null names compare as the empty string and sort first.
                // `String.compareTo` is case-sensitive, so "Zoe" sorts before "adam".
                String lhstxt = lhs != null && lhs.getName() != null ? lhs.getName() : "";
                String rhstxt = rhs != null && rhs.getName() != null ? rhs.getName() : "";
                return lhstxt.compareTo(rhstxt);
            }
        });


        if (getSyncManager() != null) {
            getSyncManager().startConcatenatingUpdates();
        }

        // Set the ordering
        for (int i = 0; i < subjects.size(); i++) {
            subjects.get(i).setOrdering(i);
            subjects.get(i).setSchedulingTimestamp(null);
            subjects.get(i).update();
        }
        category.resetSubjects();

        if (getSyncManager() != null) {
            getSyncManager().stopConcatenatingUpdates();
        }
    }


    /**
     * Returns true only when it resets the cycle, which happens when no non-null subject still
     * lacks `prayedRecently == TRUE`. A null flag counts as not yet prayed. An empty subject list
     * also counts as all prayed and triggers the reset.
     */
    public boolean autoShuffleIfRequired() {
        Category category = this.getAsCategoryOrNull();
        if (category == null) return false;

        ArrayList<Card> cards = new ArrayList<>();
        List<Subject> subjects = category.getSubjects();
        if (subjects == null) return false;

        boolean anyNonPrayed = false;
        Iterator<Subject> iterator = subjects.iterator();
        while (!anyNonPrayed && iterator.hasNext()) {
            Subject subject = iterator.next();
            if (subject != null && !Boolean.TRUE.equals(subject.getPrayedRecently())) {
                anyNonPrayed = true;
            }
        }

        if (!anyNonPrayed) {
            // Iterate through all top cards and reset them prayedRecently attribute
            if (category.getAnalyticsEvent() != null) {
                // The analytics event name is the category's own event name with "_Prayed_all"
                // appended.
                getApplication().analyticsEvent(category.getAnalyticsEvent() + "_Prayed_all");
            }

            if (getSyncManager() != null) {
                getSyncManager().startConcatenatingUpdates();
            }

            for (Subject subject : subjects) {
                if (subject != null) {
                    subject.setPrayedRecently(false);
                    subject.update();
                }
            }
            for (Card card : cards) {
                card.setPrayedRecently(false);
                card.update();
            }

            // The optional shuffle runs inside the outer update batch, after every prayed flag has
            // been cleared.
            if (category.getAutoShuffle() != null && category.getAutoShuffle()) {
                shuffleSubjects();
            }

            if (getSyncManager() != null) {
                getSyncManager().stopConcatenatingUpdates();
            }

            return true;
        }
        return false;
    }

    /**
     * Lazily created and shared by all categories through `getCategoryCouchbaseMapper`.
     */
    protected static FirebaseORMMapper couchbaseMapper;

    /**
     * Returns the subject count as a decimal string, or an empty string for a non-`Category`
     * instance.
     */
    public String getSubjectsLabel() {
        Category category = this.getAsCategoryOrNull();
        if (category != null) {
            return String.valueOf(category.getSubjectCount());
        }
        return "";
    }

    /**
     * Selects approved shared lists, meaning a shared list id is present and approval is not
     * pending, oldest first. The returned greenDAO `LazyList` keeps its cursor open until the
     * caller closes it.
     */
    public static LazyList<Category> getSharedLists() {
        QueryBuilder<Category> qb = getQueryBuilder();
        qb.where(qb.and(CategoryDao.Properties.SharedListId.isNotNull(), CategoryDao.Properties.PendingApproval.eq(false))).orderAsc(CategoryDao.Properties.Created);
        return qb.listLazy();
    }

    /**
     * A null pinned flag reads as false.
     */
    public boolean getPinnedAsBool() {
        Category category = this.getAsCategoryOrNull();
        if (category != null) {
            Boolean pinned = category.getPinned();
            if (pinned != null) {
                return pinned.booleanValue();
            }
        }
        return false;
    }

    /**
     * Orders by `ordering`, treating null as 0, and breaks ties by id, also treating null as 0.
     * For orderings 2 and 2 with ids 5 and 9, the result is -1. A non-`Category` receiver compares
     * equal to everything.
     */
    @Override
    public int compareTo(Category another) {
        Category category = this.getAsCategoryOrNull();
        if (category != null) {


            // First compare ordering
            int myOrdering = category.getOrdering() != null ? category.getOrdering() : 0;
            int anotherOrdering = another.getOrdering() != null ? another.getOrdering() : 0;
            if (myOrdering < anotherOrdering) {
                return -1;
            } else if (myOrdering == anotherOrdering) {
                // When ordering is the same, compare ids
                long myId = category.getId() != null ? category.getId() : 0;
                long anotherId = another.getId() != null ? another.getId() : 0;
                if (myId < anotherId) {
                    return -1;
                } else if (myId > anotherId) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 1;
            }


        }
        return 0;
    }

    @Override
    public FirebaseORMMapper getFirebaseMapper() {
        return getCategoryCouchbaseMapper();
    }

    /**
     * Creates the mapper on first use and reuses it after that.
     */
    public static FirebaseORMMapper getCategoryCouchbaseMapper() {
        if (couchbaseMapper == null) {
            couchbaseMapper = new CategoryFirebaseMapper();
        }
        return couchbaseMapper;
    }

    /**
     * Deletes only photo-type attachments, both the row and the file through the given attacher.
     * The cached attachment list is reset only if at least one was removed.
     */
    public void removePhotoAttachments(Context context, FileAttacher fileAttacher) {
        Category category = this.getAsCategoryOrNull();

        if (category != null && context != null && category.getAttachments() != null) {
            List<Attachment> attachments = category.getAttachments();
            boolean hasPhotos = false;
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.get(i);
                if (attachment != null && attachment.getAttachmentType().intValue() == Attachment.kPhotoAttachmentType) {
                    attachment.deleteSelfIncludingFile(context, fileAttacher);
                    hasPhotos = true;
                }
            }

            if (hasPhotos) {
                category.resetAttachments();
            }
        }
    }

    /**
     * `includingCloudDeletion` chooses between deleting the attachment together with its file and
     * deleting just the database row. `hasPhotos` here records that any attachment was removed,
     * whatever its type.
     */
    public void deleteAttachments(Context context, boolean includingCloudDeletion) {
        Category category = this.getAsCategoryOrNull();
        if (category != null && context != null && category.getAttachments() != null) {
            List<Attachment> attachments = category.getAttachments();
            boolean hasPhotos = false;
            FileAttacher fileAttacher = new FileAttacher(context);
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.get(i);
                if (attachment != null) {
                    if (includingCloudDeletion) {
                        attachment.deleteSelfIncludingFile(context, fileAttacher);
                    } else {
                        attachment.delete();
                    }
                    hasPhotos = true;
                }
            }

            if (hasPhotos) {
                category.resetAttachments();
            }
        }
    }

    /**
     * Icon attachments refer to a bundled resource name instead of a file path. They are still
     * typed as photos and flagged as held locally.
     */
    public net.dravodex.prayermate.orm.Attachment addIconAttachment(String resourceName) {
        Category category = getAsCategoryOrNull();
        net.dravodex.prayermate.orm.Attachment attachment = null;
        if (category != null) {
            attachment = net.dravodex.prayermate.orm.Attachment.createAttachment();
            attachment.setCategory(category);
            attachment.setResourceName(resourceName);
            attachment.setHasLocally(true);
            attachment.setAttachmentType(Attachment.kPhotoAttachmentType);
            attachment.update();
        }

        return attachment;
    }

    public net.dravodex.prayermate.orm.Attachment addPhotoAttachment(String filePath) {
        return addPhotoAttachment(filePath, null);
    }

    /**
     * `storageReference` is stored as the remote URL. The one-argument overload passes null for an
     * attachment that exists only locally.
     */
    public net.dravodex.prayermate.orm.Attachment addPhotoAttachment(String filePath, String storageReference) {
        Category category = getAsCategoryOrNull();
        net.dravodex.prayermate.orm.Attachment attachment = null;
        if (category != null) {
            attachment = net.dravodex.prayermate.orm.Attachment.createAttachment();
            attachment.setCategory(category);
            attachment.setLocalPath(filePath);
            attachment.setHasLocally(true);
            attachment.setRemoteUrl(storageReference);
            attachment.setAttachmentType(Attachment.kPhotoAttachmentType);
            attachment.update();
            Log.d("pm", "Attachment is " + attachment.getLocalPath());
        }

        return attachment;
    }


    /**
     * Stops at the first photo attachment whose type is set and which is not blank.
     */
    public boolean hasAttachedPhoto() {
        Category category = this.getAsCategoryOrNull();
        boolean hasAttachedPhoto = false;

        if (category != null && category.getAttachments() != null) {
            for (int i = 0; i < category.getAttachments().size(); i++) {
                Attachment attachment = category.getAttachments().get(i);
                if (attachment != null && attachment.getAttachmentType() != null && attachment.getAttachmentType().intValue() == Attachment.kPhotoAttachmentType && !attachment.isBlank()) {
                    hasAttachedPhoto = true;
                    break;
                }
            }
        }
        Log.d("pm", category.getName() + " hasAttachedPhoto is " + hasAttachedPhoto);
        return hasAttachedPhoto;
    }

    public List<String> getPhotoPaths() {
        return getPhotoPaths(null);
    }

    /**
     * Runs only for a category already stored in the database. Each photo attachment's path goes
     * through `requestAndVerifyLocalPath` with the optional listener, and null or empty results
     * are skipped, so the list may be shorter than the number of photos.
     */
    public List<String> getPhotoPaths(AttachmentListener attachmentListener) {
        List<String> paths = new ArrayList<String>();

        Category category = this.getAsCategoryOrNull();
        if (category != null && category.isInDatabase() && category.getAttachments() != null) {
            for (int i = 0; i < category.getAttachments().size(); i++) {
                net.dravodex.prayermate.orm.Attachment attachment = category.getAttachments().get(i);

                if (attachment != null && attachment.getAttachmentType() != null && attachment.getAttachmentType().intValue() == Attachment.kPhotoAttachmentType) {
                    String path = net.dravodex.prayermate.orm.Attachment.requestAndVerifyLocalPath(attachment, attachmentListener);
                    if (path != null && path.length() != 0) {
                        paths.add(path);
                    }
                }
            }
        }
        return paths;
    }

    /**
     * Starts from the set of all visible category ids and removes every id found in a distinct
     * scan of subject category ids. For example, visible {1, 2, 3} with subjects only in 2 gives
     * {1, 3}. A null context returns null.
     */
    public static Set<Long> getEmptyCategoryIds(Context context) {
        if (context == null) {
            return null;
        }
        SQLiteDatabase db = getSession().getDatabase();
        Cursor categoryCursor = db.query(false, "category", new String[]{CategoryDao.Properties.Id.columnName},
                CategoryDao.Properties.Visible.columnName + " = 1", null, null, null, null, null);
        Set<Long> emptyLists = new HashSet<Long>(categoryCursor.getCount());
        for (int i = 0; i < categoryCursor.getCount(); i++) {
            categoryCursor.moveToPosition(i);
            long listId = categoryCursor.getLong(0);
            emptyLists.add(Long.valueOf(listId));
        }
        categoryCursor.close();

        Cursor subjectCursor = db.query(true, "subject", new String[]{SubjectDao.Properties.CategoryId.columnName},
                null, null, null, null, null, null);
        for (int i = 0; i < subjectCursor.getCount(); i++) {
            subjectCursor.moveToPosition(i);
            long listId = subjectCursor.getLong(0);
            emptyLists.remove(Long.valueOf(listId));
        }
        subjectCursor.close();

        return emptyLists;
    }

    @Override
    public boolean isCategory() {
        return true;
    }


    /**
     * A shared list is one whose shared list id is non-null and non-empty.
     */
    public boolean isSharedList() {
        Category category = getAsCategoryOrNull();
        return (category != null && category.getSharedListId() != null && category.getSharedListId().length() > 0);
    }

    /**
     * Produces a prompt only for an approved shared list. With no other members, it shows the
     * invite prompt, preceded by the "created" message if the list is under 300000 ms (five
     * minutes) old. For example, a list two minutes old gives both texts joined by a space. With
     * other members, it shows the add-request prompt only when that is needed. An empty result
     * becomes null.
     */
    public String getListCTA(Context context) {
        Category category = getAsCategoryOrNull();

        if (category == null) {
            return null;
        }

        if (category.isSharedList() && !category.getPendingApproval()) {
            long timeIntervalMillis = (new Date()).getTime() - category.getCreated().getTime();
            Log.v("List", category.getName() + " Time interval since now " + timeIntervalMillis);
            long othermembers = countOtherFirebaseMembers(context, category);
            Log.v("List", "Found " + othermembers + " other member(s)");
            String callToAction = "";
            if (othermembers == 0) {
                // No other members
                if (timeIntervalMillis < 300000L) {
                    callToAction += context.getString(R.string.PrayerMate_Share_Group_created_message) + " ";
                }
                callToAction += context.getString(R.string.PrayerMate_Share_Group_invite_CTA);
            } else {
                // Others to subscribe
                if (needsToAddPrayerRequest(context, category)) {
                    callToAction += context.getString(R.string.PrayerMate_Share_Group_add_request_CTA);
                }
            }
            if (callToAction.length() > 0) {
                return callToAction;
            }
        }
        return null;
    }


    /**
     * True only when the signed-in user has exactly one subject in this list and none of that
     * subject's cards has non-empty text. With no user id, or zero or several own subjects, it
     * returns false.
     */
    protected static boolean needsToAddPrayerRequest(Context context, Category category) {
        String currentUserId = null;

        SyncManager syncManager = getSyncManager();
        if (syncManager != null) {
            currentUserId = syncManager.getUserId();
        }

        if (currentUserId == null || currentUserId.length() == 0) {
            return false;
        }
        QueryBuilder<Subject> sqb = Subject.getQueryBuilder(context);
        String firebaseId = currentUserId;
        sqb.where(SubjectDao.Properties.CategoryId.eq(category.getId()), SubjectDao.Properties.Firebase_uid.eq(firebaseId));
        List<Subject> mysubjects = sqb.build().list();
        Log.v("Lists", "Subject(s): " + mysubjects.size());
        if (mysubjects.size() == 1) {
            List<Card> mycards = mysubjects.get(0).getCards();
            for (Card card : mycards) {
                Log.v("Lists", "Card text is '" + card.getText() + "'");
                if (card.getText() != null && card.getText().length() > 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Counts subjects, not distinct people. Without a signed-in user id it counts every subject in
     * the list. Otherwise it counts subjects with a non-null Firebase uid other than the current
     * user's.
     */
    protected static long countOtherFirebaseMembers(Context context, Category category) {
        String currentUserId = null;

        SyncManager syncManager = getSyncManager();
        if (syncManager != null) {
            currentUserId = syncManager.getUserId();
        }

        QueryBuilder<Subject> sqb = Subject.getQueryBuilder(context);
        if (currentUserId == null || currentUserId.length() == 0) {
            sqb.where(SubjectDao.Properties.CategoryId.eq(category.getId()));
        } else {
            String firebaseId = currentUserId;
            sqb.where(SubjectDao.Properties.CategoryId.eq(category.getId()),
                    SubjectDao.Properties.Firebase_uid.isNotNull(),
                    SubjectDao.Properties.Firebase_uid.notEq(firebaseId));
        }
        return sqb.buildCount().count();
    }

    /**
     * Joins subjects with blank lines, each written as "Name: " followed by its card texts, which
     * are also separated by blank lines. For example, a subject "Family" with cards "a" and "b"
     * gives "Family: a\n\nb".
     */
    public String buildTextForSharing(Context context) {
        Category category = getAsCategoryOrNull();

        if (category == null) {
            return "";
        }

        String text = "";
        for (Subject subject : category.getSubjects()) {
            if (text.length() > 0)
                text += "\n\n";
            text += subject.getName() + ": ";

            List<Card> cards;
            // A subject without a feed shares its shareable cards. A feed subject contributes only
            // today's feed card, if there is one.
            if (subject.getFeedId() == null) {
                cards = subject.getCardsToShare(context);
            } else {
                cards = new ArrayList<>(1);
                Card next = subject.getFeedCardForToday(context);
                if (next != null) {
                    cards.add(next);
                }
            }
            boolean first = true;
            for (Card card : cards) {
                String cardText = card.getText();
                // Cards with null text are skipped without adding a separator, so no empty
                // paragraphs appear.
                if (cardText != null) {
                    if (!first) {
                        text += "\n\n";
                    } else first = false;
                    text += cardText;
                }
            }
        }
        return text;
    }

}
