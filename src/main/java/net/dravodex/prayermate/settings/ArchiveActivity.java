package net.dravodex.prayermate.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RowsAdapter2;
import net.dravodex.prayermate.activities.base.PMListActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;

/**
 * The archived subjects: those in the hidden Archive list. Tapping one opens its settings, where
 * it can be moved back to a list (unarchived) or deleted; the rows are rebuilt on return.
 *
 * Not to be confused with SubjectArchiveActivity, which shows the archived cards of one subject.
 */
public class ArchiveActivity extends PMListActivity {

    private static final int EDIT_ARCHIVED_SUBJECT = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.Archive_title));

        mAdapter = new RowsAdapter2(this, getItems());
        setListAdapter(mAdapter);
    }

    @Override
    protected void refreshAdapter() {
        mAdapter.clear();
        mAdapter.addAllItems(getItems());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The Archive list is not created just for looking, so with none there are no rows.
     */
    private List<Item2> getItems() {
        ArrayList<Item2> items = new ArrayList<>();
        Category archive = Category.getArchiveCategory(false);
        if (archive == null) {
            return items;
        }
        // Reload, so subjects moved out since the last visit are gone.
        archive.resetSubjects();
        for (final Subject subject : archive.getSubjects()) {
            if (subject == null) continue;
            Item2 item = new Item2(subject.getName(), items.size(), Item2.EditItemType.Item);
            item.onClick = new Item2.OnItemClickedListener() {
                @Override
                public void OnClick(int position, View view) {
                    Intent intent = new Intent(ArchiveActivity.this, SubjectSettingsActivity.class);
                    intent.putExtra("sid", subject.getId());
                    startActivityForResult(intent, EDIT_ARCHIVED_SUBJECT);
                }
            };
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_ARCHIVED_SUBJECT) {
            refreshAdapter();
        }
    }
}
