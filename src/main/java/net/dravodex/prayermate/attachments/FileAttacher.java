/*
 * Copies PDF and other file data into uniquely named files in the app's external
 * Pictures/PrayerMate folder and links them to cards or attachments. Every copy path ends in
 * copyStream, which moves the bytes and closes the output, while each caller decides whether the
 * input is closed depending on who opened the stream. The Uri route opens its stream through the
 * ContentResolver, and the InputStream and FileInputStream routes take a stream from the caller.
 * deleteFile works the other way, resolving a stored URI string back to a file path through
 * getRealPathFromURI before removing the file.
 */
package net.dravodex.prayermate.attachments;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import net.dravodex.prayermate.orm.Attachment;
import net.dravodex.prayermate.orm.Card;

public class FileAttacher {

	Context context;
	public FileAttacher(Context ctx)
	{
		context = ctx;
	}

	ContentResolver contentResolver;
	
    public String getRealPathFromURI(Uri contentUri) {
    	if (contentUri == null)
    		return null;
        Cursor cursor = null;
        try { 
            cursor = context.getContentResolver().query(contentUri, null, null, null, null);
            if (cursor == null)
            	return contentUri.getPath();
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
        	if (cursor != null)
        		cursor.close();
        }
    }
    
    File getPicturesDirV8(String albumName) {
    	// getExternalFilesDir gives the app's own external Pictures folder, and albumName becomes
    	// a subfolder inside it.
    	return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), albumName);
    }
    
    public String getImageStorageDir(String albumName) {
    	File storageDir = getPicturesDirV8(albumName);
    	// mkdirs also returns false when the folder already exists, so the warning is logged for
    	// an existing folder too; the path is returned either way.
    	if (!storageDir.mkdirs())
    		Log.w("pm","Directory not created");

		return storageDir.getAbsolutePath();
    }
    
    public String generateUniqueFileName(String fileExtension) {
    	// A random UUID keeps names apart, e.g. suffix pdf gives a name like
    	// 123e4567-e89b-12d3-a456-426614174000.pdf; an empty suffix leaves a trailing dot.
    	return UUID.randomUUID().toString() + "." + fileExtension;
    }
    
    public boolean attachPDFToCard(Uri path, Card c, boolean replaceCurrent) {
    	return copyFromSourceToTarget(path, c, replaceCurrent);
    }
    
    public boolean attachPDFToCard(InputStream stream, Card c, boolean replaceCurrent) {
    	return copyFromSourceToTarget(stream, c, replaceCurrent, false);
    }
    
    public boolean fillAttachmentFromStream(FileInputStream in, String url, Attachment a) {
    	String suffix = "";
    	// The suffix is the last three characters of url, e.g. .../photo.jpg gives jpg; a null url
    	// or one of three characters or fewer gives an empty suffix.
    	if (url != null && url.length() > 3)
       		suffix = url.substring(url.length()-3,url.length());
        	
		String outName = getImageStorageDir("PrayerMate") + "/" + generateUniqueFileName(suffix);
        File outFile = new File(outName);
        FileOutputStream out;
    	try {
    		out = new FileOutputStream(outFile);
        } catch (FileNotFoundException e) {
        	// could not save the file
        	Log.v("pm","File not found: " + e);
        	try { in.close(); } catch (IOException ignored) { }
        	return false;
        }
        // downloadComplete records the new path on the attachment only after the bytes were
        // copied.
        if (copyStream(in, out, true))
        	a.downloadComplete(outName);
    	return true;
    }
    
    private boolean copyStream( InputStream in, OutputStream out, boolean closeInput) {
       	try {
       		byte[] buf = new byte[1024];
       		int len;
       		// Reads 1024-byte chunks until read returns 0 or -1; the output is closed on success
       		// and on failure, the input only when closeInput is set.
       		while ((len = in.read(buf)) > 0)
       			out.write(buf, 0, len);
       		out.close();
       		if (closeInput)
       			in.close();
       		return true;
       	} catch (IOException e) {
        	Log.v("pm","IO Exception: " + e);
        	try { out.close(); } catch (IOException ignored) { }
        	if (closeInput)
        		try { in.close(); } catch (IOException ignored) { }
        	return false;
       	}
    }
    
    boolean copyFromSourceToTarget(Uri path, Card c, boolean replaceCurrent) {
    	InputStream in;

    	try {
        	in = context.getContentResolver().openInputStream(path);
        } catch (FileNotFoundException e) {
        	Log.v("pm","File not found " + path); 
        	return false;
        }
        // The stream was opened here, so copyStream is told to close it.
        return copyFromSourceToTarget(in, c, replaceCurrent, true);
    }
        
    boolean copyFromSourceToTarget(InputStream in, Card c, boolean replaceCurrent, boolean closeInput) {
		String outName = getImageStorageDir("PrayerMate") + "/" + generateUniqueFileName("pdf");
        try {
        	File outFile = new File(outName);
        	FileOutputStream out = new FileOutputStream(outFile);
            Log.v("pm","Saving attachment " + outName + " against subject " + c.getSubjectId());
            if (copyStream(in, out, closeInput))
            {
            	Log.v("pm","Saved attachment");
				// Old PDFs are removed only after the new file is fully written, so a failed copy
				// leaves the card's current attachment in place.
				if (replaceCurrent)
					c.removePDFAttachments(context, this);
				c.addPDFAttachment(context, outName);
            	return true;
            }
            return false;
        } catch (java.io.FileNotFoundException e) {
        	e.printStackTrace();
        	if (closeInput && in != null)
        		try { in.close(); } catch (IOException ignored) { }
        	return false;
        } 
     }

     /**
      * localPath is a URI string resolved to a file path. Null or empty ids, unresolved paths and
      * missing files are silently ignored.
      */
     public void deleteFile( String localPath ) {
    	 if (localPath == null || localPath.length() == 0)
    		 return;
    	 Uri u = Uri.parse(localPath);
    	 String fileName = getRealPathFromURI(u); 
    	 if (fileName != null) {
    		 File f = new File(fileName);
             if (f.exists()) {
             	 Log.v("pm","Deleting attachment: " + fileName);
            	 f.delete();
             }
         }
     }
}
