/*
 * An import result whose category and subject counts both start at zero.
 */
package net.dravodex.prayermate.dropbox;

public class DropboxAttachResult extends DropboxImportResult {
    public DropboxAttachResult()
    {
        super(0,0);
    }
}
