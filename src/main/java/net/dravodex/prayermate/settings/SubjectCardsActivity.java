/*
 * Shows one subject's cards in a single-page pager, and keeps that page current while the activity
 * is visible. onCreate calls initializeSession, which reads the subject id from the intent, loads
 * its cards and builds SectionsPagerAdapter; only after that is the adapter attached to the pager.
 * Between onResume and onPause a local broadcast receiver is registered, and each refresh
 * broadcast re-runs initializeSession, which then asks the existing adapter to rebuild its page.
 * The adapter also records the page on screen so getCurrentSlideView can return its view, and
 * results from the email and SMS activities stamp the subject as contacted.
 */
package net.dravodex.prayermate.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.dravodex.prayermate.MainSwipeRefreshLayout;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.base.PMFragmentActivity;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.slides.EmptySubjectFragment;
import net.dravodex.prayermate.slides.PrayerModePager;
import net.dravodex.prayermate.slides.PrayerSlideFragment;
import net.dravodex.prayermate.slides.SubjectContainer;
import net.dravodex.prayermate.slides.subject.SubjectFragment;
import net.dravodex.prayermate.util.MenuProvider;

public class SubjectCardsActivity extends PMFragmentActivity implements SubjectContainer, MenuProvider {
    public PrayerModePager mViewPager;
    Subject mSubject;
    List<Card> mCards;
    /**
     * Optional stack name from the "stack" extra, handed on to the subject fragment in its
     * arguments.
     */
    String mScrollToStack;
    Integer mDefaultPageIndex;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    SectionsPagerAdapter mSectionsPagerAdapter = null;
    /**
     * Every action in the onResume filter, including the invalidateSession one, ends up in
     * refreshCards here.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("pm", "Broadcast received " + intent.getAction());
            refreshCards();
        }
    };
    private Menu mMenu;

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.dravodex.prayermate.refreshPrayerGalleryContent");
        intentFilter.addAction("net.dravodex.prayermate.invalidateSession");
        // The receiver is registered as not exported, so only broadcasts sent from inside the app
        // reach it; onPause must unregister it, because registering twice or unregistering without
        // registering fails.
        ContextCompat.registerReceiver(
                this, mMessageReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // disable bottom dots
        View indicator = findViewById(R.id.pager_title_strip);
        // The layout reuses the dots indicator view; hiding it here, after onCreate bound it to
        // the pager, leaves the pager without visible dots.
        indicator.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before setAdapter below, since it is what creates mSectionsPagerAdapter and
        // fills mCards.
        initializeSession();

        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Null when the subject has no feed card for today or that card is not in mCards; the
        // pager then stays on its first page.
        mDefaultPageIndex = findDefaultPageIndex();
        if (mDefaultPageIndex != null) {
            mViewPager.setCurrentItem(mDefaultPageIndex);
        }

        // Bind the ViewPagerIndicator to the pager
        SpringDotsIndicator mIndicator = findViewById(R.id.pager_title_strip);
        mIndicator.setViewPager(mViewPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int rest) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {}
        });

        MainSwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.refresher);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setPadding(0, 0, 0, 0);
            swipeRefreshLayout.setEnabled(false); //disable pull-to-refresh
        }

        enableTitleBackButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.with_home, menu);
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home arrow in the title bar closes the activity rather than going to a parent
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initializeSession() {
        Log.v("pm","initializing Session");
        // Null here means a first call from onCreate; a non-null adapter means a refresh triggered
        // by a broadcast.
        if (mSectionsPagerAdapter == null) {
            Log.v("pm","SectionsPageAdapter is null");
        }

        Bundle fData = getIntent().getExtras();
        // With no extras there is no subject id, so the activity closes, but mCards is still set
        // to an empty list so code that runs later does not find it null.
        if (fData == null) {
            mCards = new ArrayList<>();
            finish();

            return;
        }

        this.mScrollToStack = fData.getString("stack");
        long subjectId = fData.getLong("sid");

        mSubject = Subject.getSubject(this, subjectId);
        if (mSubject == null) {
            mCards = new ArrayList<>();
            finish();

            return;
        }

        // Subjects without a feed show all of their stored cards; feed subjects show only the
        // cards chosen for today.
        if (mSubject.getFeed() == null) {
            mCards = mSubject.getCards();
        } else {
            mCards = mSubject.getFeedCardsForToday(this);
        }

        if (mSectionsPagerAdapter == null) {
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        } else {
            Log.v("pm", "need to update subjects");
            SectionsPagerAdapter pagerAdapter = (SectionsPagerAdapter) mViewPager.getAdapter();
            try {
                // Because getItemPosition always returns POSITION_NONE, this notification throws
                // away the current fragment and builds a new one from the updated subject.
                pagerAdapter.notifyDataSetChanged();
            } catch (RuntimeException ex) {
                Log.v("pm", "Unexplained IllegalStateException that I can't figure out how to fix");
            }
        }
    }

    @Override
    public float getFontSize()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        int fSize = prefs.getInt("fontSize", 1);
        int minSize = getResources().getInteger(R.integer.font_size_scale_factor);

        // The saved level is squared and scaled. With a factor of 2, level 1 gives 16 + 2*1*1 = 18
        // and level 3 gives 16 + 2*3*3 = 34; with no stored level the default is 1.
        return 16 + minSize*fSize*fSize;
    }

    @Override
    public float getTitleFontSize()
    {
        float defaultSize = getFontSize();

        // Titles are drawn 16/14 times the body size, so a body size of 18 gives a title size of
        // about 20.57.
        return defaultSize * 16 / 14;
    }

    /**
     * Pager adapter with exactly one page, built from the activity's mSubject and mScrollToStack
     * each time the page is created.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter
    {
        PrayerSlideFragment mCurrentPrayerSlide;

        public PrayerSlideFragment getCurrentSlide() {
            return mCurrentPrayerSlide;
        }

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing page as gone, so notifyDataSetChanged always
            // recreates the fragment instead of keeping the old one.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser user = auth.getCurrentUser();
            if (user != null && !user.isAnonymous()) {

            }

            // A subject that has a feed but no stored cards gets the empty-subject page; every
            // other subject builds its own fragment with createFragment.
            if ((mSubject != null ? mSubject.getFeed() : null) != null && mSubject.getCards().size() == 0) {
                EmptySubjectFragment emptySubjectFragment = new EmptySubjectFragment();
                fragment = emptySubjectFragment;
                Bundle arguments = new Bundle();

                if (mSubject != null) {
                    arguments.putLong("subject_id", mSubject.getId());
                    if (mSubject.getCategory() != null) {
                        arguments.putLong("category_id", mSubject.getCategory().getId());
                    }
                }

                emptySubjectFragment.setArguments(arguments);

            } else {
                fragment = mSubject.createFragment();
                Bundle arguments = new Bundle();
                arguments.putLong("subject_id", mSubject.getId());
                if (mSubject.getCategory() != null) {
                    arguments.putLong("category_id", mSubject.getCategory().getId());
                }
                // The flag is set only for the normal subject fragment and is not given to the
                // empty page.
                arguments.putBoolean("feed_other_days_fallback", true);

                if (mScrollToStack != null) {
                    arguments.putString("stack", mScrollToStack);
                }
                fragment.setArguments(arguments);
            }

            return fragment;
        }

        @Override
        public void setPrimaryItem (ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            // The pager calls this for the page on screen; the cast requires every page fragment
            // to be a PrayerSlideFragment.
            mCurrentPrayerSlide = (PrayerSlideFragment)object;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    public void refreshCards()
    {
        initializeSession();
    }

    @Override
    public Subject getCurrentSubject()
    {
        return mSubject;
    }

    @Override
    public void notifySubjectDeleted(long subjectId)
    {
    }

    @Override
    public void invalidateSession()
    {
        // if the current subject has been deleted, close the activity
        if (Subject.getSubject(this, mSubject.getId()) == null) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request 42 is logged as the email result and 41 as the SMS result; either one marks
            // the subject as contacted, whatever resultCode came back.
            case 42:
                Log.v("pm/contact", "SEND_EMAIL_ACTION result");
                markContacted("email");
                break;

            case 41:
                Log.v("pm/contact", "SEND_SMS_ACTION result");
                markContacted("SMS");
                break;

            default:
                Log.v("pm", "unknown requestCode");
                break;
        }
    }

    /**
     * Writes the current time and the method name onto the subject and saves it with update(); if
     * the subject was never loaded it does nothing.
     */
    void markContacted(String contactMethod) {
        if (mSubject == null) {
            return;
        }
        mSubject.setLastContacted(new Date());
        mSubject.setLastContactMethod(contactMethod);
        mSubject.update();
    }

    @Override
    public View getCurrentSlideView() {
        // The slide stored by setPrimaryItem is cast to SubjectFragment, and null is returned
        // until the pager has set a primary page.
        SubjectFragment currentFragment = (SubjectFragment) mSectionsPagerAdapter.getCurrentSlide();
        if (currentFragment != null) {
            return currentFragment.getView();
        } else {
            return null;
        }
    }

    public void showSubjectSettings(View view) {
        openContextMenu(view);
    }

    public void showShareMenu(View view) {
        openContextMenu(view);
    }

    Integer findDefaultPageIndex() {
        Integer backendSelectedPageIndex = null;
        {
            // look for today's feed card
            Card feedCard = mSubject != null ? mSubject.getFeedCardForToday(this) : null;

            if (feedCard != null) {
                int index = mCards.indexOf(feedCard);
                if (index != -1) {
                    backendSelectedPageIndex = index;
                }
            }
        }

        return backendSelectedPageIndex;
    }

    @Override
    public Menu getMenu() {
        return mMenu;
    }

    @Override
    public void restoreMenu(Menu m) {
        // Re-inflating the with_home menu into the given menu also stores it as mMenu, which is
        // what getMenu returns.
        if (m != null) {
            onCreateOptionsMenu(m);
        }
    }
}
