/*
 * Home screen for shared groups. onCreate calls configureLayout, which runs configureVideoPlayer.
 * That method re-queries the shared lists into mGroups, and the result picks one of three layouts.
 * With groups and a signed-in, non-anonymous Firebase user, it shows them in a RecyclerView; with
 * groups but no such user, it shows a sign-in button instead. With no groups, it shows a spinner
 * and, after 100 ms, embeds a video fragment sized from the blurb's width. Returning from sign-in
 * with RESULT_OK runs configureLayout again.
 */
package net.dravodex.prayermate.groups;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import de.greenrobot.dao.query.LazyList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.RecyclerListAdapter;
import net.dravodex.prayermate.activities.base.PMFragmentActivity;
import net.dravodex.prayermate.auth.SharedListManager;
import net.dravodex.prayermate.auth.presentation.ChurchSearchActivity;
import net.dravodex.prayermate.auth.presentation.SignInActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.settings.ListsOverviewActivity;
import net.dravodex.prayermate.slides.VideoPlayerFragment;

public class ShareHomeActivity extends PMFragmentActivity {

    private RecyclerView mRecyclerView;
    private RecyclerListAdapter mChurchesAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Owned by this activity: closed and replaced on each hasShareGroups call, and closed in
     * onDestroy.
     */
    protected LazyList<Category> mGroups;
    /**
     * Set only after the video fragment commit succeeds. Once true, every later
     * configureVideoPlayer call, including the one after sign-in, returns immediately.
     */
    boolean mHasConfiguredVideo;

    protected void showGroup(long cid) {
        Log.v("pm", "Broadcast received category ID " + cid);

        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putLong("cid", cid);
        intent.setClass(this, ListsOverviewActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_home);

        configureLayout();
    }

    @Override
    protected void onDestroy() {
        if (mGroups != null) {
            mGroups.close();
            mGroups = null;
        }
        super.onDestroy();
    }

    public void createGroup(View v) {
        getPrayerMateApplication().analyticsEvent("Share_Home_Create");

        Intent intent = new Intent();
        intent.setClass(this, ChurchSearchActivity.class);
        startActivity(intent);
    }

    /**
     * Has a side effect: it closes any previous list and stores the new query result in mGroups,
     * which getGroupItems then reads.
     */
    protected boolean hasShareGroups() {
        if (mGroups != null) {
            mGroups.close();
        }
        mGroups = Category.getSharedLists();

        return !mGroups.isEmpty();
    }

    protected void configureLayout() {
        configureVideoPlayer();
    }

    private boolean needsSignIn() {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();

        // A missing user and an anonymous user both count as needing sign-in.
        return currentUser == null || currentUser.isAnonymous();
    }

    protected void configureVideoPlayer() {
        final View videoContainer = findViewById(R.id.video_container);
        final View groupsContainer = findViewById(R.id.groups_container);
        final String videoEmbedUrl = getString(R.string.PrayerMate_Share_Video_URL);

        if (mHasConfiguredVideo) {
            return;
        }

        final TextView title = (TextView)findViewById(R.id.prayermate_share_title);
        final Button signInButton = (Button)findViewById(R.id.sign_in_button);

        if (this.hasShareGroups()) {
            videoContainer.setVisibility(View.GONE);

            TextView blurb = (TextView) findViewById(R.id.prayermate_share_blurb);
            blurb.setVisibility(View.GONE);
            title.setText(R.string.PrayerMate_Share_My_groups);

            if (needsSignIn()) {
                signInButton.setVisibility(View.VISIBLE);
                groupsContainer.setVisibility(View.GONE);
            } else {
                signInButton.setVisibility(View.GONE);
                groupsContainer.setVisibility(View.VISIBLE);

                mRecyclerView = (RecyclerView) findViewById(R.id.groups_container);
                mLayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mLayoutManager);

                // getGroupItems must run after hasShareGroups above, because it iterates the
                // mGroups that call just loaded.
                mChurchesAdapter = new RecyclerListAdapter(getGroupItems());
                mRecyclerView.setAdapter(mChurchesAdapter);
            }

        } else {
            videoContainer.setVisibility(View.VISIBLE);
            groupsContainer.setVisibility(View.GONE);
            signInButton.setVisibility(View.GONE);

            showSpinner(getString(R.string.downloading), null);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    hideSpinner();

                    int targetWidth = getVideoWidth();
                    // Keeps a 560:315 aspect ratio. Multiplying before dividing keeps integer
                    // precision: a width of 1000 gives 315000 / 560 = 562.
                    int targetHeight = 315 * targetWidth / 560;

                    // Convert the pixel sizes to density-independent pixels.
                    float density = Resources.getSystem().getDisplayMetrics().density;
                    Bundle bundle = new Bundle();

                    // Converts pixels to density-independent units, e.g. 1000 px at density 2.5
                    // becomes 400.
                    bundle.putInt("width", (int) (targetWidth / density));
                    bundle.putInt("height", (int) (targetHeight / density));
                    bundle.putString("video_embed_url", videoEmbedUrl);

                    VideoPlayerFragment fragment = new VideoPlayerFragment();

                    fragment.setArguments(bundle);
                    // If the transaction throws IllegalStateException, mHasConfiguredVideo stays
                    // false, so a later configureVideoPlayer call tries again.
                    try {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                        ft.replace(R.id.video_container, fragment);
                        ft.commitAllowingStateLoss();
                        mHasConfiguredVideo = true;
                    } catch (IllegalStateException ex) {
                        // The view is not ready: ignore
                    }
                }
            }, 100); // 100ms delay whilst spinner appears.
        }
    }

    /**
     * Builds one row for each category in mGroups, or an empty list when mGroups is null. A null
     * name becomes "", and an alert bullet is appended when the group has unprayed subjects.
     */
    protected List<Item2> getGroupItems() {
        List<Item2> items = new ArrayList<>();
        if(mGroups != null) {
            for(final Category category : mGroups) {
                // Copied into a final local so the click listener opens the right category.
                final long categoryId = category.getId();
                String name = category.getName();
                if (name == null) {
                    name = "";
                }

                if (SharedListManager.countUnprayedSubjectsInGroup(category) > 0) {
                    // Append an alert bullet if there are any unprayed subjects in the group.
                    name += " \u26aa";
                }

                // The second argument is the item's index, since items.size() equals the position
                // it is about to take.
                Item2 item = new Item2(name, items.size(), R.id.view_type_group_item);
                item.onClick = new Item2.OnItemClickedListener() {
                    @Override
                    public void OnClick(int position, View v) {
                        showGroup(categoryId);
                    }
                };

                // Only the first photo path is used. An android.resource URI supplies a drawable
                // name from its last segment, and anything else is treated as a file path that is
                // used only if the file exists.
                List<String> thumbs = category.getPhotoPaths();
                if (thumbs.size() > 0) {
                    String uriStr = thumbs.get(0);

                    if (uriStr.startsWith("android.resource://")) {
                        // Resource icons start with android.resource://
                        Uri uri = Uri.parse(uriStr);

                        item.iconName = uri.getLastPathSegment();
                        item.iconType = Item2.IconType.Drawable;
                        Log.v("ListIndexFragment", "Drawable rounded icon " + item.iconName);
                    }
                    else {
                        File file = new File(uriStr);

                        if (file.exists()) {
                            item.iconUri = Uri.fromFile(file);
                            item.iconType = Item2.IconType.URI;
                            Log.v("ListIndexFragment", "URI rounded icon " + item.iconUri);
                        } else {
                            Log.v("ListIndexFragment", "missing URI rounded icon " + item.iconUri);
                        }
                    }

                    // Set whenever a path exists, even when the file was missing and no icon was
                    // assigned.
                    item.hasOriginalIconColours = true;
                }
                else
                {
                    Log.v("ListIndexFragment", "Null rounded icon");
                }

                // Pending approval takes precedence over the organisation subtitle.
                if (category.getPendingApproval()) {
                    // This category is still waiting for approval.
                    item.subtitle = getString(R.string.Join_shared_list_pending_title);
                }
                else if (category.getOrganisationName() != null && category.getOrganisationName().length() > 0) {
                    item.subtitle = getString(R.string.PrayerMate_Share_Part_of_organisation, category.getOrganisationName());
                }

                String logoUri = category.getOrganisationLogoUrl();
                if (logoUri != null && logoUri.length() > 0) {
                    item.secondaryIconUri = Uri.parse(logoUri);
                    Log.v("List", "Setting secondary " + logoUri);
                }

                items.add(item);
            }
        }

        return items;
    }

    protected int getVideoWidth() {
        // The blurb's width minus 40, clamped to 240..1000. A blurb not yet laid out (width 0)
        // gives 240, and a 1200-wide one gives 1000.
        int targetWidth = findViewById(R.id.prayermate_share_blurb).getWidth() - 40;

        if (targetWidth < 240) {
            // Ensure it's not too small.
            targetWidth = 240;
        }
        if (targetWidth > 1000) {
            // Ensure it's not too big.
            targetWidth = 1000;
        }

        return targetWidth;
    }

    public void joinGroup(View v) {
        getPrayerMateApplication().analyticsEvent("Share_Home_Join");

        Intent intent = new Intent();
        intent.setClass(this, JoinGroupChurchSearchActivity.class);

        startActivity(intent);
    }

    public void signIn(View v) {
        getPrayerMateApplication().analyticsEvent("Share_home_Sign_in");

        Intent intent = new Intent();
        Bundle extras = new Bundle();

        intent.putExtras(extras);
        intent.setClass(this, SignInActivity.class);
        // Request code 46 is the one onActivityResult checks before calling configureLayout again.
        startActivityForResult(intent, 46);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 46) {
            if (resultCode == RESULT_OK) {
                // User signed in, so reconfigure the layout.
                configureLayout();
            }
        }
    }
}
