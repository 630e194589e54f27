/*
 * Subclass of NestedListView whose only change is to return true from nestedScrollViewNecessary.
 */
package net.dravodex.prayermate.util;

import android.content.Context;
import android.util.AttributeSet;

public class ComingUpListView extends NestedListView {

    public ComingUpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected boolean nestedScrollViewNecessary() { return true; }

}
