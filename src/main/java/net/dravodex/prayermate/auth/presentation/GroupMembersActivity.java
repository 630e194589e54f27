/*
 * Shows the members of one shared group, plus any members awaiting approval, as a list, and lets
 * the user approve or reject newcomers, revoke access, or grant and revoke admin status. onCreate
 * loads the group from the "cid" extra and builds a GroupMembersFetcher for it. onStart reloads
 * the members and onStop stops the fetcher listening. Each action runs through the fetcher or an
 * injected use case and reports back through one SharedListStatusListener shape: success reloads
 * the members, and failure redraws the list from the data already held. When no group is found,
 * the fetcher stays null and every step that needs it is skipped, leaving an empty list.
 */
package net.dravodex.prayermate.auth.presentation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.RecyclerListAdapter;
import net.dravodex.prayermate.auth.GroupMembersFetcher;
import net.dravodex.prayermate.auth.callbacks.SharedListStatusListener;
import net.dravodex.prayermate.auth.model.SharedListMember;
import net.dravodex.prayermate.auth.usecases.ApproveOrRejectMemberUseCase;
import net.dravodex.prayermate.auth.usecases.SetMemberPermissionsUseCase;
import net.dravodex.prayermate.orm.Category;

public class GroupMembersActivity extends Hilt_GroupMembersActivity {
    static final String TAG = "Members";
    /**
     * Null when the intent has no "cid" extra or Category.getCategory finds nothing;
     * mMembersFetcher is then null too.
     */
    Category                       mGroup;
    RecyclerListAdapter            mAdapter;
    GroupMembersFetcher            mMembersFetcher;

    @Inject ApproveOrRejectMemberUseCase approveOrRejectMember;
    @Inject SetMemberPermissionsUseCase  setMemberPermissions;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A pending-member dialog restored after a rotation has lost its callback; it gets this page's.
        PendingMemberFragment pending = (PendingMemberFragment) getSupportFragmentManager().findFragmentByTag("pending_member");
        if (pending != null) pending.setCallback(getApproveRejectListener());

        Bundle   b   = this.getIntent().getExtras();
        // A missing extras bundle becomes an empty one, so containsKey below can be called without
        // a null check and simply reports no "cid".
        if (b == null) b = new Bundle();
        if(b.containsKey("cid")) {
            Long cid = b.getLong("cid");
            Log.v(TAG, "cat id is "+cid);
            mGroup = Category.getCategory(cid);
        }

        // Without a group, the title and fetcher are left unset; reloadMembers then returns at
        // once and getItems yields an empty list.
        if (mGroup != null) {
            setTitle(mGroup.getName());
            mMembersFetcher = new GroupMembersFetcher(mGroup);
        }

        // The first items come from whatever the fetcher already holds, which is nothing when it
        // is null or its members are null; the real list arrives after reloadMembers in onStart.
        mAdapter = new RecyclerListAdapter(getItems());
        setRecyclerAdapter(mAdapter);
    }

    @Override public void onStart() {
        super.onStart();
        // Reloading on every start refreshes the list each time the screen becomes visible again,
        // and pairs with stopListening in onStop.
        reloadMembers();
    }

    @Override public void onStop() {
        super.onStop();
        hideSpinner();
        if (mMembersFetcher != null) {
            mMembersFetcher.stopListening();
        }
    }

    @Override protected void onDestroy() {
        // Both use cases are disposed before the activity is torn down, so their work ends with
        // the page.
        approveOrRejectMember.dispose();
        setMemberPermissions.dispose();
        super.onDestroy();
    }

    public void showSpinner() {
        showSpinner(getString(R.string.downloading), null);
    }

    protected void reloadMembers() {
        if (mGroup == null) return;
        showSpinner();
        // The spinner shown above is hidden by both callbacks, but only success rebuilds the list;
        // after a failure the previous items stay on screen.
        mMembersFetcher.fetchMembers(new GroupMembersFetcher.MembersFetchCallback() {
            @Override public void membersFetchSucceeded() {
                hideSpinner();
                refreshAdapter();
            }

            @Override public void membersFetchFailed() {
                hideSpinner();
            }
        });
    }

    protected void refreshAdapter() {
        mAdapter.setItems(getItems());
    }

    protected void addMemberItem(final SharedListMember member, List<Item2> items) {
        // The callback rebuilds the whole list whenever the fetcher invokes it, so a member name
        // resolved after this call still ends up displayed.
        String memberName = mMembersFetcher.nameForMember(this, member, new GroupMembersFetcher.QuickMembersFetchCallback() {
            @Override public void membersFetchSucceeded() {
                refreshAdapter();
            }
        });
        // The position is the list size before adding, i.e. this item's own index: a heading takes
        // 0, so the first member gets 1.
        Item2 item = new Item2(memberName, items.size(), R.id.view_type_item);
        if (member.isAdmin) {
            item.subtitle = getString(R.string.PrayerMate_Share_Group_admin);
        }
        // An unapproved member is tappable for approve or reject whatever the user's rights. An
        // approved member is tappable only for an admin; otherwise onClick stays unset.
        if (!member.isApproved) {
            item.onClick = new Item2.OnItemClickedListener() {
                @Override public void OnClick(int position, View view) {
                    mMembersFetcher.approveOrRejectMember(GroupMembersActivity.this, mGroup.getName(), member, getApproveRejectListener());
                }
            };
        } else if (hasAdminRights()) {
            item.onClick = new Item2.OnItemClickedListener() {
                @Override public void OnClick(int position, View view) {
                    administerMember(member);
                }
            };
        }
        items.add(item);
    }

    /**
     * Returns a new listener on each call. Success reloads from the server, pending only shows the
     * spinner, and failure hides it and redraws from current data without showing the reason.
     */
    private SharedListStatusListener getApproveRejectListener() {
        return new SharedListStatusListener() {
            @Override public void sharedListSuccess(Category group) {
                hideSpinner();
                reloadMembers();
            }
            @Override public void sharedListPending(Category group) {
                showSpinner();
            }
            @Override public void sharedListFailed(Category group, String reason) {
                hideSpinner();
                refreshAdapter();
            }
        };
    }

    protected boolean hasAdminRights() {
        return mMembersFetcher != null && mMembersFetcher.hasAdminRights();
    }

    protected void addMemberItems(List<Item2> items) {
        items.add(new Item2(getString(R.string.PrayerMate_Share_Members_heading), items.size(), R.id.view_type_separator));
        for (final SharedListMember member: mMembersFetcher.getMembers()) {
            addMemberItem(member, items);
        }
    }

    protected void addPendingMemberItems(List<Item2> items) {
        items.add(new Item2(getString(R.string.PrayerMate_Share_Pending_members), items.size(), R.id.view_type_separator));
        for (final SharedListMember member: mMembersFetcher.getPendingMembers()) {
            addMemberItem(member, items);
        }
    }

    /**
     * The pending section is added only after the member section, and only when the members list
     * is non-null. For example, two members and one pending give heading 0, members 1 and 2,
     * pending heading 3, pending member 4.
     */
    private List<Item2> getItems() {
        List<Item2> items = new ArrayList<>();
        if (mMembersFetcher != null && mMembersFetcher.getMembers() != null ) {
            addMemberItems(items);
            if (mMembersFetcher != null && mMembersFetcher.hasPendingMembers()) {
                addPendingMemberItems(items);
            }
        }
        return items;
    }

    private void revokeAccess(final SharedListMember member) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.Shared_list_Revoke_access_confirm_Title))
            .setMessage(getString(R.string.Shared_list_Revoke_access_confirm_Body))
            .setCancelable(true)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                // Cancel does nothing beyond the dialog closing itself.
                @Override public void onClick(DialogInterface dialog, int which) {
                }
            })
            .setPositiveButton(getString(R.string.Shared_list_Revoke_access), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    getPrayerMateApplication().analyticsEvent("Shared_list_Revoke_Access");
                    showSpinner();
                    // Revoking uses the approve-or-reject use case with false as its first
                    // argument and null as its fourth, and reports through the shared listener.
                    approveOrRejectMember.executeDelegated(false, member.groupId, member.firebaseUid, null, getApproveRejectListener());
                }
            });
        adb.create().show();
    }

    private void grantAdminPermissions(final SharedListMember member, boolean newAdminValue) {
        // Only the analytics event name depends on newAdminValue; the use case receives the flag
        // itself.
        if (newAdminValue) {
            getPrayerMateApplication().analyticsEvent("Shared_list_Make_Admin");
        } else {
            getPrayerMateApplication().analyticsEvent("Shared_list_Revoke_Admin");
        }
        showSpinner();
        setMemberPermissions.executeDelegated(newAdminValue, member.groupId, member.firebaseUid, getApproveRejectListener());
    }

    protected void administerMember(final SharedListMember member) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.Shared_list_Manage_member_Title))
            .setMessage(getString(R.string.Shared_list_Manage_member_Body))
            .setCancelable(true)
            .setNegativeButton(getString(R.string.Shared_list_Revoke_access), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    revokeAccess(member);
                }
            });
        // The dialog offers exactly one admin button: revoke for current admins, make admin for
        // everyone else.
        if (member.isAdmin) {
            adb.setNeutralButton(getString(R.string.Shared_list_Revoke_admin), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    grantAdminPermissions(member, false);
                }
            });
        } else {
            adb.setPositiveButton(getString(R.string.Shared_list_Make_admin), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    grantAdminPermissions(member, true);
                }
            });
        }
        adb.create().show();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for request code 51 carrying data is acted on; every other
        // result just goes to super.
        if (requestCode == 51 && resultCode == RESULT_OK) {
            if (data != null) {
                getPrayerMateApplication().analyticsEvent("Shared_list_Approve_Member");
                GroupMembersFetcher.approveAndAssignNewGroupMember(this, data, getApproveRejectListener());
            }
        }
    }
}
