package net.dravodex.prayermate.addressbook;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of ContactsActivity: page 0 lists all contacts and page 1 the selected ones. Subclasses
 * that return false from hasSelectedContactsTab show page 0 only.
 *
 * getItem returns the same fragment for a page every time, because ContactsActivity calls it
 * again to refresh the page shown. After a restore the pager reuses the fragments it saved, so
 * instantiateItem records those instead.
 */
public class CreateFromContactsSectionsPagerAdapter extends FragmentPagerAdapter {

    private AllContactsFragment mAllContactsFragment;
    private SelectedContactsFragment mSelectedContactsFragment;

    public CreateFromContactsSectionsPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    protected boolean hasSelectedContactsTab() {
        return true;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            if (mAllContactsFragment == null) {
                mAllContactsFragment = AllContactsFragment.newInstance();
            }
            return mAllContactsFragment;
        }
        if (mSelectedContactsFragment == null) {
            mSelectedContactsFragment = SelectedContactsFragment.newInstance();
        }
        return mSelectedContactsFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment instanceof AllContactsFragment) {
            mAllContactsFragment = (AllContactsFragment) fragment;
        } else if (fragment instanceof SelectedContactsFragment) {
            mSelectedContactsFragment = (SelectedContactsFragment) fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return hasSelectedContactsTab() ? 2 : 1;
    }

    /**
     * The All contacts page, or null before the pager has created it.
     */
    public AllContactsFragment allContactsFragment() {
        return mAllContactsFragment;
    }
}
