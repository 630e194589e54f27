/*
 * Reads "subject_id" from the launch extras, loads that subject and hands it to
 * ShareUtils.sendMessage; without the id it only shows its layout.
 */
package net.dravodex.prayermate.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.util.ShareUtils;

public class FlutterSendMessageActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_flutter_send_message);

		final Intent intent = getIntent();
		final Bundle bundle = intent.getExtras();

		if(bundle.containsKey("subject_id")) {
			ShareUtils.sendMessage(this, Subject.getSubject(this, bundle.getLong("subject_id")));
		} else {
			return;
		}
	}
}
