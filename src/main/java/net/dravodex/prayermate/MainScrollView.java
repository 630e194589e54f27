/*
 * A ScrollView that, after its own scroll handling, reports every scroll position change to at
 * most one listener, set or cleared through setScrollViewListener.
 */
package net.dravodex.prayermate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MainScrollView extends ScrollView
{
	public MainScrollView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);		
	}

	public MainScrollView(Context context) 
	{
		super(context);		
	}

	public MainScrollView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);		
	}

	public interface MainScrollViewListener 
	{
	    void onScrollChanged(MainScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	private MainScrollViewListener mScrollViewListener;

	public void setScrollViewListener(MainScrollViewListener scrollViewListener) 
	{
		mScrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy)
	{
		// The superclass runs first, so the view has finished its own scroll handling before the
		// listener sees the new and old offsets.
		super.onScrollChanged(x, y, oldx, oldy);
        if (mScrollViewListener != null) 
        {
            mScrollViewListener.onScrollChanged(MainScrollView.this, x, y, oldx, oldy);
        }
	}
	
}
