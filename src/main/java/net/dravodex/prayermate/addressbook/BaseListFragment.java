/*
 * Base for the pager's list tabs, so the activity can refresh either one.
 */
package net.dravodex.prayermate.addressbook;

import androidx.fragment.app.Fragment;

public abstract class BaseListFragment extends Fragment {
    public abstract void refresh();
}
