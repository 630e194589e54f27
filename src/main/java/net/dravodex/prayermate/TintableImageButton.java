package net.dravodex.prayermate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.widget.ImageViewCompat;

/**
 * An image button whose icon colour follows its state (pressed, focused, disabled), so one plain
 * icon serves every colour scheme. The colours come from the tint set in the layout, or from the
 * theme's primary text colour when the layout sets none.
 */
public class TintableImageButton extends AppCompatImageButton {

    private ColorStateList mTint;

    public TintableImageButton(Context context) {
        super(context);
        initTint(context);
    }

    public TintableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTint(context);
    }

    public TintableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTint(context);
    }

    /**
     * The tint list is taken over from the ImageView and applied as a colour filter instead, so
     * that drawableStateChanged picks the colour for each state.
     */
    private void initTint(Context context) {
        mTint = ImageViewCompat.getImageTintList(this);
        if (mTint != null) {
            ImageViewCompat.setImageTintList(this, null);
        } else {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
            mTint = a.getColorStateList(0);
            a.recycle();
        }
        applyTint();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyTint();
    }

    private void applyTint() {
        // Also reached from the super constructor's first state change, before mTint is set.
        if (mTint == null) {
            return;
        }
        int color = mTint.getColorForState(getDrawableState(), mTint.getDefaultColor());
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
