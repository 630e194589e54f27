/*
 * Downloads a Dropbox file into local image storage and records it on an Attachment, running as a
 * SingleUseCase whose result is the local File or null. buildUseCaseObservable names the file
 * through FileAttacher using the path's extension, makes sure the storage directory exists,
 * streams the Dropbox download into the file, and then marks the attachment as local and saves it.
 * executeDelegated wraps a callback in DownloadFileObserver and starts this work with a Request.
 */
package net.dravodex.prayermate.dropbox.usecases

import android.content.Context
import android.util.Log

import io.reactivex.rxjava3.core.Single

import java.io.File
import java.io.FileOutputStream

import javax.inject.Inject

import net.dravodex.prayermate.attachments.FileAttacher
import net.dravodex.prayermate.dropbox.DropboxImportUtils
import net.dravodex.prayermate.dropbox.DropboxManager
import net.dravodex.prayermate.dropbox.callbacks.DownloadFileCallback
import net.dravodex.prayermate.orm.Attachment
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

class DownloadFileUseCase @Inject constructor(
    private val dropboxManager: DropboxManager,
    private val context: Context
) :
    SingleUseCase<File?, DownloadFileUseCase.Request>() {


    data class Request(
        val attachment: Attachment,
        val path: String
    )

    override fun buildUseCaseObservable(request: Request): Single<File?> {
        return SubscribedSingle.fromCallable {
            val dir: File
            try {
                val fa = FileAttacher(context)
                // For "photos/a.jpg" the extension is "jpg"; a path with no dot after its first
                // character gives an empty extension.
                val extension = DropboxImportUtils.getExtensionFromPath(request.path)
                val filename = fa.generateUniqueFileName(extension)

                Log.v("Dropbox", "Attaching to file $filename extension $extension")
                val dest = fa.getImageStorageDir("PrayerMate")
                dir = File(dest)
                val file = File(dir, filename)
                // Creates the directory tree when it is absent, and stops with an exception when
                // creation fails or the path is a plain file; both exceptions land in the catch
                // below.
                if (!dir.exists()) {
                    if (!dir.mkdirs()) throw RuntimeException("Unable to create directory: $dir")
                } else if (!dir.isDirectory) {
                    throw IllegalArgumentException("Downloads path is not a directory: $dir")
                }

                Log.v("Dropbox", "Downloading to ${file.absolutePath}")
                // Backup attachment paths come without their leading slash, which Dropbox needs.
                FileOutputStream(file).use { dropboxManager.dropboxClient!!.files().download("/" + request.path).download(it) }

                Log.v("Dropbox", "Done")
                // The saved path joins the storage directory string and the generated name,
                // matching where the file was written.
                request.attachment.localPath = "$dest/$filename"
                request.attachment.hasLocally = true
                request.attachment.update()
                return@fromCallable file
            } catch (e: Exception) {
                // Unable to download the file.
                Log.v("Dropbox", "Exception $e")
                e.printStackTrace()
                // Any failure, including the directory checks above, yields a null file instead of
                // an error, so observers receive onSuccess(null).
                return@fromCallable null
            }
        }
    }

    fun executeDelegated(
        attachment: Attachment,
        path: String,
        callback: DownloadFileCallback?
    ) {
        val observer =
            DownloadFileObserver(
                callback
            )
        execute(observer, Request(attachment, path))
    }
}
