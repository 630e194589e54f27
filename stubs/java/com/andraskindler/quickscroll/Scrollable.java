// Stand-in for QuickScroll (com.andraskindler.quickscroll), written for this project; not the
// library's code.
package com.andraskindler.quickscroll;

/**
 * What an adapter tells QuickScroll about its rows.
 */
public interface Scrollable {

    /**
     * The label for the row (e.g. its first letter).
     */
    String getIndicatorForPosition(int childposition, int groupposition);

    /**
     * The list position to scroll to for the row.
     */
    int getScrollPosition(int childposition, int groupposition);
}
