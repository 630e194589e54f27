/*
 * Reuses the church search screen for joining a group. It hides the personal-group button and
 * shows the QR join button. Picking a church opens JoinChurchGroupActivity with the name, logo and
 * feed extras.
 */
package net.dravodex.prayermate.groups;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.auth.presentation.ChurchSearchActivity;
import net.dravodex.prayermate.gallery.OrganisationSearcher;

public class JoinGroupChurchSearchActivity extends ChurchSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.create_personal_group_button).setVisibility(View.GONE);
        findViewById(R.id.join_by_qr_button).setVisibility(View.VISIBLE);
    }

    @Override
    protected void selectChurch(OrganisationSearcher.OrganisationSearchResult result) {
        getPrayerMateApplication().analyticsEvent("Join_group_Select_church", "");
        Intent intent = new Intent(this, JoinChurchGroupActivity.class);
        Bundle extras = new Bundle();
        extras.putString("org_name", result.name);
        // The optional extras are added only when non-null. JoinChurchGroupActivity then finds no
        // "org_feed_url" key and hides the feed link. No slug is sent, so that screen always takes
        // its name-based branch when the name is non-empty.
        if (result.logoUrl != null) {
            extras.putString("org_image_url", result.logoUrl.toString());
        }
        if (result.feedUrl != null) {
            extras.putString("org_feed_url", result.feedUrl.toString());
        }

        intent.putExtras(extras);
        startActivityForResult(intent, 52);
    }

    @Override
    protected int getTitleId() {
        return R.string.PrayerMate_Share_Home_Join;
    }
}
