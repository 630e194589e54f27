/*
 * List adapter for contacts that keeps the full list in base and the currently shown, possibly
 * filtered, list in objects, both starting as the same list. The filter builds a new matching list
 * off the main thread and swaps it into objects, while remove deletes from both lists. getView
 * asks the hosting ContactsActivity whether each contact is selected to set its check mark, and
 * the QuickScroll methods supply a per-row indicator.
 */
package net.dravodex.prayermate.addressbook;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;

import com.andraskindler.quickscroll.Scrollable;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseAdapter implements Scrollable, Filterable {

    private Context context;
    private int resource;
    /**
     * The caller's list is kept rather than copied, so removals here also change that list.
     */
    private List<Contact> base;
    private List<Contact> objects;


    private static class ViewHolder {
        CheckedTextView txtName;
    }

    public ContactsAdapter(Context c, int resource, List<Contact> objects) {
        this.context = c;
        this.resource = resource;
        this.base = objects;
        this.objects = this.base;
    }

    @Override
    public int getCount() {
        return objects != null ? objects.size() : 0;
    }

    @Override
    public Contact getItem(int position) {
        return objects != null ? objects.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids shift after filtering or removal.
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup p) {
        final ViewHolder viewHolder;

        // A recycled row already carries its ViewHolder in its tag; the inflated layout's root
        // must itself be a CheckedTextView.
        if (v == null) {
            v = View.inflate(context, resource, null);
        /* Now we create a new ViewHolder and initialize it with our CheckedTextView */
            viewHolder = new ViewHolder();
            viewHolder.txtName = (CheckedTextView) v;
            v.setTag(viewHolder);
        } else {
        /* We are recycling the View, so we must be bearing a ViewHolder.
	     * Retrieve it back */
            viewHolder = (ViewHolder) v.getTag();
        }

        Log.v("pm","Running getView "+position);
        Contact c = getItem(position);

        /* Bind it with the data from the corresponding Contact */
        if (c.getDisplayName() != null) {

            viewHolder.txtName.setText(c.getDisplayName());

        } else {
            viewHolder.txtName.setText("");
        }

        // The context must be a ContactsActivity, which owns the selection set; any other context
        // throws ClassCastException.
        boolean isSelected = ((ContactsActivity)context).isContactSelected(c);

        ((ListView) p).setItemChecked(position, isSelected);

        return v;

    }

	// for QuickScroll lib
    @Override
    public String getIndicatorForPosition(int childposition, int groupposition) {
        // An empty list yields an empty indicator instead of an index error.
        if (objects.size() > 0) {
            return objects.get(childposition).getIndicator();
        } else {
            return "";
        }

    }

    @Override
    public int getScrollPosition(int childposition, int groupposition) {

        return childposition;
    }


    /**
     * Holds the base lock so the filter's snapshot copy never sees a half-updated list;
     * notifyDataSetInvalidated then makes the list rebuild.
     */
    public void remove(Contact a) {
        synchronized (base) {
            base.remove(a);
            objects.remove(a);
        }
        notifyDataSetInvalidated();
    }

    private Filter filter = new Filter() {

        // Matches a case-insensitive prefix of the first name, last name or display name, checked
        // in that order so each contact is added once. For example, "jo" matches first name John
        // or last name Jones. A null constraint yields an empty list.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<Contact> tempList = new ArrayList<Contact>();

            //constraint is the result from text you want to filter against.
            //base is your data set you will filter from
            if (constraint != null && base != null) {
                String _constraint = constraint.toString().toLowerCase();
                List<Contact> snapshot;
                // Copies base under the lock, so iterating does not clash with concurrent remove
                // calls.
                synchronized (base) {
                    snapshot = new ArrayList<Contact>(base);
                }

                for (Contact contact : snapshot) {
                    if (contact.getFirstName() != null && contact.getFirstName().toLowerCase().startsWith(_constraint)) {
                        tempList.add(contact);
                    } else if (contact.getLastName() != null && contact.getLastName().toLowerCase().startsWith(_constraint)) {
                        tempList.add(contact);
                    } else if (contact.getDisplayName() != null && contact.getDisplayName().toLowerCase().startsWith(_constraint)) {
                        tempList.add(contact);
                    }
                }

            }

            filterResults.count = tempList.size();
            filterResults.values = tempList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // base is left untouched, so filtering again searches the full set; an empty string
            // matches every contact and restores the whole list.
            objects = (List<Contact>) results.values;
            notifyDataSetInvalidated();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

}
