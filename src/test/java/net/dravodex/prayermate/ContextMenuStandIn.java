/*
 * Lets code that fills a context menu run under Robolectric: RoboMenu keeps the added items, while
 * every header call is accepted, discarded and answered with this, so chained calls keep working.
 */
package net.dravodex.prayermate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.View;

import org.robolectric.fakes.RoboMenu;

/** A menu that takes the header calls a context menu gets. */
public final class ContextMenuStandIn extends RoboMenu implements ContextMenu {
    public ContextMenuStandIn(Context context) {
        super(context);
    }

    /**
     * Header setters store nothing, so a test cannot read back a title, icon or view that the code
     * set.
     */
    @Override
    public ContextMenu setHeaderTitle(int titleRes) {
        return this;
    }

    @Override
    public ContextMenu setHeaderTitle(CharSequence title) {
        return this;
    }

    @Override
    public ContextMenu setHeaderIcon(int iconRes) {
        return this;
    }

    @Override
    public ContextMenu setHeaderIcon(Drawable icon) {
        return this;
    }

    @Override
    public ContextMenu setHeaderView(View view) {
        return this;
    }

    @Override
    public void clearHeader() {
    }
}
