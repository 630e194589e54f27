/*
 * Runs the add screen, where a typed name, a list of names, an address-book import, a gallery item
 * or a scanned QR link becomes new content in a category. Focus on the search box drives the UI
 * state: gaining it adds the search fragment over the explore fragment and restyles the top bar,
 * status bar and shimmer, and losing it undoes all of that. Every add path needs a category first,
 * either the "cid" from the launch extras or one picked in a dialog, after which proceedWithCat
 * dispatches on an action code. Results come back through view-model events or onActivityResult
 * and end in showNewSubject or showListAddedTo.
 */
package net.dravodex.prayermate.add;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.color.MaterialColors;

import java.util.ArrayList;
import java.util.List;

import dagger.hilt.android.AndroidEntryPoint;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.CreateFromListActivity;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.addressbook.ContactsActivity;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.feeds.SimpleScannerActivity;
import net.dravodex.prayermate.gallery.Gallery;
import net.dravodex.prayermate.gallery.GalleryActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.settings.ListCreator;
import net.dravodex.prayermate.settings.ListsOverviewActivity;
import net.dravodex.prayermate.settings.SubjectCardsActivity;
import net.dravodex.prayermate.urls.PrayerMateURLHandler;
import net.dravodex.prayermate.util.FixedKeyboardEditText;

/**
 * Add activity for PrayerMate (activity_add.xml).
 * <p>
 * This is where users create new subjects (aka cards) and lists in the app. The ExploreFragment
 * is shown by default, and the SearchFragment is shown while the search bar is focused. The
 * AddPageViewModel provides the categories to choose from and performs new subject creation.
 */
@AndroidEntryPoint
public class AddActivity extends Hilt_AddActivity {

    /**
     * Request code sent with the camera permission request in checkPermission.
     * onRequestPermissionsResult matches it to retry the scan without the instructions dialog.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 110;

    /**
     * Created lazily by getGalleryActivity with new rather than launched. It gets the current
     * category once, at creation, and is the parent for content suggestions and QR links.
     */
    private GalleryActivity galleryActivity;
    /**
     * Set only from the "cid" launch extra in onCreate. While null, every add path first asks the
     * user to pick a category.
     */
    private Category mSelectedCategory;

    /**
     * Request codes for startActivityForResult, in the range 5 to 10; onActivityResult switches on
     * them.
     */
    static final int SELECT_CATEGORY_FOR_CONTACTS = 6;
    static final int SELECT_CATEGORY_FOR_LIST = 7;
    static final int SELECT_CATEGORY_FOR_MANUAL_ENTRY = 5;

    static final int CREATE_FROM_LIST_OF_NAMES = 8;
    static final int CREATE_FROM_CONTACTS = 9;
    static final int SELECT_CATEGORY_FOR_CONTACT = 10;
    /**
     * Action codes, 11 to 13, passed only to showCategorySelector and proceedWithCat to choose
     * which step runs once a category is known. They never reach onActivityResult.
     */
    private final int OPEN_LIST_ADD = 11;
    private final int OPEN_CONTACTS_ADD = 12;
    private final int SUGGESTION_ADD = 13;

    /**
     * Tags that let onCreate find the fragments the fragment manager restored after recreation.
     */
    private static final String SEARCH_FRAGMENT = "searchFragment";
    private static final String EXPLORE_FRAGMENT = "exploreFragment";
    private static final String COLLECTION_FRAGMENT = "collectionFragment";

    /**
     * Both flags are saved in onSaveInstanceState and read back at the top of onCreate, so search
     * styling and the collection overlay survive recreation.
     */
    private boolean isSearching = false;
    private boolean showingCollection = false;

    private boolean addingToList;
    /**
     * Only decides which analytics event is sent when back finally closes the screen.
     */
    private boolean havePressedSearchBar = false;
    private String pendingSubjName;
    /**
     * When false, checkPermission returns true without the runtime camera check.
     */
    public boolean needsCameraPermission = true;

    /**
     * Captured in onCreate before the status bar is recoloured, and put back on each back press.
     * Zero is treated as not captured and skipped.
     */
    private int originalStatusBarColor = 0;

    // The view model manages search processing logic
    AddPageViewModel mViewModel;

    ExploreFragment exploreFragment;
    SearchFragment searchFragment;
    GalleryFragment collectionFragment;

    private FixedKeyboardEditText searchBox;
    private ShimmerFrameLayout shimmerFrame;
    private TextWatcher textWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this activity through ViewModelProvider, so the collection
        // being viewed outlives recreation.
        mViewModel = new ViewModelProvider(this).get(AddPageViewModel.class);

        // The flags are restored before any view is built because the search-box setup below reads
        // isSearching.
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey("isSearching")) {
                isSearching = savedInstanceState.getBoolean("isSearching");
            }
            if(savedInstanceState.containsKey("showingCollection")) {
                showingCollection = savedInstanceState.getBoolean("showingCollection");
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_add);

        // An empty Bundle stands in for missing extras so the containsKey checks below need no
        // null test.
        final Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        final int colorSurfaceHigh = MaterialColors.getColor(this, R.attr.colorSearchPane, Color.BLACK);
        final int colorCover = MaterialColors.getColor(this, R.attr.colorCover, Color.BLACK);

        // Saved before the recolouring below so onBackPressed can restore it.
        originalStatusBarColor = getWindow().getStatusBarColor();
        int tempStatusBarColor = 0;
        // The status bar is recoloured only above API 22. On older versions statusBarColor stays
        // 0, and the blur branch's guarded call skips it anyway.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            tempStatusBarColor = MaterialColors.getColor(this, R.attr.colorCover, Color.BLACK);
            getWindow().setStatusBarColor(tempStatusBarColor);
        }
        final int statusBarColor = tempStatusBarColor;

        shimmerFrame = findViewById(R.id.add_page_search_shimmer);
        // Full alpha with a 0.6 highlight over a 2000 ms cycle. The builder is kept because
        // formatSearchBar sets the shimmer to null and the blur branch must build it again.
        final Shimmer.AlphaHighlightBuilder shimmerBuilder = new Shimmer.AlphaHighlightBuilder();
        shimmerBuilder.setBaseAlpha(1.0f).setHighlightAlpha(0.6f).setDuration(2000);
        shimmerFrame.setShimmer(shimmerBuilder.build());

        // Buttons
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        // Title
        if(extras.containsKey("cid")) {
            // With a preselected category, the title reads the Adding_to string, a space, then the
            // category name. Only the name part is bolded: with a 9-character prefix and the name
            // "Family", the text has 16 characters and the bold span runs from 9 to 16, covering "
            // Family".
            mSelectedCategory = Category.getCategory(extras.getLong("cid"));

            TextView header = findViewById(R.id.txt_add_page_title);
            header.setTypeface(Typeface.DEFAULT);
            SpannableString text = new SpannableString(
                    getString(R.string.Adding_to) + " " + mSelectedCategory.getName());
            text.setSpan(new StyleSpan(Typeface.BOLD), getString(R.string.Adding_to).length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            header.setText(text);
        }

        // Fragments
        if(savedInstanceState == null) {
            // On first creation only the explore fragment is added. The search fragment is built
            // now but added only when the search box gains focus.
            exploreFragment = new ExploreFragment();
            searchFragment = new SearchFragment();

            getSupportFragmentManager().beginTransaction().setReorderingAllowed(false).add(R.id.add_frame, exploreFragment, EXPLORE_FRAGMENT).commit();
        } else {
            // After recreation the fragment manager has already restored the added fragments, so
            // the fields are pointed at those instances by tag. A fresh instance is created only
            // when none was restored.
            exploreFragment = (ExploreFragment) getSupportFragmentManager().findFragmentByTag(EXPLORE_FRAGMENT);
            if(exploreFragment == null) {
                exploreFragment = new ExploreFragment();
            }

            searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(SEARCH_FRAGMENT);
            if(searchFragment == null) {
                searchFragment = new SearchFragment();
            }

            if(showingCollection) {
                // Looked up only when the overlay was showing; otherwise the field stays null,
                // which onRestoreInstanceState checks.
                collectionFragment = (GalleryFragment) getSupportFragmentManager().findFragmentByTag(COLLECTION_FRAGMENT);
            }
        }

        // Search bar
        final RelativeLayout searchBoxFrame = findViewById(R.id.add_page_search_background);
        // Tapping anywhere in the search frame focuses the box, which triggers the focus listener
        // below.
        searchBoxFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBox.focusAndShowKeyboard();
            }
        });
        searchBox = findViewById(R.id.add_page_search);
        // Both backgrounds are captured before the box's background is cleared, so the search
        // styling can put them back.
        final Drawable editTextBackground = searchBox.getBackground();
        final Drawable frameBackground = searchBoxFrame.getBackground();

        // Initially show the shimmering animation, which is stopped and the search formatting is
        // applied when the searchbox is focused.
        if(!isSearching) {
            searchBox.setBackgroundDrawable(null);
        }

        // A one-element array lets formatSearchBar store the top bar's elevation and the anonymous
        // listener read it back later.
        final float[] oldElevation = {0};
        final Activity activity = this;
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A second focus gain while already searching is ignored. Otherwise the search
                // fragment would be added twice, and formatSearchBar would save the
                // already-flattened elevation of 0, which the blur branch would then restore.
                if (isSearching && hasFocus) {
                    // Do nothing
                } else {
                    isSearching = hasFocus;

                    if(isSearching) { // Case beginning active search
                        havePressedSearchBar = true;
                        ((PrayerMateApplication) getApplication()).analyticsEvent("Add_page_Search_Bar_Pressed");

                        formatSearchBar(oldElevation, editTextBackground, searchBoxFrame, activity, colorSurfaceHigh);

                        getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).add(R.id.add_frame, searchFragment, SEARCH_FRAGMENT).commit();
                    } else { // Case ending active search
                        // Undoes formatSearchBar: restores elevation and frame background,
                        // rebuilds and restarts the shimmer, and recolours the top bar and status
                        // bar to the cover colour.
                        findViewById(R.id.top_bar).setElevation(oldElevation[0]);
                        searchBoxFrame.setBackground(frameBackground);

                        // The shimmer was set to null in formatSearchBar, so it is rebuilt from
                        // the kept builder before restarting.
                        shimmerFrame.setShimmer(shimmerBuilder.build());
                        shimmerFrame.startShimmer();
                        searchBox.setBackgroundDrawable(null);
                        findViewById(R.id.top_bar).setBackgroundColor(colorCover);

                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            getWindow().setStatusBarColor(statusBarColor);
                        }

                        // Only the search fragment is removed. The explore fragment stays
                        // underneath in the same container.
                        getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).remove(searchFragment).commit();
                    }
                }
            }
        });

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the GO action is consumed. Blank or whitespace-only text returns true
                // without adding anything, so the keyboard's default action does not run either.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // The keyboard's "GO" button has been pressed
                    String text = v.getText().toString();
                    if (text.trim().length() != 0) {
                        // Typed text is wrapped as a new-subject suggestion so it takes the same
                        // category path as a tapped suggestion.
                        suggestionSelected(new NewSubjectSuggestion(text));
                    }
                    handled = true;
                }

                return handled;
            }
        });

        // Only events not yet flagged as handled are passed on, so an event already acted on is
        // not acted on again when the observer is attached after recreation.
        mViewModel.getOpenSubject().observe(this, idEvent -> {
            if(!idEvent.getHasBeenHandled()) {
                showNewSubject(idEvent.getContentIfNotHandled());
            }
        });
        mViewModel.getOpenList().observe(this, idEvent -> {
            if(!idEvent.getHasBeenHandled()) {
                showListAddedTo(idEvent.getContentIfNotHandled());
            }
        });

        // After recreation mid-search, the top bar, status bar and shimmer start in their
        // unfocused look, so the restored search state is restyled here.
        if(isSearching) {
            formatSearchBar(oldElevation, editTextBackground, searchBoxFrame, this, colorSurfaceHigh);
        }
    }

    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // collectionFragment is non-null only when onCreate found a restored overlay. The overlay
        // is refilled from the wrapper that showCollection stored in the view model.
        if(savedInstanceState != null && collectionFragment != null && mViewModel.getViewingCollection() != null) {
            collectionFragment.updateGallery(mViewModel.getViewingCollection());
        }
    }

    /**
     * Switches the bar to search styling. It stores the current elevation before setting it to 0,
     * so a second call without the blur branch in between would store 0. It also stops and clears
     * the shimmer and sets the top bar and status bar to the search-pane colour.
     */
    private void formatSearchBar(float[] oldElevation, Drawable editTextBackground, RelativeLayout searchBoxFrame, Context context, int colorSurfaceHigh) {
        oldElevation[0] = findViewById(R.id.top_bar).getElevation();
        findViewById(R.id.top_bar).setElevation(0.0f);

        searchBox.setBackgroundDrawable(editTextBackground);
        searchBoxFrame.setBackgroundColor(ContextCompat.getColor(context, R.color.caldroid_transparent));

        shimmerFrame.stopShimmer();
        shimmerFrame.setShimmer(null);
        findViewById(R.id.top_bar).setBackgroundColor(colorSurfaceHigh);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            getWindow().setStatusBarColor(colorSurfaceHigh);
        }
    }

    @Override
    protected boolean hasHomeButton() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Each press unwinds one layer: the collection overlay first, then active search, and only
        // then does the screen finish and send an analytics event. The status bar is restored
        // after whichever branch ran.
        hideKeyboard(this);

        if(showingCollection) {
            getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).remove(collectionFragment).commit();
            showingCollection = false;
        } else if (isSearching) {
            // Clearing focus fires the focus listener with hasFocus false, which removes the
            // search fragment and restores the unfocused styling.
            searchBox.clearFocus();
            isSearching = false;
            shimmerFrame.startShimmer();
        } else {
            finish();
            if (havePressedSearchBar) {
                ((PrayerMateApplication) getApplication()).analyticsEvent("Add_page_Did_Try_Search");
            } else {
                ((PrayerMateApplication) getApplication()).analyticsEvent("Add_page_Did_Not_Try_Search");
            }
        }

        if(originalStatusBarColor != 0) {
            getWindow().setStatusBarColor(originalStatusBarColor);
        }
    }

    /**
     * Hides the soft keyboard for any activity. The window token comes from the focused view, or
     * from a throwaway view when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // Find the currently focused view, so we can grab the correct window
        // token from it.
        View view = activity.getCurrentFocus();
        // If no view currently has focus, create a new one, just so
        // we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Dismisses the progress spinner that handleQrCodeUrl shows, each time the activity comes
        // back to the front.
        hideSpinner();
    }

    // ----------------
    // SUGGESTION MENUS
    // ----------------

    protected void showAddSubject() {
        ((PrayerMateApplication) getApplication()).analyticsEvent("Add_page_Manual_entry_button");
        // Shows a one-line text dialog for a subject name. OK adds the name to the preset
        // category, or asks for a category first when there is none.
        AlertDialog.Builder alert = new AlertDialog.Builder(AddActivity.this);
        LayoutInflater inflater = LayoutInflater.from(AddActivity.this);
        final View dialogView = inflater.inflate(R.layout.dialog_text_entry, null, false);
        final EditText input = (EditText) dialogView.findViewById(R.id.edit_text);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
        dialogTitle.setText(R.string.Enter_new_subject);
        alert.setView(dialogView);

        alert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ((PrayerMateApplication) getApplication()).analyticsEvent("Add_page_Manual_entry_Confirmed");

                if (getCurrentCategory() != null) {
                    proceedWithCat(getCurrentCategory(), input.getText().toString(), SUGGESTION_ADD);
                } else {
                    showCategorySelector(input.getText().toString(), SUGGESTION_ADD);
                }
            }
        });

        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        input.requestFocus();
        final AlertDialog dialog = alert.create();
        // Asks for the soft keyboard to be shown as soon as the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        ((EditText) dialogView.findViewById(R.id.edit_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The OK button is enabled unless the text is exactly empty, so text made only of
                // spaces still enables it.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!s.toString().equals(""));
            }
        });

        dialog.show();
    }

    /**
     * Contact and new-subject suggestions go through the category step with SUGGESTION_ADD.
     * Content suggestions act directly through the lazily built gallery with index 0. Any other
     * suggestion type does nothing.
     */
    protected void suggestionSelected(AddSuggestion suggestion) {
        if(suggestion instanceof FromContactSuggestion) {
            ((PrayerMateApplication) getApplication()).analyticsEvent("Add_page_Suggestion_Selected_Contact");

            if (getCurrentCategory() != null) {
                proceedWithCat(getCurrentCategory(), ((FromContactSuggestion) suggestion).getContact(), SUGGESTION_ADD);
            } else {
                showCategorySelector(((FromContactSuggestion) suggestion).getContact(), SUGGESTION_ADD);
            }
        } else if(suggestion instanceof NewSubjectSuggestion) {
            ((PrayerMateApplication) getApplication()).analyticsEvent("Add_page_Suggestion_Selected_New_Subject");

            if (getCurrentCategory() != null) {
                proceedWithCat(getCurrentCategory(), ((NewSubjectSuggestion) suggestion).getSubjectName(), SUGGESTION_ADD);
            } else {
                showCategorySelector(((NewSubjectSuggestion) suggestion).getSubjectName(), SUGGESTION_ADD);
            }
        } else if(suggestion instanceof ContentSuggestion) {
            ((PrayerMateApplication) getApplication()).analyticsEvent("Add_page_Suggestion_Selected_Content");
            ((ContentSuggestion) suggestion).getItem().performAction(this, getGalleryActivity(), 0);
        }
    }

    /**
     * With no preset category, an empty ArrayList is passed as a placeholder. The OPEN_LIST_ADD
     * branch of proceedWithCat ignores it.
     */
    protected void showAddList() {
        ((PrayerMateApplication) getApplication()).analyticsEvent("Add_page_Enter_a_list");

        if (getCurrentCategory() != null) {
            enterListOfNames(getCurrentCategory().getId());
        } else {
            showCategorySelector(new ArrayList<>(), OPEN_LIST_ADD);
        }
    }

    /**
     * The SELECT_CATEGORY_FOR_CONTACTS value passed here is only a placeholder item. The
     * OPEN_CONTACTS_ADD branch ignores it and uses the chosen category's id.
     */
    protected void showAddContact() {
        ((PrayerMateApplication) getApplication()).analyticsEvent("Add_page_Address_book");

        if (getCurrentCategory() != null) {
            createFromAddressBook(getCurrentCategory().getId());
        } else {
            showCategorySelector(SELECT_CATEGORY_FOR_CONTACTS, OPEN_CONTACTS_ADD);
        }
    }

    /**
     * Handles a newly created subject id. When the "isUsingNewUI" preference is on, the id is
     * stored as "pendingAction" in the default preferences and the screen finishes. Otherwise a
     * toast confirms the creation and SubjectCardsActivity opens with the id as "sid".
     */
    public void showNewSubject(Long sid) {
        if (getCurrentCategory() != null) {
            finish();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PrayerMateApplication.instance.getApplicationContext());

        if (prefs.getBoolean("isUsingNewUI", false)) {
            prefs.edit().putString("pendingAction", sid.toString()).apply();
            finish();
        } else {
            Toast.makeText(this, getString(R.string.subject_created_confirmation), Toast.LENGTH_LONG).show();

            Intent i = new Intent();
            Bundle extras = new Bundle();
            extras.putLong("sid", sid);
            i.setClass(this, SubjectCardsActivity.class);
            i.putExtras(extras);
            startActivityForResult(i, SELECT_CATEGORY_FOR_CONTACTS);
        }
    }

    /**
     * With a preset category, the screen finishes only if the list added to is that category.
     * Otherwise it finishes and opens ListsOverviewActivity for the list added to.
     */
    public void showListAddedTo(Long cid) {
        if (getCurrentCategory() != null) {
            if (getCurrentCategory().getId().equals(cid)) {
                finish();
            }
        } else {
            finish();

            Intent i = new Intent(this, ListsOverviewActivity.class);
            Bundle extras = new Bundle();
            extras.putLong("cid", cid);
            i.putExtras(extras);
            startActivity(i);
        }
    }

    /**
     * Opens CreateFromListActivity for the category. Its result comes back to onActivityResult
     * under CREATE_FROM_LIST_OF_NAMES.
     */
    void enterListOfNames(long cid) {
        ((PrayerMateApplication) getApplication()).analyticsEvent("Add_page_Enter_a_list_Confirmed");
        Intent i = new Intent();
        Bundle extras = new Bundle();
        extras.putLong("cid", cid);
        i.setClass(this, CreateFromListActivity.class);
        i.putExtras(extras);
        startActivityForResult(i, CREATE_FROM_LIST_OF_NAMES);
    }

    /**
     * Asks the user to select a category to add their new item to.
     * @param toAdd The item to add to the category. Can be anything used in the add() functions of AddPageViewModel.
     * @param arg The code which corresponds to the add function to use.
     */
    private void showCategorySelector(final Object toAdd, final int arg) {
        // The category list is fetched once and reused in the click handler, so dialog positions
        // stay in step with it.
        final List<Category> categories = mViewModel.getCategoriesToChoose();
        final Activity activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.main_select_category_for_single_add));
        // Position 0 is "create a new list", so position i maps to categories[i - 1]. For
        // categories A and B the items are create, A, B, and tapping position 2 selects B.
        final String[] categoryNames = new String[categories.size() + 1];
        categoryNames[0] = getString(R.string.Create_a_new_list);
        for (int i = 1; i < categoryNames.length; i++) {
            categoryNames[i] = categories.get(i - 1).getName();
        }
        builder.setItems(categoryNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0) {
                    // The new category arrives through the ListCreator callback, then the same
                    // pending add goes ahead.
                    ListCreator.getNewCategoryName(activity, new ListCreator.ListCreatorListener() {
                        @Override
                        public void onListCreated(Category category) {
                            proceedWithCat(category, toAdd, arg);
                        }
                    });
                } else {
                    proceedWithCat(categories.get(which - 1), toAdd, arg);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Performs the desired add function once the item and category are known.
     * @param category The Category to add to.
     * @param toAdd The item to add to Category. Can be any item used in AddPageViewModel's add functions.
     * @param arg The code referring to an AddPageViewModel add functions.
     */
    public void proceedWithCat(Category category, Object toAdd, int arg) {
        // An action code other than these three does nothing.
        if(arg == OPEN_LIST_ADD) {
            enterListOfNames(category.getId());
        } else if(arg == OPEN_CONTACTS_ADD) {
            createFromAddressBook(category.getId());
        } else if(arg == SUGGESTION_ADD) {
            mViewModel.add(toAdd, category, this);
        }
    }


    /**
     * Opens ContactsActivity for the category. Its result comes back to onActivityResult under
     * CREATE_FROM_CONTACTS.
     */
    public void createFromAddressBook(long cid) {
        ((PrayerMateApplication) getApplication()).analyticsEvent("Add_page_Address_book_Confirmed");
        Intent i = new Intent();
        Bundle extras = new Bundle();
        extras.putLong("cid", cid);
        i.setClass(this, ContactsActivity.class);
        i.putExtras(extras);
        startActivityForResult(i, CREATE_FROM_CONTACTS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.v("pm", "main activity request " + requestCode + " result:" + resultCode);
        Bundle bundle;
        switch (requestCode) {
            // Category-selection results carry the chosen category as "cid" in the result data.
            case SELECT_CATEGORY_FOR_CONTACTS: {
                if (data != null) {
                    createFromAddressBook(data.getExtras().getLong("cid"));
                }
                break;
            }
            case SELECT_CATEGORY_FOR_LIST: {
                if (data != null) {
                    enterListOfNames(data.getExtras().getLong("cid"));
                }
                break;
            }
            case CREATE_FROM_LIST_OF_NAMES:
            case CREATE_FROM_CONTACTS: {

                if (data != null) {
                    bundle = data.getExtras();
                    if (bundle != null) {
                        // A result reporting exactly one created subject with its "sid" opens that
                        // subject. Any other count opens the list: importing three contacts gives
                        // a count of 3, so the "cid" list is shown.
                        if(bundle.containsKey("count") && bundle.getInt("count") == 1 && bundle.containsKey("sid")) {
                            showNewSubject(bundle.getLong("sid"));
                        } else {
                            long cid = data.getExtras().getLong("cid");
                            Log.v("pm", "Create from list categoryId " + cid);
                            showListAddedTo(cid);
                        }
                    }
                }
                break;
            }
            // 30 is the request code qrClicked uses to start the scanner.
            case 30: {
                // A successful scan parses the "scan_result" string into a Uri and hands it on. A
                // cancel shows a help message, and any other result code does nothing.
                if(resultCode == RESULT_OK && data != null) {
                    Uri scannedUri = Uri.parse(data.getStringExtra("scan_result"));
                    if (scannedUri != null) {
                        // Try to load PM url.
                        handleQrCodeUrl(this, scannedUri);
                    }
                } else if(resultCode == RESULT_CANCELED) {
                    MainActivity.showHelpMessage(this, getString(R.string.feed_gallery_qr_cancelled_title), getString(R.string.feed_gallery_qr_cancelled_message));
                }

                break;
            }
            default:
                Log.v("pm", "unknown requestCode");
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // If the camera permission is granted, the scan is retried with the instructions
            // skipped; otherwise a toast reports the refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                qrClicked(false);
            } else {
                Toast.makeText(this, R.string.permission_was_not_granted, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public Category getCurrentCategory() {
        return mSelectedCategory;
    }

    protected SyncManager getSyncManager() {
        // Returns null when the application object is unavailable.
        PrayerMateApplication app = (PrayerMateApplication)getApplication();
        return app != null ? app.getSyncManager() : null;
    }

    protected void showCollection(Gallery.GallerySectionWrapper wrapper) {
        // The collection opens as an overlay fragment in R.id.overlay, tracked by the flag so back
        // removes it first. The wrapper is stored in the view model so onRestoreInstanceState can
        // refill the overlay.
        showingCollection = true;
        collectionFragment = GalleryFragment.newInstance(wrapper.section.label.toString(), wrapper);
        getSupportFragmentManager().beginTransaction().setReorderingAllowed(false).setCustomAnimations(R.anim.fade_in, 0).add(R.id.overlay, collectionFragment, COLLECTION_FRAGMENT).commit();
        mViewModel.setViewingCollection(wrapper);
    }

    protected GalleryActivity getGalleryActivity() {
        // Built once and then reused, so later changes to the current category do not reach it.
        if (galleryActivity == null) {
            galleryActivity = new GalleryActivity();
            galleryActivity.setCurrentCategory(getCurrentCategory());
        }
        return galleryActivity;
    }

    /**
     * Works in two steps. With true, an instructions dialog is shown whose button calls this again
     * with false. With false, the scanner starts once checkPermission passes; if the permission is
     * missing, the scan resumes from onRequestPermissionsResult.
     */
    protected void qrClicked(Boolean showInstructions) {

        ((PrayerMateApplication) getApplication()).analyticsEvent("Add_page_QR_Click");

        String instructionsBody = getBaseContext().getString(R.string.Scan_qr_status_scanning);
        String instructionsTitle = getBaseContext().getString(R.string.feed_gallery_qr_instructions_title);
        String scanNow = getBaseContext().getString(R.string.feed_gallery_qr_scan_now);

        if (showInstructions && instructionsBody != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            String confirmText = getString(R.string.OK);
            // The OK text is used when the scan-now string is missing.
            if (scanNow != null) {
                confirmText = scanNow;
            }

            builder.setTitle(instructionsTitle)
                    .setMessage(instructionsBody)
                    .setCancelable(true)
                    .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            qrClicked(false);
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

        } else {

            if (checkPermission(this)) {
                Intent startScanner = new Intent(this, SimpleScannerActivity.class);
                startActivityForResult(startScanner, 30);
            }
        }
    }

    protected void handleQrCodeUrl(Activity activity, Uri uri) {
        // The URL handler is given the gallery as its parent before it handles the URI. The
        // spinner shown afterwards is dismissed in onResume.
        PrayerMateURLHandler.Builder builder = PrayerMateURLHandler.createBuilder(activity);
        builder.setParentGallery(getGalleryActivity());
        PrayerMateURLHandler appResolver = builder.build();
        appResolver.handleUrl(uri);
        showSpinner(getString(R.string.downloading), getString(R.string.feed_gallery_downloading_in_progress));
    }

    private boolean checkPermission(Activity activity) {
        // Returns true below API 23 or when needsCameraPermission is false. Otherwise, without the
        // camera grant, it requests the permission and returns false, and the caller skips the
        // scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.needsCameraPermission) {
            if (activity.checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_PERMISSION_CAMERA);
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this screen.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back at the top of onCreate on recreation.
        outState.putBoolean("isSearching", isSearching);
        outState.putBoolean("showingCollection", showingCollection);
    }

    public void startSearch() {
        // Focusing the box fires the focus listener, which enters search mode just as a tap on the
        // bar would.
        searchBox.focusAndShowKeyboard();
    }
}
