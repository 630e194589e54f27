/*
 * Base import source that supplies defaults: one file, no name, no stream, unknown type, and
 * content that is ignored. prepareAndExecuteImport passes this source straight to the import use
 * case, while DropboxImportAllSource overrides it to list a folder first.
 */
package net.dravodex.prayermate.dropbox;

import java.io.InputStream;

import javax.annotation.Nullable;

import net.dravodex.prayermate.DropboxImporterDelegate;
import net.dravodex.prayermate.dropbox.usecases.ImportDropboxContentUseCase;
import net.dravodex.prayermate.dropbox.usecases.ListDropboxFolderUseCase;

public class ImportSource {
// Public
    public enum EnumImportType {
        JSONImport,
        PlainTextImport,
        PDFImport,
        UnknownImport
    }

    public EnumImportType getImportType() { return EnumImportType.UnknownImport; }

    public void handleImportedContent(String content)
    {
    }

    public int getFileCount()
    {
        return 1;
    }

    public void setFileIndex(int i)
    {

    }

    public String getFileName()
    {
        return null;
    }

    /**
     * The default null stream means a plain ImportSource yields nothing to read; subclasses
     * override this to download a file.
     */
    public @Nullable InputStream getInputStream()
    {
        return null;
    }

    public void prepareAndExecuteImport(ImportDropboxContentUseCase importDropboxContent, ListDropboxFolderUseCase listDropboxUseCase, String dropboxFolderPath, Boolean importAttachments, @Nullable Long targetCardId, DropboxImporterDelegate delegate)
    {
        importDropboxContent.executeDelegated(this,importAttachments,targetCardId,dropboxFolderPath, delegate);
    }

    public void close()
    {
    }
}
