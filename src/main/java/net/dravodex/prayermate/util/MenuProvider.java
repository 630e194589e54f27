package net.dravodex.prayermate.util;

import android.view.Menu;

/**
 * Implemented by activities that host subject slides, so a slide can clear the options menu and
 * ask the activity to fill it again.
 */
public interface MenuProvider {
    /**
     * The options menu last created, or null before the first onCreateOptionsMenu.
     */
    Menu getMenu();

    /**
     * Inflates the activity's own items into the given menu. A null menu is ignored.
     */
    void restoreMenu(Menu menu);
}
