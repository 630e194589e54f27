/*
 * Tab showing the contacts currently selected in ContactsActivity, with a search box that filters
 * them. refresh rebuilds the adapter from the activity's selection each time the tab is selected.
 * Tapping a row toggles that contact off in the activity and removes it from the shown list. The
 * search field shows a clear icon while it has text and clears itself when that icon is tapped.
 */
package net.dravodex.prayermate.addressbook;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import net.dravodex.prayermate.R;

public class SelectedContactsFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private ContactsAdapter contactsAdapter;

    private final static String TAG = "SelectedContactsFragment";

    public static SelectedContactsFragment newInstance() {
        return new SelectedContactsFragment();
    }

    public SelectedContactsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_selected_contacts, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {

        super.onViewCreated(v, savedInstanceState);

        listView = (ListView) v.findViewById(R.id.listview);

        // Multiple choice mode lets the adapter's setItemChecked calls show each row's check mark.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);

        listView.setOnItemClickListener(this);

        final EditText editSearch = (EditText) v.findViewById(R.id.edit_search);

// get notified of search input changes
        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The adapter is set only by refresh, so typing before the first refresh filters
                // nothing.
                if (listView.getAdapter() != null)
                    ((ContactsAdapter) listView.getAdapter()).getFilter().filter(s);

                // The backspace icon appears on the right only while there is text, and the touch
                // listener below relies on it being absent otherwise.
                if (s.length() > 0) {
                    editSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search,
                            0, R.drawable.ic_content_backspace, 0);
                }else{
                    editSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search,
                            0, 0, 0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editSearch.setOnTouchListener(new View.OnTouchListener() {
            // These index into getCompoundDrawables, which returns the left, top, right and bottom
            // drawables in that order.
            final int DRAWABLE_LEFT = 0;
            final int DRAWABLE_TOP = 1;
            final int DRAWABLE_RIGHT = 2;
            final int DRAWABLE_BOTTOM = 3;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(editSearch.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                        // A release within the right drawable's width of the field's right edge
                        // counts as a tap on that icon.
                        if(event.getRawX() >= (editSearch.getRight() - editSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            // tapping the right drawable clears the search
                            editSearch.setText("");
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch normally, for example
                // by placing the cursor.
                return false;
            }
        });

    }

    /**
     * Toggling an already selected contact removes it from the activity's set. The row is then
     * dropped from this list, which is the adapter's own list built by getContactList.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Contact selectedVal = contactsAdapter.getItem(position);
        ContactsActivity ca = ((ContactsActivity)getActivity());

        ca.toggleContact(selectedVal);

        contactsAdapter.remove(selectedVal);
    }

    /**
     * Builds a new adapter over a fresh list from the activity each time, so contacts chosen on
     * the all-contacts tab show up here.
     */
    @Override
    public void refresh() {

        ContactsActivity ca = (ContactsActivity)getActivity();
        ArrayList<Contact> contacts = ca.getContactList();

        if(contacts != null) {
            contactsAdapter = new ContactsAdapter(ca, R.layout.item_contact, contacts);

            if (listView != null) {
                listView.setAdapter(contactsAdapter);
            }
        }

    }

}
