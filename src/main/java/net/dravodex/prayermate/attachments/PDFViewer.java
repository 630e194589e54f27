/*
 * Opens a stored PDF in another installed app, or asks the user to install a viewer when no other
 * app can take it. showPDF builds a view intent over a FileProvider content URI with read
 * permission and the INTENT_PREVIEW extra, and hasPDFHandler then chooses between launching it and
 * showing showPDFHandlerMessage. That dialog's positive button calls getAdobeReader, which opens
 * the store link from getAdobeReaderUrl only when something can handle it.
 */
package net.dravodex.prayermate.attachments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class PDFViewer {

	/**
	 * Extra key set by showPDF; AttacherActivity checks it to tell a view request apart from a
	 * share.
	 */
	public final static String INTENT_PREVIEW = "net.dravodex.prayermate.attachments.INTENT_PREVIEW";
	private Context ctx;
	
	public PDFViewer(Context ctx) {
		this.ctx = ctx;
	}
	
	public boolean hasPDFHandler(Intent pdfViewIntent)
	{
		if (this.ctx == null)
			return false;
		
		PackageManager packageManager = ctx.getPackageManager();
		List<ResolveInfo> apps = packageManager.queryIntentActivities(pdfViewIntent, 0);

		// count handlers other than PrayerMate itself
		int countOfOtherApps = 0;
		// Handlers whose package starts with the app's own prefix are skipped, so if only this app
		// answers the intent it counts as having no viewer.
		for (ResolveInfo appInfo: apps) {
			if (!appInfo.activityInfo.applicationInfo.packageName.startsWith("net.dravodex.prayermate")) {
				++countOfOtherApps;
				Log.v("pm","App " + appInfo.activityInfo.applicationInfo.packageName + " is available to handle PDFs");
			}
		}

		return countOfOtherApps > 0;
	}

	public void getAdobeReader() {
		Uri adoberReaderUrl = getAdobeReaderUrl(ctx);
		Intent i = new Intent(Intent.ACTION_VIEW, adoberReaderUrl);
		PackageManager packageManager = ctx.getPackageManager();
		List<ResolveInfo> apps = packageManager.queryIntentActivities(i, 0);
		// startActivity throws when nothing resolves the intent, so the store link is opened only
		// if some app can handle it.
		if (apps.size() > 0)
			ctx.startActivity(i);
	}

	public void showPDFHandlerMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("PDF Viewer Required")
                .setMessage("You will need to install an app capable of viewing PDF files.")
                .setCancelable(false)
		        .setNegativeButton("Dismiss", new DialogInterface.OnClickListener()
		               	{
		            	    public void onClick(DialogInterface dialog, int id)
		            	    {
		            	        dialog.cancel();
		            	    }
		        	})
			    .setPositiveButton("Get Adobe Reader", new DialogInterface.OnClickListener()
			        	{
			        	    public void onClick(DialogInterface dialog, int id)
			        	    {
			        	        getAdobeReader();
			        	        dialog.cancel();
			        	    }
			    	});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void showPDF(String filePath) {

        File file = new File(filePath);
        // The file is shared as a content URI from the provider named after the package, and
        // FLAG_GRANT_READ_URI_PERMISSION below lets the chosen viewer read it.
        Uri uriPDFPath = FileProvider.getUriForFile(
            ctx,
            ctx.getPackageName()+".fileprovider",
            file);

		Bundle b = new Bundle();
		b.putBoolean(INTENT_PREVIEW, true);
		Intent pdfViewIntent = new Intent(Intent.ACTION_VIEW);
		pdfViewIntent.setDataAndType(uriPDFPath, "application/pdf");
        pdfViewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		pdfViewIntent.putExtras(b);
		Log.v("pm", "Viewing PDF " + filePath);
		if (hasPDFHandler(pdfViewIntent))
			ctx.startActivity(pdfViewIntent);
		else
			showPDFHandlerMessage();
	}
    
	public Uri getAdobeReaderUrl(Context ctx) {
		String installerPackage = ctx.getPackageManager().getInstallerPackageName("net.dravodex.prayermate");
		// When the install came from the one store whose installer id is compared here, a web page
		// link is used; any other installer, including null, gets a market: details link.
		if (installerPackage != null && installerPackage.equals("com.amazon.venezia"))
			return Uri.parse("http://www.amazon.com/Adobe-Systems-Reader/dp/B004SD5GZ4/ref=sr_1_1?s=mobile-apps&ie=UTF8&qid=1394882516&sr=1-1&keywords=adobe+reader");
		return Uri.parse("market://details?id=com.adobe.reader");
	}
}
