/*
 * Offers full-screen search over the names of subjects in visible categories. Each text change
 * queries subjects whose category has Visible not equal to 0 and whose name contains the text. It
 * then sorts the matches by a relevance score and notifies the adapter; empty text clears the
 * results instead. mSearchResults is the same list given to SearchAdapter and is changed in place.
 * Tapping a result opens SubjectCardsActivity for that subject. The keyboard is shown on open and
 * hidden when the results are touched.
 */
package net.dravodex.prayermate.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.color.MaterialColors;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.base.PMActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.CategoryDao;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.orm.SubjectDao;
import net.dravodex.prayermate.search.SearchAdapter;
import net.dravodex.prayermate.settings.ColourSchemeManager;
import net.dravodex.prayermate.settings.SubjectCardsActivity;
import net.dravodex.prayermate.util.FixedKeyboardEditText;

public class SearchActivity extends PMActivity {
    FixedKeyboardEditText searchBox;
    SearchAdapter searchAdapter;
    List<Subject> mSearchResults;

    @Override
    protected boolean hasHomeButton() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // The layout supplies its own back and clear buttons in place of the action bar.
        if (getSupportActionBar() != null) { getSupportActionBar().hide(); }

        // Falls back to black if the theme lacks the attribute.
        int statusBarColor = MaterialColors.getColor(
                this, R.attr.colorSurfaceHigh, Color.BLACK);
        getWindow().setStatusBarColor(statusBarColor);

        // On API 23 and above, themes other than the dark one get dark status-bar icons to suit
        // the light surface colour.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 &&
                ColourSchemeManager.selectedThemeId(getBaseContext()) != R.style.AppTheme_Dark) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Never replaced, only cleared and refilled, so the adapter holding this list sees each
        // new result set after a notify.
        mSearchResults = new ArrayList<>();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView mRecycler = this.findViewById(R.id.search_results_recycler);
        mRecycler.setLayoutManager(mLayoutManager);
        searchAdapter = new SearchAdapter(mSearchResults, new SearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Subject item) {
                Log.d("pm", item.getName());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                // The subject's id is passed under "sid".
                bundle.putLong("sid", item.getId());

                intent.setClass(getApplicationContext(), SubjectCardsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mRecycler.setAdapter(searchAdapter);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchBox = ((FixedKeyboardEditText)findViewById(R.id.search_box));

        final TextWatcher mTextWatcher = getSearchTextWatcher();

        searchBox.addTextChangedListener(mTextWatcher);
        searchBox.focusAndShowKeyboard();

        findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBox.getText().clear();
                // Runs the watcher's empty-text path directly so the results are cleared along
                // with the text.
                mTextWatcher.afterTextChanged(searchBox.getText());
            }
        });

        mRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                // Returning false lets the touch go on to the RecyclerView, so scrolling and
                // clicks still work.
                return false;
            }
        });

    }

    public void onResume() {
        super.onResume();
        findViewById(R.id.search_box).requestFocus();
    }

    private void searchForSubjects(String searchTerm)
    {
        mSearchResults.clear();

        // The join on CategoryId together with the Visible condition drops subjects whose category
        // is hidden.
        QueryBuilder<Subject> subjectQueryBuilder = Subject.getQueryBuilder(getApplicationContext());
        subjectQueryBuilder.
                join(SubjectDao.Properties.CategoryId, Category.class).
                where(CategoryDao.Properties.Visible.notEq(0));

        // The term is wrapped in % so it may match anywhere in the name.
        mSearchResults.addAll(subjectQueryBuilder.
            where(SubjectDao.Properties.Name.like("%"+searchTerm+"%")).
            list());

        // Collections.sort is stable, so subjects with equal scores keep the query's order.
        Collections.sort(mSearchResults, getSearchResultComparator(searchTerm));

        refreshAdapter();
    }

    /**
     * Scoring is case-insensitive. A name starting with the term scores 5, one with a word after a
     * space starting with it scores 3, and any other match scores 1. Example for "jo": "John"
     * scores 5, "Mary Jones" 3, "Bjorn" 1.
     */
    private Integer searchScore(Subject subject, String searchTerm) {
        String c = subject.getName();
        if (c!=null) { c = c.toLowerCase(); }

        searchTerm = searchTerm.toLowerCase();

        if (c.startsWith(searchTerm)) {
            return 5;
        }
        if (c.contains(" " + searchTerm)) {
            return 3;
        }
        return 1;
    }

    private Comparator<Subject> getSearchResultComparator(final String searchTerm) {
        return new Comparator<Subject>() {
            @Override
            public int compare(Subject o2, Subject o1) {
                Integer s1 = searchScore(o1, searchTerm);
                Integer s2 = searchScore(o2, searchTerm);
                return s1.compareTo(s2);
            }
        };
    }

    private TextWatcher getSearchTextWatcher()
    {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();

                // An empty box clears the list instead of running a query that would match every
                // visible subject.
                if (s.length()==0)
                    clearSearchResults();
                else
                    searchForSubjects(s);

                refreshAdapter();
            }
        };
    }

    private void clearSearchResults()
    {
        mSearchResults.clear();
        refreshAdapter();
    }

    private void refreshAdapter(){
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when no view has focus, since hiding needs the focused view's window token.
     */
    public void hideSoftKeyboard() {
        View activityMainView = SearchActivity.this.getCurrentFocus();

        if (activityMainView!=null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(
                    activityMainView.getWindowToken(), 0);
        }
    }

}
