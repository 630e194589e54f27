/*
 * Public pass-throughs to the package-private lists-screen helpers of ListsOverviewTest and
 * ListSettingsTest, each handing over its arguments unchanged.
 */
package net.dravodex.prayermate.settings;

import androidx.fragment.app.Fragment;

import net.dravodex.prayermate.orm.Category;

/** The lists-screen steps of the settings tests, for tests in other packages. */
public final class ListsTestAccess {

    /**
     * The private constructor means the class only holds static helpers.
     */
    private ListsTestAccess() {
    }

    public static ListsOverviewActivity openLists() throws Exception {
        return ListsOverviewTest.openLists();
    }

    public static Fragment openList(Category list) throws Exception {
        return ListsOverviewTest.openList(list);
    }

    public static Fragment openListMenu(Category list, String choice) throws Exception {
        return ListSettingsTest.openListMenu(list, choice);
    }

    public static void choose(String label) {
        ListSettingsTest.choose(label);
    }
}
