/*
 * A RecyclerView view holder that adds a public, mutable image load counter, starting at zero, to
 * the stock holder.
 */
package net.dravodex.prayermate.gallery;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public int imageLoadCount = 0;

    public BaseViewHolder(View mainView)  {
        super(mainView);
    }

}
