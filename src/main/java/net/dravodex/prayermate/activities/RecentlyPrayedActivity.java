/*
 * Shows the subjects prayed in roughly the last two months as a list grouped under month headings.
 * getItems builds the rows: a separator row whenever the month-and-year label changes, then one
 * dated row per subject. Each subject row carries its own click handler, and onListItemClick
 * passes list taps on to it.
 */
package net.dravodex.prayermate.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.RowsAdapter2;
import net.dravodex.prayermate.activities.base.PMListActivity;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.SubjectCardsActivity;

public class RecentlyPrayedActivity extends PMListActivity {

    RowsAdapter2 mAdapter;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getListView().setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        getListView().setFocusableInTouchMode(true);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        // The rows are built once here, and RefreshAdapter rebuilds them into this same adapter.
        mAdapter = new RowsAdapter2(this, getItems());
        setListAdapter(mAdapter);
    }

    private void RefreshAdapter() {

        // Clearing the adapter first means rebuilding replaces the rows instead of adding a second
        // copy after the first.
        mAdapter.clear();
        mAdapter.addAllItems(getItems());

        mAdapter.notifyDataSetChanged();

    }

    private ArrayList<Item2> getItems() {
        ArrayList<Item2> sectionItems = new ArrayList<Item2>();

        // The cutoff is two calendar months before now, so on 15 May it is 15 March at the same
        // time of day.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.MONTH, -2);
        List<Subject> recentlyPrayedSubjects = Subject.getRecentlyPrayed(this, cal.getTime());

        java.text.DateFormat df = DateFormat.getDateInstance();
        SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMMM yyyy");
        Item2 item;


        // Starts with no section, so the first subject always gets a heading before its row.
        String currSection = "";
        for (int i = 0; i < recentlyPrayedSubjects.size(); i++) {
            final Subject s = recentlyPrayedSubjects.get(i);
            // Null entries are skipped and get neither a row nor a heading.
            if (s == null) continue;

            item = new Item2(s.getName(), sectionItems.size(), Item2.EditItemType.ItemWithLabel);

            // The row's right-hand text is the last-prayed date in the device's default date
            // style.
            item.edit = df.format(s.getLastPrayedAnyCard());

            // A new heading is added only when this label differs from the previous subject's.
            // Only neighbouring subjects are merged, so months March, March, February give the
            // headings MARCH and FEBRUARY, while March, February, March would give MARCH a second
            // time.
            String newSection = monthDateFormat.format(s.getLastPrayedAnyCard()).toUpperCase();
            if (newSection.compareTo(currSection) != 0) {
                sectionItems.add(new Item2(newSection, sectionItems.size(), Item2.EditItemType.Seperator));
                currSection = newSection;
            }

            // The listener captures the final subject s, so each row opens the cards screen for
            // its own subject, whose id goes in the "sid" extra.
            item.onClick = new Item2.OnItemClickedListener() {
                @Override
                public void OnClick(int position, View v) {
                    Intent i = new Intent();
                    Bundle b = new Bundle();
                    b.putLong("sid", s.getId());
                    i.setClass(RecentlyPrayedActivity.this, SubjectCardsActivity.class);
                    i.putExtras(b);

                    startActivity(i);
                }
            };

            sectionItems.add(item);

        }
        return sectionItems;

    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Item2 item = mAdapter.getItem(position);

        // Separator rows are built without an onClick, so tapping one only logs.
        if (item.onClick != null) {
            item.onClick.OnClick(position, v);
        } else
            Log.v("pm", "unknown");

    }


}
