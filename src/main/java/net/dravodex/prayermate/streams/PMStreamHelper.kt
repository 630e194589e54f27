/*
 * Reads a whole stream into a string, or copies a stream into a file and reports success as a
 * Boolean, logging an IOException instead of throwing it; both methods close the streams they use.
 */
package net.dravodex.prayermate.streams

import android.util.Log

import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

import kotlin.io.copyTo
import kotlin.io.readText
import kotlin.io.use

object PMStreamHelper {
    @JvmStatic
    fun readStringFromStream(inStream: InputStream, charset: Charset): String {
        // Closing the reader also closes inStream, even though the return sits inside use.
        InputStreamReader(inStream, charset).buffered().use {
            return it.readText()
        }
    }

    @JvmStatic
    fun copyFromSourceToTarget(source: InputStream, fileOutputStream: FileOutputStream): Boolean {
        try {
            source.use {
                fileOutputStream.use {
                    source.copyTo(fileOutputStream)
                }
            }
            return true
        }
        catch (ex: FileNotFoundException) {
            Log.v("pm", "File not found $source")
        }
        catch (ex: IOException) {
            Log.v("pm", "IO Exception: $ex")
        }

        return false
    }
}
