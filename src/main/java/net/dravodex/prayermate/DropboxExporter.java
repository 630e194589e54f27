package net.dravodex.prayermate;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.dravodex.prayermate.dropbox.DropboxManager;
import net.dravodex.prayermate.dropbox.callbacks.UploadFileCallback;
import net.dravodex.prayermate.dropbox.usecases.UploadFileUseCase;
import net.dravodex.prayermate.orm.Attachment;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.Subject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes lists as the JSON backup that JSONParser reads back: "Categories", each with its
 * "subjects" and their "cards", and the "Feeds" subscribed to from those lists. Dates use the
 * parser's patterns in the device's time zone. To Dropbox, the JSON goes to the app folder's root
 * and attachment files to a folder of the same name beside it.
 */
public class DropboxExporter {
    static final String TAG = "Export";

    Context mContext;
    DropboxManager mDropboxManager;
    boolean mIsIncludingAttachments;

    /**
     * Attachment files still to be uploaded, filled in by buildJSON when it is given an
     * attachment folder.
     */
    List<PendingUpload> mPendingUploads = new ArrayList<>();

    static class PendingUpload {
        final File file;
        final String dropboxPath;

        PendingUpload(File file, String dropboxPath) {
            this.file = file;
            this.dropboxPath = dropboxPath;
        }
    }

    public DropboxExporter(Context context, DropboxManager dropboxManager) {
        this(context, dropboxManager, true);
    }

    public DropboxExporter(Context context, DropboxManager dropboxManager, boolean includeAttachments) {
        mContext = context;
        mDropboxManager = dropboxManager;
        mIsIncludingAttachments = includeAttachments;
    }

    /**
     * A name for one export, unique to the minute, e.g. "Export-2024-05-01-1830".
     */
    public static String getExportFilenameSlug() {
        return "Export-" + new SimpleDateFormat("yyyy-MM-dd-HHmm", Locale.US).format(new Date());
    }

    /**
     * Builds the backup of the given categories. With an attachment folder (and attachments
     * included), every attachment with a local file is listed under that Dropbox folder and
     * queued for upload; without one, attachments are left out.
     */
    public JSONObject buildJSON(String attachmentFolder, long[] categoryIds) {
        mPendingUploads.clear();
        SimpleDateFormat dtFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String folder = mIsIncludingAttachments ? attachmentFolder : null;

        JSONObject root = new JSONObject();
        try {
            JSONArray categories = new JSONArray();
            Set<Long> exportedIds = new HashSet<>();
            if (categoryIds != null) {
                for (long cid : categoryIds) {
                    Category category = Category.getCategory(cid);
                    if (category == null || !exportedIds.add(cid))
                        continue;
                    categories.put(buildCategory(category, folder, dtFormatter, dateFormatter));
                }
            }
            root.put("Categories", categories);

            // Feeds are exported by their subscription; their subjects were left out above.
            JSONArray feeds = new JSONArray();
            for (Feed feed : Feed.getSubscribedFeeds(mContext)) {
                Subject subject = feed.getSubject(mContext);
                Category category = (subject != null) ? subject.getCategory() : null;
                if (category == null || !exportedIds.contains(category.getId()))
                    continue;
                JSONObject feedObj = new JSONObject();
                feedObj.put("url", feed.getUrl());
                feedObj.put("name", feed.getName());
                feedObj.put("description", feed.getFeedDescription());
                if (feed.getSubscribedAt() != null)
                    feedObj.put("subscribedAt", dtFormatter.format(feed.getSubscribedAt()));
                feedObj.put("image", feed.getImagePath());
                feedObj.put("category", category.getName());
                feeds.put(feedObj);
            }
            root.put("Feeds", feeds);
        } catch (JSONException e) {
            Log.v(TAG, "Error building export: " + e);
        }
        return root;
    }

    JSONObject buildCategory(Category category, String folder, SimpleDateFormat dtFormatter, SimpleDateFormat dateFormatter) throws JSONException {
        JSONObject categoryObj = new JSONObject();
        // "name" is required by the parser, so a missing name is written as empty.
        categoryObj.put("name", category.getName() != null ? category.getName() : "");
        categoryObj.put("visible", !Boolean.FALSE.equals(category.getVisible()));
        if (category.getSyncID() != null)
            categoryObj.put("syncID", category.getSyncID());
        if (category.getCreated() != null)
            categoryObj.put("createdDate", dtFormatter.format(category.getCreated()));
        if (category.getItemsPerSession() != null)
            categoryObj.put("itemsPerSession", category.getItemsPerSession().intValue());
        categoryObj.put("pinned", Boolean.TRUE.equals(category.getPinned()));
        categoryObj.put("manualSessionLimit", category.getManualSessionLimit() != null ? category.getManualSessionLimit() : JSONObject.NULL);

        JSONArray subjects = new JSONArray();
        for (Subject subject : category.getSubjects()) {
            if (subject.getFeedId() != null)
                continue;
            subjects.put(buildSubject(subject, folder, dtFormatter, dateFormatter));
        }
        categoryObj.put("subjects", subjects);
        return categoryObj;
    }

    JSONObject buildSubject(Subject subject, String folder, SimpleDateFormat dtFormatter, SimpleDateFormat dateFormatter) throws JSONException {
        JSONObject subjectObj = new JSONObject();
        subjectObj.put("name", subject.getName() != null ? subject.getName() : "");
        if (subject.getSyncID() != null)
            subjectObj.put("syncID", subject.getSyncID());
        if (subject.getCreated() != null)
            subjectObj.put("createdDate", dtFormatter.format(subject.getCreated()));
        if (subject.getLastPrayedAnyCard() != null)
            subjectObj.put("lastPrayed", dtFormatter.format(subject.getLastPrayedAnyCard()));
        if (subject.getSchedulingTimestamp() != null)
            subjectObj.put("schedulingTimestamp", dtFormatter.format(subject.getSchedulingTimestamp()));
        subjectObj.put("seenCount", subject.getSeenCountAnyCard());
        subjectObj.put("priorityLevel", subject.getPriorityLevel());
        subjectObj.put("priorityLevelUntil", subject.getPriorityLevelUntil() != null ? dtFormatter.format(subject.getPriorityLevelUntil()) : JSONObject.NULL);
        if (subject.getAutoArchiveDate() != null)
            subjectObj.put("autoArchiveDate", dateFormatter.format(subject.getAutoArchiveDate()));

        // The schedule always goes on the subject, so the parser never needs it from the cards.
        subjectObj.put("schedulingMode", subject.getSchedulingMode());
        List<Date> dates = subject.getDateSchedules(mContext);
        if (dates != null && !dates.isEmpty()) {
            StringBuilder datesStr = new StringBuilder();
            for (Date date : dates) {
                if (datesStr.length() > 0)
                    datesStr.append(",");
                datesStr.append(dateFormatter.format(date));
            }
            subjectObj.put("scheduledDates", datesStr.toString());
        }
        List<Integer> daysOfMonth = subject.getDayOfMonthSchedules(mContext);
        if (daysOfMonth != null && !daysOfMonth.isEmpty()) {
            JSONArray days = new JSONArray();
            for (Integer day : daysOfMonth)
                days.put(day.intValue());
            subjectObj.put("scheduledDaysOfMonth", days);
        }

        if (folder != null)
            subjectObj.put("attachments", buildAttachments(subject.getAttachments(), folder));

        JSONArray cards = new JSONArray();
        for (Card card : subject.getCards()) {
            cards.put(buildCard(card, subject, folder, dtFormatter));
        }
        subjectObj.put("cards", cards);
        return subjectObj;
    }

    JSONObject buildCard(Card card, Subject subject, String folder, SimpleDateFormat dtFormatter) throws JSONException {
        JSONObject cardObj = new JSONObject();
        if (card.getSyncID() != null)
            cardObj.put("syncID", card.getSyncID());
        if (card.getText() != null)
            cardObj.put("text", card.getText());
        cardObj.put("archived", Boolean.TRUE.equals(card.getArchived()));
        // The parser only keeps a card archived when it has a thread id.
        if (card.getThreadId() != null)
            cardObj.put("threadId", card.getThreadId());
        if (card.getArchivedDate() != null)
            cardObj.put("archivedDate", dtFormatter.format(card.getArchivedDate()));
        if (card.getCreated() != null)
            cardObj.put("createdDate", dtFormatter.format(card.getCreated()));
        // The weekday mask belongs to the subject but is read back from its cards.
        if (subject.getDayOfTheWeekMask() != null)
            cardObj.put("dayOfTheWeekMask", subject.getDayOfTheWeekMask().intValue());
        if (card.getLastPrayed() != null)
            cardObj.put("lastPrayed", dtFormatter.format(card.getLastPrayed()));
        cardObj.put("seenCount", card.getSeenCount());
        if (card.getStackOrder() != null)
            cardObj.put("stackOrder", card.getStackOrder().intValue());
        if (card.getStackGroup() != null)
            cardObj.put("stackGroup", card.getStackGroup());
        if (card.getPrayerPackSlug() != null)
            cardObj.put("prayerPackID", card.getPrayerPackSlug());
        if (card.getEventReminder() != null)
            cardObj.put("eventReminder", card.getEventReminder().booleanValue());
        if (card.getEventTime() != null)
            cardObj.put("eventTime", dtFormatter.format(card.getEventTime()));
        if (folder != null)
            cardObj.put("attachments", buildAttachments(card.getAttachments(), folder));
        return cardObj;
    }

    /**
     * Lists the attachments that have a local file and queues each file for upload. Attachments
     * that name a bundled resource, or whose file is missing, are left out.
     */
    JSONArray buildAttachments(List<Attachment> attachments, String folder) throws JSONException {
        JSONArray array = new JSONArray();
        if (attachments == null)
            return array;
        for (Attachment attachment : attachments) {
            File file = localFileOf(attachment);
            if (file == null)
                continue;
            String dropboxPath = folder + "/" + file.getName();
            JSONObject attachmentObj = new JSONObject();
            attachmentObj.put("path", dropboxPath);
            if (attachment.getSyncID() != null)
                attachmentObj.put("syncID", attachment.getSyncID());
            if (attachment.getAttachmentType() != null)
                attachmentObj.put("type", attachment.getAttachmentType().intValue());
            array.put(attachmentObj);
            mPendingUploads.add(new PendingUpload(file, dropboxPath));
        }
        return array;
    }

    /**
     * Local paths are stored either as file URIs or as plain paths.
     */
    static File localFileOf(Attachment attachment) {
        String localPath = attachment.getLocalPath();
        if (attachment.getResourceName() != null || localPath == null || localPath.length() == 0)
            return null;
        String path = localPath.startsWith("file:") ? Uri.parse(localPath).getPath() : localPath;
        if (path == null)
            return null;
        File file = new File(path);
        return file.isFile() ? file : null;
    }

    /**
     * Uploads the backup of the given categories, then its attachment files one at a time. The
     * delegate hears exportDidFinish and then the outcome, which only depends on the backup file
     * itself: a failed attachment upload is logged and skipped.
     */
    public void exportToDropbox(final DropboxExporterDelegate delegate, long[] categoryIds, boolean includeAttachments) {
        mIsIncludingAttachments = includeAttachments;
        String slug = getExportFilenameSlug();
        String json = buildJSON("/" + slug, categoryIds).toString();
        final List<PendingUpload> uploads = new ArrayList<>(mPendingUploads);
        final UploadFileUseCase uploadFile = new UploadFileUseCase(mDropboxManager);

        Log.v(TAG, "Exporting " + (categoryIds != null ? categoryIds.length : 0) + " list(s) with " + uploads.size() + " attachment(s)");
        uploadFile.executeDelegated("/" + slug + ".json", null, json, true, new UploadFileCallback() {
            @Override
            public void onUploadComplete(UploadFileUseCase useCase, String exportPath) {
                uploadAttachments(uploadFile, uploads, 0, delegate, exportPath);
            }

            @Override
            public void onError(Exception e) {
                Log.v(TAG, "Export upload failed: " + e);
                delegate.exportDidFinish();
                delegate.exportFailed();
            }
        });
    }

    void uploadAttachments(final UploadFileUseCase uploadFile, final List<PendingUpload> uploads, final int index,
                           final DropboxExporterDelegate delegate, final String exportPath) {
        if (index >= uploads.size()) {
            delegate.exportDidFinish();
            delegate.exportSuccessful(exportPath);
            return;
        }
        final PendingUpload upload = uploads.get(index);
        uploadFile.executeDelegated(upload.dropboxPath, upload.file, null, false, new UploadFileCallback() {
            @Override
            public void onUploadComplete(UploadFileUseCase useCase, String path) {
                uploadAttachments(uploadFile, uploads, index + 1, delegate, exportPath);
            }

            @Override
            public void onError(Exception e) {
                Log.v(TAG, "Attachment upload failed for " + upload.dropboxPath + ": " + e);
                uploadAttachments(uploadFile, uploads, index + 1, delegate, exportPath);
            }
        });
    }
}
