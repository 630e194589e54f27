/*
 * Gives the Explore screen's layout typed view fields and keeps five included add-page buttons in
 * step with it. The public constructor has mapBindings fill an array of views using the include
 * and ID tables built in the static block. The private constructor passes those slots to the
 * superclass, binds the chip and skeleton includes, clears view tags and calls invalidateAll. One
 * long of dirty bits is shared under this object's lock: bits 0x1 to 0x10 each mark one changed
 * button, and 0x20 asks for the buttons' fixed text and icons. executeBindings clears those bits,
 * applies the fixed content when 0x20 is set, then runs each button's own pending bindings.
 */
package net.dravodex.prayermate.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.dravodex.prayermate.R;

public class ExploreFragmentBindingImpl extends ExploreFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The count of 29 covers array indices 0 to 28, and 28 is the highest slot used below
        // (progress_bar). It must match the count passed to mapBindings in the public constructor.
        sIncludes = new ViewDataBinding.IncludedLayouts(29);
        // Container slot 1 holds three add_page_button includes, placed at slots 13, 14 and 15.
        // Container slot 2 holds two more, at slots 16 and 17. The superclass receives these slots
        // as its five AddPageButtonBinding fields.
        sIncludes.setIncludes(1,
                new String[]{"add_page_button", "add_page_button", "add_page_button"},
                new int[]{13, 14, 15},
                new int[]{R.layout.add_page_button, R.layout.add_page_button, R.layout.add_page_button});
        sIncludes.setIncludes(2,
                new String[]{"add_page_button", "add_page_button"},
                new int[]{16, 17},
                new int[]{R.layout.add_page_button, R.layout.add_page_button});
        // Maps each view ID to the array slot where mapBindings stores the view, so the
        // constructor can read it by index. Slots 7 to 12 appear in neither table and are only
        // read as the optional includes further down.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.headline_collection_skeleton, 6);
        sViewsWithIds.put(R.id.explore_scroll, 18);
        sViewsWithIds.put(R.id.quick_add_panel_frame, 19);
        sViewsWithIds.put(R.id.quick_add_panel, 20);
        sViewsWithIds.put(R.id.text_connection_error, 21);
        sViewsWithIds.put(R.id.headline_collections_recycler, 22);
        sViewsWithIds.put(R.id.suggested_content_header, 23);
        sViewsWithIds.put(R.id.chip_scroll, 24);
        sViewsWithIds.put(R.id.all_collections_recycler, 25);
        sViewsWithIds.put(R.id.categories_recycler, 26);
        sViewsWithIds.put(R.id.qr_code_button, 27);
        sViewsWithIds.put(R.id.progress_bar, 28);
    }
    // Included chip layouts; null when not present in the inflated layout.
    @Nullable
    private final SingleChipLayoutBinding mboundView4;
    @Nullable
    private final SingleChipLayoutBinding mboundView41;
    @Nullable
    private final SingleChipLayoutBinding mboundView42;
    @Nullable
    private final SingleChipLayoutBinding mboundView43;
    // Included skeleton layouts; null when not present in the inflated layout.
    @Nullable
    private final CollectionSkeletonBinding mboundView5;
    @Nullable
    private final CollectionSkeletonBinding mboundView51;
    // to keep track of which bindings need to be rebound.
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the root view's tree and returns a 29-element array filled by the two
     * static tables. The private constructor then reads that array.
     */
    public ExploreFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }

    private ExploreFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root,
            Object[] bindings) {
        // The 5 passed before the views is the number of observed local fields. It matches
        // localFieldId cases 0 to 4 in onFieldChange and the five dirty bits 0x1 to 0x10.
        super(bindingComponent, root, 5
            , (net.dravodex.prayermate.databinding.AddPageButtonBinding) bindings[15]
            , (net.dravodex.prayermate.databinding.AddPageButtonBinding) bindings[14]
            , (net.dravodex.prayermate.databinding.AddPageButtonBinding) bindings[13]
            , (androidx.recyclerview.widget.RecyclerView) bindings[25]
            , (androidx.recyclerview.widget.RecyclerView) bindings[26]
            , (com.google.android.material.chip.ChipGroup) bindings[4]
            , (android.widget.HorizontalScrollView) bindings[24]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (androidx.core.widget.NestedScrollView) bindings[18]
            , (android.widget.LinearLayout) bindings[2]
            , (net.dravodex.prayermate.databinding.AddPageButtonBinding) bindings[17]
            , bindings[6] != null ? net.dravodex.prayermate.databinding.CollectionSkeletonBinding.bind((android.view.View) bindings[6]) : null
            , (androidx.recyclerview.widget.RecyclerView) bindings[22]
            , (net.dravodex.prayermate.databinding.AddPageButtonBinding) bindings[16]
            , (com.google.android.material.progressindicator.LinearProgressIndicator) bindings[28]
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.TextView) bindings[23]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[21]
            );
        // Links each included button's binding to this one. This is how their whole-binding
        // changes reach onFieldChange.
        setContainedBinding(this.addContactButton);
        setContainedBinding(this.addListButton);
        setContainedBinding(this.addSubjectButton);
        // mapBindings located these views through their tags, so the tags are cleared now that the
        // views are stored in fields.
        this.chipBar.setTag(null);
        this.contentSection.setTag(null);
        this.defaultActionsPanel.setTag(null);
        this.exploreCoordinator.setTag(null);
        this.groupActionsPanel.setTag(null);
        setContainedBinding(this.groupMembersButton);
        setContainedBinding(this.inviteMembersButton);
        // Each of these slots is bound only if the layout produced a view there, otherwise the
        // field stays null. Slots 7 to 10 become chip bindings and slots 11 and 12 become skeleton
        // bindings.
        this.mboundView4 = bindings[7] != null ? net.dravodex.prayermate.databinding.SingleChipLayoutBinding.bind((android.view.View) bindings[7]) : null;
        this.mboundView41 = bindings[8] != null ? net.dravodex.prayermate.databinding.SingleChipLayoutBinding.bind((android.view.View) bindings[8]) : null;
        this.mboundView42 = bindings[9] != null ? net.dravodex.prayermate.databinding.SingleChipLayoutBinding.bind((android.view.View) bindings[9]) : null;
        this.mboundView43 = bindings[10] != null ? net.dravodex.prayermate.databinding.SingleChipLayoutBinding.bind((android.view.View) bindings[10]) : null;
        this.mboundView5 = bindings[11] != null ? net.dravodex.prayermate.databinding.CollectionSkeletonBinding.bind((android.view.View) bindings[11]) : null;
        this.mboundView51 = bindings[12] != null ? net.dravodex.prayermate.databinding.CollectionSkeletonBinding.bind((android.view.View) bindings[12]) : null;
        this.suggestedSkeleton.setTag(null);
        // Stores this binding on the root view so it can be looked up from the view, then queues
        // the first full bind through invalidateAll.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The bits are assigned rather than OR-ed in. Any pending per-button bits are dropped
        // because every button is invalidated directly below, so the result is exactly 0x20.
        synchronized(this) {
                // 0x20 requests a full rebind of the static button content
                mDirtyFlags = 0x20L;
        }
        addSubjectButton.invalidateAll();
        addListButton.invalidateAll();
        addContactButton.invalidateAll();
        inviteMembersButton.invalidateAll();
        groupMembersButton.invalidateAll();
        // Schedules executeBindings rather than running it inline.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Checks this binding's own bits under the lock first, then each button in turn, and
        // returns true at the first one with work pending.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (addSubjectButton.hasPendingBindings()) {
            return true;
        }
        if (addListButton.hasPendingBindings()) {
            return true;
        }
        if (addContactButton.hasPendingBindings()) {
            return true;
        }
        if (inviteMembersButton.hasPendingBindings()) {
            return true;
        }
        if (groupMembersButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passes the same owner to every included button so they follow the same lifecycle as this
        // binding.
        super.setLifecycleOwner(lifecycleOwner);
        addSubjectButton.setLifecycleOwner(lifecycleOwner);
        addListButton.setLifecycleOwner(lifecycleOwner);
        addContactButton.setLifecycleOwner(lifecycleOwner);
        inviteMembersButton.setLifecycleOwner(lifecycleOwner);
        groupMembersButton.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts any variable ID and value but stores nothing, so the result is always true.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId follows the order in which the buttons were registered: 0 addList, 1
        // groupMembers, 2 addSubject, 3 inviteMembers, 4 addContact. Any other ID reports no
        // change.
        switch (localFieldId) {
            case 0 :
                return onChangeAddListButton((net.dravodex.prayermate.databinding.AddPageButtonBinding) object, fieldId);
            case 1 :
                return onChangeGroupMembersButton((net.dravodex.prayermate.databinding.AddPageButtonBinding) object, fieldId);
            case 2 :
                return onChangeAddSubjectButton((net.dravodex.prayermate.databinding.AddPageButtonBinding) object, fieldId);
            case 3 :
                return onChangeInviteMembersButton((net.dravodex.prayermate.databinding.AddPageButtonBinding) object, fieldId);
            case 4 :
                return onChangeAddContactButton((net.dravodex.prayermate.databinding.AddPageButtonBinding) object, fieldId);
        }
        return false;
    }
    // fieldId 0 means the whole included binding changed
    private boolean onChangeAddListButton(net.dravodex.prayermate.databinding.AddPageButtonBinding AddListButton, int fieldId) {
        // Only a whole-binding change sets bit 0x1 and returns true. Any other fieldId is ignored
        // and returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Follows the same rule as the handler above, using bit 0x2.
     */
    private boolean onChangeGroupMembersButton(net.dravodex.prayermate.databinding.AddPageButtonBinding GroupMembersButton, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Follows the same rule, using bit 0x4.
     */
    private boolean onChangeAddSubjectButton(net.dravodex.prayermate.databinding.AddPageButtonBinding AddSubjectButton, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Follows the same rule, using bit 0x8.
     */
    private boolean onChangeInviteMembersButton(net.dravodex.prayermate.databinding.AddPageButtonBinding InviteMembersButton, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Follows the same rule, using bit 0x10.
     */
    private boolean onChangeAddContactButton(net.dravodex.prayermate.databinding.AddPageButtonBinding AddContactButton, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reads the bits and clears them under the lock. A change that arrives during binding then
        // sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Only bit 0x20 causes text and icons to be set. For example, right after invalidateAll
        // the flags are 0x20, so all five buttons get their content. After a later add-list change
        // only 0x1 is set, so no content is reassigned here and only the nested executions below
        // run.
        if ((dirtyFlags & 0x20L) != 0) {
            this.addContactButton.setTextaf("Add from contacts");
            // Drawables are resolved through AppCompatResources with the root view's context. The
            // first three buttons get fixed literal text, while the last two read their text from
            // string resources.
            this.addContactButton.setImageid(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.outline_contact_phone_black_24dp));
            this.addListButton.setTextaf("Add a list of names");
            this.addListButton.setImageid(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.baseline_format_list_bulleted_black_24dp));
            this.addSubjectButton.setTextaf("New subject");
            this.addSubjectButton.setImageid(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.baseline_add_black_24dp));
            this.groupMembersButton.setTextaf(getRoot().getResources().getString(R.string.PrayerMate_Share_View_members));
            this.groupMembersButton.setImageid(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.baseline_groups_black_24dp));
            this.inviteMembersButton.setTextaf(getRoot().getResources().getString(R.string.Shared_list_Invite_others));
            this.inviteMembersButton.setImageid(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.baseline_person_add_black_24dp));
        }
        // Runs each button's pending bindings after its setters above, so the values just set are
        // applied in this same pass.
        executeBindingsOn(addSubjectButton);
        executeBindingsOn(addListButton);
        executeBindingsOn(addContactButton);
        executeBindingsOn(inviteMembersButton);
        executeBindingsOn(groupMembersButton);
    }

}
