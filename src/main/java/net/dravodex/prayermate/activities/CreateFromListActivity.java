/*
 * Shows an editable list of rows where the user types one name per row, and turns the non-empty
 * rows into Subjects in a Category. Row text is kept in mValues, and each Item2 built by addRow
 * carries listeners that write edits back through setValueForRow. That method grows the list when
 * the last row is filled and keeps mCompletedRows one past the last filled row. An optional
 * list_details_url is fetched through FetchContentUseCase, and its parsed CategoryBlurb arrives
 * through the delegate callbacks to rename the category and resize the rows. The Done action ends
 * in createSubjectsFromList and then returnResults, which finishes with a result Intent.
 */
package net.dravodex.prayermate.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;
import net.dravodex.prayermate.CategoryBlurb;
import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.gallery.GalleryFetcherDelegate;
import net.dravodex.prayermate.gallery.usecases.FetchContentUseCase;
import net.dravodex.prayermate.lists.usecases.DownloadImageForCategoryUseCase;
import net.dravodex.prayermate.orm.Attachment;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.ListsOverviewActivity;
import net.dravodex.prayermate.settings.NewSubjectActivity;

/**
 * An activity that allows users to quickly enter a list of names
 */

@AndroidEntryPoint
public class CreateFromListActivity extends Hilt_CreateFromListActivity implements GalleryFetcherDelegate {

    protected static final String TAG="List";
    /**
     * Intent extra keys read in onCreate; each boolean flag counts only when the key is present
     * and its value is true.
     */
    public static final String INSTRUCTIONS="instructions";
    public static final String USE_CATEGORY_NAME_AS_TITLE="useCategoryNameAsTitle";
    public static final String SKIP_COMPLETION_MESSAGE="skipCompletionMessage";
    public static final String ALLOW_EMPTY_LIST="allowEmptyList";
    public static final String EMPTY_LIST_CONFIRMATION="emptyListConfirmation";
    public static final String HIDE_BACK_BUTTON="hideBackButton";

    /**
     * Text of every row by adapter position, saved and restored under "values"; it can hold blank
     * entries between filled rows.
     */
    protected ArrayList<String> mValues;
    private RecyclerView mRecyclerView;
    private CreateFromListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    CategoryBlurb mBlurb;
    /**
     * Row models built by configureItems, one per row up to mRowCount, and shared by reference
     * with mAdapter.
     */
    ArrayList<Item2> mItems;
    /**
     * Position of the row that most recently gained focus; only that row's TextWatcher writes its
     * text back into mValues.
     */
    private int mCurrentlyFocussedRow;

    // Optional custom instructions
    protected String mInstructions;

    // Number of rows currently on the screen & number of rows filled in
    int mRowCount=5;
    /**
     * One past the index of the last non-empty row, so it is also the index of the first row the
     * user may type into; 0 means no row holds text.
     */
    int mCompletedRows=0;

    protected boolean mSkipCompletionMessage;
    protected boolean mAllowEmptyList;
    protected String mEmptyListConfirmation;
    /**
     * Set by HIDE_BACK_BUTTON so that dismissing the fetch-failure dialog leaves the screen open
     * instead of finishing.
     */
    protected boolean mNoFinishIfPredefinedListFailed;

    ProgressDialog mProgressDlg;

    /**
     * Category the subjects are added to: either loaded from the "cid" extra, a new unsaved one,
     * or an existing one matched by the fetched list name.
     */
    Category mSelectedCategory;
    /**
     * When true, returnResults also opens ListsOverviewActivity for the saved category.
     */
    boolean mWasOpenedFromURL;

    @Inject
    FetchContentUseCase fetchContent;

    @Inject
    DownloadImageForCategoryUseCase downloadImageForCategory;

    /**
     * Binds each Item2 to a row view with a label and an EditText, moving that item's listeners
     * onto whichever recycled view shows it.
     */
    protected static class CreateFromListAdapter extends RecyclerView.Adapter<CreateFromListAdapter.ViewHolder>
    {
        private ArrayList<Item2> mItems;

        public static class ViewHolder extends RecyclerView.ViewHolder
        {
            public TextView mTextView;
            public EditText mEditText;
            /**
             * The watcher attached during the last bind, kept so it can be removed before the
             * holder is reused for another row.
             */
            public TextWatcher mTextWatcher;

            public ViewHolder(View v)
            {
                super(v);

                mTextView = v.findViewById(R.id.list_item_entry_title);
                mEditText = v.findViewById(R.id.item_edit);
            }

        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public CreateFromListAdapter(ArrayList<Item2> items)
        {
            // Keeps the caller's list itself, so rows the activity appends to it through addRow
            // show up after a notify call.
            mItems=items;
        }

        public void setItems(ArrayList<Item2> items) {
            mItems=items;
            notifyDataSetChanged();
        }

        // Create new views (invoked by the layout manager)
        @Override
        public CreateFromListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // create a new view
            View v = (View) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_create_from_list_row, parent, false);

            ViewHolder vh = new ViewHolder(v);

            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position)
        {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            Item2 item = mItems.get(position);
            // The old row's watcher is removed before setText, and the new one is attached only
            // afterwards. This stops the bind's own setText from firing a watcher and writing one
            // row's text into another row's value.
            if (null != holder.mTextWatcher)
            {
                holder.mEditText.removeTextChangedListener(holder.mTextWatcher);
            }
            holder.mTextWatcher = item.onTextChangedListener;
            holder.mTextView.setText(item.label);
            holder.mEditText.setText(item.edit);
            holder.mEditText.setHint(item.hint);

            holder.mEditText.setOnFocusChangeListener(item.onFocusChangeListener);

            holder.mEditText.setOnEditorActionListener(item.onEditorActionListener);


            if (null != item.onTextChangedListener)
            {
                holder.mEditText.addTextChangedListener(item.onTextChangedListener);
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount()
        {
            return mItems.size();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only the first attachment is used for the action bar icon; a failing getAttachments call
        // is treated the same as having none.
        Attachment att =null;
        List<Attachment> attachments=null;
        try {
            if  (null != mSelectedCategory)
            {
                attachments = mSelectedCategory.getAttachments();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            attachments = null;
        }

        if ((null != attachments) && (attachments.size()>0))
        {
            att = attachments.get(0);
        }

        setCustomActionBar(att);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Both use cases are disposed before super.onDestroy, so no pending fetch or image
        // download can report back to a destroyed activity.
        downloadImageForCategory.dispose();
        fetchContent.dispose();

        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

        // Restores rows after onCreate has built the adapter. The row count only grows to fit the
        // saved values, and mCompletedRows is recomputed from the last non-empty entry. For
        // example, ["Ann", "", "Bob", ""] gives mCompletedRows = 3.
        if (savedInstanceState.containsKey("values")) {
            mValues = savedInstanceState.getStringArrayList("values");

            if (mValues.size()>mRowCount)
            {
                mRowCount=mValues.size();
            }

            mCompletedRows=0;
            for (int i=0; i<mValues.size(); i++)
            {
                if (mValues.get(i).length()>0)
                {
                    mCompletedRows=i+1;
                }
            }

            configureItems();
            mAdapter.setItems(mItems);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        savedInstanceState.putStringArrayList("values", mValues);
        // Saves only the row text; the row count and mCompletedRows are derived again from it on
        // restore.
        super.onSaveInstanceState(savedInstanceState);
    }

    protected void setContentView()
    {
        // Kept separate so a subclass can supply another layout, as long as it has the views
        // looked up by id in onCreate and configureBlurb.
        setContentView(R.layout.activity_create_from_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViewById can return the RecyclerView.
        setContentView();

        mRecyclerView =
                findViewById(R.id.my_recycler_view);

        mRowCount=getDefaultRowCount();

        mBlurb=null;

        Bundle extras=getIntent().getExtras();

        // A missing extras bundle is replaced by an empty one, so every containsKey check below
        // simply fails instead of needing a null check.
        if (null==extras)
        {
            extras=new Bundle();
        }

        if (extras.containsKey("from_url") && extras.getBoolean("from_url"))
        {
            mWasOpenedFromURL=true;
        }
        if (extras.containsKey("cid"))
        {
            Log.d("pm", "list null");
            mSelectedCategory=Category.getCategory(extras.getLong("cid"));
        }

        // With no "cid" or an unknown one, a fresh Category is set up in memory and given a new
        // ordering. It is only written to the database in createSubjectsFromList, when a blurb is
        // present.
        if (null==mSelectedCategory)
        {
            Log.e("pm", "CreateFromList called with no valid category - creating a temporary one.");
            mSelectedCategory=new Category();
            mSelectedCategory.init();
            mSelectedCategory.setOrdering(Category.getNewCategoryOrdering());
        }


        String listTitle=mSelectedCategory.getName();
        if ((listTitle!=null) && (listTitle.length()>0))
        {
            // The category name becomes the title only when it is non-empty and the caller asked
            // for it; galleryFetchSuccessful can replace it later with the list name.
            if (extras.containsKey(USE_CATEGORY_NAME_AS_TITLE) && extras.getBoolean(USE_CATEGORY_NAME_AS_TITLE))
            {
                setTitle(listTitle);
            }
        }

        if (extras.containsKey(INSTRUCTIONS))
        {
            mInstructions=extras.getString(INSTRUCTIONS);
        }

        mSkipCompletionMessage = extras.containsKey(SKIP_COMPLETION_MESSAGE) && extras.getBoolean(SKIP_COMPLETION_MESSAGE);


        mAllowEmptyList = extras.containsKey((ALLOW_EMPTY_LIST)) && extras.getBoolean(ALLOW_EMPTY_LIST);
        mEmptyListConfirmation=extras.containsKey((EMPTY_LIST_CONFIRMATION)) ? extras.getString(EMPTY_LIST_CONFIRMATION) : null;

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);

        // Items must exist before the adapter is created, because the adapter keeps a reference to
        // mItems.
        configureItems();


        mAdapter = new CreateFromListAdapter(mItems);
        mRecyclerView.setAdapter(mAdapter);

        // The list details are fetched through the use case with this activity as delegate. The
        // spinner shown here is dismissed in galleryFetchDidFinish, and the blurb is applied in
        // galleryFetchSuccessful.
        if (extras.containsKey("list_details_url"))
        {
            String url=extras.getString("list_details_url");

            Log.v("pm", "Fetching list details from URL "+url);
            showSpinner();
            fetchContent.executeDelegated(this, null, url);
        }

        // Runs with mBlurb still null, so the more-details button starts hidden and the label
        // shows any custom instructions.
        configureBlurb();

        // Configure the home button in the action bar
        ActionBar actionBar = getSupportActionBar();

        if ((extras.containsKey(HIDE_BACK_BUTTON)) && (extras.getBoolean(HIDE_BACK_BUTTON)))
        {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);

            // Without a back button the user has no way out of this screen, so a failed fetch must
            // not close it either.
            mNoFinishIfPredefinedListFailed = true;
        }

        if (null != actionBar)
        {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
        }
    }

    @Override
    protected boolean hasHomeButton()
    {
        return false;
    }

    // Return the field with the current focus, or NULL if no field has focus
    protected EditText fieldWithFocus()
    {
        EditText result=null;
        // Only rows that currently have a bound view holder are checked, because
        // findViewHolderForAdapterPosition returns null for the others. The first focused EditText
        // found is returned.
        for (int i=0; i<mRowCount; i++)
        {
            CreateFromListAdapter.ViewHolder vh =
                    (CreateFromListAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
            if ((null != vh) && (vh.mEditText.hasFocus()))
            {
                result=vh.mEditText;
                Log.v(TAG, "Found field with focus in row "+i);
                break;
            }
        }
        return result;
    }

    /**
     * Rebuilds every row model from mValues for rows 0 to mRowCount-1; addRow also pads mValues so
     * every row index has an entry.
     */
    protected void configureItems()
    {
        ArrayList<Item2> newItems=new ArrayList<Item2>();

        if (null==mValues)
        {
            mValues = new ArrayList<String>();
        }

        for (int i=0; i<mRowCount; i++)
        {
            addRow(newItems, i);
        }

        mItems = newItems;
    }

    protected int getFirstRowIndex()
    {
        // Offset added to the zero-based position in row labels, so position 0 is shown as row 1.
        return 1;
    }

    protected String getHintForRow(int row_index)
    {
        // Only the first empty row after the filled ones shows the placeholder. For example, with
        // mCompletedRows = 2, only position 2 gets it.
        String hint = "";
        if (row_index==mCompletedRows)
        {
            hint = getString(R.string.Create_from_list_Row_placeholder);
        }
        return hint;
    }

    /**
     * Records a row's text and keeps mCompletedRows and the row count in step with it.
     */
    protected void setValueForRow(int position, String value) {

        if ((value.length()>0))
        {
            // Non-empty text can only raise mCompletedRows. For example, typing into position 3
            // while it is 1 makes it 4.
            if (mCompletedRows<=position)
            {
                mCompletedRows=position+1;
            }
            // Filling the last row appends one more. For example, with 5 rows, typing into
            // position 4 makes mRowCount 6 and adds the row at position 5. The insert notification
            // is skipped during a layout pass, because RecyclerView rejects adapter changes made
            // then.
            if ( 1 + position >= mRowCount )
            {
                mRowCount++;

                addRow(mItems, 1 + position);

                if (!(mRecyclerView.isComputingLayout()))
                {
                    mAdapter.notifyItemInserted(1 + position);
                }

            }
        }
        else
        {
            // Clearing a row at or before the current boundary pulls mCompletedRows back to it.
            // For example, clearing position 1 while mCompletedRows is 3 makes it 1, even if rows
            // 2 and 3 still hold text.
            if (mCompletedRows>=position)
            {
                mCompletedRows=position;
            }
        }

        // Pads with blanks so that set() works for a position beyond the current end of mValues.
        while (mValues.size() <= position)
        {
            mValues.add("");
        }
        mValues.set(position, value);
    }

    /**
     * Spreads pasted multi-line text across consecutive rows starting at startPos, then rebuilds
     * all items and resets the adapter. This is needed because the current EditText still holds
     * the text with line breaks. String.split drops trailing empty pieces, so a final newline adds
     * no blank row.
     */
    protected void setMultilineValue(int startPos, String[] values) {
        for (int i=0; i<values.length; i++)
        {
            setValueForRow(startPos+i, values[i]);
        }
        configureItems();
        mAdapter.setItems(mItems);
    }

    protected void addRow(ArrayList<Item2> newItems, final int position) {

        // The label's number comes from position plus getFirstRowIndex, so with the default it is
        // 1-based.
        final String label=getString(R.string.enter_list_row_label, position+getFirstRowIndex());

        final Item2 item = new Item2(label, newItems.size(), Item2.EditItemType.CreateFromListRow);

        item.edit="";
        // Rows beyond the end of mValues start empty.
        if ((mValues!=null) && (position<mValues.size()))
        {
            item.edit=mValues.get(position);
        }
        item.hint=getHintForRow(position);

        // Each listener captures this position, so it always acts on the row it was created for,
        // whichever view currently shows it.
        final int index=position;

        item.onTextChangedListener=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The count is taken first, so hints are refreshed only when this edit actually
                // moved the first-empty-row boundary.
                int completedRowsBefore = mCompletedRows;
                String values = editable.toString();

                // Only the row that last gained focus writes its text back. This check keeps text
                // changes on rows without focus from changing mValues or mCompletedRows.
                if (index==mCurrentlyFocussedRow)
                {
                    // Text containing a newline, such as a pasted list, is split across rows
                    // instead of being stored in one row.
                    if (values.contains("\n"))
                    {
                        setMultilineValue(index, values.split("\n"));
                    }
                    else
                    {
                        setValueForRow(index, values);
                        // Update the model
                        item.edit = values;
                    }
                }

                if (mCompletedRows!=completedRowsBefore)
                {
                    refreshHints();
                }
            }
        };

        item.onFocusChangeListener=new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Recorded on every focus gain, including a gain that is redirected just below.
                if (hasFocus)
                {
                    mCurrentlyFocussedRow = index;
                }

                // Focus on a row past the first empty one is sent back to the row at
                // mCompletedRows, so rows are filled without gaps. If that row has no bound view,
                // nothing is moved.
                if (hasFocus && (index>mCompletedRows))
                {
                    // If this cell is empty but it is not the next allowed empty one,
                    // refocus on the correct field
                    RecyclerView.ViewHolder vh =
                            mRecyclerView.findViewHolderForAdapterPosition(mCompletedRows);

                    if ((null != vh) && (null != vh.itemView))
                    {
                        EditText et = (EditText) vh.itemView.findViewById(R.id.item_edit);

                        if (null != et)
                        {
                            et.requestFocus();
                        }
                    }
                }
            }
        };

        item.onEditorActionListener=new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean result=false;
                // The Next action is consumed on an empty row, so focus stays put until the row
                // holds text.
                if (actionId== EditorInfo.IME_ACTION_NEXT)
                {
                    if (mValues.get(index).length()==0)
                    {
                        result = true;
                    }
                }
                return result;
            }
        };

        newItems.add(item);

        // Add an array element if necessary
        while (mValues.size()<=position)
        {
            String val = "";
            if (mValues.size()<newItems.size())
            {
                val = newItems.get(mValues.size()).edit;
            }
            mValues.add(val);
        }
    }

    /**
     * Recomputes every item's hint after mCompletedRows moves, and pushes it straight into any
     * bound EditText instead of rebinding. Rebinding would call setText on the row being typed in.
     */
    protected void refreshHints()
    {
        if (null != mItems)
        {
            for (int i = 0; i < mItems.size(); i++) {
                Item2 item = mItems.get(i);
                item.hint=getHintForRow(i);

                RecyclerView.ViewHolder vh =
                        mRecyclerView.findViewHolderForAdapterPosition(i);

                if ((null != vh) && (null != vh.itemView)) {
                    EditText et = (EditText) vh.itemView.findViewById(R.id.item_edit);

                    if (null != et) {
                        et.setHint(item.hint);
                    }
                }
            }
        }
    }

    void configureBlurb()
    {
        TextView moreDetailsButton=findViewById(R.id.create_from_list_blurb_button);
        if (null != moreDetailsButton)
        {
            // The more-details button is shown only when a blurb was fetched, and it uses the
            // blurb's long caption.
            if (null==mBlurb)
            {
                moreDetailsButton.setVisibility(View.GONE);
            }
            else
            {
                moreDetailsButton.setVisibility(View.VISIBLE);
                moreDetailsButton.setText(mBlurb.moreDetailsLongCaption);
            }
        }

        TextView labelBlurb=(TextView) findViewById(R.id.create_from_list_instructions_label);
        if (null != labelBlurb)
        {
            // The blurb text wins over the instructions extra; with neither, the label keeps its
            // layout text.
            if ((null != mBlurb) && (null != mBlurb.blurb))
            {
                labelBlurb.setText(mBlurb.blurb);
            } else if (null != mInstructions) {
                labelBlurb.setText(mInstructions);
            }
        }

        // Rows are rebuilt here because a fetched blurb may have changed mRowCount through its
        // item count.
        configureItems();
        mAdapter.setItems(mItems);
    }

    public void viewBlurb(View v) {
        // The analytics event is logged whenever a blurb exists, even if it has no link. The link
        // is opened only when some activity can handle it, which avoids ActivityNotFoundException.
        if (null != mBlurb) {
            ((PrayerMateApplication) getApplication()).analyticsEvent("Create_from_list_blurb_more_details", mBlurb.listName);
            if (null != mBlurb.moreDetailsLink) {
                Uri uri = Uri.parse(mBlurb.moreDetailsLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    startActivity(intent);
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_details, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_done:
                doneButtonSelected();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void doneButtonSelected()
    {
        // mCompletedRows of 0 means no row holds text, so the empty-list path is taken instead of
        // creating subjects.
        if (mCompletedRows==0)
        {
            handleConfirmEmpty();
        }
        else
        {
            createSubjectsFromList(mValues);
        }
    }

    /**
     * Number of rows shown before anything is typed; mRowCount starts from it in onCreate.
     */
    protected int getDefaultRowCount()
    {
        return 5;
    }


    protected void setCustomActionBar(Attachment att) {

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            int iconId = 0; // 0 makes it use the app-specific default
            if ((null != att) && (att.getResourceName() != null)) {
                String resourceName = att.getResourceName();

                // A built-in category image maps to its small drawable by name. For example,
                // "default_cat_image_7" becomes "mini_cat_image_7". getIdentifier returns 0 when
                // no such drawable exists, which leads to setIcon(null).
                if (resourceName.startsWith("default_cat_image_")) {
                    resourceName = resourceName.replace("default_cat_image_", "mini_cat_image_");
                    iconId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
                }
            }

            if (iconId > 0) {
                actionBar.setIcon(iconId);
            } else {
                actionBar.setIcon(null);
            }
        }
    }

    protected void handleConfirmEmpty()
    {
        // An empty list can only be confirmed when the caller allowed it. The Skip button then
        // finishes with a count of 0 and no subject id; otherwise a toast asks for names.
        if (mAllowEmptyList) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String message=mEmptyListConfirmation;
            if (null == mEmptyListConfirmation) {
                message = getString(R.string.Onboarding_confirm_skip_list);
            }
            builder.setTitle(getString(R.string.Onboarding_confirm_skip_list_title))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.Twwy_action_skip),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    returnResults(0, null);
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Toast.makeText(this, getString(R.string.create_from_list_names_prompt), Toast.LENGTH_SHORT).show();
        }
    }

    void setDefaultListPhoto(Category category, String imageUrl)
    {
        Uri uri=Uri.parse(imageUrl);

        // Hands the category and image URI to the download use case, which attaches the image.
        downloadImageForCategory.executeDelegated(category, uri);
    }

    // A list needs the predefined image unless it already has a custom (non-resource) default image
    protected boolean needsPredefinedListImage()
    {
        boolean result=false;
        if (null != mSelectedCategory)
        {
            // A category with no id has never been saved, so there is nothing to attach an image
            // to yet.
            if (null == mSelectedCategory.getId())
            {
                result = false;
            }
            else
            {
                Attachment defaultImageAttachment = null;
                List<Attachment> attachments = mSelectedCategory.getAttachments();
                if ((null == attachments) || (attachments.size() == 0)) {
                    result = true;
                } else {
                    for (Attachment att : attachments) {
                        if ((null != att.getAttachmentType()) && (att.getAttachmentType() == Attachment.kPhotoAttachmentType)) {
                            defaultImageAttachment = att;
                            break;
                        }
                    }
                    // The first photo attachment decides. If there is none, or it names a bundled
                    // resource, the predefined image may be applied; a photo with no resource name
                    // is a custom image and is kept.
                    if ((null == defaultImageAttachment) ||
                            ((null != defaultImageAttachment.getResourceName()) && (defaultImageAttachment.getResourceName().length() > 0))) {
                        result = true;
                    } else {
                        result = false;
                    }
                }

            }

        }
        return result;
    }

    void createSubjectsFromList(ArrayList<String> values)
    {
        // A fetched blurb names the category and sets its analytics event. It also saves the
        // category if it was only in memory, which gives it the id the subject loop below needs.
        if (null != mBlurb)
        {
            mSelectedCategory.setName(mBlurb.listName);
            mSelectedCategory.setAnalyticsEvent(mBlurb.analyticsEvent);
            if (null==mSelectedCategory.getId())
            {
                mSelectedCategory.addToDatabase();
            }
            mSelectedCategory.update();

            if ((null != mBlurb.defaultImageURL) &&
                    (needsPredefinedListImage()))
            {
                setDefaultListPhoto(mSelectedCategory, mBlurb.defaultImageURL);
            }
        }

        Long selectedSubjectId=null;

        int count=0;
        for (String v : values)
        {
            // Values are trimmed, and blank rows between filled ones are skipped, so count is the
            // number of subjects actually created.
            v=v.trim();
            if (v.length()>0)
            {
                // Create a Subject
                Subject subject = Subject.createSubject(this, false);
                subject.setName(v);

                // Subjects get a category and an ordering only when the category has been saved.
                if (null!=mSelectedCategory.getId())
                {
                    subject.setCategory(mSelectedCategory);
                    subject.setOrdering(Subject.getNewSubjectOrdering(this, mSelectedCategory.getId()));
                }

                // The blurb's default prayer text goes on the subject's existing card, or on a new
                // card when it has none.
                if ((null!=mBlurb) && (null != mBlurb.defaultPrayerText)) {
                    Card card = subject.getAnyCard();
                    if (null == card) {
                        card = Card.createCardForSubject(this, subject, 0);
                    }
                    card.setText(mBlurb.defaultPrayerText);
                    card.update();
                }

                subject.update();

                // Remembers the first created subject, which is returned as "sid".
                if (selectedSubjectId==null)
                {
                    selectedSubjectId=subject.getId();
                }

                count++;
            }
        }

        if (count>0)
        {
            ((PrayerMateApplication) getApplication()).analyticsEvent("Create_from_list", "" + count);

            if ((null != mBlurb) && (null != mBlurb.analyticsEvent)) {
                Bundle params = new Bundle();
                params.putInt("Subject_count", (int) count);
                ((PrayerMateApplication) getApplication()).analyticsEvent(mBlurb.analyticsEvent + "_Create_list", "" + count, params);
            }

            // Only a saved category has subjects to reset; the main session is then invalidated so
            // it reloads the new subjects.
            if (null!=mSelectedCategory.getId())
            {
                // existing category - we need to reset the subjects
                mSelectedCategory.resetSubjects();
            }

            MainActivity.invalidateMainSession();
        }

        NewSubjectActivity.resetAddAction(this);

        // Either path ends in returnResults; the completion dialog only delays it until the user
        // dismisses it.
        if (!mSkipCompletionMessage) {
            showCompletionMessage(count, selectedSubjectId);
        }
        else
        {
            returnResults(count, selectedSubjectId);
        }
    }

    void displayCreatedList()
    {
        Intent intent = new Intent(this, ListsOverviewActivity.class);

        Bundle b = new Bundle();
        // Only called from returnResults once the category id is known to be non-null, as putLong
        // needs an unboxed long.
        b.putLong("cid", mSelectedCategory.getId());
        intent.putExtras(b);

        startActivity(intent);
    }

    void showCompletionMessage(final int count, final Long sid)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The singular or plural body is chosen from count. For example, 1 picks the single form
        // and 3 the plural form, each formatted with the count.
        builder.setTitle(getString(R.string.Created_subjects_from_contacts_title))
                .setMessage(getString((count==1) ? R.string.Create_from_list_Subjects_created_body_Android_single : R.string.Create_from_list_Subjects_created_body_Android_plural , count))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Dismiss),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                returnResults(count, sid);
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void returnResults(int count, Long sid)
    {
        Intent result=new Intent();
        // The result carries "count", plus "sid" when a subject was created and "cid" when the
        // category is saved; the extras are put on the same Intent passed to setResult.
        setResult(RESULT_OK, result);

        Bundle data = new Bundle();
        data.putInt("count", count);
        if (sid != null)
        {
            data.putLong("sid", sid);
        }
        if (null != mSelectedCategory.getId())
        {
            data.putLong("cid", mSelectedCategory.getId());
            // When opened from a URL, the created list is opened on top before this activity
            // finishes.
            if (mWasOpenedFromURL)
            {
                displayCreatedList();
            }
        }
        result.putExtras(data);

        finish();
    }

    @Override
    public void galleryFetchDidFinish(Integer fetchId) {
        // Called once the fetch ends, so the spinner from showSpinner is dismissed whether the
        // fetch succeeded or failed.
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
        }

    }

    void showSpinner()
    {
        mProgressDlg=new ProgressDialog(this);
        mProgressDlg.setTitle("Downloading");
        mProgressDlg.setMessage("Downloading gallery content...");
        mProgressDlg.show();
    }

    @Override
    public void galleryFetchSuccessful(Integer fetchId, String details) {
        // The blurb is parsed from the fetched details; if parsing gives null, configureBlurb
        // below still runs and leaves the screen without blurb content.
        mBlurb=CategoryBlurb.parseListDetails(details);

        if (null!=mBlurb) {
            if ((mBlurb.listName != null) && (mBlurb.listName.length() > 0)) {
                setTitle(mBlurb.listName);

                // An unsaved category is swapped for an existing one with the same name, so
                // creating the list adds to that category instead of making a second one with that
                // name.
                if (null == mSelectedCategory.getId()) {
                    Category existingCategory = Category.findExistingCategoryByName(mBlurb.listName);
                    if (null != existingCategory) {
                        mSelectedCategory = existingCategory;

                        Log.v("pm", "Found existing category " + mSelectedCategory.getName() + " / " + mSelectedCategory.getId());
                    }
                    else
                    {
                        Log.v("pm", "No existing category found "+mSelectedCategory.getName());
                    }
                }

            }

            if (null != mBlurb.itemCount) {
                // The blurb's item count replaces the current row count; the rows are rebuilt in
                // configureBlurb.
                mRowCount = mBlurb.itemCount;
            }

            if (null != mBlurb.analyticsEvent) {
                ((PrayerMateApplication) getApplication()).analyticsEvent(mBlurb.analyticsEvent + "_Open_create_list");
            }
        }

        configureBlurb();
    }

    @Override
    public void galleryFetchFailed(Integer fetchId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.error))
                .setMessage("There was a problem contacting the server")
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Dismiss),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Dismissing closes the screen unless HIDE_BACK_BUTTON was set, in
                                // which case the user stays and can still type rows.
                                if (!mNoFinishIfPredefinedListFailed)
                                    CreateFromListActivity.this.finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
