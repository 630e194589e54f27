/*
 * List-backed base activity built on PMActivity. onCreate inflates a layout through
 * setContentView(), which captures the ListView with id android.R.id.list, removes its dividers
 * and registers this activity as its scroll listener. Subclasses supply their rows through
 * setGridAdapter with a SectionableAdapter.
 */
package net.dravodex.prayermate.activities.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.SyncStatusHelper;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.util.SectionableAdapter;

public class PMGridActivity extends PMActivity implements AbsListView.OnScrollListener {
    protected SectionableAdapter mAdapter;
    protected SyncStatusHelper mSyncStatusHelper;
    /**
     * Assigned only in setContentView(int); null until a layout has been inflated.
     */
    private ListView listView;

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onScroll(AbsListView view,
                         int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        // The layout must contain a ListView with id android.R.id.list. Otherwise findViewById
        // returns null and setDividerHeight throws.
        listView = (ListView) findViewById(android.R.id.list);
        listView.setDividerHeight(0);
    }

    protected void refreshAdapter() {
    }


    /**
     * Subclasses may override this to use another layout, but must still go through
     * setContentView(int) so listView is assigned before onCreate uses it.
     */
    protected void setContentView() {
        setContentView(R.layout.activity_grid);
    }

    protected ListView getListView() {
        return listView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs after PMActivity.onCreate has applied the theme, so the layout is inflated with it.
        setContentView();
        getListView().setOnScrollListener(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Once the user starts dragging the list, any focused view, such as a text field inside a
        // row, loses focus.
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
        }
    }

    @Override
    protected SyncManager getSyncManager() {
        PrayerMateApplication app = (PrayerMateApplication) this.getApplication();
        return (app != null) ? app.getSyncManager() : null;
    }


    public void setGridAdapter(SectionableAdapter adapter) {
        // Calls made before a layout is set are ignored.
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }
}
