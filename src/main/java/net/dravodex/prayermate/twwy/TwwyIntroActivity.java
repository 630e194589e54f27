/*
 * Runs a guided sequence of prayer galleries for one subject, whose id arrives in the "sid" extra
 * and is loaded in onCreate. Get started opens the first gallery, and each gallery result either
 * carries a next step, which is offered in a dialog and opens a multicard gallery, or ends the
 * activity with RESULT_OK. Every step is launched with the same request code, so the sequence can
 * chain any number of steps through onActivityResult. The static helpers start this activity for a
 * subject with request code TWWY_PRAYER_BUILDER. Both gallery launches read mSelectedSubject, so
 * the activity must be started with a "sid" that resolves to a subject.
 */
package net.dravodex.prayermate.twwy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import net.dravodex.prayermate.Constants;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.base.PMActivity;
import net.dravodex.prayermate.gallery.GalleryActivity;
import net.dravodex.prayermate.gallery.MulticardGalleryActivity;
import net.dravodex.prayermate.orm.Subject;

public class TwwyIntroActivity extends PMActivity {
  /**
   * Set in onCreate only when the "sid" extra is present. It is read by both gallery launches to
   * pass on the subject's name and id.
   */
  Subject mSelectedSubject;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.twwy_intro);
    Bundle extras = getIntent().getExtras();
    // getExtras returns null when the intent has no extras, so an empty bundle lets the
    // containsKey check below run without a separate null check.
    if (extras == null) {
      extras = new Bundle();
    }

    if (extras.containsKey("sid")) {
      mSelectedSubject = Subject.getSubject(this, extras.getLong("sid"));
    }

    enableTitleBackButton();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Finishing here sets no result, so the caller receives Android's default RESULT_CANCELED
      // rather than the RESULT_OK sent when the sequence completes.
      case R.id.action_done:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  public void getStarted(View view) {
    ((PrayerMateApplication) getApplication()).analyticsEvent("TWWY_Get_started");
    Intent integrations = new Intent();
    Bundle extras = new Bundle();
    // The gallery gets the subject's name as its title and its id, so whatever the user picks
    // there can be tied to this subject.
    extras.putString("url", "https://galleries.example/prayer_packs_gallery_115.json");
    extras.putString("title", mSelectedSubject.getName());
    extras.putLong("sid", mSelectedSubject.getId());
    extras.putString("analytics_event", "TWWY_Complete");
    // Both gallery launches use request code TWWY_STEP_ACTIVITY, so onActivityResult treats a first gallery and
    // every follow-up step the same way.
    extras.putInt("current_request_code", Constants.TWWY_STEP_ACTIVITY);
    integrations.setClass(this, GalleryActivity.class);
    integrations.putExtras(extras);
    startActivityForResult(integrations, Constants.TWWY_STEP_ACTIVITY);
  }

  // Opens the multicard gallery for the related prayer pack at prayer_pack_url
  protected void openRelatedPrayers(String prayer_pack_url, String next_step_name) {
    ((PrayerMateApplication) getApplication()).analyticsEvent("TWWY_Related_prayers");
    // Unlike getStarted, this passes the pack address as "prayer_pack_url" rather than "url" and
    // sets no current_request_code. It still uses TWWY_STEP_ACTIVITY, so the multicard gallery's
    // result can offer yet another step.
    Intent integrations = new Intent();
    Bundle extras = new Bundle();
    extras.putString("title", next_step_name);
    extras.putLong("sid", mSelectedSubject.getId());
    extras.putString("prayer_pack_url", prayer_pack_url);
    extras.putString("analytics_event", "TWWY_Complete");
    integrations.setClass(this, MulticardGalleryActivity.class);
    integrations.putExtras(extras);
    startActivityForResult(integrations, Constants.TWWY_STEP_ACTIVITY);
  }

  // Once the gallery is done, either offer the next step or finish TWWY
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Results with any other request code, or a non-OK result such as backing out of a gallery,
    // are ignored, and the intro screen stays open.
    if ((requestCode == Constants.TWWY_STEP_ACTIVITY)
      && (resultCode == RESULT_OK)) {
      Bundle extras = data != null ? data.getExtras() : null;
      if ((extras != null)
        && (extras.containsKey("next_step_url"))) {
        String next_step_url = extras.getString("next_step_url");
        // The default name is used only when the key is absent or maps to null. For example, a
        // result with only next_step_url set shows the dialog with Twwy_next_step_default_name.
        String next_step_name = extras.getString("next_step_name", getString(R.string.Twwy_next_step_default_name));
        offerNextStep(next_step_url, next_step_name);
      } else {
        // No next step means the sequence is complete, and RESULT_OK goes back to whoever started
        // this activity.
        setResult(RESULT_OK);
        finish();
      }
    }
  }

  /**
   * The dialog cannot be cancelled, so the user must choose. OK opens the next step. Cancel ends
   * the activity with RESULT_OK, so declining a further step still counts as finishing.
   */
  protected void offerNextStep(final String next_step_url, final String next_step_name) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

    // set title
    alertDialogBuilder.setTitle(getString(R.string.Twwy_next_step_title));

    // set dialog message
    alertDialogBuilder
      .setMessage(getString(R.string.Twwy_next_step_body, next_step_name))
      .setCancelable(false)
      .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          openRelatedPrayers(next_step_url, next_step_name);
        }
      })
      .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          setResult(RESULT_OK);
          finish();
        }
      });

    // create alert dialog
    AlertDialog alertDialog = alertDialogBuilder.create();

    // show it
    alertDialog.show();
  }

  /**
   * sid must be non-null because putLong unboxes it. Request code TWWY_PRAYER_BUILDER delivers the result to the
   * fragment, not to its activity.
   */
  public static void showPrayerBuilder(Fragment fragment, Long sid) {
    Intent builder = new Intent();
    Bundle extras = new Bundle();
    extras.putLong("sid", sid);
    builder.setClass(fragment.getContext(), TwwyIntroActivity.class);
    builder.putExtras(extras);
    fragment.startActivityForResult(builder, Constants.TWWY_PRAYER_BUILDER);
  }

  /**
   * Same as showPrayerBuilder, but the result is delivered to the activity itself. The application
   * context is only used here to name the target class.
   */
  public static void showPrayerBuilderFromActivity(Activity activity, Long sid) {
	  Intent builder = new Intent();
	  Bundle extras = new Bundle();
	  extras.putLong("sid", sid);
    builder.setClass(activity.getApplicationContext(), TwwyIntroActivity.class);
	  builder.putExtras(extras);
	  activity.startActivityForResult(builder, Constants.TWWY_PRAYER_BUILDER);
  }

  /**
   * Neither button nor the back key can skip the choice because the dialog is not cancelable. Both
   * buttons close it, and only the read-more button then opens the web page.
   */
  public void showHelpMessage(View view) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

    // set title
    alertDialogBuilder.setTitle(getString(R.string.Twwy_Help_title));

    // set dialog message
    alertDialogBuilder
      .setMessage(getString(R.string.Twwy_Help_body))
      .setCancelable(false)
      .setPositiveButton(getString(R.string.Twwy_read_more), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
          openReadMoreUrl();
        }
      })
      .setNegativeButton(getString(R.string.Dismiss),new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,int id) {
          dialog.cancel();
        }
      });

    // create alert dialog
    AlertDialog alertDialog = alertDialogBuilder.create();
    // show it
    alertDialog.show();
  }

  void openReadMoreUrl() {
    Uri webpage = Uri.parse(getString(R.string.Twwy_read_more_url));
    Intent openReadMoreURL = new Intent(Intent.ACTION_VIEW, webpage);
    // The link is started only when at least one installed activity can handle ACTION_VIEW for it.
    // Otherwise nothing happens, which avoids the exception startActivity would throw.
    if (getPackageManager().queryIntentActivities(openReadMoreURL, 0).size() > 0) {
      startActivity(openReadMoreURL);
    }
  }

}
