/*
 * Concrete data binding for patron_activity. The layout has no binding variables or observed
 * fields, so a binding pass only clears the dirty state. The public constructor maps the view tree
 * into an array, passes the typed entries up to PatronActivityBinding, tags the root and schedules
 * a first rebind through invalidateAll. mDirtyFlags is the only state, and it is read and written
 * under the instance lock.
 */
package net.dravodex.prayermate.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PatronActivityBindingImpl extends PatronActivityBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(net.dravodex.prayermate.R.id.already_patron_section, 1);
        sViewsWithIds.put(net.dravodex.prayermate.R.id.patron_features_section, 2);
        sViewsWithIds.put(net.dravodex.prayermate.R.id.patronage_price, 3);
        sViewsWithIds.put(net.dravodex.prayermate.R.id.patronage_switch_period, 4);
        sViewsWithIds.put(net.dravodex.prayermate.R.id.patronage_buy, 5);
        sViewsWithIds.put(net.dravodex.prayermate.R.id.patronage_renewal_warning, 6);
        sViewsWithIds.put(net.dravodex.prayermate.R.id.patronage_read_more, 7);
        sViewsWithIds.put(net.dravodex.prayermate.R.id.manage_subscriptions, 8);
    }

    public PatronActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the slot count: the root at index 0 plus the eight ids registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private PatronActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the local field count, so the base class tracks no observables. The bindings
        // indexes match sViewsWithIds; for example, index 8 is manage_subscriptions and becomes
        // manageSubscriptions.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.Button) bindings[8]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.Button) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ScrollView) bindings[0]
            );
        // Clears the root view's tag, after which setRootTag stores this binding on the root.
        this.scrollView.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests a rebind, so executeBindings runs at least once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag used; any non-zero value counts as pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // No variables exist, so nothing is stored and every id is reported as set.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields, no observable can trigger a change.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole binding pass; after it, hasPendingBindings returns
            // false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
