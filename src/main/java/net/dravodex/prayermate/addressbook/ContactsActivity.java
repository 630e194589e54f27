/*
 * Lets the user pick device contacts in one of two modes chosen from the launching intent. With a
 * "sid" extra it links that existing subject to the first contact tapped, copies its photo and
 * closes. Otherwise taps toggle contact ids in a selection set, counted in the second tab's label,
 * and the done action creates one subject per id in the given or top category. Creation waits on
 * the contacts and storage permissions and resumes from onRequestPermissionsResult. The pager's
 * fragments read selection state and contact data back through this activity.
 */
package net.dravodex.prayermate.addressbook;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashSet;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;

public class ContactsActivity extends Hilt_ContactsActivity implements ActionBar.TabListener {

    private static final String TAG = "ContactsActivity";
    /**
     * In link mode this holds a LinkToContactsSectionsPagerAdapter, whose hasSelectedContactsTab
     * returns false.
     */
    private CreateFromContactsSectionsPagerAdapter mSectionsPagerAdapter;
    public static final int REQUEST_PERMISSION_READ_CONTACT = 130;
    public static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 131;

    protected ActionBar actionBar;
    /**
     * Non-null only in link mode; toggleContact and onCreateOptionsMenu branch on it.
     */
    private Subject mSelectedSubject;

    private Category cat;
    /**
     * Ids of contacts chosen for creation. A set means toggling the same contact twice removes it
     * instead of duplicating it.
     */
    private HashSet<Integer> selectedContacts;
    private ViewPager mViewPager;

    /**
     * Category id returned to the caller in the result bundle; it is 0 when there is no top
     * category.
     */
    private Long mCatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        selectedContacts = new HashSet<>();

        actionBar = getSupportActionBar();

        actionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_TABS);

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);

        // A missing extras bundle is replaced by an empty one, so the containsKey checks below
        // need no null guard and fall through to create mode with the top category.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }

        if (extras.containsKey("sid")) {
            mSelectedSubject = Subject.getSubject(this, extras.getLong("sid"));
            mSectionsPagerAdapter = new LinkToContactsSectionsPagerAdapter(getSupportFragmentManager());
        } else {
            mSectionsPagerAdapter = new CreateFromContactsSectionsPagerAdapter(getSupportFragmentManager());
        }

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Keeps the action bar tab in step when the user swipes between pages; onTabSelected does
        // the reverse.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // One tab per page. Position 0 lists all contacts, and position 1 shows the selection
        // count, which starts at 0.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {

            ActionBar.Tab tab = actionBar.newTab().setTabListener(this);

            switch (i) {
                case 0:
                    tab.setText(getString(R.string.contacts_tab_all));
                    break;
                case 1:
                    tab.setText(getString(R.string.contacts_tab_selected) + " (" + selectedContacts.size() + ")");
                    break;
            }

            actionBar.addTab(tab);

        }

        // A "cid" extra picks the target category. Otherwise the top category is used, and when
        // there is none the id falls back to 0.
        if (extras.containsKey("cid")) {
            mCatId = extras.getLong("cid");
            cat = Category.getCategory(mCatId);
        } else {
            cat = Category.getTopCategory();
            mCatId = cat != null? cat.getId(): 0;
        }

        ((PrayerMateApplication) getApplication()).analyticsEvent("Open_create_from_contacts");

        enableTitleBackButton();
    }

    /**
     * Moves the pager to the tapped tab and refreshes that page's list, so the selected tab
     * reflects the current selection set.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        mViewPager.setCurrentItem(tab.getPosition());

        if (tab.getPosition() == 0 || tab.getPosition() == 1) {
            ((BaseListFragment) mSectionsPagerAdapter.getItem(tab.getPosition())).refresh();
        }

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * In link mode a tap links the contact at once and closes the screen. Otherwise it flips the
     * contact's id in the set and rewrites the second tab's label; selecting a third contact, for
     * example, ends the label with " (3)".
     */
    public void toggleContact(Contact a) {
        if (mSelectedSubject != null) {
            linkSubjectToContact(a);
        } else {
            if (isContactSelected(a)) {
                selectedContacts.remove(a.getId());
            } else {
                selectedContacts.add(a.getId());
            }

            actionBar.getTabAt(1).setText(getString(R.string.contacts_tab_selected) + " (" + selectedContacts.size() + ")");

        }
    }

    public boolean isContactSelected(Contact a) {
        return selectedContacts.contains(a.getId());
    }

    /**
     * Saves the contact id on the existing subject before copying the photo, then returns
     * RESULT_OK with no extras and closes.
     */
    void linkSubjectToContact(Contact a) {
        ((PrayerMateApplication) getApplication()).analyticsEvent("Link_To_Contact");

        mSelectedSubject.setContactId(a.getId());
        mSelectedSubject.update();
        ContactCreator creator = new ContactCreator(this);
        creator.addImage(mSelectedSubject, a.getId());
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The done menu appears only in create mode; returning false in link mode shows no menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mSelectedSubject == null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.contacts_menu, menu);
            return true;
        }
        return false;
    }

    /**
     * Looks the id up in the all-contacts fragment held by the adapter, returning null when that
     * fragment does not exist yet.
     */
    Contact getContactWithId(Integer id) {

        AllContactsFragment f = mSectionsPagerAdapter.allContactsFragment();
        if (f != null) {
            return f.getContactWithId(id);
        } else {
            return null;
        }

    }

    /**
     * Builds the selected tab's data from the id set in the set's iteration order, which a HashSet
     * does not fix. An entry is null when getContactWithId finds nothing.
     */
    ArrayList<Contact> getContactList() {
        ArrayList<Contact> contacts = new ArrayList<>(selectedContacts.size());
        for (Integer id : selectedContacts) {
            contacts.add(getContactWithId(id));
        }

        return contacts;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_done:

                addContactsToDataBase();


                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean hasHomeButton() {
        return false;
    }

    /**
     * Runs from the done action and again after each permission grant. An empty selection just
     * finishes. Missing permissions make it return after requesting them. Otherwise it creates one
     * subject per selected id, invalidates the main session, and shows a dialog whose button sets
     * the result and finishes.
     */
    private void addContactsToDataBase() {

        if (selectedContacts.size() > 0) {
            if(checkPermission()) {

                Long theFirstSubjectId = null;

                for (Integer id : selectedContacts) {
                    Subject newSubject = new ContactCreator(ContactsActivity.this).createSubjectFromContact(getContactWithId(id), cat);
                    // Only the first created subject's id is kept and returned as "sid"; the
                    // HashSet order decides which subject that is.
                    if(theFirstSubjectId == null && newSubject != null){
                        theFirstSubjectId = newSubject.getId();
                    }
                }

                ((PrayerMateApplication) getApplication()).analyticsEvent("Create_from_contacts_action");

                MainActivity.invalidateMainSession();

                final Long mNewSubjectId = theFirstSubjectId;

                MainActivity.showHelpMessage(ContactsActivity.this, getString(R.string.Created_subjects_from_contacts_title),
                        getString(R.string.Created_subjects_from_contacts, selectedContacts.size()),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent resultIntent = new Intent();

                                setResult(RESULT_OK, resultIntent);

                                Bundle returnBundle = new Bundle();
                                // The bundle carries the selection count, the first new subject's
                                // id when one was created, and the category id.
                                returnBundle.putInt("count", selectedContacts.size());
                                if(mNewSubjectId != null){
                                    returnBundle.putLong("sid", mNewSubjectId);
                                }

                                if(mCatId != null) {
                                    returnBundle.putLong("cid", mCatId);
                                }

                                resultIntent.putExtras(returnBundle);

                                finish();
                            }
                        });
            }
        } else {
            finish();
        }
    }

    /**
     * On API 23 and later it asks for contacts access first and storage second, one prompt at a
     * time, and returns false while either is missing. Older versions grant permissions at install
     * time, so it returns true.
     */
    private boolean checkPermission() {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSION_READ_CONTACT);

                return false;
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);

                return false;
            }
        }
        return true;
    }

    /**
     * A grant under either code resumes creation, which re-runs checkPermission and so prompts for
     * storage next if that is still missing. A denial shows a toast and leaves the screen open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_READ_CONTACT:
            case REQUEST_PERMISSION_READ_EXTERNAL_STORAGE:
                // an interrupted request delivers empty results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addContactsToDataBase();
                } else {
                    Toast.makeText(this, R.string.permission_was_not_granted, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
