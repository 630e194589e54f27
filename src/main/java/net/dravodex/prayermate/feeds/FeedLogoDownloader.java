/*
 * Downloads a remote logo image into a new PNG file in the app's image storage directory and, if
 * the download succeeds, records it against one target record. Each constructor sets the context
 * and one of four target fields. execute uses the first non-null target in the order attachment,
 * subject, category, prayer pack. An attachment is updated in place, while the other three first
 * have their existing photo attachments removed and then get the new local and remote URIs
 * attached.
 */
package net.dravodex.prayermate.feeds;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import net.dravodex.prayermate.attachments.FileAttacher;
import net.dravodex.prayermate.orm.Attachment;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.PrayerPack;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.remote.ApacheClientRemote;
import net.dravodex.prayermate.remote.RemoteService;

public class FeedLogoDownloader {

    /**
     * Each constructor sets only one of these four targets, and the rest stay null.
     */
    private Attachment attachment;
    private Category category;
    private PrayerPack prayerPack;
    private Subject subject;
    private final RemoteService remoteService = new ApacheClientRemote();
    private Context context;

    public FeedLogoDownloader(Context context, Attachment attachment) {
        this.attachment = attachment;
        this.context = context;
    }

    public FeedLogoDownloader(Context context, Category category) {
        this.category = category;
        this.context = context;
    }

    public FeedLogoDownloader(Context context, PrayerPack prayerPack) {
        this.prayerPack = prayerPack;
        this.context = context;
    }

    public FeedLogoDownloader(Context context, Subject subject) {
        this.subject = subject;
        this.context = context;
    }

    /**
     * Leaves the target untouched when the output file cannot be opened or
     * downloadUrlContentToFile returns false, because downloaded then stays false.
     */
    public void execute(Uri sourceUri) {
        Log.v("pm", "Downloading logo image " + sourceUri);
        FileAttacher fileAttacher = new FileAttacher(context);
        // A fresh unique name for each call keeps earlier logos from being overwritten. The value
        // stored later is the file URI of this path, not the plain path string.
        String targetFile = fileAttacher.getImageStorageDir("PrayerMate") + "/" + fileAttacher.generateUniqueFileName("png");
        File file = new File(targetFile);
        boolean downloaded = false;
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            downloaded = remoteService.downloadUrlContentToFile(sourceUri.toString(), outputStream);
        } catch (FileNotFoundException e) {
            Log.w("pm", "Unable to open file for output");
        }

        if (downloaded) {
            Uri fileUri = Uri.fromFile(file);

            String logMsg = "Logo image copied to " + targetFile + " for ";
            if (this.attachment != null) {
                Log.v("pm", logMsg + "attachment");
                // Stores the local file URI and the source URL, and marks the attachment as held
                // locally, before calling update.
                this.attachment.setLocalPath(fileUri.toString());
                this.attachment.setHasLocally(true);
                this.attachment.setRemoteUrl(sourceUri.toString());
                this.attachment.update();
            } else if (this.subject != null) {
                Log.v("pm", logMsg + this.subject.getName());
                // Old photo attachments are removed before the new one is added, so the logo does
                // not pile up alongside earlier ones.
                this.subject.removePhotoAttachments(this.context, fileAttacher);
                this.subject.addPhotoAttachment(this.context, fileUri.toString(), sourceUri.toString());
            } else if (this.category != null) {
                Log.v("pm", logMsg + this.category.getName());
                this.category.removePhotoAttachments(this.context, fileAttacher);
                // Unlike the subject and prayer pack branches, this category call takes no
                // context.
                this.category.addPhotoAttachment(fileUri.toString(), sourceUri.toString());
            } else if (this.prayerPack != null) {
                Log.v("pm", logMsg + this.prayerPack.getName());
                this.prayerPack.removePhotoAttachments(this.context, fileAttacher);
                this.prayerPack.addPhotoAttachment(this.context, fileUri.toString(), sourceUri.toString());
            }
        } else {
            Log.v("pm", "Couldn't download logo image for " + (this.subject != null ? this.subject.getName() : "unknown feed"));
        }
    }
}
