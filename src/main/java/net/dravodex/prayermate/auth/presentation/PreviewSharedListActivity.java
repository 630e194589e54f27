/*
 * Previews a shared prayer list before joining it. The list id comes from the launching intent,
 * either directly or from the last path segment of a link. If the user already belongs to that
 * list, the screen jumps to its overview instead. Otherwise the injected use case fetches the
 * list's name and admins and reports back through the SharedListDetailsListener callbacks, which
 * fill the title and the admin RecyclerView. Confirming goes through a sign-in dialog and
 * SignInActivity when the user is absent or anonymous, and ends by handing the id and name on to
 * JoinListActivity.
 */
package net.dravodex.prayermate.auth.presentation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.activities.RecyclerListAdapter;
import net.dravodex.prayermate.auth.SharedListManager;
import net.dravodex.prayermate.auth.callbacks.SharedListDetailsListener;
import net.dravodex.prayermate.auth.model.SharedListMember;
import net.dravodex.prayermate.auth.usecases.GetSharedListDetailsUseCase;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.settings.ListsOverviewActivity;

@AndroidEntryPoint
public class PreviewSharedListActivity extends Hilt_PreviewSharedListActivity implements SharedListDetailsListener {

    static final String TAG = "Groups";

    private RecyclerView mRecyclerView;
    private RecyclerListAdapter mAdminsAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * List id resolved in onCreate; if it is null the activity finishes at once, and every later
     * step uses it.
     */
    private String mGroupId;
    /**
     * Set only from a non-empty fetched name, so showJoinPage can pass it on only after a
     * successful fetch.
     */
    private String mGroupName;
    /**
     * Admins from the last successful fetch; null until then, which getAdminItems treats as an
     * empty list.
     */
    List<SharedListMember> mAdmins;

    /**
     * Fetch use case; it is given this activity as its listener in sendFetchRequest and is
     * disposed in onDestroy.
     */
    @Inject
    GetSharedListDetailsUseCase getSharedListDetails;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate( state );

        setContentView(R.layout.activity_shared_list_preview);
        setTitle(R.string.PrayerMate_Share_Join_title);

        // Get a handle to your RecyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.admins_container);

        // A LinearLayoutManager is used here, this will layout the elements in a similar fashion
        // to the way ListView would layout elements. The RecyclerView.LayoutManager defines how
        // elements are laid out.
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);

        // mAdmins is still null here, so the list starts empty and is replaced in refreshAdapter
        // once details arrive.
        mAdminsAdapter = new RecyclerListAdapter(getAdminItems());
        mRecyclerView.setAdapter(mAdminsAdapter);

        enableTitleBackButton();

        Bundle args = getIntent().getExtras();
        if (args != null) {
            mGroupId = null;
            if (args.containsKey("group_id")) {
                mGroupId = args.getString("group_id");
            }
            // A missing or empty group_id falls back to parsing the url extra; an empty group_id
            // with no usable url stays empty rather than null, so it does not reach the finish
            // branch below.
            if (mGroupId == null || mGroupId.length() == 0) {
                String url = args.getString("url");
                if (url != null && url.length() > 0) {
                    mGroupId = getGroupIdFromUrl(url);
                }
            }
        }

        // No extras, or no extra that yields an id, leaves nothing to preview.
        if (mGroupId == null) {
            finish();
        }
        else {
            // if there's already a group, so we shouldn't join it
            if (!checkForExistingMembership()) {
                getPrayerMateApplication().analyticsEvent("Preview_Group", "", new Bundle());
                sendFetchRequest();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Disposes the use case before the activity goes away, since this activity was handed to
        // it as the listener.
        getSharedListDetails.dispose();
        super.onDestroy();
    }

    // Checks to see if this user is already in this group. If so, we just go to the
    // view for that, rather than join it again
    protected boolean checkForExistingMembership() {
        // A local Category matching the id means the user already has the list; its database id
        // travels as "cid" to ListsOverviewActivity, and this screen closes.
        Category c = SharedListManager.findExistingGroupById(this, mGroupId, false);
        if (c != null) {
            // Already has a group
            Intent itent = new Intent();
            Bundle extras = new Bundle();
            extras.putLong("cid", c.getId());
            itent.setClass(this, ListsOverviewActivity.class);
            itent.putExtras(extras);
            startActivity(itent);
            finish();
            // Returning true tells onCreate to skip the analytics event and the fetch.
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * View-taking overload in the shape of a click handler; it ignores the tap when no id was
     * resolved.
     */
    public void confirmGroup(View view) {
        if (mGroupId != null) {
            confirmGroup(mGroupId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears any spinner left by an unfinished fetch when the screen leaves view.
        hideSpinner();
    }

    /**
     * Uses only the last path segment and cuts it at the first dot. A segment "abc123.json" gives
     * "abc123", and "abc123" stays whole. A segment starting with a dot gives an empty string, and
     * a URL with no path gives null, which makes onCreate finish.
     */
    protected String getGroupIdFromUrl(String url) {
        Uri u = Uri.parse(url);
        String last = u.getLastPathSegment();
        if (last == null) {
            return null;
        }
        int dot = last.indexOf(".");
        if (dot >= 0) {
            return last.substring(0, dot);
        }
        else {
            return last;
        }
    }

    protected void confirmGroup(String groupId) {
        Log.v(TAG, "confirmGroup: " + groupId);
        // Signed-in, non-anonymous users go straight to joining; everyone else must sign in first.
        if (needsSignIn()) {
            signInAndConfirmGroup(groupId);
        }
        else {
            showJoinPage(groupId);
        }
    }

    protected boolean needsSignIn() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        // True when there is no current user or the current user is anonymous.
        return !(user != null && !user.isAnonymous());
    }

    protected void signInAndConfirmGroup(String groupId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog can't be dismissed by back or an outside tap, so the user must pick OK to
        // sign in, or cancel, which closes this screen with RESULT_CANCELED.
        builder
                .setTitle(getString(R.string.Sign_in_to_join_group_title))
                .setMessage(getString(R.string.Sign_in_to_join_group_body))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        signInAndConfirmGroupAction(groupId);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void signInAndConfirmGroupAction(String groupId) {

        Bundle params = new Bundle();
        params.putString("Source", "JoinGroup");
        // Two analytics events: a join-specific one and the generic sign-in one tagged with its
        // source.
        getPrayerMateApplication().analyticsEvent("Shared_list_signin_to_join", "", new Bundle());
        getPrayerMateApplication().analyticsEvent("Sign_in", "", params);

        Intent itent = new Intent();
        Bundle extras = new Bundle();
        // The id goes along so it can come back in the result; onActivityResult only proceeds when
        // group_id is present there.
        extras.putString("group_id", groupId);
        itent.putExtras(extras);
        itent.setClass(this, SignInActivity.class);
        // Request code 46 is the one onActivityResult checks for.
        startActivityForResult(itent, 46);
    }


    protected void showJoinPage(String groupId) {
        getPrayerMateApplication().analyticsEvent("Confirm_Group", "", new Bundle());
        // finish only schedules the close, so the intent below is still built and started, and the
        // preview drops out of the back stack.
        finish(); // go back from here
        Intent itent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("group_id", groupId);
        // The name is known only after a successful fetch; without it JoinListActivity receives
        // just the id.
        if (mGroupName != null) {
            extras.putString("group_name", mGroupName);
        }
        itent.putExtras(extras);
        itent.setClass(this, JoinListActivity.class);
        startActivity(itent);
    }

    protected void sendFetchRequest() {
        Log.v(TAG, "requestSharedListDetails " + mGroupId);
        PrayerMateApplication.instance.analyticsEvent("Shared_list_Preview", "", new Bundle());
        // Either fetch callback hides the spinner again, as does onStop.
        showSpinner();
        // Passes this activity as the listener, so the result arrives in sharedListDetailsFetched
        // or sharedListDetailsFailed.
        getSharedListDetails.executeDelegated(mGroupId, this);
    }

    void showSpinner() {
        showSpinner(null, null);
    }

    @Override
    protected void onActivityResult (int requestId, int resultId, Intent data) {
        super.onActivityResult(requestId, resultId, data);
        // Only a successful return from the sign-in request started above counts; a cancelled
        // sign-in leaves the preview open.
        if (data != null && requestId == 46 && resultId == RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null && extras.containsKey("group_id")) {
                String groupId = extras.getString("group_id");
                showJoinPage(groupId);
            }
        }
    }

    @Override
    public void sharedListDetailsFetched(String name, List<SharedListMember> admins) {
        getPrayerMateApplication().analyticsEvent("Preview_Group_Loaded", "", new Bundle());
        hideSpinner();
        TextView title = findViewById(R.id.group_name_label);
        // A null or empty name keeps any earlier name for showJoinPage, though the label is still
        // set to it.
        if (name != null && name.length() > 0) {
            mGroupName = name;
        }
        title.setText(name);
        // The fetched admins replace the previous list wholesale, and the adapter is rebuilt from
        // them.
        mAdmins = admins;
        refreshAdapter();
    }

    protected void refreshAdapter() {
        mAdminsAdapter.setItems(getAdminItems());
    }
    @Override
    public void sharedListDetailsFailed() {
        hideSpinner();
        // Shows the error but leaves the screen open.
        MainActivity.showHelpMessage(this, getString(R.string.PrayerMate_Share_Fetch_error_Title), getString(R.string.PrayerMate_Share_Fetch_error_Body));
    }

    protected List<Item2> getAdminItems() {

        ArrayList<Item2> items = new ArrayList<Item2>();
        if (mAdmins != null) {
            for (SharedListMember admin : mAdmins) {
                // The second argument is the item's index in this list: 0 for the first admin, 1
                // for the second, and so on.
                Item2 item = new Item2(admin.name, items.size(), R.id.view_type_item_with_rounded_image);
                item.iconUri = admin.avatarURL;
                item.iconType = Item2.IconType.RemoteUri;
                item.hasTransparentBackground = true;
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Closes the preview without joining.
     */
    public void cancelJoin(View view) {
        this.finish();
    }
}
