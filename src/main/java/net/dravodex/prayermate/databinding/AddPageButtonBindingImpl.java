/*
 * Pushes the two bindable values into the add_page_button views, using a bit set, mDirtyFlags, to
 * track which inputs changed. Each setter stores its value, sets its bit under the object's lock,
 * notifies listeners of the property id and requests a rebind. executeBindings then takes and
 * clears the bits under the same lock and updates only the views whose inputs changed. Bit 0x1 is
 * imageid, 0x2 is textaf, and 0x4 forces a full rebind; invalidateAll sets 0x4.
 */
package net.dravodex.prayermate.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class AddPageButtonBindingImpl extends AddPageButtonBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView2;

    public AddPageButtonBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gathers the layout's 3 views into an array; the constructor below reads
        // index 0 as the root, 1 as the image and 2 as the text view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private AddPageButtonBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            );
        // Tags on the bound views are cleared after lookup, and setRootTag then ties the root view
        // to this binding.
        this.imageView4.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (androidx.appcompat.widget.AppCompatTextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first rebind writes both views, even if no setter is ever
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs: 0x4 alone matches both masks in executeBindings
                // (0x5 and 0x6), so both views are rewritten.
                mDirtyFlags = 0x4L;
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
        // Ids 1 and 2 are the ones the setters pass to notifyPropertyChanged; any other id returns
        // false, so callers can tell that the variable was not set.
        if (1 == variableId) {
            // A value of the wrong type fails this cast with ClassCastException.
            setImageid((android.graphics.drawable.Drawable) variable);
        }
        else if (2 == variableId) {
            setTextaf((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setImageid(@Nullable android.graphics.drawable.Drawable Imageid) {
        this.mImageid = Imageid;
        synchronized(this) {
            // Taking the lock here pairs with executeBindings, which reads and zeroes the flags
            // under the same lock.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setTextaf(@Nullable String Textaf) {
        this.mTextaf = Textaf;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0 and no observable fields are bound, so no field change ever
        // triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the flags in one locked step means a setter that runs during
            // this pass sets a fresh bit, and the next pass handles it instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.drawable.Drawable imageid = mImageid;
        java.lang.String textaf = mTextaf;
        // The mask 0x5 covers the imageid bit and the full-rebind bit. For example, flags of 0x2
        // from setTextaf alone give 0x2 & 0x5 = 0, so the background is left alone.
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.imageView4, imageid);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // The mask 0x6 covers the textaf bit and the full-rebind bit. For example, after
            // setImageid alone, 0x1 & 0x6 = 0 and the text is not rewritten.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, textaf);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): imageid
        flag 1 (0x2L): textaf
        flag 2 (0x4L): null
    flag mapping end*/
}
