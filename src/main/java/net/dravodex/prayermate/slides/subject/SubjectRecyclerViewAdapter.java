/*
 * Drives one subject's screen in a RecyclerView. Position 0 is a header. After it comes either a
 * single sign-in card or the subject's card stacks, and a trailing add-card row appears only when
 * the subject has no feed. Card stacks are fetched from the owning SubjectFragment on each call,
 * so stack rows sit one place after their stack index. Taps and rotations hand the fragment the
 * raw adapter position, while moves and merges subtract the header first. mSignInReason decides
 * the layout: checkGroupSigninStatus sets it and keeps this adapter registered as a FirebaseAuth
 * listener until a non-anonymous user appears, and then the list is rebuilt with its stacks.
 */
package net.dravodex.prayermate.slides.subject;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Attachment;
import net.dravodex.prayermate.orm.AttachmentListener;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.CardDao;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.PrayerPack;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.slides.subject.viewholders.AddNewCardViewHolder;
import net.dravodex.prayermate.slides.subject.viewholders.HeaderViewHolder;
import net.dravodex.prayermate.slides.subject.viewholders.SignInCardViewHolder;
import net.dravodex.prayermate.slides.subject.viewholders.StackViewHolder;
import net.dravodex.prayermate.slides.subject.viewholders.SubjectViewHolder;

/**
 * Serves as the adapter, as the drag/merge contract that CardStackMoveCallback reports to, and as
 * the auth listener that unlocks the stacks once sign-in completes.
 */
public class SubjectRecyclerViewAdapter extends RecyclerView.Adapter<SubjectViewHolder> implements CardStackMoveCallback.CardStackMoveContract, FirebaseAuth.AuthStateListener {

    public static final String TAG = "SubjectRecyclerViewAdapter";

    private Subject mSubject;
    /**
     * Taken from the subject once, in the constructor. Non-null means feed mode: there is no
     * add-card row, cards are not draggable, card text is selectable, and titles come from
     * schedule dates.
     */
    private Feed mFeed;
    /**
     * Supplies the card stacks, context, strings and every click handler, so it must outlive this
     * adapter's use.
     */
    private SubjectFragment mFragment;
    private float mFontSize;
    private float mTitleFontSize;
    /**
     * Applied to every bound holder in onBindViewHolder, so setIsFaded has to rebind all rows for
     * a change to show.
     */
    private boolean mIsFaded;
    /**
     * Any value other than kNoneRequired collapses the list to header plus sign-in card
     * (getItemCount returns 2), and it keeps the adapter listening for auth changes.
     */
    private SignInCardViewHolder.SignInReason mSignInReason = SignInCardViewHolder.SignInReason.kNoneRequired; // never null


    public SubjectRecyclerViewAdapter(SubjectFragment fragment, Subject subject, float fontSize, float titleFontSize) {
        mFragment = fragment;
        mSubject = subject;
        mFontSize = fontSize;
        mTitleFontSize = titleFontSize;

        // Runs before mFeed is assigned, which causes no problem because the check reads the feed
        // from the subject itself.
        checkGroupSigninStatus();

        // Feed
        mFeed = mSubject.getFeed();

        mIsFaded = false;
    }

    /**
     * Requires sign-in only when nobody is signed in or the user is anonymous. Shared-list
     * subjects take the groups reason first; otherwise a secure feed gives the secure-feeds
     * reason. Re-evaluates the listener registration at the end so it matches the new reason.
     */
    public void checkGroupSigninStatus() {
        // If we're signed in, don't show any signin cards and don't register the listener below
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null || user.isAnonymous()) {
            if (mSubject.isSharedListSubject()) {
                mSignInReason = SignInCardViewHolder.SignInReason.kGroups;
            } else {
                Feed feed = (mSubject != null? mSubject.getFeed() : null);
                if (feed != null && feed.isSecureFeed()) {
                    mSignInReason = SignInCardViewHolder.SignInReason.kSecureFeeds;
                } else {
                    mSignInReason = SignInCardViewHolder.SignInReason.kNoneRequired;
                }
            }
        } else {
            mSignInReason = SignInCardViewHolder.SignInReason.kNoneRequired;
        }
        listenForSignInIfRequired();
    }

    /** Registers this adapter with the auth state at most once, and only while sign-in is required. */
    private void listenForSignInIfRequired() {
        // Removing first keeps repeated calls from stacking duplicate registrations of the same
        // adapter.
        FirebaseAuth.getInstance().removeAuthStateListener(this);
        if (mSignInReason != SignInCardViewHolder.SignInReason.kNoneRequired) {
            FirebaseAuth.getInstance().addAuthStateListener(this);
        }
    }

    /**
     * Ties auth listening to the RecyclerView's window: detaching stops callbacks into a hidden
     * list, and re-attaching restores them only if sign-in is still required.
     */
    private final View.OnAttachStateChangeListener mAttachStateListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            listenForSignInIfRequired();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            FirebaseAuth.getInstance().removeAuthStateListener(SubjectRecyclerViewAdapter.this);
        }
    };

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registered per RecyclerView and removed in onDetachedFromRecyclerView, so the attach
        // listener never outlives the adapter-view pairing.
        recyclerView.addOnAttachStateChangeListener(mAttachStateListener);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnAttachStateChangeListener(mAttachStateListener);
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null && !user.isAnonymous()) {
            FirebaseAuth.getInstance().removeAuthStateListener(this);
            mSignInReason = SignInCardViewHolder.SignInReason.kNoneRequired;
            notifyDataSetChanged();
        }
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;   // The header
        } else if (mSignInReason != SignInCardViewHolder.SignInReason.kNoneRequired && position == 1) {
            return 3; // One time pray card for signing in
        } else if (mFeed == null && position == getItemCount() - 1) {
            return 2;   // The "Add something to pray for" card
        } else {
            return 1;   // An item represented by a card
        }
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        if (viewType == 0) {
            // Create a new header view
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_subject_header, parent, false);

            final HeaderViewHolder headerViewHolder = new HeaderViewHolder(headerView);
            headerViewHolder.setSubjectTitleFontSize(mTitleFontSize);

            // The header is built once per holder, so feed mode is fixed at creation, which
            // matches mFeed never changing after the constructor.
            headerViewHolder.setIsFeed(mFeed != null);

            headerViewHolder.setSettingsOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragment.settingsOnClick();
                }
            });

            headerViewHolder.setShareOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragment.shareOnClick();
                }
            });

            headerViewHolder.setCategoryTitleOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragment.subjectCategoryOnClick();
                }
            });

            headerViewHolder.setImageOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragment.subjectImageOnClick(headerViewHolder.getSubjectImage());
                }
            });

            headerViewHolder.setImageOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mFragment.subjectImageOnLongClick(headerViewHolder.getSubjectImage());
                    return true;
                }
            });

            headerViewHolder.setSubjectTitleOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragment.subjectNameOnClick();
                }
            });

            headerViewHolder.setOnClickListenerForAddCardButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragment.addNewCardButtonOnClick();
                }
            });

            return headerViewHolder;
        } else if (viewType == 1) {

            // Create a new stack view
            View stackView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_card_stack, parent, false);

            StackViewHolder stackViewHolder = new StackViewHolder(stackView);
            setupStackViewHolder(stackViewHolder);

            return stackViewHolder;
        } else if (viewType == 3) {
            // Reuses the add-card layout. The reason is fixed into the holder here and never
            // rebound, so a later reason change relies on notifyDataSetChanged creating or
            // dropping the row.
            View signInCardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_add_something_to_pray_for, parent, false);

            SignInCardViewHolder signInCardViewHolder = new SignInCardViewHolder(signInCardView, mSignInReason);

            signInCardViewHolder.setOnClickListenerForTextView(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap goes to the group sign-in flow whatever the reason is, including the
                    // secure-feeds case.
                    mFragment.signInForGroups();
                }
            });

            return signInCardViewHolder;
        } else {
            // Create a new "add card" view
            View addCardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_add_something_to_pray_for, parent, false);

            AddNewCardViewHolder addNewCardViewHolder = new AddNewCardViewHolder(addCardView);

            // Set onclick for button
            addNewCardViewHolder.setOnClickListenerForTextView(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragment.addNewCardButtonOnClick();
                }
            });

            return addNewCardViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(SubjectViewHolder subjectViewHolder, int position) {

        if (subjectViewHolder instanceof HeaderViewHolder) {
            bindHeaderViewHolder((HeaderViewHolder) subjectViewHolder);
        } else if (subjectViewHolder instanceof StackViewHolder) {
            // Subtracts the header row to index the fragment's stacks. This branch is only reached
            // when no sign-in card occupies position 1.
            bindStackViewHolder((StackViewHolder) subjectViewHolder, getCardStacks().get(position - 1));
        } else if (!(subjectViewHolder instanceof SignInCardViewHolder)) { // Sign-in card is set up on creation
            ((AddNewCardViewHolder) subjectViewHolder).setFormattedAddNewCardText(mFragment.getString(R.string.Card_Add_additional_Multicard, mSubject.getName()));
        }

        // For all cards
        subjectViewHolder.setFaded(mIsFaded);
    }

    @Override
    public int getItemCount() {
        // Card stacks are hidden until sign-in completes, whatever the fragment holds.
        if (mSignInReason != SignInCardViewHolder.SignInReason.kNoneRequired) {
            return 2; // Header and sign-in card only, no cards until sign in has completed
        } else if (mFeed == null) {
            return getCardStacks().size() + 2; // Space for header and add card item (add card item doesn't apply to Feeds!)
        } else {
            return getCardStacks().size() + 1; // Space for header item only (no add card item for Feeds)
        }
    }

    /**
     * Runs once per created holder. The listeners read getAdapterPosition at click time, so they
     * stay correct after the holder is rebound or moved.
     */
    private void setupStackViewHolder(final StackViewHolder stackViewHolder) {
        // Set styles and fonts
        stackViewHolder.setTheme(mFragment.getContext().getTheme(), mFragment.getResources());
        stackViewHolder.setFontSize(mFontSize);

        // Set onclicks
        stackViewHolder.setRotateForwardsOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.stackRotateOnClick(stackViewHolder.getAdapterPosition(), CardStack.ROTATE_FORWARDS);
            }
        });

        stackViewHolder.setRotateBackwardsOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.stackRotateOnClick(stackViewHolder.getAdapterPosition(), CardStack.ROTATE_BACKWARDS);
            }
        });

        stackViewHolder.setPDFOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.pdfOnClick(stackViewHolder.getAdapterPosition());
            }
        });

        stackViewHolder.setArchivePastEventsOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores which stack was tapped and archives every unarchived past event of the
                // subject, using the same query that produces the badge count.
                mFragment.archivePastEvents(getPastEventsQueryBuilder().list());
            }
        });

        if (mFeed == null) {
            // Only non-feed subjects get tap and long-press-to-drag on the card body, so feed
            // stacks cannot be reordered.
            stackViewHolder.setCardGestureDetector(new GestureDetectorCompat(mFragment.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true claims the gesture so the detector keeps receiving events and
                    // can report taps and long presses.
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    mFragment.stackTopCardOnClick(stackViewHolder.getAdapterPosition());
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Move view to touch
                    stackViewHolder.moveViewToTouch(e);

                    mFragment.requestDrag(stackViewHolder);
                }
            }));
        } else {
            // Feed cards are read-only, so text selection replaces the tap and drag gestures.
            stackViewHolder.setCardTextIsSelectable(true);
        }
    }

    private void bindHeaderViewHolder(HeaderViewHolder headerViewHolder) {

        // Set up category title
        setCategoryForHeader(headerViewHolder);

        // Set up subject title
        setSubjectTitleForHeader(headerViewHolder);

        // Set up the image
        setupImage(headerViewHolder);
    }

    /**
     * An event card puts the formatted event time first and separates it from any text with a
     * blank line. Example: an event at 17 Nov 2017 17:23 with text "Pray" gives "17 Nov 2017
     * 17:23\n\nPray". If the text is null only the time is shown. A non-event card with null text
     * gives "", so the holder never receives null.
     */
    private String getCardText(Card card) {
        String cardText = card.getText();
        if (card.getEventTime() != null) {
            String eventInfo = formatEventTime(card.getEventTime());
            if (cardText != null) {
                String twoLineBreaks = "\n\n";
                eventInfo += twoLineBreaks + cardText;
            }
            cardText = eventInfo;
        } else {
            if (cardText == null) {
                cardText = "";
            }
        }
        return cardText;
    }

    private void setTitleImage(StackViewHolder stackViewHolder, Card card, PrayerPack pack) {
        // An event card shows an alarm icon tinted with the theme's backgroundColor attribute,
        // falling back to black. Other cards use the prayer pack's first attachment image, which
        // may be null.
        if (card.getEventTime() != null) {
            int colorAttr = R.attr.backgroundColor;

            int[] attrs = {colorAttr};
            TypedValue typedValue = new TypedValue();

            TypedArray a = getContext().obtainStyledAttributes(typedValue.data, attrs);
            int color = a.getColor(0, Color.BLACK);

            // A TypedArray must be recycled after reading so the framework can reuse it.
            a.recycle();

            Drawable drawable = getContext().getResources().getDrawable(R.drawable.alarm);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            stackViewHolder.setTitleImage(drawable, false);
        } else {
            stackViewHolder.setTitleImage(getCardTitleImageDrawable(pack), true);
        }
    }


    /**
     * Selects cards of this subject whose event time is set, not archived (Archived not 1) and
     * earlier than the current time in milliseconds. The time is read on each call, so the result
     * changes as events pass.
     */
    public QueryBuilder<Card> getPastEventsQueryBuilder() {
        return Card.getQueryBuilder(getContext()).where(CardDao.Properties.SubjectId.eq(mSubject.getId()), CardDao.Properties.EventTime.isNotNull(), CardDao.Properties.Archived.notEq(1), CardDao.Properties.EventTime.lt(new Date().getTime()));
    }

    /**
     * Returns 0 with no subject instead of running the query, which would need the subject id.
     */
    private long getPastEventsCount() {
        if(mSubject == null) {
            return 0;
        }
        return getPastEventsQueryBuilder().count();
    }

    /**
     * Only the top card of the stack is rendered; the stack contributes only its card count and
     * stacking key.
     */
    private void bindStackViewHolder(final StackViewHolder stackViewHolder, CardStack cardStack) {

        // Get the cards from the card stack
        Card card = cardStack.getTopCard();

        // Set up text
        PrayerPack pack = card.getPrayerPack(mFragment.getContext());

        // A null title is passed on as is, and setTitleRowVisibility receives it together with the
        // card count.
        String title = getCardTitle(card, pack); // Will be used to work out if we need to display the title row

        int numberOfCards = cardStack.getNumberOfCards();

        stackViewHolder.setRenderMarkdown(card.getMarkdown());
        stackViewHolder.setIsPrayerPack(pack != null);
        stackViewHolder.setIsEvent(card.getEventTime() != null);

        stackViewHolder.setTitle(title);
        setTitleImage(stackViewHolder, card, pack);
        stackViewHolder.setText(getCardText(card));
        stackViewHolder.setVideoEmbedUrl(card.getVideoEmbedUrl());
        stackViewHolder.setNumberOfCardsInStack(numberOfCards);
        stackViewHolder.setTitleRowVisibility(title, numberOfCards);

        String attachmentPath = getAttachmentPathForCard(card);
        stackViewHolder.setAttachmentPath(attachmentPath);
        // The past-events count is shown only on the stack keyed "events"; every other stack gets
        // 0.
        if(cardStack.getStackingKey().equals("events")) {
            stackViewHolder.setPastEvents(getPastEventsCount());
        } else {
            stackViewHolder.setPastEvents(0);
        }

        // Set the gesture listeners for the card title region (note there should be no overlap with other card functionality!)
        stackViewHolder.setupTitleSwipeGesture(new GestureDetectorCompat(mFragment.getContext(), new GestureDetector.SimpleOnGestureListener() {
            // Holds the vertical scroll accumulated since the last down event and is reset in
            // onDown.
            private float scrolledY;

            @Override
            public boolean onDown(MotionEvent e) {
                scrolledY = 0;
                // Stops the RecyclerView from intercepting, so horizontal swipes on the title
                // reach this detector instead of scrolling the list.
                stackViewHolder.itemView.getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrolledY += distanceY;
                // After 30 units of vertical movement in either direction, interception is handed
                // back so the list can scroll. Example: scroll distances of 12, 10 and 9 sum to 31
                // and release on the third event.
                if (Math.abs(scrolledY) >= 30) {
                    stackViewHolder.itemView.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Which is larger?
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    // Horizontal fling
                    if (velocityX < 0) {
                        // Fling to the left
                        mFragment.stackRotateOnClick(stackViewHolder.getAdapterPosition(), CardStack.ROTATE_FORWARDS);
                    } else if (velocityX > 0) {
                        // Fling to the right
                        mFragment.stackRotateOnClick(stackViewHolder.getAdapterPosition(), CardStack.ROTATE_BACKWARDS);
                    }
                }

                // Returning false leaves the fling unconsumed for other listeners.
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mFragment.stackTopCardOnClick(stackViewHolder.getAdapterPosition());
                return super.onSingleTapUp(e); // Hopefully this will allow the card view below to still receive click events
            }
        }), numberOfCards);
    }

    /**
     * Returns the card's first PDF path, or null when it has none. A later download triggers a
     * full refresh, so a rebind picks up the new path.
     */
    private String getAttachmentPathForCard(Card card) {
        final String[] attachmentPath = {null};

        // Set up PDF
        List<String> pdfPaths = card.getPDFPaths(new AttachmentListener() {
            @Override
            public void onAttachedFileDownloaded(String filepath) {
                SubjectRecyclerViewAdapter.this.notifyDataSetChanged();
            }
        });


        if (pdfPaths != null && pdfPaths.size() > 0) {
            // Then we have a pdf!
            attachmentPath[0] = pdfPaths.get(0);

        }
        return attachmentPath[0];
    }


    private void setCategoryForHeader(HeaderViewHolder headerViewHolder) {
        // A missing subject, category or category name shows the localized "deleted" label.
        if (mSubject == null || mSubject.getCategory() == null || mSubject.getCategory().getName() == null) {
            headerViewHolder.setCategoryTitle(mFragment.getString(R.string.deleted));
        } else {
            headerViewHolder.setCategoryTitle(mSubject.getCategory().getName());
        }
    }

    private void setSubjectTitleForHeader(HeaderViewHolder headerViewHolder) {
        // If we have a feed, show feed name
        if (mFeed != null && mFeed.getName() != null) {
            headerViewHolder.setSubjectTitle(mFeed.getName());
        } else {
            if (mSubject == null || mSubject.getName() == null) {
                headerViewHolder.setSubjectTitle(" ");
            } else {
                headerViewHolder.setSubjectTitle(mSubject.getName());
            }
        }
    }

    private void setupImage(HeaderViewHolder headerViewHolder) {
        // The fragment loads the image into the header's view, and its result controls whether
        // that view is visible.
        headerViewHolder.setSubjectImageVisibility(mFragment.setUpLayeredImage(headerViewHolder.getSubjectImage()));
    }

    private Context getContext() {
        // Comes from the fragment's activity, so it is null while the fragment is detached;
        // callers here assume an attached fragment.
        return mFragment.getActivity();
    }

    @Nullable
    private Drawable getCardTitleImageDrawable(PrayerPack pack) {

        // Set no image / clear existing image
        Drawable titleImageDrawable = null;

        // Check that the card has a pray pack to extract image from
        if (pack != null && !pack.getAttachments().isEmpty()) {

            List<Attachment> attachments = pack.getAttachments();

            Attachment attachment = attachments.get(0);

            if (attachment == null) {
                Log.w(TAG, "Attachment is null");
                return null;
            }

            try {
                String filePath = Attachment.requestAndVerifyLocalPath(attachment, null);

                if (filePath.startsWith("android.resource://")) {
                    Uri filePathUri = Uri.parse(filePath);
                    String fileName = filePathUri.getLastPathSegment();
                    // This is a drawable
                    Log.v(TAG, "Image is drawable " + fileName);

                    int imageResourceId = 0;
                    try {
                        // getIdentifier returns 0 when the name is unknown, which, like the caught
                        // exception, leaves no image.
                        imageResourceId = getContext().getResources().getIdentifier(getContext().getPackageName() + ":drawable/" + fileName, null, null);
                    } catch(ArrayIndexOutOfBoundsException e) {
                        // Treated as no image found
                    }
                    if (imageResourceId > 0) {
                        titleImageDrawable = getContext().getResources().getDrawable(imageResourceId);
                    }
                } else {
                    File file = new File(filePath);
                    // A file not yet on disk yields no image; a later rebind can pick it up once
                    // it exists.
                    if (file.exists()) {
                        // Looks like we've successfully downloaded this one

                        InputStream s = null;
                        Uri uri = Uri.fromFile(file);
                        s = getContext().getContentResolver().openInputStream(uri);

                        // Create drawable
                        Drawable drawable = new BitmapDrawable(mFragment.getResources(), s);

                        // Close resources
                        s.close();

                        Log.v(TAG, "Succesfully grabbed image, about to return it - " + filePath);
                        titleImageDrawable = drawable;

                    } else {
                        Log.v(TAG, "Attachment file does not exist - " + filePath);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "Failed to load image for card: " + e);
            }
        } else {
            Log.w(TAG, "PrayerPack null or attachments empty");
        }

        return titleImageDrawable;
    }

    /**
     * Feed cards are titled by their schedule. A full date prints like "1 April 2020"; otherwise a
     * positive day of month uses a format string, and with neither there is no title. Non-feed
     * cards check in order: an event (its title, or a generic event label), a shared-list card
     * (the updated line, which may be null), then the prayer pack name.
     */
    private String getCardTitle(Card card, PrayerPack pack) {

        if (mFeed != null) {
            // If the card has a feed schedule date set, display it
            if (card.getFeedScheduleDate() != null) {
                return new SimpleDateFormat("d MMMM yyyy").format(card.getFeedScheduleDate());
            } else if (card.getFeedScheduleDayOfMonth() != null && card.getFeedScheduleDayOfMonth() > 0) {
                return mFragment.getString(R.string.Feed_day_of_month_format_Android, card.getFeedScheduleDayOfMonth());
            } else {
                // No schedule, so no card title
                return null;
            }

        } else {

            if (card.getEventTime() != null) {
                if (card.getTitle() != null && card.getTitle().length() > 0) {
                    return card.getTitle();
                } else {
                    return getContext().getString(R.string.Add_content_type_Event);
                }
            }

            // If we have a shared list card, return a localized "updated" line with the modification date
            if (card.isSharedListCard()) {
                return formatSharedListUpdatedBy(card);
            }

            if (pack != null) {
                return pack.getName();
            } else {
                return null;
            }
        }
    }

    /**
     * The pattern uses the default locale explicitly, so month abbreviations follow the device
     * language.
     */
    private String formatEventTime(Date eventTime) {
        // e.g. 17 Nov 2017 17:23 (locale specific with localised month)
        return new SimpleDateFormat("d MMM yyyy HH:mm", Locale.getDefault()).format(eventTime); // Want this locale specific rather than use of string resource
    }

    @Nullable
    private String formatSharedListUpdatedBy(Card card) {
        if (card.getLastModified() == null || card.getUpdatedBy() == null || card.getUpdatedBy().length() <= 0) {
            return null;
        }

        // e.g. 1 Apr 2020 00:00
        String date = new SimpleDateFormat("d MMM yyyy HH:mm").format(card.getLastModified());
        return mFragment.getString(R.string.Shared_list_updated_line, date);
    }

    private List<CardStack> getCardStacks() {
        return mFragment.getCardStacks();
    }

    /**
     * Returns the value just stored, so a caller can chain on it.
     */
    public boolean setIsFaded(boolean isFaded) {
        mIsFaded = isFaded;
        notifyDataSetChanged();
        return mIsFaded;
    }

    public void notifyHeaderChanged() {
        // Position 0 is always the header, so only that row is rebound.
        notifyItemChanged(0);
    }

    // Callbacks from touch / gestures
    @Override
    public void onCardStackSelectedForMove(StackViewHolder moveViewHolder) {
        moveViewHolder.startMoving();
    }

    @Override
    public void onCardStackFinishedWithMove(StackViewHolder moveViewHolder) {
        moveViewHolder.finishMoving();
        // The fragment is told once per drag, after the holder leaves its moving state.
        mFragment.cardStackMovesFinished();
    }

    @Override
    public void onCardStackMoved(StackViewHolder moveViewHolder, int toPosition) {
        // Ensure the card stack is moved into a gap (below the header and above the last item). ToPosition is in recyclerview coordinates
        if (toPosition <= 0 || toPosition >= getItemCount() - 1) {
            return;
        }

        int fromPosition = moveViewHolder.getAdapterPosition();

        // Move item in adapter
        notifyItemMoved(fromPosition, toPosition);

        // Converts to stack indexes by removing the header offset. Example: moving from position 2
        // to 3 becomes cardStackMoved(1, 2).
        mFragment.cardStackMoved(fromPosition - 1, toPosition - 1);

        moveViewHolder.itemView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

    }

    @Override
    public void onCardStackSelectedForMerge(StackViewHolder dragViewHolder, StackViewHolder mergeWithViewHolder) {
        dragViewHolder.itemView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    }

    @Override
    public void onCardStacksMerged(final StackViewHolder dragViewHolder, final StackViewHolder targetViewHolder) {
        // Merge dragged stack into target stack
        int fromPosition = dragViewHolder.getAdapterPosition() - 1;
        int toPosition = targetViewHolder.getAdapterPosition() - 1;

        if (fromPosition < 0 || toPosition < 0) {
            Log.v(TAG, "Can't merge from " + fromPosition + " to " + toPosition + " because < 0");
            return;
        }

        // The fragment's data is combined before the adapter is notified, so the counts match when
        // the RecyclerView re-queries them.
        mFragment.cardStacksCombined(fromPosition, toPosition);

        Toast.makeText(mFragment.getContext(), "Stacks combined", Toast.LENGTH_SHORT).show();

        // Remove the dragged stack and refresh the target stack
        try {
            notifyItemRemoved(dragViewHolder.getAdapterPosition());
            notifyItemChanged(targetViewHolder.getAdapterPosition());
        } catch (IllegalStateException e) {
            Log.v(TAG, "IllegalStateException removing item " + dragViewHolder.getAdapterPosition() + ": " + e);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        notifyItemRemoved(dragViewHolder.getAdapterPosition());
                        notifyItemChanged(targetViewHolder.getAdapterPosition());
                    } catch (IllegalStateException e2) {
                        // Second attempt failed -- just redraw the entire list
                        Log.v(TAG, "IllegalStateException 2 removing item" + dragViewHolder.getAdapterPosition() + ": " + e2);
                        // A full refresh is the fallback because it re-reads every position from
                        // the fragment's already updated stacks.
                        notifyDataSetChanged();
                    }
                }
            }, 100); // 100 milliseconds (0.1 seconds)
        }

        // Provide feedback for merge
        dragViewHolder.itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    }


}
