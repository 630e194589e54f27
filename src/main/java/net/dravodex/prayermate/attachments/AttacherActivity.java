/*
 * Walks the user through picking a category and then a subject, creates a new card on that
 * subject, and then either copies a shared PDF onto the card or hands the card id back to the
 * caller. Control runs onCreate, selectCategory, onActivityResult, selectSubjectFromCategory,
 * onActivityResult and then attachToSubject, with the request codes tying each selector result to
 * its next step. A PDF arriving in the Intent.EXTRA_STREAM extra is copied by FileAttacher, and
 * the outcome is shown in a popup that finishes the activity on dismiss. Without that extra the
 * activity returns RESULT_OK with the card id, and mSubject keeps the chosen subject so a
 * permission grant can repeat the attach.
 */
package net.dravodex.prayermate.attachments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import net.dravodex.prayermate.Constants;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.base.PMActivity;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.selectors.CategorySelectorActivity;
import net.dravodex.prayermate.selectors.SubjectSelectorActivity;

public class AttacherActivity extends PMActivity {
	
	@Override
	public void onStart() {
	    super.onStart();
	}

	@Override
	public void onStop() {
	    super.onStop();
	}
	
	/**
	 * Last subject passed to attachToSubject that had a database id; onRequestPermissionsResult
	 * reuses it, and it stays null until such an attach has happened.
	 */
	private Subject mSubject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// if the caller is a PDF viewer with a "preview" option prompt user to choose one otherwise continue
    	Bundle bundle = this.getIntent().getExtras();
    	// PDFViewer.showPDF sets this flag on its own view intents, so seeing it means the app was
    	// opened to view a PDF rather than to receive one; the popup asks for another viewer and
    	// closes the activity instead of starting the selectors.
    	if (bundle != null && bundle.containsKey(PDFViewer.INTENT_PREVIEW) && bundle.getBoolean(PDFViewer.INTENT_PREVIEW))
    		showPopupMessage(AttacherActivity.this.getString(R.string.attacher_no_preview), AttacherActivity.this.getString(R.string.attacher_choose_pdf_viewer));
    	else 
    		selectCategory();
    }
    
    public void selectCategory() {
        Intent i;
        i = new Intent(this, CategorySelectorActivity.class);
        Bundle b = new Bundle();
        
        // setup the intro copy for the attachment category selector
        b.putString("intro", AttacherActivity.this.getString(R.string.attacher_intro));

        // We're attaching so we need to specify that subjects will be required only for this type of
        // selection.  The actual attachment happens in the subject selector activity result handler
        b.putBoolean("require_subject", true); 
    	i.putExtras(b);
    	// Request code SELECT_CATEGORY_FOR_ATTACHMENT must match the category-selector case in onActivityResult.
    	startActivityForResult(i, Constants.SELECT_CATEGORY_FOR_ATTACHMENT);
    }
    
    /**
     * cid is the category id from the category selector's result extras; the subject selector
     * reports its pick under sid.
     */
    public void selectSubjectFromCategory(Long cid) {
    	Bundle b = new Bundle();
    	b.putLong("cid",cid);
    	Intent i = new Intent(this, SubjectSelectorActivity.class);
        i.putExtras(b);
        // Request code SELECT_SUBJECT_FOR_ATTACHMENT must match the subject-selector case; cancelling there goes back to
        // category selection.
        startActivityForResult(i, Constants.SELECT_SUBJECT_FOR_ATTACHMENT);
    }
    
    public void attachToSubject(Subject s) {
		// A null subject or one without a database id returns here, before any card is created.
		if (s == null || s.getId() == null )
			return;
		
		mSubject = s;

		// Build a new Card on the subject
		Card c = Card.createCardForSubject(this, s, s.getNextStackOrder(this));
		
        // save the new card to the database so the other activity can retrieve it
        c.update();

        Bundle b = this.getIntent().getExtras();
        if (b!=null && b.containsKey(Intent.EXTRA_STREAM)) {
			FileAttacher fa = new FileAttacher(this);
			// Passing true for replaceCurrent lets the copy remove earlier PDF attachments on the
			// card once the new file is saved.
			boolean success = fa.attachPDFToCard((Uri)b.get(Intent.EXTRA_STREAM), c, true);
			if (success)
				showPopupMessage(this.getString(R.string.Attachment_saved_title), this.getString(R.string.Attachment_saved_message_Android,s.getName()));
			else
				showPopupMessage(this.getString(R.string.error), this.getString(R.string.attacher_not_saved_message));
		} else {
            // With no shared stream the caller gets its own extras back plus the new card's id
            // under cid, which overwrites any cid the caller sent.
            b = getIntent().getExtras();
            if (b==null)
                b = new Bundle();
            b.putLong("cid", c.getId());
            Intent ret = new Intent();
            ret.putExtras(b);
            setResult(RESULT_OK,ret);
			finish();
		}
    }

    private boolean checkPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.READ_MEDIA_IMAGES};
                requestPermissions(permissions, REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
                return false;
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                requestPermissions(permissions, REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
                return false;
        }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code used by checkPermission is handled here; a grant repeats the
        // attach for mSubject, and a refusal only shows a toast.
        if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                attachToSubject(mSubject);
            } else {
                Toast.makeText(this, R.string.permission_was_not_granted, Toast.LENGTH_LONG).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private final static int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 0x83;
            
    /**
     * The dialog is not cancelable, so Dismiss is the only way out and it always finishes the
     * activity; every path that shows a popup therefore ends the attach flow.
     */
    void showPopupMessage(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(this.getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					AttacherActivity.this.finish();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    @Override
        protected boolean hasHomeButton() {
            return false;
        }

    @Override
    protected void onActivityResult(int request, int result, Intent intent)
    {
        super.onActivityResult(request, result, intent);
        Log.v("pm","AttacherActivity request " + request + " result:" + result);
        // Both selector results land here; the category case returns early, the subject case falls
        // out of the switch, and any other request code is ignored after logging.
        switch(request) {
            case Constants.SELECT_CATEGORY_FOR_ATTACHMENT: //category selector
                Log.v("pm","back from category selector");
                if (result == RESULT_OK && intent!=null)
                    selectSubjectFromCategory(intent.getExtras().getLong("cid"));
                else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                return;
            case Constants.SELECT_SUBJECT_FOR_ATTACHMENT: //subject selector
                Log.v("pm","back from subject selector");
                if (result == RESULT_OK && intent!=null) {
                    // The subject id arrives as sid; attachToSubject ignores a null or unsaved
                    // subject.
                    Subject s = Subject.getSubject(this, intent.getExtras().getLong("sid"));
                    attachToSubject(s);
                }
                else
                    selectCategory(); // user not chosen a subject so back up to category selector
        }
    }
}
