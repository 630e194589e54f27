/*
 * Lets the user pick a PDF and attaches it to a card of a subject, then closes. onCreate reads
 * "subject_id" and an optional "card_id" from the extras and opens the document picker.
 * onActivityResult takes the chosen URI under request code 21 and hands it to saveAttachment,
 * which reuses the given card or creates a new one, stores the file, names the card after the file
 * and shows the outcome. The activity finishes after a save, and also when the pick is cancelled
 * or returns nothing.
 */
package net.dravodex.prayermate.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.attachments.FileAttacher;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Subject;

public class FlutterSaveAttachmentActivity extends AppCompatActivity {
	/**
	 * Set only when "card_id" came with the extras; saveAttachment clears it after one use so a
	 * later save makes a new card.
	 */
	Card mCardToAttachTo;
	Subject mSelectedSubject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_flutter_send_message);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		Log.d("pm", "Started fluttersaveactivity");


		// A card id is looked up only alongside a subject id; without a subject id the picker is
		// never opened.
		if(bundle.containsKey("subject_id")) {
			mSelectedSubject = Subject.getSubject(this, bundle.getLong("subject_id"));
			if(bundle.containsKey("card_id")) {
				mCardToAttachTo = Card.getCard(this, bundle.getLong("card_id"));
			}
		} else {
			return;
		}

		addAttachment();

	}

	private static final int REQUEST_PERMISSION_DELETE = 0x0008c;
	private static final int REQUEST_PERMISSION_REMOVE_ATTACH = 0x00096;
	private static final int REQUEST_PERMISSION_REMOVE_PHOTO = 0x00097;
	private static final int REQUEST_PERMISSION_SAVE_PHOTO = 0x00098;
	private static final int REQUEST_PERMISSION_SAVE_ATTACH = 0x00099;
	private static final int REQUEST_PERMISSION_SEND_MESSAGE = 0x0009a;
	private static final int REQUEST_PERMISSION_VIEW_ATTACH = 0x0009b;

	private void addAttachment() {
		Log.d("pm", "addAttachment proceeded to here");

		// GET_CONTENT with CATEGORY_OPENABLE asks for PDF documents that can be opened as a
		// stream, and the chooser shows the localized title.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
		i.setType("application/pdf");
		i.addCategory(Intent.CATEGORY_OPENABLE);

		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		chooser.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.choose_attachment));

		// Request code 21 must match the check in onActivityResult.
		startActivityForResult(chooser, 21);
	}

	/**
	 * Prefers the provider's display name for content URIs, otherwise falls back to the last path
	 * segment, so "/storage/docs/notes.pdf" gives "notes.pdf"; a path with no slash is returned
	 * whole.
	 */
	public String getFileName(Uri uri) {
		String result = null;
		if (uri.getScheme().equals("content")) {
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) > -1) {
					result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if (result == null) {
			result = uri.getPath();
			int cut = result.lastIndexOf('/');
			if (cut != -1) {
				result = result.substring(cut + 1);
			}
		}
		return result;
	}

	public void saveAttachment(Uri attachment, boolean showMessage) {
		Log.d("pm", "saveAttachment");

		FileAttacher attacher = new FileAttacher(this);
		Card card;
		if (mCardToAttachTo != null) {
			card = mCardToAttachTo;
			mCardToAttachTo = null;
		} else {
			// A new card goes at the subject's next stack order, so mSelectedSubject must be set
			// by this point.
			card = Card.createCardForSubject(this, mSelectedSubject, mSelectedSubject.getNextStackOrder(this));
		}
		boolean success = attacher.attachPDFToCard(attachment, card, true);
		if (success) {
			if (showMessage) {
				// The card is renamed only when showMessage is true, which is what
				// onActivityResult always passes.
				card.setText(getFileName(attachment)); //set the name of the card to the pdf name
				card.update();
				MainActivity.showHelpMessage(this, getString(R.string.Attachment_saved_title), getString(R.string.subjects_attachment_saved_ok));}
		} else {
			MainActivity.showHelpMessage(this, getString(R.string.error), getString(R.string.subjects_attachment_saved_error));
		}
		// Runs on success and failure alike, after the message is shown.
		finish();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 21) {
			Log.d("pm", "Got back from getting attachment");

			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					final Uri attachment = data.getData();
					if (attachment != null) {
						saveAttachment(attachment, true);
						return;
					}
				}
			}
			// Reached on cancel, a missing result or a null URI, so the activity does not stay
			// open with nothing to do.
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Only the save-attachment request is handled here; on grant the picker opens again, and
		// any other code goes to the superclass.
		case REQUEST_PERMISSION_SAVE_ATTACH:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.d("pm","Permission granted");
				addAttachment();
			} else {

				Toast.makeText(this, R.string.permission_was_not_granted, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

}
