package net.dravodex.prayermate.dropbox;

/*
    Data structure for holding the result of a Dropbox import: either how many categories and subjects were imported,
    or the path and downloaded content of a file.
*/

public class DropboxImportResult {
    /**
     * Count form; path and downloadedContent stay null.
     */
    public DropboxImportResult(int newCategoryCount, int newSubjectCount)
    {
        this.newCategoryCount = newCategoryCount;
        this.newSubjectCount = newSubjectCount;
    }

    /**
     * Content form; both counts stay zero.
     */
    public DropboxImportResult(String dropboxPath, String content)
    {
        this.path = dropboxPath;
        this.downloadedContent = content;
    }

// Variables (public)
    public String downloadedContent;
    public String path;

    public int newCategoryCount;
    public int newSubjectCount;
}
