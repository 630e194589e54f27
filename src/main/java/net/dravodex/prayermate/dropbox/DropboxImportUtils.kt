package net.dravodex.prayermate.dropbox

object DropboxImportUtils {

    @JvmStatic
    fun guessTitleFromFilename(path: String): String {
        // Naively take the base filename, strip off the extension, and replace underscores with spaces
        var filename = path
        // Example: "/docs/prayer_list.txt" becomes "prayer list".
        var lastSlash: Int = filename.lastIndexOf("/")
        if (lastSlash >= 0) {
            filename = filename.substring(lastSlash + 1)
        }
        // Only the last dot is cut, so "a.b.txt" gives "a.b"; ".txt" gives an empty title.
        var lastDot: Int = filename.lastIndexOf(".")
        if (lastDot >= 0) {
            filename = filename.substring(0, lastDot)
        }
        return filename.replace("_", " ")
    }

    /**
     *
     * @param path - Path or filename to get the extension for (doesn't really matter what's
     * going on in the filename before the extension, could be "/what/ever/you/want.png" or
     * "blah.png"
     * @return Extension without leading dot. So for "photo.png" this returns "png".
     */
    @JvmStatic
    fun getExtensionFromPath(path: String): String {
        // A dot at index 0 or no dot gives "", so ".png" has no extension.
        return path.lastIndexOf('.')
            .takeIf { it > 0 }
            ?.let { path.substring(it + 1) }
            ?: ""
    }

}
