/*
 * A SwipeRefreshLayout that records the latest vertical offset reported by a MainScrollView and
 * always says its child can scroll up.
 */
package net.dravodex.prayermate;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MainSwipeRefreshLayout extends SwipeRefreshLayout implements MainScrollView.MainScrollViewListener
{
	public MainSwipeRefreshLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);		
	}
	public MainSwipeRefreshLayout(Context context) 
	{
		super(context);		
	}
	
	boolean mTrackingManually = false;
	int mCurrentY;

    @Override
	public void onScrollChanged(MainScrollView scrollView, int x, int y, int oldx, int oldy) 
	{
        mTrackingManually = true;
        // Set on every scroll event from the MainScrollView; mTrackingManually stays true once the
        // first event has arrived.
        mCurrentY = y;
	}
	
	@Override
	public boolean canChildScrollUp()
	{
		// Always returning true tells SwipeRefreshLayout that the child can still scroll up, so a
		// downward drag never starts a refresh through the layout's own touch handling.
		return true;
	}
}
