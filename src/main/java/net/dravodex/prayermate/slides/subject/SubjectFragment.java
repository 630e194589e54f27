/*
 * Shows one subject as a header followed by a list of card stacks, and turns taps, long presses,
 * drags and returned activity results into changes to those stacks and their cards. onCreateView
 * loads the subject from the arguments, builds mCardStacks and sets up a RecyclerView whose
 * adapter calls back into this fragment through the click and drag listener interfaces.
 * mCardStacks is the in-memory list that every handler edits. Stack index i sits at adapter
 * position i + 1 because position 0 is the header, so handlers add or subtract one when
 * converting. Reorder, merge and split operations give every stack a new stored order inside a
 * sync manager start/stop pair. Editors, pickers, cropping and category selection run as separate
 * activities whose results come back through onActivityResult, which always ends by rebuilding the
 * action bar menu.
 */
package net.dravodex.prayermate.slides.subject;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.amlcurran.showcaseview.targets.ViewTarget;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.dravodex.prayermate.Constants;
import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.MainScrollView;
import net.dravodex.prayermate.MainSwipeRefreshLayout;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RowsAdapter2;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.activities.base.PMFragmentActivity;
import net.dravodex.prayermate.attachments.FileAttacher;
import net.dravodex.prayermate.attachments.PDFViewer;
import net.dravodex.prayermate.auth.presentation.SignInActivity;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.gallery.GalleryActivity;
import net.dravodex.prayermate.onboarding.CoachMarksManager;
import net.dravodex.prayermate.onboarding.OnboardingUtils;
import net.dravodex.prayermate.orm.AttachmentListener;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.selectors.CategorySelectorActivity;
import net.dravodex.prayermate.settings.EventEditorActivity;
import net.dravodex.prayermate.settings.SubjectActionController;
import net.dravodex.prayermate.slides.PrayerSlideFragment;
import net.dravodex.prayermate.slides.SubjectContainer;
import net.dravodex.prayermate.slides.subject.viewholders.StackViewHolder;
import net.dravodex.prayermate.twwy.TwwyIntroActivity;
import net.dravodex.prayermate.util.MenuProvider;
import net.dravodex.prayermate.util.ShareUtils;

/**
 * Serves as the adapter's listener for header, stack and attachment clicks, as the drag source for
 * the stack touch helper, and as the receiver of late photo-download notices passed in by the
 * subject.
 */
public class SubjectFragment extends PrayerSlideFragment
        implements AttachmentListener, SubjectClickListener, CardStackDragListener {

    public static final String TAG = "MainActivity";
    public final static String CATEGORY_ID_EXTRA = "cid";
    /**
     * Request code for the category selector started by subjectCategoryOnClick; its result is read
     * under the same code in onActivityResult.
     */
    private static final int CHANGE_CATEGORY_RQ = 123;

    // this card would be the result of the activity for picking a file
    // if it is null, a new card will be created after the file has been saved
    private Card mCardToAttachTo;

    /**
     * Loaded in onCreateView from the "subject_id" argument. When it is null, the stack list is
     * empty and configureRecyclerView returns before creating the list.
     */
    private Subject mSubj;

    private View mRootView;

    /**
     * Container of the onboarding notice; setupNotice shows or hides it, and its dismiss handler
     * and pre-draw listener read it again later.
     */
    private LinearLayout noticeHolder;

    private RecyclerView mRecyclerView;
    /**
     * Created once by configureRecyclerView together with the touch helper below, which is
     * attached to the same RecyclerView so that requestDrag can start drags on its holders.
     */
    private SubjectRecyclerViewAdapter mSubjectAdapter;
    private ItemTouchHelper mCardStackTouchHelper;

    /**
     * Registered in onCreateView. addPhoto launches it, and its callback passes the chosen image
     * on to cropping.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia;

    /**
     * Stacks in display order. The stack at index i is drawn at adapter position i + 1, and
     * handlers that receive adapter positions subtract one before indexing here.
     */
    private List<CardStack> mCardStacks;
    // flag to force image to be reloaded
    boolean mImagesHaveChanged = false;
    /**
     * Raised during view setup; onAttachedFileDownloaded reads it to choose between redrawing the
     * header and leaving mImagesHaveChanged raised for setUpLayeredImage.
     */
    boolean mViewsCreated = false;


    // Prevent clicking on a card while it is being edited,
    // because the first click can cause the edit screen to display again
    // if the user swipes it closed before the animation is finished
    boolean mIsEditingCard = false;

    /**
     * This is used with the feed to fall back on cards from other days
     * when there are no cards for today.
     */
    private boolean mFallBackToFeedCardsFromOtherDays = false;

    /**
     * Request codes for runtime permission prompts; each one is matched in
     * onRequestPermissionsResult to resume the action that asked for it.
     */
    private final static int REQUEST_PERMISSION_REMOVE_ATTACH = 150;
    private final static int REQUEST_PERMISSION_REMOVE_PHOTO = 151;
    private final static int REQUEST_PERMISSION_SAVE_PHOTO = 152;
    private final static int REQUEST_PERMISSION_SAVE_ATTACH = 153;
    private final static int REQUEST_PERMISSION_SEND_MESSAGE = 154;
    private final static int REQUEST_PERMISSION_VIEW_ATTACH = 155;

    /**
     * Adapter position (header counted) of the card whose attachment removal is waiting on a
     * permission; continueRemovingAttachmentFromCardAfterPermissions consumes and clears it.
     */
    private Integer deletingPDFFromCardPosition = null;
    /**
     * Path of the PDF to open once the view permission is granted; it is cleared after the PDF is
     * opened.
     */
    private String viewingPDFPath = null;

    /**
     * Taken from the "isFirstPrayerSession" argument. When true, setupNotice may show the
     * onboarding notice even if cards of the subject have already been seen.
     */
    private boolean isFirstPrayerSession;

    public long getSubjectId() {
        // Returns 0 when no subject is loaded; the onboarding checks in setupNotice receive that
        // value as the subject id.
        return mSubj == null ? 0 : mSubj.getId();
    }

    /**
     * Loads the newest photo path of the subject into the image view as a CrossFadeDrawable and
     * starts its fade cycle. Returns false, leaving the view unchanged, when there is no path, the
     * file or resource cannot be opened, or decoding runs out of memory.
     */
    protected boolean setUpLayeredImage(ImageView iv) {
        List<String> paths;

        Log.v(TAG, "calling getPhotoPaths");
        // Cleared before asking for paths, so that a raise during getPhotoPaths (which gets this
        // fragment as its listener) can be told apart from an older one.
        mImagesHaveChanged = false;

        paths = mSubj.getPhotoPaths(this, true);

        Log.v(TAG, "getPhotoPaths has returned");

        // getPhotoPaths may report a finished download through onAttachedFileDownloaded while it
        // runs. The flag then causes one more lookup, so the freshly downloaded file is the one
        // decoded.
        if (mImagesHaveChanged) {
            // the subject has downloaded the photo at the last minute
            // regrab the photo paths.
            mImagesHaveChanged = false;
            paths = mSubj.getPhotoPaths(this, true);
        }

        boolean success = true;
        String lastPath = null;
        List<Drawable> bitmaps = new ArrayList<Drawable>();
        Log.v(TAG, "Card has " + paths.size() + " image URI(s)");
        if (paths.size() > 0) {
            // only the last one is used
            lastPath = paths.get(paths.size() - 1);

            // Android resource URIs are opened through the content resolver. Any other path is
            // treated as a file path and read only if the file exists, so a photo not yet
            // downloaded leaves inputStream null and the method returns false.
            Uri imageUri = Uri.parse(lastPath);
            InputStream inputStream = null;
            if (lastPath.startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE + "://")) {
                try {
                    inputStream = getActivity().getContentResolver().openInputStream(imageUri);
                } catch (FileNotFoundException e) {
                    // fall back to colour image
                    Log.v(TAG, "Failed to load image for card.");
                }
            } else {
                // do not try to load the image if it isn't downloaded
                File f = new File(imageUri.getPath());
                if (f.exists()) {
                    try {
                        inputStream = new FileInputStream(f);
                    } catch (FileNotFoundException e) {
                        // fall back to colour image
                        Log.v(TAG, "Failed to load image for card.");

                    }

                }
            }

            try {
                if (inputStream != null) {

                    // bitmaps is still empty at this point, so after the add it holds exactly one
                    // drawable in either branch; the cross-fade then has a single layer and draws
                    // it without animating.
                    if (mSubj.getFeedId() != null) {
                        bitmaps.clear();

                    }

                    bitmaps.add(new BitmapDrawable(getResources(), BitmapFactory.decodeStream(inputStream)));

                } else {
                    success = false;
                }

            } catch (OutOfMemoryError e) {
                // A photo too large to decode into memory ends here, and the method returns false
                // instead of letting the error escape, so the header keeps its fallback look.
                Log.v(TAG, "Out of memory converting image");
                success = false;
            } finally {
                // Closing is done in finally so that the stream is released after a successful
                // decode, after a failed one and after an out-of-memory error alike.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.v(TAG, "Failed to close image stream.");
                    }
                }
            }
        } else {
            success = false;
        }


        if (success) {
            // Copies the collected drawables into the array form that the LayerDrawable
            // constructor takes.
            Drawable img[] = new Drawable[bitmaps.size()];
            for (int j = 0; j < bitmaps.size(); j++) {
                img[j] = bitmaps.get(j);
            }

            CrossFadeDrawable drawable = new CrossFadeDrawable(img);
            iv.setImageDrawable(drawable);
            // The tag holds the URI that was shown; viewPhoto reads it to open the full image. It
            // is set only on success, so a view that failed to load keeps its previous tag.
            iv.setTag(Uri.parse(lastPath));

            // Fades over 1000 ms, then holds each layer for 5000 ms before the next fade. With a
            // single layer, draw ignores these timings.
            drawable.startTransition(1000, 5000);
        }

        // Cleared again so that a download notice arriving while decoding does not cause a
        // needless second lookup on the next call.
        mImagesHaveChanged = false;

        return success;

    }

    // Called when an attached file of the subject is available
    @Override
    public void onAttachedFileDownloaded(String filename) {

        // A null filename means nothing was downloaded and is ignored before any view state is
        // read. Once views exist the header is redrawn so it picks up the new image; before that,
        // the flag is left raised for setUpLayeredImage to query the paths again.
        Log.v(TAG, "SUBJECTFRAG - onAttachedFileDownloaded called");
        if (filename == null)
            return; // no file to load, doesn't matter if Views or anything are created yet!

        if (mViewsCreated) {
            mSubjectAdapter.notifyHeaderChanged();
        } else {
            mImagesHaveChanged = true;
            Log.v(TAG, "SUBJECTFRAG - leaving a wee note that the images have come in");
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        Bundle args;

        Log.v(TAG, "SUBJECTFRAG - starting onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.subject_fragment, container,
                false);

        mRootView = rootView;

        // A chosen image goes to runCropImage and the header is redrawn straight away; the cropped
        // file is attached to the subject later, when REQUEST_CROP_IMAGE returns in
        // onActivityResult.
        pickMedia =
                registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                    // Callback is invoked after the user selects media items or closes the
                    // photo picker.
                    if (uri != null) {
                        Log.d("PhotoPicker", "Selected URI: " + uri);
                        runCropImage(uri);
                        mSubjectAdapter.notifyHeaderChanged();
                    } else {
                        Log.d("PhotoPicker", "No media selected");
                    }
                });

        // Defaults used when the fragment has no arguments: subject id 0 and no stack to scroll
        // to.
        long subjectId = 0;
        String initialStack = null;
        if ((args = getArguments()) != null) {
            subjectId = args.getLong("subject_id");
            // "feed_other_days_fallback" lets createCardStacks fall back to feed cards from other
            // days when today has none.
            mFallBackToFeedCardsFromOtherDays = args.getBoolean("feed_other_days_fallback", false);

            // Stacking key of the card stack to scroll to
            String scrollTo = args.getString("stack");
            if (scrollTo != null) {
                initialStack = scrollTo;
            }

            isFirstPrayerSession = args.getBoolean("isFirstPrayerSession", false);

        }

        Log.v(TAG, "SUBJECTFRAG - finished creating view");

        // Set before the subject and adapter are created. From here on, onAttachedFileDownloaded
        // redraws the header instead of raising mImagesHaveChanged.
        mViewsCreated = true;

        // Forwards scroll events of the card scroller to the activity's pull-to-refresh layout;
        // this is skipped when either view is missing.
        MainScrollView scrollView = (MainScrollView) rootView.findViewById(R.id.cardscroller);
        MainSwipeRefreshLayout ptr = (MainSwipeRefreshLayout) getActivity().findViewById(R.id.refresher);
        if (scrollView != null && ptr != null) {
            scrollView.setScrollViewListener(ptr);
        }

        // The subject is loaded and its stack data checked before the stacks are built, because
        // createCardStacks reads stacks from it. configureRecyclerView then needs both mSubj and
        // the stack list in place.
        mSubj = Subject.getSubject(getActivity(), subjectId);
        if (mSubj != null)
            mSubj.checkIntegrityOfCardStacks(getContext());
        createCardStacks();
        configureRecyclerView();



        // Feeds get no paste context menu; configureRecyclerView also leaves out the long-press
        // listener for them.
        if (mRecyclerView != null) {
            if (!isFeed()) {
                registerForContextMenu(mRecyclerView);
            }
        }

        // Runs after the RecyclerView exists, because scrollToCard calls smoothScrollToPosition on
        // it. With no subject the stack list is empty, so nothing is scrolled and the missing
        // RecyclerView is never touched.
        if (initialStack != null) {
            scrollToStack(initialStack);

        }

        // The notice check needs the "isPrayerSession" argument, which counts as false when there
        // are no arguments.
        setupNotice(rootView, args != null && args.getBoolean("isPrayerSession", false));

        return rootView;
    }

    /**
     * Scrolls to the first stack whose stacking key equals the given key; an unknown key does
     * nothing.
     */
    private void scrollToStack(String stackingKey) {
        for (CardStack stack : getCardStacks()) {
            if (stack.getStackingKey().equals(stackingKey)) {
                scrollToCard(stack.getTopCard());
                break;
            }
        }
    }

    /**
     * Can be called more than once: the RecyclerView setup and the adapter are created only on the
     * first call, while the faded state is recomputed on every call. Returns at once when no
     * subject is loaded.
     */
    private void configureRecyclerView() {

        if (mSubj == null) {
            return;
        }

        if (mRecyclerView == null) {
            mRecyclerView = mRootView.findViewById(R.id.cards);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            // does not make sense to paste into feed
            if (!isFeed()) {
                // The touch listener watches for long presses that open the paste context menu.
                mRecyclerView.setOnTouchListener(getLongPressHandler());
            }

        }

        if (mSubjectAdapter == null) {
            SubjectContainer container = (SubjectContainer) getActivity();
            // The adapter takes its font sizes from the hosting activity, which must implement
            // SubjectContainer.
            mSubjectAdapter = new SubjectRecyclerViewAdapter(this, mSubj, container.getFontSize(), container.getTitleFontSize());
            CardStackMoveCallback callback =
                    CardStackMoveCallback.create(mSubjectAdapter);
            // The touch helper handles drags on the list; requestDrag later starts a drag for a
            // given view holder through it.
            mCardStackTouchHelper = new ItemTouchHelper(callback);
            mCardStackTouchHelper.attachToRecyclerView(mRecyclerView);

            mRecyclerView.setAdapter(mSubjectAdapter);
        }

        // Fading applies only when the host is MainActivity. A subject with no category counts as
        // hidden and is faded as well.
        if (getActivity() instanceof MainActivity) {
            // Fade out cards belonging to hidden categories in multi-card view
            Category category = mSubj.getCategory();
            mSubjectAdapter.setIsFaded(
                    category == null || !category.getVisible());
        }
    }

    /**
     * Returns a touch listener that records the coordinates of each touch and feeds the event to a
     * gesture detector. A long press then opens the context menu at the recorded point on API 24
     * and later, and without coordinates before that.
     */
    private View.OnTouchListener getLongPressHandler() {
        return new View.OnTouchListener() {
            float mLastTouchX;
            float mLastTouchY;

            final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getActivity(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {

                            // only respond to the long press if there is text to paste
                            String text = getTextToPaste();
                            // The menu opens only when the clipboard holds non-empty text, since
                            // its paste action, handled in onContextItemSelected, adds that text
                            // as a new card.
                            if (text != null && text.length() != 0) {
                                if (Build.VERSION.SDK_INT >= 24) {
                                    mRecyclerView.showContextMenu(mLastTouchX, mLastTouchY);
                                } else {
                                    mRecyclerView.showContextMenu();
                                }
                            }
                        }
                    });

            {
                // Instance initializer of the anonymous listener; it turns on long-press detection
                // as soon as the detector is built.
                gestureDetector.setIsLongpressEnabled(true);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Coordinates of the latest event are stored here and later used as the anchor
                // when the context menu opens.
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();

                gestureDetector.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the RecyclerView still scrolls
                // and its items still receive their touches.
                return false;
            }
        };
    }

    /**
     * Adds the clipboard text as a new card without opening the editor; missing or empty text adds
     * nothing.
     */
    private void pasteNewCard() {
        String text = getTextToPaste();
        if (text != null && text.length() != 0) {
            addNewCardToSubject(text, false);
        }
    }

    /**
     * Returns the first clipboard item coerced to text, or null when the clipboard holds no clip
     * or a clip with no items.
     */
    private String getTextToPaste() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            return clipData.getItemAt(0).coerceToText(getActivity()).toString();
        }
        return null;
    }

    // this function configures the activity's action bar
    private void configureMenu() {
        // Action bar stuff
        MenuProvider fragmentActivity = (MenuProvider) getActivity();
        // The host activity must implement MenuProvider. Its menu is cleared and handed back to
        // restoreMenu, which receives null when the activity has no menu yet.
        Menu menu = fragmentActivity.getMenu();
        if (menu != null)
            menu.clear();
        fragmentActivity.restoreMenu(menu);
    }

    /**
     * Rebuilds mCardStacks from stored data. Without a subject the list is empty. For a feed,
     * today's cards are grouped into stacks, or cards from other days when today has none and the
     * fallback argument was set. Otherwise the subject's own stacks are used.
     */
    private void createCardStacks() {
        if (mSubj == null) {
            mCardStacks = new ArrayList<>();
        }
        else if (isFeed()) {
            List<Card> feedCards = mSubj.getFeedCardsForToday(getContext());
            if (feedCards.isEmpty() && mFallBackToFeedCardsFromOtherDays) {
                feedCards = mSubj.getFallbackFeedCards(getContext());
            }
            mCardStacks = CardStack.getCardStacksFromCards(feedCards);
        } else {
            mCardStacks = mSubj.getCardStacks(getContext());
        }
    }

    @Override
    public List<Card> getVisibleCards() {
        // Returns the top card of each stack in display order. Each stack contributes only its
        // front card, however many cards lie below it.
        List<Card> cards = new ArrayList<>(mCardStacks.size());
        for (CardStack stack : mCardStacks) {
            cards.add(stack.getTopCard());
        }
        return cards;
    }

    /**
     * Opens sign-in and waits for a result under SIGN_IN_FOR_SHARED_LIST_JOIN; the extras bundle
     * it attaches is empty.
     */
    public void signInForGroups() {
        getPrayerMateApplication().analyticsEvent("Group_Subject_Sign_in");

        Intent intent = new Intent();
        Bundle extras = new Bundle();

        intent.putExtras(extras);

        intent.setClass(getContext(), SignInActivity.class);

        startActivityForResult(intent, Constants.SIGN_IN_FOR_SHARED_LIST_JOIN);
    }

    @Override
    public void addNewCardButtonOnClick() {
        // Builds the "add content" chooser. Each item's index is the list size at the moment it is
        // created, so indices run from 0 for the header through the last option and equal list
        // positions.
        List<Item2> menuOptions = new ArrayList<>();

        // Add the section heading
        Item2 header = new Item2(getString(R.string.Add_content_Select_type), menuOptions.size(), Item2.EditItemType.ItemWithLabel);
        header.leftMargin = 25;
        // The header has no click handler, so showActionChooser ignores taps on it.
        menuOptions.add(header);

        Item2 card = new Item2(getString(R.string.Add_content_type_Card), menuOptions.size(), Item2.EditItemType.Item);
        card.iconName = "compose_black";
        card.iconType = Item2.IconType.Drawable;
        card.leftMargin = 25;
        card.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int selectedIndex, View view) {
                addNewCardToSubject();
            }
        };
        menuOptions.add(card);

        Item2 event = new Item2(getString(R.string.Add_content_type_Event), menuOptions.size(), Item2.EditItemType.Item);
        event.iconName = "alarm";
        event.iconType = Item2.IconType.Drawable;
        event.leftMargin = 25;
        event.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int selectedIndex, View view) {
                addNewEventToSubject();
            }
        };
        menuOptions.add(event);

        Item2 prayerPack = new Item2(getString(R.string.Add_content_type_Prayer_pack), menuOptions.size(), Item2.EditItemType.Item);
        prayerPack.iconName = "baseline_collections_bookmark_black_24";
        prayerPack.iconType = Item2.IconType.Drawable;
        prayerPack.leftMargin = 25;
        prayerPack.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int selectedIndex, View view) {
                selectPrayerPackForSubject();
            }
        };
        menuOptions.add(prayerPack);

        Item2 twwy = new Item2(getString(R.string.Add_content_type_TWWY), menuOptions.size(), Item2.EditItemType.Item);
        twwy.subtitle = getString(R.string.Add_content_type_TWWY_Subtitle);
        twwy.iconName = "twwy_step_image_1_transparent";
        twwy.iconType = Item2.IconType.Drawable;
        twwy.leftMargin = 25;
        twwy.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int selectedIndex, View view) {
                selectTWWYForSubject();
            }
        };
        menuOptions.add(twwy);

        // PDF attachments are offered only for subjects that are not part of a shared list.
        if (mSubj != null && !mSubj.isSharedListSubject()) {
            Item2 attachment = new Item2(getString(R.string.Add_content_type_PDF), menuOptions.size(), Item2.EditItemType.Item);
            attachment.iconName = "baseline_attach_file_black_24";
            attachment.iconType = Item2.IconType.Drawable;
            attachment.leftMargin = 25;
            attachment.onClick = new Item2.OnItemClickedListener() {
                @Override
                public void OnClick(int selectedIndex, View view) {
                    addAttachment();
                }
            };
            menuOptions.add(attachment);
        }

        // mSubj must be loaded here, since its name is the dialog title.
        showActionChooser(mSubj.getName(), menuOptions);
    }


    /**
     * Opens a system chooser over openable PDF documents. The result comes back under
     * CHOOSE_ATTACHMENT and is saved by saveAttachment, either onto mCardToAttachTo or onto a new
     * card.
     */
    private void addAttachment() {
        Intent fileChooser = new Intent(Intent.ACTION_GET_CONTENT, null);
        fileChooser.setType("application/pdf");
        fileChooser.addCategory(Intent.CATEGORY_OPENABLE);

        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, fileChooser);
        chooser.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.choose_attachment));

        startActivityForResult(chooser, Constants.CHOOSE_ATTACHMENT);
    }

    /**
     * Attaches the PDF at uri. When replaceAttachmentOnCard set mCardToAttachTo, that card is used
     * and the field is cleared. Otherwise a new card is created at stack order mCardStacks.size()
     * and marked markdown when every existing card is. The list changes only when showMessage is
     * true: a new card is appended as its own stack, and an existing card triggers a full redraw.
     */
    public void saveAttachment(Uri uri, boolean showMessage) {
        FileAttacher fileAttacher = new FileAttacher(getActivity());

        // Captured before the field is cleared below, so the success branch still knows whether a
        // card was created.
        boolean newCard = (mCardToAttachTo == null);

        Card newCardForAttachment;
        if (mCardToAttachTo != null) {
            newCardForAttachment = mCardToAttachTo;
            mCardToAttachTo = null;
        } else {
            boolean isMarkdownCardList = isMarkdownEnabled();
            newCardForAttachment =
                    Card.createCardForSubject(getContext(), mSubj, mCardStacks.size());
            if (isMarkdownCardList) {
                newCardForAttachment.setMarkdown(true);
                newCardForAttachment.update();
            }
        }
        if (fileAttacher.attachPDFToCard(uri, newCardForAttachment, true)) {
            if (showMessage) {
                MainActivity.showHelpMessage(getActivity(),
                        getString(R.string.Attachment_saved_title),
                        getString(R.string.subjects_attachment_saved_ok));

                if (newCard) {
                    displayNewCard(newCardForAttachment, false);
                } else if (mSubjectAdapter != null) {
                    mSubjectAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // On failure the error dialog is shown whatever showMessage is.
            MainActivity.showHelpMessage(getActivity(), getString(R.string.error),
                    getString(R.string.subjects_attachment_saved_error));
        }
    }

    /**
     * Called by a stack's view holder to start a drag through the touch helper. The helper exists
     * once configureRecyclerView has run with a loaded subject.
     */
    @Override
    public void requestDrag(StackViewHolder holder) {
        mCardStackTouchHelper.startDrag(holder);
    }

    @Override
    public void cardStackMoved(int fromPosition, int toPosition) {
        // Moves one stack inside the in-memory list only; the stored orders are written later by
        // cardStackMovesFinished. The positions are used directly as indices into mCardStacks.
        // Example: stacks [A, B, C] with fromPosition 0 and toPosition 2 become [B, C, A].
        Log.v(TAG, "Card moved from " + fromPosition + " to " + toPosition);

        CardStack stack = mCardStacks.get(fromPosition);
        mCardStacks.remove(fromPosition);
        mCardStacks.add(toPosition, stack);
    }

    @Override
    public void cardStacksCombined(int fromPosition, int toPosition) {
        // Merges the stack at fromPosition into the one at toPosition, drops the emptied stack and
        // gives every remaining stack its list index as order. Both stacks are fetched before the
        // removal, because removing fromPosition shifts later indices down by one. Example:
        // merging index 0 into index 2 of [A, B, C] leaves [B, C with A] with orders 0 and 1.
        PrayerMateApplication app = getPrayerMateApplication();
        if (app != null) {
            app.analyticsEvent("Merge_stacks");
        }
        CardStack first = mCardStacks.get(fromPosition);
        CardStack second = mCardStacks.get(toPosition);

        // The merge and the renumbering run between startConcatenatingUpdates and
        // stopConcatenatingUpdates. Any new stored change here belongs inside that pair, and each
        // start needs its matching stop.
        if (getSyncManager() != null) {
            getSyncManager().startConcatenatingUpdates();
        }

        // Merge the first stack into the second one
        second.mergeWith(first);

        // Remove the first stack
        mCardStacks.remove(fromPosition);

        // Update stack order
        for (int i = 0; i < mCardStacks.size(); i++) {
            mCardStacks.get(i).updateStackOrder(i);
        }

        if (getSyncManager() != null) {
            getSyncManager().stopConcatenatingUpdates();
        }

    }

    @Override
    public void cardStackMovesFinished() {
        // Runs when a drag ends. It stores the in-memory order built up by cardStackMoved by
        // giving every stack its list index as order, inside the same sync manager start/stop pair
        // as the merge.
        if (getSyncManager() != null) {
            getSyncManager().startConcatenatingUpdates();
        }

        for (int i = 0; i < mCardStacks.size(); i++) {
            mCardStacks.get(i).updateStackOrder(i);
        }

        if (getSyncManager() != null) {
            getSyncManager().stopConcatenatingUpdates();
        }
    }

    @Override
    protected PrayerMateApplication getPrayerMateApplication() {
        // Returns null once the fragment is detached from its activity; the host must be a
        // PMFragmentActivity.
        PMFragmentActivity activity = (PMFragmentActivity) getActivity();

        if (activity != null) {
            return activity.getPrayerMateApplication();
        } else {
            return null;
        }
    }

    /**
     * A new card inherits markdown only when the subject already has cards and every one of them
     * is markdown; a subject with no cards gives false. Example: three cards, one of them plain,
     * give false.
     */
    protected boolean isMarkdownEnabled() {
        boolean isMarkdownCardList;
        if (mSubj.getCards().isEmpty()) {
            isMarkdownCardList = false;
        } else {
            isMarkdownCardList = true;
            for (Card card : mSubj.getCards()) {
                if (!card.getMarkdown()) {
                    isMarkdownCardList = false;
                    break;
                }
            }
        }
        return isMarkdownCardList;
    }

    /**
     * Appends the card as a new stack at the end and scrolls to it. With showEditor, the editor
     * opens 300 ms later for the last stack index, on the UI thread.
     */
    protected void displayNewCard(Card newCardForAttachment, boolean showEditor) {
        CardStack stack = new CardStack(newCardForAttachment);

        // After the add, mCardStacks.size() equals the new stack's adapter position: with three
        // stacks before, the new one has index 3 and shows at position 4, which is the position
        // the insert notification below passes.
        mCardStacks.add(stack);

        Log.v(TAG, "Card created: " + newCardForAttachment.getId() + ", text: " + newCardForAttachment.getText() +
                ", stacking key: " +  newCardForAttachment.getStackingKey());

        // item+1 because header is there, see onCreateViewHolder
        mSubjectAdapter.notifyItemInserted(mCardStacks.size());
        mRecyclerView.smoothScrollToPosition(mSubjectAdapter.getItemCount()-1);

        if (showEditor) {
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The index is read when the runnable runs, 300 ms later, so it targets
                    // whatever stack is last at that moment.
                    startEditCardActivity(mCardStacks.size()-1);
                }
            }, 300);
        }
    }

    /**
     * Creates an empty card and opens the editor on it.
     */
    protected Card addNewCardToSubject() {
        return addNewCardToSubject(null, true);
    }


    /**
     * Creates and stores a card at the subject's next stack order, applying the markdown rule of
     * isMarkdownEnabled and setting the text when content is given, then shows it as a new stack.
     * The markdown check runs before the card is created, so the new card is not counted in it.
     */
    protected Card addNewCardToSubject(String content, boolean showEditor) {
        PrayerMateApplication app = getPrayerMateApplication();
        if (app != null) {
            app.analyticsEvent("Add_Card");
        }

        boolean isMarkdownCardList = isMarkdownEnabled();

        Card newCardForAttachment;

        newCardForAttachment = Card.createCardForSubject(getContext(), mSubj, mSubj.getNextStackOrder(getContext()));
        if (isMarkdownCardList) {
            newCardForAttachment.setMarkdown(true);
        }

        if (content != null) {
            newCardForAttachment.setText(content);
        }
        // A single update stores the markdown flag and the text together.
        newCardForAttachment.update();

        displayNewCard(newCardForAttachment, showEditor);

        return newCardForAttachment;

    }

    protected void addNewEventToSubject() {
        PrayerMateApplication app = getPrayerMateApplication();
        if (app != null) {
            app.analyticsEvent("Add_Event");
        }

        // Opens the event editor for this subject with "sid" and the markdown flag. On RESULT_OK,
        // onActivityResult rebuilds the stacks and scrolls to the returned card.
        Intent editEvent = new Intent(getActivity(), EventEditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("sid", mSubj.getId());
        bundle.putBoolean("markdown", isMarkdownEnabled());
        editEvent.putExtras(bundle);
        startActivityForResult(editEvent, Constants.ADD_EVENT);

    }

    protected void selectPrayerPackForSubject() {
        PrayerMateApplication app = getPrayerMateApplication();
        if (app != null) {
            app.analyticsEvent("Add_Content_Prayer_Pack");
        }

        // Opens the prayer pack gallery at a configured URL with the subject and category ids.
        // Whatever the result code, the stacks are rebuilt under ADD_PRAYER_PACK_TO_SUBJECT.
        Intent galleryIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("url", getString(R.string.Add_Prayer_pack_Gallery_URL));
        bundle.putString("title", mSubj.getName());
        bundle.putLong("cid", mSubj.getCategoryId());
        bundle.putLong("sid", mSubj.getId());
        galleryIntent.setClass(getActivity(), GalleryActivity.class);
        galleryIntent.putExtras(bundle);

        startActivityForResult(galleryIntent, Constants.ADD_PRAYER_PACK_TO_SUBJECT);
    }

    protected void selectTWWYForSubject() {
        PrayerMateApplication app = getPrayerMateApplication();
        if (app != null) {
            app.analyticsEvent("Add_Content_TWWY");
        }

        // onActivityResult rebuilds the stacks when a TWWY_PRAYER_BUILDER result arrives.
        TwwyIntroActivity.showPrayerBuilder(this, mSubj.getId());

    }

    @Override
    public void stackTopCardOnClick(int position) {
        // Adapter position 1 is stack 0. Taps are ignored while an edit is open, because
        // mIsEditingCard is cleared only when EDIT_CARD_TEXT returns.
        if (!mIsEditingCard) {
            startEditCardActivity(position - 1);
        }
    }

    @Override
    public void stackRotateOnClick(int position, int direction) {
        // Marks the visible card as prayed before rotating, so the card that was on top is the one
        // recorded. Only that row is redrawn, and direction is passed through to rotateCards.
        CardStack stack = mCardStacks.get(position - 1);
        stack.markTopCardAsPrayed();
        stack.rotateCards(direction);
        mSubjectAdapter.notifyItemChanged(position);
    }

    /**
     * Archives each given card with the current date and stores it, then rebuilds all stacks from
     * stored data and redraws the whole list so it shows the archived state.
     */
    public void archivePastEvents(List<Card> pastEvents) {
        getPrayerMateApplication().analyticsEvent("Archive_Past_Events");
        for (Card card: pastEvents) {
            card.setArchived(true);
            card.setArchivedDate(new Date());
            card.update();
        }
        createCardStacks();
        if (mSubjectAdapter != null) {
            mSubjectAdapter.notifyDataSetChanged();
        }
    }

    private void viewPDF(String path) {
        viewPDF(path, true);
    }

    private void viewPDF(String path, boolean interruptIfPermissionNeeded) {
        PDFViewer viewer = new PDFViewer(getActivity());
        // Opens the file at path with PDFViewer.
        viewer.showPDF(path);
    }

    @Override
    public void pdfOnClick(int position) {
        // The adapter position is converted to a stack index for the lookup, but passed on
        // unchanged because removal notifies the adapter by position. Cards without an attachment
        // path get no dialog. The switch indices follow the option order in showPDFActionChooser:
        // 0 view, 1 delete, 2 replace.
        final int indexOfCard = position - 1;
        final CardStack stack = mCardStacks.get(indexOfCard);
        final Card topCard = stack.getTopCard();
        final String pdfPath = getAttachmentPathForCard(topCard);
        if (pdfPath != null) {

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    switch (i) {
                        case 0:
                            viewPDF(pdfPath);
                            break;
                        case 1:
                            removeAttachmentFromCard(position, topCard);
                            break;
                        case 2:
                            replaceAttachmentOnCard(position, topCard);
                            break;
                    }
                }
            };

            showPDFActionChooser(listener);
        }
    }

    @Override
    public void subjectCategoryOnClick() {
        // Shared-list subjects cannot change category here. The selector is allowed to create
        // categories and has groups disabled.
        if (mSubj == null || !mSubj.isSharedListSubject()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("allow_create", true);
            bundle.putBoolean("disable_groups", true);
            Intent categorySelector = new Intent(getActivity(), CategorySelectorActivity.class);
            categorySelector.putExtras(bundle);
            startActivityForResult(categorySelector, CHANGE_CATEGORY_RQ);
        }
    }


    @Override
    public void subjectNameOnClick() {

        // Feed subjects cannot be renamed. For other subjects, a text dialog prefilled with the
        // current name saves through updateSubjectName on OK.
        if (isFeed()) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());


        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View promptView = layoutInflater.inflate(R.layout.dialog_text_entry, null, false);

        final EditText input = (EditText) promptView.findViewById(R.id.edit_text);
        TextView title = (TextView) promptView.findViewById(R.id.dialog_title);
        title.setText(R.string.Subject_setting_Rename_subject);
        input.setText(mSubj.getName());

        alert.setView(promptView);

        alert.setPositiveButton(getContext().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                updateSubjectName(value);
            }
        });

        alert.setNegativeButton(getContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        input.requestFocus();
        final AlertDialog dialog = alert.create();

        // Asks the window to show the keyboard when the dialog opens, so typing can start at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        ((EditText) promptView.findViewById(R.id.edit_text)).addTextChangedListener(new TextWatcher() {
            // Button -1 is the positive button (DialogInterface.BUTTON_POSITIVE). It exists by the
            // time this runs, because text only changes after show. Disabling it prevents saving
            // an empty name.
            public void afterTextChanged(Editable s) {
                // Disable OK button when text is empty
                dialog.getButton(-1).setEnabled(!s.toString().equals(""));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        dialog.show();

    }

    @Override
    public void settingsOnClick() {

        // Shows the shared subject settings menu. Subjects without a feed and without a photo get
        // an extra "add photo" entry with id 19. The callback acts only on that id and returns
        // false for any other.
        Subject currentSubject = ((SubjectContainer) getActivity()).getCurrentSubject();

        if (currentSubject != null) {

            Feed feed = null;
            if (mSubj != null) {
                feed = mSubj.getFeed();
            }

            List<Pair<String, Integer>> extraOptions = new ArrayList<>();

            if (feed == null) {
                if (!mSubj.hasAttachedPhoto()) {
                    extraOptions.add(new Pair<>(getString(R.string.Subj_settings_Add_photo), 19));
                }
            }

            SubjectActionController actionController =
                    new SubjectActionController(getActivity(), this, currentSubject);
            actionController.showSettingsDialogMenu(extraOptions, new SubjectActionController.OnExtraClickListener() {
                @Override
                public boolean onClick(int selectedItem) {
                    if (selectedItem == 19) {
                        addPhoto();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void shareOnClick() {
        Subject currentSubject;
        currentSubject = ((SubjectContainer) getActivity()).getCurrentSubject();
        if (currentSubject != null) {
            Log.v("ps", "onCreateContextMenu for subj_id " + currentSubject.getId());

            Feed feed = currentSubject.getFeed();

            // options and menuItemIds are filled in step, so the dialog index maps straight to an
            // action id. Example: a subject without a feed lists email, image and message, so
            // index 2 gives kSendMessage. An approved feed with a homepage lists email, image,
            // homepage and share.
            List<String> options = new ArrayList<>();
            final List<Integer> menuItemIds = new ArrayList<>();

            options.add(getString(R.string.subjects_email_details));
            menuItemIds.add(kEmailCardDetails);

            options.add(getString(R.string.PMode_Card_Share_as_photo));
            menuItemIds.add(kShareAsImage);

            if (feed == null) {
                options.add(getString(R.string.PMode_Card_Send_message));
                menuItemIds.add(kSendMessage);
            } else {
                if (feed.getHomepage() != null) {
                    options.add(getString(R.string.PMode_Card_Visit_homepage));
                    menuItemIds.add(kVisitHomepageItem);
                }
                if (feed.getApproved()) {
                    options.add(getString(R.string.main_menu_share_this));
                    menuItemIds.add(kShareThisItem);
                }
            }

            String[] items = options.toArray(new String[options.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.Actions))
                    .setCancelable(true)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            handleShareAction(menuItemIds.get(which));
                        }
                    });

            builder.create().show();
        }
    }


    @Override
    public void subjectImageOnLongClick(View v) {
        viewPhoto(v);
    }


    @Override
    public void subjectImageOnClick(View v) {
        // Feed headers open the feed homepage. For other subjects the option list has "add" at 0
        // and, when a photo exists, "delete" at 1 and "view" at 2, matching the switch cases;
        // without a photo only case 0 can be chosen.
        if (isFeed()) {
            visitFeedHomepage(mSubj);
        }
        else {

            ArrayList<String> options = new ArrayList<>(3);
            options.add(getString(R.string.Subj_settings_Add_photo));
            if (mSubj.hasAttachedPhoto()) {
                options.add(getString(R.string.Subj_settings_Delete_photo));
                options.add(getString(R.string.Subj_settings_View_photo));
            }
            showActionChooser(getString(R.string.Subj_settings_Photo), options.toArray(new String[0]),
                    (dialogInterface, i) -> {
                        // Handle the selected menu item
                        dialogInterface.cancel();
                        switch (i) {
                            case 0:
                                addPhoto();
                                break;
                            case 1:
                                removePhoto();
                                break;
                            case 2:
                                viewPhoto(v);
                                break;
                        }

                    });

        }
    }


    /**
     * Stores the new name, then redraws the header and the row at mCardStacks.size() + 1, the
     * position that follows the header and every stack.
     */
    protected void updateSubjectName(String newName) {
        mSubj.setName(newName);
        mSubj.update();
        mSubjectAdapter.notifyHeaderChanged();
        mSubjectAdapter.notifyItemChanged(mCardStacks.size() + 1);

    }

    private void showActionChooser(String title, String[] options, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title)
                .setCancelable(true)
                .setItems(options, clickListener);

        builder.create().show();
    }

    /**
     * The dialog rows come from RowsAdapter2. A tap runs the chosen Item2's onClick with the row
     * index and no view; rows without a handler do nothing.
     */
    private void showActionChooser(String title, final List<Item2> options) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final RowsAdapter2 adapter = new RowsAdapter2(getActivity(), options);

        builder.setTitle(title)
                .setCancelable(true)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Item2 item = (Item2) adapter.getItem(which);

                        if (item != null && item.onClick != null) {
                            item.onClick.OnClick(which, null);
                        }
                    }
                });


        builder.create().show();
    }

    private void showPDFActionChooser(DialogInterface.OnClickListener clickListener) {
        // The option order here defines the indices that pdfOnClick switches on.
        String[] options = { getString(R.string.Subj_settings_View_attachment),  getString(R.string.Subj_settings_Delete_attachment), getString(R.string.Subj_settings_Replace_attachment) };
        showActionChooser(getString(R.string.Subj_settings_Attachment), options, clickListener);
    }

    /**
     * Returns the first PDF path of the card. Returns null for a null card, a card with no paths,
     * or an empty first path.
     */
    private String getAttachmentPathForCard(Card card) {

        if (card == null)  {
            return null;
        }

        List<String> paths = card.getPDFPaths();

        if (paths != null && paths.size() > 0) {
            String path = paths.get(0); // only support one attachment per card
            if (path.length() > 0) {
                return path;
            }
        }

        return null;
    }

    protected void replaceAttachmentOnCard(int position, Card card) {
        // Remembers the card and opens the PDF picker; saveAttachment then attaches to it.
        // CHOOSE_ATTACHMENT clears the field even when the pick is cancelled, so a later add does
        // not reuse this card.
        mCardToAttachTo = card;
        addAttachment();
    }

    protected void removeAttachmentFromCard(int position, Card card) {
        FileAttacher fileAttacher = new FileAttacher(getActivity());
        // position is an adapter position, used only to redraw that row after the attachments are
        // removed.
        card.removePDFAttachments(getActivity(), fileAttacher);
        mSubjectAdapter.notifyItemChanged(position);
    }

    void continueRemovingAttachmentFromCardAfterPermissions() {
        // Resumes a removal queued in deletingPDFFromCardPosition and does nothing when the field
        // is null. The stored adapter position is converted to a stack index, and the field is
        // cleared before acting so the removal runs once.
        if (deletingPDFFromCardPosition == null) {
            return;
        }
        final int indexOfCard = deletingPDFFromCardPosition;
        final CardStack stack = mCardStacks.get(indexOfCard - 1);
        deletingPDFFromCardPosition = null;

        final Card topCard = stack.getTopCard();
        if (topCard != null) {
            removeAttachmentFromCard(indexOfCard, topCard);
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.v(TAG, "onCreateContextMenu");
        // Context menus from other views fall through; the paste menu is inflated only for the
        // card list.
        if (v == mRecyclerView) {
            menu.clear();
            getActivity().getMenuInflater().inflate(R.menu.paste, menu);
        }
    }

    void visitFeedHomepage(Subject feedSubject) {

        // Expects a subject that has a feed, since the feed is used without a null check. A null
        // subject does nothing.
        if (feedSubject != null) {
            Feed feed = feedSubject.getFeed();
            Log.v(TAG, "Visiting homepage for feed " + feed);
            feed.visitHomepage(getActivity());
        }
    }

    void shareFeedItem(Subject feedSubject) {
        if (feedSubject != null) {
            // Shares the text from getShareMessage as plain text through a system chooser.
            Intent t = new Intent(Intent.ACTION_SEND);
            t.setType("text/plain");
            t.putExtra(Intent.EXTRA_TEXT, getShareMessage(feedSubject));
            startActivity(Intent.createChooser(t, getString(R.string.main_share_picker_title)));
        }
    }

    String getShareMessage(Subject feedSubject) {

        // For a feed, builds a message from the feed's handle (or its name when the handle is null
        // or empty) followed by a URL. The URL is the first visible card's item URL, falling back
        // in turn to the feed's subscribe URL, its homepage and the app homepage. Without a feed
        // the subject name is returned, and shareAsImage compares against that to decide whether
        // to add the text.
        Feed feed = feedSubject.getFeed();
        if (feed != null) {

            String twitterHandle =
                    (feed.getTwitterHandle() == null || feed.getTwitterHandle().length() <= 0) ?
                            feed.getName() : feed.getTwitterHandle();
            Card topCard = null;
            List<Card> cards = getVisibleCards();
            if (cards != null && !cards.isEmpty()) {
                topCard = cards.get(0);
            }
            String url = (topCard == null || topCard.getFeedItemUrl() == null) ?
                    (feed.getSubscribeUrl() != null ? feed.getSubscribeUrl() :
                            (feed.getHomepage() != null ? feed.getHomepage() :
                                    getString(R.string.app_homepage_url))) : topCard.getFeedItemUrl();

            String message = getString(R.string.Share_on_Twitter_Default_Tweet_Android, twitterHandle, "@ExampleHandle");
            message += " " + url;

            return message;
        }
        else {
            return feedSubject.getName();
        }

    }

    /**
     * Sends a message about the subject, asking for the contacts permission first if needed
     */
    protected void sendMessage(Subject subject) {

        // On Android 6.0 and later, contacts access is requested first and this call ends. The
        // permission result calls sendMessage again with the current subject.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            //Check Android permissions
            if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSION_SEND_MESSAGE);

                return;
            }
        }

        if (subject != null) {
            ShareUtils.sendMessage(getActivity(), subject);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Context item callbacks can reach every fragment of the activity, so paste is handled
        // only when this fragment's subject is the one the container reports as current. Returning
        // false lets other fragments handle the item.
        Subject currentSubject = ((SubjectContainer) getActivity()).getCurrentSubject();

        // Check that the subject is the same on the view pager
        if (currentSubject != null && mSubj != null &&
            currentSubject.getId().equals(mSubj.getId())) {
            switch (item.getItemId()) {
                case R.id.action_paste:
                    pasteNewCard();
                    return true;
            }
        }

        return false;
    }


    public List<CardStack> getCardStacks() {
        // Returns the list itself rather than a copy, so changes made through it show up in this
        // fragment.
        return mCardStacks;
    }

    @Override
    public CoachMarksManager.CoachMarks[] getCoachMarks() {

        // Returns null before the view exists. Otherwise it returns two coach marks, one on the
        // subject header and one on the add-card button, with the given maximum radii.
        View mainLayout = getView();

        if (mainLayout == null) {
            return null;
        }

        return new CoachMarksManager.CoachMarks[]{
                new CoachMarksManager.CoachMarks()
                        .setTitle(getActivity().getString(R.string.Multicard_onboarding_Card_title))
                        .setDescription(getActivity().getString(R.string.Multicard_onboarding_Card_body))
                        .setTarget(new ViewTarget(mainLayout.findViewById(R.id.subject_header))
                                .setMaxRadius(250)),
                new CoachMarksManager.CoachMarks()
                        .setTitle(getActivity().getString(R.string.Onboarding_card_add_content_button_title))
                        .setDescription(getActivity().getString(R.string.Onboarding_card_add_content_button_body))
                        .setTarget(new ViewTarget(mainLayout.findViewById(R.id.add_card_button))
                                .setMaxRadius(100))
        };
    }

    @Override
    public String getOnboardingStepName() {
        // Feeds have no onboarding step and get null.
        if (!isFeed()) {
            return "multicard";
        } else {
            return null;
        }
    }


    protected SyncManager getSyncManager() {
        // The application must be a PrayerMateApplication. The manager may be null, and every
        // caller here checks for that.
        return ((PrayerMateApplication) getActivity().getApplication()).getSyncManager();
    }


    /**
     * Action ids that shareOnClick puts into menuItemIds and that handleShareAction switches on.
     */
    static final int kShareThisItem = 4;
    static final int kVisitHomepageItem = 3;
    static final int kSendMessage = 6;
    static final int kEmailCardDetails = 15;
    static final int kShareAsImage = 16;

    void handleShareAction(int clickedActionId) {

        // Unknown ids do nothing. kShareAsImage captures the container's current slide view.
        switch (clickedActionId) {
            case kEmailCardDetails:
                emailCardDetails(mSubj);
                break;
            case kShareAsImage:
                View currentView = ((SubjectContainer) getActivity()).getCurrentSlideView();
                shareAsImage(mSubj, currentView);
                break;
            case kVisitHomepageItem:
                visitFeedHomepage(mSubj);
                break;
            case kShareThisItem:
                shareFeedItem(mSubj);
                break;
            case kSendMessage:
                sendMessage(mSubj);
                break;
        }
    }


    void emailCardDetails(Subject subject) {
        // Joins the top-card texts, each followed by a blank line; a card with no text still adds
        // its separator. Example: texts "A", null and "B" give "A\n\n\n\nB\n\n". The subject name
        // becomes the message subject.
        String message = "";
        List<Card> cards = getVisibleCards();
        for (Card card : cards) {
            if (card.getText() != null) {
                message += card.getText();
            }
            message += "\n\n";
        }

        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_SUBJECT, subject.getName());
        email.putExtra(Intent.EXTRA_TEXT,   message);

        startActivity(Intent.createChooser(email, getString(R.string.subjects_email_details)));
    }


    /**
     * The picker result arrives in the pickMedia callback registered in onCreateView, which starts
     * cropping.
     */
    private void addPhoto() {
        // Launch the photo picker and let the user choose only images.
        pickMedia.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }

    /**
     * Removes the subject's photo attachments and redraws the header.
     */
    private void removePhoto() {
        FileAttacher fileAttacher = new FileAttacher(getActivity());

        mSubj.removePhotoAttachments(getActivity(), fileAttacher);
        mSubjectAdapter.notifyHeaderChanged();
    }

    private void viewPhoto(View photoView) {
        // The tag is the URI set by setUpLayeredImage; no tag means no photo was shown. Android
        // resource URIs are not opened. A file is shared with read permission through the
        // FileProvider authority made of the package name plus ".fileprovider". getUriForFile
        // throws IllegalArgumentException for files outside the provider's paths, which is
        // reported with a toast.
        Uri uri = (Uri) photoView.getTag();
        if (uri == null) {
            return;
        }
        if (uri.getScheme() == null || !uri.getScheme().equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
            File file = new File(uri.getPath());

            try {
                Log.d("pm", "Path is" + file.getPath());

                Uri fileUri =
                        FileProvider.getUriForFile(getActivity(),
                                getContext().getPackageName() + ".fileprovider",
                                file);

                if (fileUri != null) {
                    Log.v(TAG, "LAUNCH PHOTO");
                    Intent viewAttachmentIntent = new Intent();
                    viewAttachmentIntent.setAction(Intent.ACTION_VIEW);
                    viewAttachmentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    viewAttachmentIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    viewAttachmentIntent.setDataAndType(fileUri,  "image/*");
                    startActivity(viewAttachmentIntent);
                }
            }
            catch (IllegalArgumentException e) {
                Toast.makeText(getContext(), "Could not load photo", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Starts CropImage on the picked image with a square aspect, scaling allowed and no circle
     * crop, saving to a uniquely named PNG under the image storage directory. The result returns
     * as REQUEST_CROP_IMAGE. A null uri shows an error message instead.
     */
    private void runCropImage(Uri contentUri) {
        // create explicit intent
        Intent intent = new Intent(getActivity(), CropImage.class);

        if (contentUri != null) {
            FileAttacher fileAttacher = new FileAttacher(getActivity());

            // tell CropImage activity to look for image to crop
            intent.putExtra("image-path", contentUri);

            // allow CropImage activity to rescale image
            intent.putExtra("scale", true);

            // fix the aspect ratio to 1:1
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            // No circle crop
            intent.putExtra("circleCrop", false);

            intent.putExtra("image-save-path",
                    fileAttacher.getImageStorageDir("PrayerMate") + "/" + fileAttacher
                            .generateUniqueFileName("png"));

            // start activity CropImage with certain request code and listen
            // for result
            startActivityForResult(intent, Constants.REQUEST_CROP_IMAGE);
        } else {
            MainActivity.showHelpMessage(getActivity(), getString(R.string.error),
                    getString(R.string.subjects_image_loading_error));
        }
    }

    private void startEditCardActivity(int cardPosition) {

        // cardPosition is a stack index, and out-of-range values do nothing. Cards with an event
        // time open the event editor; all others open the card editor. The card id and index go
        // out as extras and come back in the result, so onActivityResult can find the stack.
        // mIsEditingCard blocks further taps until then.
        if (cardPosition >= 0 && cardPosition < mCardStacks.size()) {
            mIsEditingCard = true;

            Card card = mCardStacks.get(cardPosition).getTopCard();

            Intent editCard;
            if (card.getEventTime() != null) {
                editCard = new Intent(getActivity(), EventEditorActivity.class);
            }
            else {
                editCard = new Intent(getActivity(), EditCardActivity.class);
            }

            editCard.putExtra(Intent.EXTRA_UID, card.getId());        // give card id back again
            editCard.putExtra("net.dravodex.prayermate.intent.extra.INDEX", cardPosition);
            startActivityForResult(editCard, Constants.EDIT_CARD_TEXT);

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Handles photo pickers started with this code the same way as the pickMedia callback:
            // crop first, then redraw the header.
            case Constants.CHOOSE_PHOTO:

                if (mSubj != null) {
                    Log.v(TAG, "Back from choose photo for subject ID " + mSubj.getId());
                }
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        runCropImage(uri);
                        mSubjectAdapter.notifyHeaderChanged();
                    }
                }

                break;



            case Constants.REQUEST_CROP_IMAGE:

                if (mSubj != null) {
                    Log.v(TAG, "Back from crop choose photo for subject ID " + mSubj.getId() + " / " + mSubj.getName());
                }



                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        if (mSubj != null) {
                            Uri uri = null;

                            // CropImage returns the saved path under "image-path". It is turned
                            // into a file URI string and stored as the subject's photo, and the
                            // header is redrawn.
                            String path = data.getStringExtra("image-path");

                            if (path != null) {

                                File f = new File(path);
                                uri = Uri.fromFile(f);
                                String uriText = uri != null ? uri.toString() : null;
                                mSubj.addPhotoAttachment(getActivity(), uriText);

                                mSubjectAdapter.notifyHeaderChanged();
                            }
                        }
                    }
                }
                break;



            case Constants.EDIT_CARD_TEXT:

                final Long returnedCardId;


                Log.v(TAG, "in EDIT_CARD_TEXT, resultCode: " + resultCode);

                // The editing flag is cleared for every result of a loaded subject, including a
                // cancel. When data is null nothing else changes. The index extra is the stack
                // index that startEditCardActivity sent.
                if ((mSubj != null)  ) {
                    // sometimes data will be null

                    mIsEditingCard = false;

                    if (resultCode != Activity.RESULT_CANCELED) {
                        if (data != null) {
                            returnedCardId = data.getLongExtra(Intent.EXTRA_UID, -1);
                            final int cardPosition = data.getIntExtra("net.dravodex.prayermate.intent.extra.INDEX", -1);

                            // Each editor outcome maps to one handler. Deletion and archiving
                            // share cardDeleted, and only deletion passes a confirmation message.
                            switch (resultCode) {
                                case Activity.RESULT_OK:
                                    cardEdited(returnedCardId, cardPosition);
                                    break;
                                case Constants.RESULT_DELETE:
                                    cardDeleted(returnedCardId, cardPosition, getString(R.string.subjects_card_deleted));
                                    break;
                                case Constants.RESULT_ARCHIVED:
                                    cardDeleted(returnedCardId, cardPosition, null);
                                    break;
                                case Constants.RESULT_SPLIT_CARD_FROM_STACK:
                                    splitCardFromStack(returnedCardId, cardPosition);
                                    break;
                                case Constants.RESULT_DELETE_PRAYER_PACK:
                                    prayerPackDeleted(cardPosition);
                                    break;
                                case Constants.RESULT_SPLIT_WHOLE_STACK:
                                    splitWholeStack(cardPosition);
                                    break;

                            }
                        }
                    }
                }



                break;

            case Constants.TWWY_PRAYER_BUILDER:
            case Constants.ADD_PRAYER_PACK_TO_SUBJECT:
                // Content added by the gallery or the prayer builder becomes visible by rebuilding
                // the stacks from stored data and redrawing the adapter in full, whatever the
                // result code.
                createCardStacks();
                if (mSubjectAdapter != null) {
                    mSubjectAdapter.notifyDataSetChanged();
                }
                break;

            case Constants.ADD_EVENT:
                if (resultCode == Activity.RESULT_OK) {
                    createCardStacks();
                    if (mSubjectAdapter != null) {
                        mSubjectAdapter.notifyDataSetChanged();

                        // A card id of 0 or less means there is no card to scroll to.
                        long cardId = data.getLongExtra(Intent.EXTRA_UID, 0);
                        if (cardId > 0) {
                            Card card = Card.getCard(getContext(), cardId);
                            if (card != null) {
                                scrollToCard(card);
                            }
                        }
                    }
                }
                break;


            case Constants.EDIT_SUBJECT_SETTINGS:

                // Splitting paragraphs changes the cards, so the stacks are rebuilt. Enabling
                // markdown keeps the stacks and only redraws.
                if (resultCode == Constants.RESULT_ENABLED_MARKDOWN || resultCode == Constants.RESULT_SPLIT_PARAGRAPHS) {
                    if (resultCode == Constants.RESULT_SPLIT_PARAGRAPHS) {
                        createCardStacks();
                    }
                    if (mSubjectAdapter != null) {
                        mSubjectAdapter.notifyDataSetChanged();
                    }
                }
                break;

            case Constants.CHOOSE_ATTACHMENT:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            saveAttachment(uri, true);
                        }

                    }
                }
                // Cleared for every outcome, so a cancelled replace does not attach the next PDF
                // to the old card.
                mCardToAttachTo = null;
                break;


            case CHANGE_CATEGORY_RQ: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        SubjectContainer container = ((SubjectContainer) getActivity());

                        // We are in the adapter for this subject

                        Subject subject = container.getCurrentSubject();


                        Category oldCategory = subject.getCategory();

                        // -1 marks no choice. The category is stored only when a real id differs
                        // from the current one, and the container's session is then invalidated;
                        // the header is redrawn either way.
                        Long newCategoryId = data.getLongExtra(CATEGORY_ID_EXTRA, -1);
                        if ((oldCategory == null || !newCategoryId.equals(oldCategory.getId())) && !newCategoryId.equals(-1L)) {
                            // Only update if we've not set None -- occurs when the back button has been pressed
                            Category newCategory = Category.getCategory(newCategoryId);
                            subject.setCategory(newCategory);
                            subject.update();

                            container.invalidateSession();
                        }

                        mSubjectAdapter.notifyHeaderChanged();

                    }
                }
                break;
            }
        }

        // Runs after every request code, including those no case above handles.
        configureMenu();

    }


    private void scrollToCard(Card card) {
        // The stack index plus one accounts for the header. A card with no matching stack does
        // nothing.
        Integer stackPosition = getCardStackIndex(card);

        if (stackPosition != null) {
            // item+1 because header is there, see onCreateViewHolder
            mRecyclerView.smoothScrollToPosition(stackPosition+1);
        }


    }


    /**
     * @return the position of the card's stack in the list of card stacks
     */
    private Integer getCardStackIndex(Card card) {

        // Finds the stack whose stacking key equals the card's stack group. Returns null for an
        // empty list, a card without a group, or no match.
        if (getCardStacks().isEmpty())
            return null;

        if (card.getStackGroup() == null)
            return null;

        int index = 0;
        for (CardStack stack : getCardStacks()) {
           if (stack.getStackingKey().equals(card.getStackGroup())) {
               return index;
           }
           ++index;
        }

        return null;
    }

    private void cardEdited(Long cardId, int cardPosition) {

        // When the returned id is not the top card at cardPosition, the stack is reloaded from
        // storage by the top card's stack order and replaced in place. The row is then redrawn and
        // scrolled to.
        final Card topCard = mCardStacks.get(cardPosition).getTopCard();
        if (!topCard.getId().equals(cardId)) {
            Log.e(TAG, "Card id returned (" + cardId + ") does not match card id (" +
                    topCard.getId() + ") of card at index " + cardPosition);

            // Reload the cards of the stack

            List<Card> cards = mSubj.getStackCards(getActivity(), topCard.getStackOrder());

            CardStack stack = new CardStack(cards);

            mCardStacks.remove(cardPosition);
            mCardStacks.add(cardPosition, stack);
        }

        if (mSubjectAdapter != null) {
            // item+1 because header is there, see onCreateViewHolder
            mSubjectAdapter.notifyItemChanged(cardPosition+1);
        }
        mRecyclerView.smoothScrollToPosition(cardPosition+1);
    }


    /**
     * Removes the top card from the stack at cardPosition. An emptied stack is removed: if the
     * removed card's id differs from the returned one the whole list is redrawn, otherwise only
     * that row is removed. A stack that still has cards redraws its row. An empty list returns
     * early after the subject's cards are reset.
     */
    private void cardDeleted(Long cardId, int cardPosition, String confirmationMsg) {
        Log.v(TAG, "Delete card with id: " + cardId + " and in stack with index " + cardPosition);

        if (mSubj != null) {
            mSubj.resetCards();
        }

        if (mCardStacks.isEmpty())
            return;

        CardStack stack = mCardStacks.get(cardPosition);
        final Card topCard = stack.removeTopCardFromStack();

        if (stack.isEmpty()) {

            mCardStacks.remove(cardPosition);

            if (!topCard.getId().equals(cardId)) {
                Log.e(TAG, "Card id returned (" + cardId + ") does not match card id (" +
                        topCard.getId() + ") of card in stack with index " + cardPosition);

                // ids don't match, refresh everything
                mSubjectAdapter.notifyDataSetChanged();
            }
            else {
                // item+1 because header is there, see onCreateViewHolder
                mSubjectAdapter.notifyItemRemoved(cardPosition + 1);
            }
        }

        else {
            // item+1 because of header
            mSubjectAdapter.notifyItemChanged(cardPosition+1);
        }

        if (confirmationMsg != null) {
            Toast.makeText(getContext(), confirmationMsg, Toast.LENGTH_SHORT).show();
        }
    }

    private void prayerPackDeleted(int cardPosition) {
        // Removes the whole stack at cardPosition, a stack index, and the row at cardPosition + 1
        // in the adapter.
        mCardStacks.remove(cardPosition);
        mSubjectAdapter.notifyItemRemoved(cardPosition + 1);
        Toast.makeText(getContext(), getString(R.string.subjects_prayer_pack_deleted), Toast.LENGTH_SHORT).show();
    }


    private void splitCardFromStack(Long cardId, int cardPosition) {
        // Moves the top card out of the stack at cardPosition into a new stack placed just after
        // it. The id check aborts the split when the editor's card is no longer on top. The card
        // gets a random stack group and no pack slug, so it no longer groups with its old stack,
        // and then every stack is renumbered by list index.
        PrayerMateApplication app = getPrayerMateApplication();
        if (app != null) {
            app.analyticsEvent("Split_card");
        }

        CardStack stack = mCardStacks.get(cardPosition);

        final Card topCard = stack.getTopCard();

        if (!topCard.getId().equals(cardId)) {
            Log.e(TAG, "Card id returned (" + cardId + ") does not match card id (" +
                    topCard.getId() + ") of card at index " + cardPosition);

            // ids don't match, abort the split
            return;
        }
        final Card card = stack.removeTopCardFromStack();

        card.setStackOrder(stack.getStackOrder() + 1);

        card.setPrayerPackSlug(null);
        card.setStackGroup(UUID.randomUUID().toString());


        CardStack newStack = new CardStack(card);
        int stackOrder = newStack.getStackOrder();
        // The new stack is inserted at its order when that lies within the list, and appended
        // otherwise. Example: the card from stack order 4 in a list of 5 gets order 5 and is
        // appended.
        if (stackOrder <= mCardStacks.size() ) {
            mCardStacks.add(stackOrder, newStack);
        }
        else {
            mCardStacks.add(newStack);
        }

        // Update order of cards
        if (getSyncManager() != null) {
            getSyncManager().startConcatenatingUpdates();
        }

        for (int k = 0; k < mCardStacks.size(); k++) {
            mCardStacks.get(k).updateStackOrder(k);
        }

        if (getSyncManager() != null) {
            getSyncManager().stopConcatenatingUpdates();
        }


        // header item +1
        mSubjectAdapter.notifyItemInserted(newStack.getStackOrder() + 1);
        mSubjectAdapter.notifyItemChanged(stack.getStackOrder() + 1);

        // These adapter positions are stack orders plus one, relying on the loop above having set
        // each order to its list index. Example: splitting stack 2 of 5 puts the new stack at
        // index 3, so position 4 is inserted, position 3 redrawn, and the range change covers
        // positions 4 to 6, three items.
        mRecyclerView.smoothScrollToPosition(newStack.getStackOrder() + 1);

        // How many were shifted

        mSubjectAdapter.notifyItemRangeChanged(newStack.getStackOrder() + 1, mCardStacks.size() - newStack.getStackOrder());
    }


    /**
     * Replaces the stack at stackIndex with one single-card stack per card, in the cards' order,
     * starting at the same index. Each card loses its ordering and pack slug and takes its own id
     * as stack group so it stands alone, and then all stacks are renumbered. Example: a three-card
     * stack at index 1 removes adapter position 2 and inserts positions 2 to 4.
     */
    private void splitWholeStack(int stackIndex) {

        PrayerMateApplication app = getPrayerMateApplication();
        if (app != null) {
            app.analyticsEvent("Split_pack");
        }

        CardStack stack = mCardStacks.remove(stackIndex);
        List<Card> cards = stack.getCards();

        if (getSyncManager() != null) {
            getSyncManager().startConcatenatingUpdates();
        }

        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);

            // Reset order because they don't really belong together
            card.setOrdering(null);

            card.setPrayerPackSlug(null);
            card.setStackGroup(card.getId().toString());

            CardStack newStack = new CardStack(card);

            mCardStacks.add(stackIndex + i, newStack);

        }

        // Update order of cards
        for (int k = 0; k < mCardStacks.size(); k++) {
            mCardStacks.get(k).updateStackOrder(k);
        }

        if (getSyncManager() != null) {
            getSyncManager().stopConcatenatingUpdates();
        }

        // header item +1
        mSubjectAdapter.notifyItemRemoved(stackIndex+1);
        mSubjectAdapter.notifyItemRangeInserted(stackIndex+1, cards.size());
    }


    Feed getFeed() {
        // Returns null without a subject or without a feed id, so isFeed is false in both cases.
        if (mSubj == null || mSubj.getFeedId() == null) {
            return null;
        }
        return mSubj.getFeed();
    }

    public boolean isFeed() {
        return getFeed() != null;
    }


    /**
     * Captures the subjectfrag view inside the given slide view as a bitmap, writes it to the
     * cache and shares it with the subject name as subject. The message text is added only when it
     * differs from the name, which is the case when getShareMessage built a feed message.
     */
    void shareAsImage(Subject subject, View rootView) {

        if (rootView == null) {
            return;
        }

        Log.v(TAG, "Share as image " + subject.getName());

        // Get screenshot
        View v = rootView.findViewById(R.id.subjectfrag);
        Bitmap bitmap =
                getBitmapFromView(v);

        Uri uri = cacheImageToDisk(bitmap);

        if (uri != null) {
            String message = getShareMessage(subject);

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType(getActivity().getContentResolver().getType(uri));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject.getName());
            if (!subject.getName().equals(message)) {
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            }
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share using"));
        }
    }


    /**
     * Writes the bitmap to a new temporary PNG under cache/exports and returns its FileProvider
     * URI, or null when the file cannot be created or written. PNG is lossless, so the quality
     * value 100 has no effect on the output.
     */
    Uri cacheImageToDisk(Bitmap bitmap) {

        try {
            File file = new File(getActivity().getCacheDir(), "exports");
            file.mkdirs();

            File cacheFile = File.createTempFile("share_image",
                    ".png", file);
            cacheFile.deleteOnExit();

            Uri uri =
                    FileProvider.getUriForFile(getActivity(),
                            getContext().getPackageName() + ".fileprovider",
                            cacheFile);

            FileOutputStream out = new FileOutputStream(cacheFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            return uri;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Renders the view into a new bitmap with a themed image from the abPic attribute across the
     * top. The view is first remeasured with at most its current measured size and laid out at its
     * current position. The bitmap is taller than the view by the image height. Example: width
     * 1080, a 400 by 200 image and a 1600-high view give a 1080 by 1800 bitmap with the image
     * between x 340 and 740.
     */
    Bitmap getBitmapFromView(View v) {
        // Define a bitmap with the same size as the view
        // Bind a canvas to it
        // Get the view's background

        v.measure(View.MeasureSpec.makeMeasureSpec(v.getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(), View.MeasureSpec.AT_MOST));
        //assign the size to the view
        v.layout(v.getLeft(), v.getTop(), v.getMeasuredWidth() + v.getLeft(),
                v.getMeasuredHeight() + v.getTop());

        int[] attrs = new int[] { R.attr.abPic };
        TypedValue typedValue = new TypedValue();
        TypedArray a = getActivity().obtainStyledAttributes(typedValue.data, attrs);
        Drawable drawable = a.getDrawable(0);
        a.recycle();


        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight() + drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Shifts drawing down by the image height and undoes the view's scroll offset, so the
        // view's content starts just below the banner.
        c.translate(-v.getScrollX(), drawable.getIntrinsicHeight()-v.getScrollY());
        int[] colorAttr = new int[] { R.attr.backgroundColor };
        TypedValue tv = new TypedValue();
        TypedArray ga = getActivity().obtainStyledAttributes(tv.data, colorAttr);
        int backgroundColor = ga.getColor(0, Color.WHITE);
        ga.recycle();

        // The theme background, white when the attribute is missing, fills the whole bitmap before
        // the view is drawn, so transparent parts of the view do not come out empty.
        c.drawColor(backgroundColor);

        //Draw the view inside the canvas
        v.draw(c);

        // Reverses the earlier translation so the banner is drawn at the top edge, centered
        // horizontally by the bounds below.
        c.translate(v.getScrollX(), v.getScrollY() - drawable.getIntrinsicHeight());


        drawable.setBounds((int) ((c.getWidth() - drawable.getIntrinsicWidth()) / 2.0), 0, (int) ((c.getWidth() + drawable.getIntrinsicWidth()) / 2.0), drawable.getIntrinsicHeight());
        drawable.draw(c);

        return b;
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request code resumes its action when the first permission is granted. An empty
        // result array means the prompt was cancelled and is treated as a denial with a toast.
        // Unknown codes go to the superclass.
        switch (requestCode) {
            case REQUEST_PERMISSION_REMOVE_ATTACH: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    continueRemovingAttachmentFromCardAfterPermissions();
                } else {
                    // permission denied
                    Toast.makeText(getContext(), R.string.permission_was_not_granted, Toast.LENGTH_LONG).show();
                }
                break;
            }

            case REQUEST_PERMISSION_REMOVE_PHOTO: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    removePhoto();
                } else {
                    Toast.makeText(getContext(), R.string.permission_was_not_granted, Toast.LENGTH_LONG).show();
                }
                break;
            }

            case REQUEST_PERMISSION_SAVE_PHOTO: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addPhoto();
                } else {
                    Toast.makeText(getContext(), R.string.permission_was_not_granted, Toast.LENGTH_LONG).show();
                }
                break;
            }

            case REQUEST_PERMISSION_SAVE_ATTACH: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addAttachment();
                } else {
                    Toast.makeText(getContext(), R.string.permission_was_not_granted, Toast.LENGTH_LONG).show();
                }
                break;
            }

            case REQUEST_PERMISSION_SEND_MESSAGE: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SubjectContainer subjectContainer = ((SubjectContainer) getActivity());
                    Subject currentSubject = subjectContainer == null ? null : subjectContainer.getCurrentSubject();
                    if (currentSubject != null)
                        sendMessage(currentSubject);
                } else {
                    Toast.makeText(getContext(), R.string.permission_was_not_granted, Toast.LENGTH_LONG).show();
                }
                break;
            }

            case REQUEST_PERMISSION_VIEW_ATTACH: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The path is cleared after opening, so a later grant does not reopen it.
                    if (viewingPDFPath != null) {
                        viewPDF(viewingPDFPath, false);
                        viewingPDFPath = null;
                    }
                } else {
                    Toast.makeText(getContext(), R.string.permission_was_not_granted, Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    /**
     * Shows the onboarding notice during prayer sessions for subjects still in the default
     * onboarding list, either on the first session or when no card of the subject has been seen
     * yet; otherwise hides it.
     */
    private void setupNotice(View rootView, boolean isPrayerSession) {

        noticeHolder = (LinearLayout) rootView.findViewById(R.id.notice_holder);

        // Only show during prayer sessions
        if (isPrayerSession && mSubj != null && (isFirstPrayerSession || mSubj.getSeenCountAnyCard() < 1) && OnboardingUtils.isListDefault(PrayerMateApplication.instance, getSubjectId())) {
            noticeHolder.setVisibility(View.VISIBLE);

            // Feed subjects get feed-specific notice text.
            if (mSubj.getFeed() != null) {
                TextView description = (TextView) rootView.findViewById(R.id.onboarding_notice_text);
                description.setText(getString(R.string.Onboarding_First_feed_body));
            }

            rootView.findViewById(R.id.dismiss_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noticeHolder.setVisibility(View.GONE);
                    // Dismissing removes the subject from the default list, so later calls hide
                    // the notice. It also sets the list's bottom padding back to its top padding,
                    // removing the space made for the notice.
                    OnboardingUtils.removeDefaultSubject(PrayerMateApplication.instance,
                            getSubjectId());

                    mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(),
                            mRecyclerView.getPaddingRight(), mRecyclerView.getPaddingTop());
                }
            });

            // Adjust bottom padding, so that Notice and recycler do not overlap
            noticeHolder.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                // The listener removes itself on its first run, so the padding is set once, from
                // the notice's measured height, and the last card stays clear of the notice.
                @Override
                public boolean onPreDraw() {
                    // Remove the listener to prevent it from being called again
                    if (noticeHolder.getViewTreeObserver().isAlive()) {
                        noticeHolder.getViewTreeObserver().removeOnPreDrawListener(this);
                    }

                    // Get the measured height of the element
                    int elementHeight = noticeHolder.getMeasuredHeight();

                    Log.d("pm", "Height of notice: " + elementHeight);

                    mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(),
                            mRecyclerView.getPaddingRight(), elementHeight);

                    return true; // Return `true` to indicate that drawing should proceed
                }
            });

        } else {
            noticeHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the notice again as a prayer session and reapplies the list's faded state.
     */
    public void updateUIDuringPrayerSession() {
        setupNotice(getView(), true);
        configureRecyclerView();
    }

    /**
     * A LayerDrawable that cycles through its layers, fading from one to the next over mDuration
     * and then pausing for mSlideLength before the next fade. A single layer is drawn as a plain
     * LayerDrawable.
     */
    public static class CrossFadeDrawable extends LayerDrawable implements Drawable.Callback {

        /**
         * Created with the constructing thread's looper; the pause runnables run on that thread.
         */
        private Handler mHandler = new Handler();
        private boolean mTransitioning = false;
        private long mStartTime;
        private int mDuration;
        private int mSlideLength; // time to pause on the slide before transitioning
        /**
         * Layer whose alpha rises during the current fade; the layer before it, wrapping round to
         * the last, is the one fading out.
         */
        private int mCurrentlyFadingLayer = 0;

        public CrossFadeDrawable(Drawable[] layers) {
            super(layers);
        }

        /**
         * Begin a crossfade transition
         *
         * @param durationMillis The length of the transition in milliseconds
         */
        public void startTransition(int durationMillis, int slideLength) {
            // Resets the cycle to layer 0 and records the start time. draw then keeps invalidating
            // itself until the fade ends.
            mDuration = durationMillis;
            mSlideLength = slideLength;
            mStartTime = SystemClock.uptimeMillis();
            mTransitioning = true;
            mCurrentlyFadingLayer = 0;
            invalidateSelf();
        }
        @Override
        public void draw(Canvas canvas) {
            if (getNumberOfLayers() == 1) {
                super.draw(canvas);
                return ;
            }
            int alpha = 255;
            if (mTransitioning && mStartTime >= 0) {
                // Example: a duration of 1000 with 250 ms elapsed gives 0.25 and alpha 63. At 1.0
                // or more the fade is complete: transitioning stops, and a runnable posted after
                // the pause advances the layer (wrapping to 0) and starts the next fade.
                float normalized
                        = (float) (SystemClock.uptimeMillis() - mStartTime) / mDuration;
                if (normalized >= 1.0f) {
                    normalized = 1.0f;
                    mTransitioning = false;
                    Runnable pauseThenUpdateRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mCurrentlyFadingLayer++;
                            if (mCurrentlyFadingLayer >= getNumberOfLayers()) {
                                mCurrentlyFadingLayer = 0;
                            }
                            mTransitioning = true;
                            mStartTime = SystemClock.uptimeMillis();
                            invalidateSelf();
                        }
                    };

                    mHandler.postDelayed(pauseThenUpdateRunnable, mSlideLength);
                }
                alpha = (int) (normalized * 255);
            }
            // For layer 0 the previous index wraps to the last layer. With three layers, layer 0
            // fades in over layer 2, then 1 over 0, then 2 over 1.
            int another = mCurrentlyFadingLayer  == 0 ? getNumberOfLayers() : mCurrentlyFadingLayer;
            Drawable fadeIn = getDrawable(another-1);
            Drawable fadeOut = getDrawable(mCurrentlyFadingLayer);
            // While fading, both layers are drawn with complementary alphas and invalidateSelf
            // requests the next frame. Between fades only the current layer is drawn, fully
            // opaque.
            if (mTransitioning) {
                fadeIn.setAlpha(255-alpha);
                fadeOut.setAlpha(alpha);
                fadeIn.draw(canvas);
                fadeOut.draw(canvas);
                invalidateSelf();
            } else {
                fadeOut.setAlpha(255);
                fadeOut.draw(canvas);
            }
        }
    }
}
