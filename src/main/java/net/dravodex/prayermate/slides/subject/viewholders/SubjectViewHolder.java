/*
 * A base for the subject list's row holders that keeps the row view in mItemView for subclasses,
 * defines the row type constants and offers a fade toggle.
 */
package net.dravodex.prayermate.slides.subject.viewholders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SubjectViewHolder extends RecyclerView.ViewHolder {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_STACK = 1;
    public static final int TYPE_ADD_CARD = 2;
    public static final int TYPE_SIGN_IN = 3;

    protected View mItemView;

    protected SubjectViewHolder(@NonNull View itemView) {
        super(itemView);
        mItemView = itemView;
    }

    /**
     * Fading sets the whole row to 0.7 alpha; clearing it restores full opacity.
     */
    public void setFaded(boolean value){
        if(value){
            mItemView.setAlpha(0.7f);
        }else{
            mItemView.setAlpha(1.0f);
        }
    }

}
