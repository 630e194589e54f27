/*
 * Runs the add page's search. A text watcher on the activity's search box sends each trimmed query
 * to the activity-scoped AddPageViewModel. The view model's search results are copied into the
 * list behind SuggestionsListAdapter, and a tapped suggestion goes to
 * AddActivity.suggestionSelected. Contact suggestions are driven from three places: the adapter's
 * yes/no choice, a confirmation dialog raised by the view model's requestContactPermissions event,
 * and the permission result. Each sets the view model's wants/rejected flags and re-runs the
 * search through the watcher. The search box, recycler and background are found in the activity's
 * views, not the fragment's, so the activity layout must contain them.
 */
package net.dravodex.prayermate.add;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import dagger.hilt.android.AndroidEntryPoint;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Category;

/**
 * A simple Fragment subclass.
 * Use the {@link SearchFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
@AndroidEntryPoint
public class SearchFragment extends Hilt_SearchFragment {


    /**
     * Wraps the suggestions list object itself, so the results observer refills that list in place
     * and only has to notify.
     */
    SuggestionsListAdapter suggestionsListAdapter;
    private TextWatcher mTextWatcher;
    private EditText mSearchBox;
    /**
     * Request code checked in onActivityResult; a result that has data carries the chosen category
     * id under "cid".
     */
    private static final int SELECT_CATEGORY = 1;
    private AddSuggestion pendingSelectedSuggestion;
    private AddPageViewModel mViewModel;
    /**
     * Shared with the adapter: its contents are cleared and refilled, never replaced by another
     * list.
     */
    List<AddSuggestion> suggestions;

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment. The parameters are ignored.
     *
     * @return A new instance of fragment SearchFragment.
     */
    public static SearchFragment newInstance(String param1, String param2) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so the same view model instance is shared with AddActivity and
        // its other fragments.
        mViewModel = new ViewModelProvider(requireActivity()).get(AddPageViewModel.class);

        suggestions = new ArrayList<>();
        // Registered before suggestionsListAdapter is assigned. This is safe in practice because
        // LiveData only delivers once the view lifecycle reaches STARTED, which comes after this
        // method returns.
        mViewModel.getSearchResults().observe(getViewLifecycleOwner(), results -> {
            suggestions.clear();
            suggestions.addAll(results);
            suggestionsListAdapter.notifyDataSetChanged();
        });
        RecyclerView suggestionsRecycler = getActivity().findViewById(R.id.suggestions_recycler);
        suggestionsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        suggestionsListAdapter = new SuggestionsListAdapter(suggestions, new SuggestionsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AddSuggestion item) {
                ((AddActivity)getActivity()).suggestionSelected(item);
            }
        }, new SuggestionsListAdapter.OnSearchContactsChoiceListener() {
            @Override
            public void onSearchContactsChoice(boolean yes) {
                // Without the permission, a request is made only on API 23 and up. Below that,
                // hasContactsPermission is always false, so a yes does nothing.
                if (yes) {
                    if (!hasContactsPermission()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestContactPermissions();
                        }
                    } else {
                        mViewModel.setWantsContactSuggestions(true);
                        mViewModel.setRejectedContactSuggestions(false);
                        // Calling afterTextChanged directly re-runs the search with the current
                        // text without editing the box.
                        mTextWatcher.afterTextChanged(mSearchBox.getText());
                    }
                } else {
                    // A no marks contacts as rejected and re-runs the search so the results
                    // reflect the new flags.
                    mViewModel.setRejectedContactSuggestions(true);
                    mViewModel.setWantsContactSuggestions(false);
                    mTextWatcher.afterTextChanged(mSearchBox.getText());
                }
            }
        });
        suggestionsRecycler.setAdapter(suggestionsListAdapter);
        suggestionsListAdapter.notifyDataSetChanged();

        // Looked up in the activity's view hierarchy, which outlives this fragment.
        mSearchBox = getActivity().findViewById(R.id.add_page_search);

        // Reuses an existing watcher instead of building a new one.
        if (mTextWatcher == null) {
            mTextWatcher = getSearchTextWatcher(mSearchBox);
        }
        mSearchBox.addTextChangedListener(mTextWatcher);

        // Initial search with the box's current text; unlike the watcher, this call does not trim
        // it.
        mViewModel.updateSearchResults(mSearchBox.getText().toString(), getActivity(), hasContactsPermission());

        // hide keyboard when user clicks in background
        getActivity().findViewById(R.id.search_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);
                mSearchBox.clearFocus();
            }
        });

        // Observed with the view lifecycle as owner. Only events not yet handled open the dialog, and
        // their content is taken through getContentIfNotHandled.
        mViewModel.getRequestContactPermissions().observe(getViewLifecycleOwner(), booleanEvent -> {
            if (!booleanEvent.getHasBeenHandled()) {
                Boolean wantContactPermissions = booleanEvent.getContentIfNotHandled();
                // Only a true event opens the dialog; a false one is consumed and ignored.
                if (wantContactPermissions) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.Still_want_contacts);
                    builder.setMessage(R.string.Still_want_contacts_exposition);
                    builder.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                                mViewModel.setWantsContactSuggestions(true);
                                mViewModel.setRejectedContactSuggestions(false);
                                // The search is not re-run here; that happens in
                                // onRequestPermissionsResult once the permission is granted.
                                requestContactPermissions();
                        }
                    });
                    builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            mViewModel.setWantsContactSuggestions(false);
                            mViewModel.setRejectedContactSuggestions(true);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        // Returning false lets the recycler still scroll and handle taps, while any touch on it
        // hides the keyboard.
        suggestionsRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                return false;
            }
        });
    }

    private void requestContactPermissions() {
        // 130 is the request code that onRequestPermissionsResult checks. Requesting through the
        // fragment routes the result back to this fragment.
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 130);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    /**
     * While typing, the box is centred when empty and top-left aligned once it has text. After
     * each change the trimmed text goes to both the adapter and the view model.
     */
    private TextWatcher getSearchTextWatcher(EditText editText) {
        Log.d("pm", "making a textwatcher");
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    editText.setGravity(Gravity.TOP | Gravity.LEFT);
                } else {
                    editText.setGravity(Gravity.CENTER);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // E.g. "  bob " becomes "bob", and a box holding only spaces searches for the
                // empty string.
                String input = s.toString().trim();
                suggestionsListAdapter.setSearchString(input);
                mViewModel.updateSearchResults(input, getActivity(), hasContactsPermission());
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("pm", "main activity request " + requestCode + " result:" + resultCode);
        if (requestCode == SELECT_CATEGORY && data != null) {
            // The id is resolved to a Category and passed with pendingSelectedSuggestion to the
            // view model.
            Long cid = data.getExtras().getLong("cid");
            mViewModel.suggestionSelected(pendingSelectedSuggestion, getActivity(),
                    Category.getCategory(cid));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The search box belongs to the activity, so the watcher is detached here; otherwise it
        // would keep calling into this fragment. mSearchBox must have been set in
        // onActivityCreated.
        mSearchBox.removeTextChangedListener(mTextWatcher);
        mTextWatcher = null;
        Log.d("pm", "removed");
    }

    private boolean hasContactsPermission() {
        // Below API 23 this is always false, whatever the install-time grants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 130) {
            // An empty grantResults array, as when the request is interrupted, or a denial leaves
            // the flags and results unchanged. A grant shows a toast, sets the flags and re-runs
            // the search.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(), getString(R.string.Contact_search_enabled), Toast.LENGTH_LONG).show();
                mViewModel.setWantsContactSuggestions(true);
                mViewModel.setRejectedContactSuggestions(false);
                mTextWatcher.afterTextChanged(mSearchBox.getText());
            }
        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Hides the keyboard for whichever view holds focus; it does nothing when the fragment is
     * detached or nothing is focused.
     */
    public void hideSoftKeyboard() {
        if (getActivity() != null) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

}
