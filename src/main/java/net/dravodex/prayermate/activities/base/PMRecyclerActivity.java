/*
 * Base activity built on PMActivity that inflates a layout holding a RecyclerView, gives it a
 * vertical LinearLayoutManager and turns off nested scrolling. Subclasses set the adapter and any
 * item spacing after onCreate.
 */
package net.dravodex.prayermate.activities.base;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.dravodex.prayermate.R;

public class PMRecyclerActivity extends PMActivity {
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;


    /**
     * Gives every item a bottom gap and only the first item a top gap. With space 16, the first
     * item gets 16 above and below, and each later item 0 above and 16 below, giving 16 pixels
     * between each pair and at both ends.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;

            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = space;
            } else {
                outRect.top = 0;
            }
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout from getActivityId must contain a view with id recycler_view. Every method
        // below uses mRecyclerView and so needs onCreate to have run.
        setContentView(getActivityId());
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
    }


    protected void setRecyclerAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setItemSpacing(int spacing) {
        // Each call adds another decoration, and RecyclerView adds their offsets together, so
        // calling twice with 8 gives 16-pixel gaps.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(spacing));
    }

    protected int getActivityId() {
        return R.layout.activity_recycler;
    }
}
