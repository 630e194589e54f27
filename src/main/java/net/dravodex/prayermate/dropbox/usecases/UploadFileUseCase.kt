/*
 * Uploads either a local file or an in-memory string to a path in Dropbox and reports the result
 * through an UploadFileCallback. executeDelegated packs its arguments into a Request and passes it
 * to the inherited execute. execute runs the Single from buildUseCaseObservable, which opens a
 * stream, calls the client's upload builder and yields the resulting FileMetadata or null. A local
 * observer turns that outcome into onUploadComplete or onError on the callback.
 */
package net.dravodex.prayermate.dropbox.usecases

import android.util.Log

import com.dropbox.core.DbxException
import com.dropbox.core.v2.files.FileMetadata

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

import javax.inject.Inject

import net.dravodex.prayermate.dropbox.DropboxManager
import net.dravodex.prayermate.dropbox.callbacks.UploadFileCallback
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SerialSubscribedSingle

class UploadFileUseCase @Inject constructor(private val dropboxManager: DropboxManager) : SingleUseCase<FileMetadata?, UploadFileUseCase.Request>() {

    override fun buildUseCaseObservable(request: Request): Single<FileMetadata?> {
        return SerialSubscribedSingle.fromCallable {
            try {
                // A file takes priority over contents, so if both are set, the string is ignored;
                // if neither is set, the stream is null.
                val `is` = if (request.file != null) {
                    FileInputStream(request.file)
                } else if (request.contents != null) {
                    ByteArrayInputStream(request.contents.toByteArray())
                } else null
                // Every step is a safe call, so with no dropboxClient the callable returns null
                // instead of throwing.
                try {
                    dropboxManager.dropboxClient?.files()?.uploadBuilder(request.targetPath)
                            ?.withAutorename(request.autoRename)
                            ?.uploadAndFinish(`is`)
                } finally {
                    // Runs whether or not the upload throws, so the input stream is closed on both
                    // success and failure.
                    `is`?.close()
                }
            } catch (e: DbxException) {
                // The stack trace is printed and the exception is rethrown, so the Single still
                // fails and the observer's onError receives it.
                e.printStackTrace()
                throw e
            } catch (e: IOException) {
                e.printStackTrace()
                throw e
            }
        }
    }

    data class Request(val targetPath: String, val file: File?, val contents: String?, val autoRename: Boolean = false)

    fun executeDelegated(targetPath: String, file: File?, contents: String?, autoRename: Boolean, callback: UploadFileCallback?) {
        /**
         * The log shows the file's absolute path, or else the first 20 characters of contents.
         */
        Log.d("pm-dbx", "Upload: $targetPath (${file?.absolutePath ?: contents?.take(20)})")
        val observer = object : DisposableSingleObserver<FileMetadata?>() {
            override fun onSuccess(file: FileMetadata?) {
                // A null result, for example when no client is available, becomes an error rather
                // than a completion.
                if (file == null) {
                    callback?.onError(IllegalStateException("FileMetadata was null"))
                } else {
                    callback?.onUploadComplete(this@UploadFileUseCase, file.pathDisplay)
                }
            }

            override fun onError(e: Throwable) {
                callback?.onError(e as Exception)
            }
        }
        val request = Request(targetPath, file, contents, autoRename)
        execute(observer, request)
    }
}
