/*
 * Pager adapter for link mode that reuses the create-mode adapter but answers false to
 * hasSelectedContactsTab.
 */
package net.dravodex.prayermate.addressbook;

import androidx.fragment.app.FragmentManager;

public class LinkToContactsSectionsPagerAdapter extends CreateFromContactsSectionsPagerAdapter {

    public LinkToContactsSectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected boolean hasSelectedContactsTab() {
        return false;
    }
}
