/*
 * Lists a Dropbox folder through the client held by DropboxManager, following continuation cursors
 * until every page is read, and keeps folders plus files whose extension is json, txt or pdf. A
 * missing client, a null path or a DbxException produces a null list rather than an error.
 * executeDelegated runs the listing and forwards the outcome to a ListDropboxFolderCallback,
 * calling onListDidFinish first in both the success and error paths.
 */
package net.dravodex.prayermate.dropbox.usecases

import android.util.Log
import com.dropbox.core.DbxException
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.ListFolderResult
import com.dropbox.core.v2.files.Metadata
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import javax.inject.Inject
import net.dravodex.prayermate.dropbox.DropboxImportUtils
import net.dravodex.prayermate.dropbox.DropboxManager
import net.dravodex.prayermate.dropbox.callbacks.ListDropboxFolderCallback
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

/**
 * Use case that lists the folders and importable files (json, txt, pdf)
 * in a given Dropbox folder.
 */
class ListDropboxFolderUseCase @Inject constructor(private val dropboxManager: DropboxManager)
    : SingleUseCase<List<Metadata>?, ListDropboxFolderUseCase.Request>() {

    override fun buildUseCaseObservable(request: Request): Single<List<Metadata>?> {
        return SubscribedSingle.fromCallable {
            val client = dropboxManager.dropboxClient

            if (client != null) {
                val path = request.path

                if (path != null) {
                    try {
                        // The first page comes from listFolder; later pages are fetched inside
                        // filterValidFiles.
                        val files = client.files().listFolder(path)
                        return@fromCallable filterValidFiles(files)
                    } catch (e: DbxException) {
                        e.printStackTrace()
                        Log.v("Dropbox", e.toString())
                        return@fromCallable null
                    }
                }
            }

            return@fromCallable null
        }
    }

    private fun filterValidFiles(allFiles: ListFolderResult): List<Metadata>? {
        var files = allFiles
        val validFiles: MutableList<Metadata> = ArrayList()
        while (true) {
            for (entry in files.entries) {
                // Only entries whose runtime class is exactly FolderMetadata count as folders.
                // Other entries are judged by extension, compared ignoring case, so "Notes.PDF" is
                // kept and "notes.docx" is dropped.
                val isValid = if (entry.javaClass == FolderMetadata::class.java) true else {
                    val s = entry.name
                    val extension = DropboxImportUtils.getExtensionFromPath(s)
                    Log.v("pm", "Extension for " + entry.name + " is " + extension)
                    extension.equals("json", ignoreCase = true) || extension.equals("txt", ignoreCase = true) || extension.equals("pdf", ignoreCase = true)
                }
                if (isValid) {
                    validFiles.add(entry)
                }
            }
            // hasMore is false on the last page, which ends the loop with the kept entries from
            // every page.
            if (!files.hasMore) break;

            // fetch the next page of entries
            val client = dropboxManager.dropboxClient
            if (client != null) {
                try {
                    files = client.files().listFolderContinue(files.cursor)
                } catch (e: DbxException) {
                    e.printStackTrace()
                    Log.v("Dropbox", e.toString())
                    // A failure on a later page discards the entries already collected and yields
                    // null.
                    return null
                }
            }
        }

        return validFiles
    }


    /**
     * A null results list reaches onListComplete when no client exists, the path is null or
     * Dropbox threw during listing.
     */
    fun executeDelegated(path: String?, callback: ListDropboxFolderCallback?) {
        val useCaseSubscriber = object : DisposableSingleObserver<List<Metadata>?>() {
            override fun onSuccess(results: List<Metadata>?) {
                callback?.onListDidFinish()
                callback?.onListComplete(results)
            }

            override fun onError(e: Throwable) {
                callback?.onListDidFinish()
                callback?.onError(e as Exception)
            }
        }

        val request = Request(path)
        this.execute(useCaseSubscriber, request)
    }

    data class Request(val path: String?)
}
