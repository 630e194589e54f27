/*
 * Imports the files of an ImportSource one index at a time on a background-priority thread,
 * producing a DropboxImportResult or null. For each file the content stream is charset-sniffed and
 * decoded into a string, except PDFs, which are attached to a target card as raw bytes. JSON text
 * goes through JSONParser, and plain text is either returned as downloaded content or handed back
 * to the ImportSource. The ImportSource is stateful: setFileIndex must precede reading importType
 * and inputStream, and close runs after each file. executeDelegated subscribes with an observer
 * that turns the result into DropboxImporterDelegate calls.
 */
package net.dravodex.prayermate.dropbox.usecases

import android.content.Context
import android.os.Process
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import javax.inject.Inject
import net.dravodex.prayermate.DropboxImporterDelegate
import net.dravodex.prayermate.JSONParser
import net.dravodex.prayermate.R
import net.dravodex.prayermate.attachments.FileAttacher
import net.dravodex.prayermate.dropbox.DropboxAttachResult
import net.dravodex.prayermate.dropbox.DropboxImportResult
import net.dravodex.prayermate.dropbox.DropboxManager
import net.dravodex.prayermate.dropbox.ImportSource
import net.dravodex.prayermate.orm.Card
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle
import org.mozilla.universalchardet.UniversalDetector

class ImportDropboxContentUseCase @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val dropboxManager: DropboxManager) : SingleUseCase<DropboxImportResult?, ImportDropboxContentUseCase.Request>() {

    override fun buildUseCaseObservable(request: Request): Single<DropboxImportResult?> {
        return SubscribedSingle.fromCallable {
            // Lowers the priority of the thread that runs the callable, so the import competes
            // less with foreground work.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)

            val importSource = request.importSource
            val numFiles = importSource.fileCount

            // Counts subjects for the multi-file result built after the loop; each plain-text file
            // adds one, while a JSON file assigns its parser's count.
            var importedSubjects = 0

            for (fileNumber in 0 until numFiles) {
                // Selects the file whose type and stream are read next; the finally block below
                // closes the source again after this file.
                importSource.setFileIndex(fileNumber)
                val importType = importSource.importType

                try {
                    val inputStream = importSource.inputStream
                    // A null stream ends the whole import with a null result, which
                    // executeDelegated reports as importFailed.
                    if (inputStream != null) {
                        var jsonString: String? = null
                        // Detection reads bytes from this stream, so the text is decoded from the
                        // stream returned by a second access to importSource.inputStream below;
                        // for PDFs no charset is needed and this first stream is left unread.
                        val fileEncoding = if (importType != ImportSource.EnumImportType.PDFImport) getCharSetFromStream(inputStream) else null

                        val finalInputStream = importSource.inputStream

                        if (importType != ImportSource.EnumImportType.PDFImport) {
                            // fileEncoding is non-null here because getCharSetFromStream falls
                            // back to UTF-8. A null string means decoding threw, for example on an
                            // unknown charset name, and aborts the whole import.
                            jsonString = readStringFromStream(finalInputStream!!, fileEncoding!!)
                            if (jsonString != null) {
                                Log.v("pm", "I imported this: $jsonString")
                            } else {
                                handleFailure(appContext.getString(R.string.exception_reading_file))
                                return@fromCallable null
                            }
                        }

                        when (importType) {
                            ImportSource.EnumImportType.PDFImport -> {
                                // Returns at once on success; if there is no target card or
                                // attaching fails, the loop goes on to the next file.
                                if (attachPDFFromStream(finalInputStream!!, request.targetCardId)) {
                                    return@fromCallable DropboxAttachResult()
                                }
                            }
                            ImportSource.EnumImportType.PlainTextImport -> {
                                // With several files, each text is passed to the ImportSource and
                                // counted. A lone text file is instead returned as raw content
                                // with its name, which executeDelegated reports through
                                // importSuccessful(path, content).
                                if (importSource.fileCount > 1) {
                                    importSource.handleImportedContent(jsonString)
                                    importedSubjects++
                                } else {
                                    return@fromCallable DropboxImportResult(importSource.fileName, jsonString)
                                }
                            }
                            ImportSource.EnumImportType.JSONImport -> {
                                val parseResult = parseJson(jsonString!!, request.importAttachments)
                                importedSubjects = parseResult.newSubjects
                                val numNewCategories = parseResult.newCategories
                                // The first successfully parsed JSON file ends the import with its
                                // category and subject counts; on failure the loop continues.
                                if (parseResult.success) {
                                    return@fromCallable DropboxImportResult(numNewCategories, importedSubjects)
                                }
                            }
                            else -> {}
                        }
                    } else {
                        return@fromCallable null
                    }
                } catch (e: java.lang.Exception) {
                    handleFailure(e.toString())
                    e.printStackTrace()
                    return@fromCallable null
                } finally {
                    // Runs after every file, including the iterations that return early.
                    importSource.close()
                }
            }

            // Reached when no file returned early. For example, three plain-text files handed to
            // the ImportSource give importedSubjects 3 and a result of 0 categories and 3
            // subjects, while a count of zero gives null.
            if (importedSubjects > 0) {
                return@fromCallable DropboxImportResult(0, importedSubjects)
            }

            return@fromCallable null
        }
    }

    /**
     * Feeds the stream in 4096-byte chunks to a UniversalDetector until the stream ends or the
     * detector is done, then returns the detected charset name. Falls back to "UTF-8" when nothing
     * is detected or reading throws an IOException.
     */
    private fun getCharSetFromStream(stream: InputStream): String {
        var encoding = "UTF-8"
        try {
            val buf = ByteArray(4096)

            val detector = UniversalDetector(null)

            var nRead: Int

            while (stream.read(buf).also { nRead = it } > 0 && !detector.isDone) {
                detector.handleData(buf, 0, nRead)
            }
            detector.dataEnd()

            val detectedEncoding: String? = detector.detectedCharset
            if (detectedEncoding != null) {
                Log.v("pm", "Detected encoding = $detectedEncoding")
                encoding = detectedEncoding
            } else {
                Log.v("pm", "No encoding detected.")
            }

            detector.reset()
        } catch (e: IOException) {
            Log.v("pm", "Error identifying charset: $e")
        }
        return encoding
    }

    /**
     * Decodes the whole stream with the named charset one character at a time. Only a byte order
     * mark in the first position is dropped. An empty stream yields an empty string, and any
     * exception, including an unsupported charset name, yields null.
     */
    private fun readStringFromStream(stream: InputStream, charset: String): String? {
        try {
            val br = BufferedReader(InputStreamReader(stream, charset), 8192)

            val sb = StringBuffer()

            // ignore byte order mark
            var c = br.read()
            if (c != 0xFEFF && c != -1) {
                sb.append(c.toChar())
            }

            // done ignoring byte order mark
            while (br.read().also { c = it } > -1) {
                sb.append(c.toChar())
            }

            return sb.toString()
        } catch (e: java.lang.Exception) {
            Log.v("pm", "Exception reading file: $e")
            return null
        }
    }

    /**
     * Returns false when targetCardId is null or no card with that id exists; otherwise returns
     * what FileAttacher reports.
     */
    private fun attachPDFFromStream(fis: InputStream, targetCardId: Long?): Boolean {
        // Find the target card and attach the PDF to it.

        if (targetCardId != null) {
            val card = Card.getCard(appContext, targetCardId)

            if (card != null) {
                val fileAttacher = FileAttacher(appContext)
                return fileAttacher.attachPDFToCard(fis, card, true)
            }
        }

        return false
    }

    private fun parseJson(json: String, importAttachments: Boolean): ParseJsonResult {
        // A fresh parser is built per call, so the subject and category counts read after
        // parseJson belong to this document only.
        val jsonParser: JSONParser = JSONParser(appContext, dropboxManager)
        jsonParser.mIsIncludingAttachments = importAttachments
        val success = jsonParser.parseJson(json)
        val numNewSubjects = jsonParser.newSubjectCount
        val numNewCategories = jsonParser.newCategoryCount

        return ParseJsonResult(success, numNewSubjects, numNewCategories)
    }

    private fun handleFailure(s: String) {
        Log.v("pm", "Import Exception: $s")
    }

    /**
     * Wraps execute with an observer that always calls importDidFinish before reporting the
     * outcome. The DropboxAttachResult check must come before the downloadedContent check, because
     * an attach result is also a DropboxImportResult. onError and a null result both end in
     * importFailed.
     */
    fun executeDelegated(importSource: ImportSource, importAttachments: Boolean, targetCardId: Long?, path: String, delegate: DropboxImporterDelegate?) {
        val useCaseSubscriber = object : DisposableSingleObserver<DropboxImportResult?>() {
            override fun onSuccess(results: DropboxImportResult?) {
                delegate?.importDidFinish()

                if (results == null) {
                    delegate?.importFailed()
                } else {
                    if (results is DropboxAttachResult) {
                        delegate?.importAttachmentSuccessful()
                    } else {
                        if (results.downloadedContent != null) {
                            delegate?.importSuccessful(results.path, results.downloadedContent)
                        } else {
                            delegate?.importSuccessful(results.newCategoryCount, results.newSubjectCount)
                        }
                    }
                }
            }

            override fun onError(error: Throwable) {
                delegate?.importDidFinish()
                delegate?.importFailed()
            }
        }

        val request = Request(importSource, importAttachments, targetCardId, path)
        this.execute(useCaseSubscriber, request)
    }

    /**
     * importSource is read and advanced by buildUseCaseObservable; targetCardId is consulted only
     * for PDF files.
     */
    data class Request(val importSource: ImportSource, val importAttachments: Boolean, val targetCardId: Long?, val path: String)

    private data class ParseJsonResult(val success: Boolean, val newSubjects: Int, val newCategories: Int)
}
