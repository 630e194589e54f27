/*
 * Downloads a logo image from a remote URI into a newly named png file in the app's image storage.
 * It then attaches the file to whichever record the request carries. executeDelegated builds the
 * destination, opens an output stream and hands the source URL and stream to the inherited
 * execute. The observer reacts to the Boolean result. Only on true does it write the local file
 * URI and the source URL onto the target record. A false result or an error is only logged.
 */
package net.dravodex.prayermate.feeds.usecases

import android.net.Uri
import android.util.Log

import io.reactivex.rxjava3.observers.DisposableSingleObserver

import java.io.File
import java.io.FileOutputStream

import javax.inject.Inject

import net.dravodex.prayermate.PrayerMateApplication
import net.dravodex.prayermate.attachments.FileAttacher
import net.dravodex.prayermate.orm.Attachment
import net.dravodex.prayermate.orm.Category
import net.dravodex.prayermate.orm.PrayerPack
import net.dravodex.prayermate.orm.Subject
import net.dravodex.prayermate.remote.RemoteService
import net.dravodex.prayermate.usecases.DownloadFileFromRemoteServiceUseCase

class DownloadFeedLogoUseCase @Inject constructor(remoteService: RemoteService) : DownloadFileFromRemoteServiceUseCase(remoteService) {

    data class Request(val path: Uri, val subject: Subject? = null, val category: Category? = null,
                       val prayerPack: PrayerPack? = null, val attachment: Attachment? = null)

    fun executeDelegated(request: Request) {
        val sourceUri = request.path
        val subject = request.subject
        val category = request.category
        val prayerPack = request.prayerPack
        val attachment = request.attachment
        val appContext = PrayerMateApplication.instance
        Log.v("pm", "Downloading logo image $sourceUri")
        // Path of the new picture inside the image storage dir.
        val attacher = FileAttacher(appContext)
        /**
         * generateUniqueFileName gives each download its own file, so a repeated logo for the same
         * record does not reuse an earlier path.
         */
        val targetPath = "${attacher.getImageStorageDir("PrayerMate")}/${attacher.generateUniqueFileName("png")}"
        val destinationFile = File(targetPath)
        val observer = object : DisposableSingleObserver<Boolean>() {
            override fun onSuccess(downloadSuccess: Boolean) {
                if (downloadSuccess) {
                    // success
                    val attachedFileUri = Uri.fromFile(destinationFile)
                    val msg = "Logo image copied to $targetPath for "
                    // Only the first non-null target is updated, in the order attachment, subject,
                    // category, prayer pack; a request carrying both a subject and a category
                    // changes only the subject.
                    if (attachment != null) {
                        Log.v("pm", msg + "attachment")
                        // An existing attachment is edited in place and saved with update(),
                        // rather than replaced.
                        attachment.localPath = attachedFileUri.toString()
                        attachment.hasLocally = true
                        attachment.remoteUrl = sourceUri.toString()
                        attachment.update()
                    } else if (subject != null) {
                        Log.v("pm", msg + subject.name)
                        // Old photo attachments are removed before the new one is added, so the
                        // record keeps only the latest logo.
                        subject.removePhotoAttachments(appContext, attacher)
                        subject.addPhotoAttachment(appContext, attachedFileUri.toString(), sourceUri.toString())
                    } else if (category != null) {
                        Log.v("pm", msg + category.name)
                        category.removePhotoAttachments(appContext, attacher)
                        category.addPhotoAttachment(attachedFileUri.toString(), sourceUri.toString())
                    } else if (prayerPack != null) {
                        Log.v("pm", msg + prayerPack.name)
                        prayerPack.removePhotoAttachments(appContext, attacher)
                        prayerPack.addPhotoAttachment(appContext, attachedFileUri.toString(), sourceUri.toString())
                    }
                } else {
                    // The message names the subject only; for category, prayer pack or attachment
                    // targets it reads "unknown feed".
                    Log.v("pm", "Couldn't download logo image for ${subject?.name ?: "unknown feed"}")
                }
            }

            override fun onError(e: Throwable) {
                Log.v("pm", "Couldn't download logo image for ${subject?.name ?: "unknown feed"}")
            }
        }

        /**
         * Creating the FileOutputStream here creates or truncates the destination file before the
         * download starts.
         */
        val requestModel = DownloadFileFromRemoteServiceUseCase.Request(sourceUri.toString(), FileOutputStream(destinationFile))
        execute(observer, requestModel)
    }

}
