package net.dravodex.prayermate.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.selectors.CategorySelectorActivity;

/**
 * Picks the lists for a custom prayer session. It is the multi-select list picker with one more
 * row: a switch saying whether the session should keep to the subjects' schedules. The result
 * holds "cids" (the chosen list ids) and "scheduling_rules" (the switch). The caller's extras are
 * those of CategorySelectorActivity; "scheduling_rules" may also be passed in to set the switch,
 * which starts off.
 */
public class CustomSessionActivity extends CategorySelectorActivity {

    boolean mApplySchedulingRules;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which builds the rows.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mApplySchedulingRules = extras.getBoolean("scheduling_rules", false);
        }

        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.Custom_session_title));
    }

    /**
     * The lists, then a separator and the scheduling switch. The switch row is built like the list
     * rows, so tapping the row and flipping the switch do the same.
     */
    @Override
    protected ArrayList<Item2> getItems() {
        ArrayList<Item2> items = super.getItems();

        items.add(new Item2("", items.size(), Item2.EditItemType.Seperator));

        final Item2 rulesItem = new Item2(getString(R.string.Custom_session_follow_schedules), items.size(), Item2.EditItemType.ItemWithSwitch);
        rulesItem.value = mApplySchedulingRules ? 1 : 0;
        rulesItem.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mApplySchedulingRules = isChecked;
                rulesItem.value = isChecked ? 1 : 0;
                mAdapter.notifyDataSetChanged();
            }
        };
        rulesItem.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int position, View v) {
                mApplySchedulingRules = !mApplySchedulingRules;
                rulesItem.value = mApplySchedulingRules ? 1 : 0;
                mAdapter.notifyDataSetChanged();
            }
        };
        items.add(rulesItem);

        return items;
    }

    @Override
    protected Bundle getResultsData() {
        Bundle bundle = super.getResultsData();
        bundle.putBoolean("scheduling_rules", mApplySchedulingRules);
        return bundle;
    }
}
