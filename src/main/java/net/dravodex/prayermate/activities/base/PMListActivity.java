/*
 * List-based base activity, injected through Hilt, that repeats PMActivity's theme, lifecycle,
 * passcode and menu handling and adds list handling. onCreate inflates activity_list, captures the
 * ListView and sends each item click to the Item2 at that position in mAdapter, calling its
 * onClick. Between onStart and onStop one lazily created SyncStatusHelper is registered with the
 * sync manager. LimitRemoveController adds fling-to-remove to drag-sort lists, limited to rows
 * whose Item2 has an onRemove handler.
 */
package net.dravodex.prayermate.activities.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import dagger.hilt.android.AndroidEntryPoint;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.PMSecurityHelper;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RowsAdapter2;
import net.dravodex.prayermate.SyncStatusHelper;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.settings.ColourSchemeManager;

/**
 * The annotation names AppCompatActivity as the real base class, and Hilt_PMListActivity sits
 * between it and this class so Hilt can inject the activity.
 */
@AndroidEntryPoint(AppCompatActivity.class)
public class PMListActivity extends Hilt_PMListActivity implements AbsListView.OnScrollListener {
    /**
     * Used to look up clicked items in onListItemClick. setListAdapter does not assign it, so
     * subclasses set it themselves.
     */
    protected RowsAdapter2 mAdapter;
    protected SyncStatusHelper mSyncStatusHelper;
    protected ProgressDialog mProgressDlg;
    private ListView listView;

    @Override
    public void onStart() {
        super.onStart();
        PMActivityHelper.onStart(this);
        // Registers the same SyncStatusHelper that onStop removes. The lazy getter keeps it a
        // single instance, so the removal matches the registration.
        if (getSyncManager() != null)
            getSyncManager().addSyncListener(getSyncStatusHelper());

    }

    @Override
    public void onStop() {
        super.onStop();
        if (getSyncManager() != null)
            getSyncManager().removeSyncListener(getSyncStatusHelper());
    }


    @Override
    public void onResume() {
        super.onResume();


        PMSecurityHelper ph = new PMSecurityHelper(getApplicationContext());

        // Block screenshots while passcode protection is on
        int flags = 0;

        if (ph.isPasscodeProtected()) {
            flags = WindowManager.LayoutParams.FLAG_SECURE;
        }

        // The mask changes only FLAG_SECURE; flags 0 clears it when passcode protection is off.
        getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_SECURE);


        PrayerMateApplication pmApp = (PrayerMateApplication) getApplication();
        // Read before the transition timer started by onPause is stopped.
        if (pmApp.wasInBackground) {
            pmApp.onRestoreFromBackground();
        }


        pmApp.stopActivityTransitionTimer();

        // There is no shouldCheckPasscodeOnResume opt-out here. The check runs whenever validation
        // is needed and isGettingPasscode is false.
        if (PrayerMateApplication.needsPasscodeValidation() && !PrayerMateApplication.isGettingPasscode()) {
            MainActivity.checkPasscode(this);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        PrayerMateApplication pmApp = (PrayerMateApplication) getApplication();
        pmApp.startActivityTransitionTimer();
    }

    @Override
    public void onScroll(AbsListView view,
                         int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    protected SyncStatusHelper getSyncStatusHelper() {
        // Created on the first call and reused afterwards, so listener registration and removal
        // see the same object.
        if (mSyncStatusHelper == null)
            mSyncStatusHelper = new SyncStatusHelper();
        return mSyncStatusHelper;
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        // Any layout passed here needs a ListView with id android.R.id.list; otherwise listView
        // stays null and onCreate fails when it calls getListView().
        listView = (ListView) findViewById(android.R.id.list);
    }

    protected void refreshAdapter() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views inflated afterwards pick it up.
        setTheme(ColourSchemeManager.selectedThemeId(this));
        super.onCreate(savedInstanceState);
        PMActivityHelper.onCreate(this);
        setContentView(R.layout.activity_list);
        getListView().setOnScrollListener(this);
        // FOCUS_BEFORE_DESCENDANTS together with focusable in touch mode lets the list itself take
        // focus before its rows. ADJUST_PAN pans the window for the soft keyboard instead of
        // resizing it.
        getListView().setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        getListView().setFocusableInTouchMode(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onListItemClick(getListView(), view, position, id);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    protected boolean hasHomeButton() {
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (hasHomeButton()) {
            getMenuInflater().inflate(R.menu.with_home, menu);
            return true;
        }

        return super.onCreateOptionsMenu(menu);

    }

    protected void launchHome() {
        Intent i = new Intent(this, MainActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("home", true);
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtras(b);
        startActivity(i);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId != R.id.action_home) {
            return false;
        }
        launchHome();
        return true;
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        // Nothing happens while mAdapter is null. A row with no Item2, or whose Item2 has no
        // onClick handler, is only logged.
        if (mAdapter != null) {
            Item2 item = mAdapter.getItem(position);
            if (item != null && item.onClick != null) {
                item.onClick.OnClick(position, v);
            } else
                Log.v("pm", "unknown");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
        }
    }
    /**
     * Returns null when there is no application object; onStart and onStop check for that before
     * registering.
     */
    protected SyncManager getSyncManager() {
        PrayerMateApplication app = (PrayerMateApplication) this.getApplication();
        return (app != null) ? app.getSyncManager() : null;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Does not touch mAdapter, which item clicks read from.
     */
    public void setListAdapter(BaseAdapter adapter){
        if(listView != null) {
            listView.setAdapter(adapter);
        }
    }

    public PrayerMateApplication getPrayerMateApplication() {
        return (PrayerMateApplication) getApplication();
    }

    public void showSpinner(String text, String message){
        // Any earlier dialog is dismissed first, so at most one is shown from this activity. A
        // null message leaves the message unset.
        hideSpinner();
        mProgressDlg = new ProgressDialog(this);
        mProgressDlg.setTitle(text);
        if(message != null)
            mProgressDlg.setMessage(message);
        mProgressDlg.show();
    }

    public void hideSpinner(){
        if(mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }

    }

    /**
     * Drags start from the view with id drag_handle, removal is turned on in fling mode, and
     * flingHandleHitPosition limits which rows can be flung.
     */
    public class LimitRemoveController extends DragSortController {

        /**
         * Shadows the activity's mAdapter; the controller reads only the adapter passed to its
         * constructor.
         */
        RowsAdapter2 mAdapter = null;

        public LimitRemoveController(DragSortListView dslv, RowsAdapter2 adapter) {
            // The two zeros are the drag-init mode and remove mode; the remove mode is then
            // replaced with FLING_REMOVE.
            super(dslv, R.id.drag_handle, 0, 0);
            mAdapter = adapter;
            setRemoveEnabled(true);
            setRemoveMode(FLING_REMOVE);

        }


        // Only rows that can be removed may be flung away
        @Override
        public int flingHandleHitPosition(MotionEvent ev) {
            // The superclass returns -1 when no handle was hit. A hit row is kept only if its
            // Item2 has an onRemove handler, so a row at position 3 with no handler returns -1 and
            // cannot be flung.
            int position = super.flingHandleHitPosition(ev);
            if (position != -1) {
                Item2 item = mAdapter.getItem(position);
                if (item != null && item.onRemove != null) {
                    return position;
                }
            }
            return -1;
        }


        @Override
        public void onDestroyFloatView(View floatView) {
            // Intentionally empty
        }

    }
}
