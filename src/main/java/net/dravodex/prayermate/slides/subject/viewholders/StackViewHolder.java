/*
 * Binds one stack of cards in a subject list and drives its animations. The constructor looks up
 * the views, tints the arrows and hides the PDF and archive buttons until data arrives. It then
 * darkens the two under-cards and hands the stack views to a StackViewAnimator, and every drag and
 * merge method delegates to that animator. The adapter fills the title, text, title image, video,
 * attachment and past-event count through setters, and several setters re-run a setup method so
 * the view reflects the latest value. Markdown images are resolved through getDrawable, which
 * returns a placeholder at once and fills it later through Glide.
 */
package net.dravodex.prayermate.slides.subject.viewholders;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.GestureDetectorCompat;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import in.uncod.android.bypass.Bypass;

import java.util.List;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.slides.subject.CardStack;
import net.dravodex.prayermate.slides.subject.SubjectRecyclerViewAdapter;
import net.dravodex.prayermate.util.DrawableGlideTarget;
import net.dravodex.prayermate.util.GlideApp;

/**
 * Implements Bypass.ImageGetter so that each image in rendered Markdown text is fetched through
 * getDrawable.
 */
public class StackViewHolder extends SubjectViewHolder implements Bypass.ImageGetter{
    private static final String TAG = "MainActivity";

    private CardView mCardStacked1;
    private CardView mCardStacked2;
    private TextView mCardTitle;
    private ImageView mCardTitleImage;
    private ImageView mCardTitleImageOutline;
    private TextView mCardText;
    private CardView mTopCard;
    private String mVideoEmbedUrl;
    private String mAttachmentPath;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;
    private View mTitleRow;
    /**
     * Read only inside setText, so setRenderMarkdown must be called before setText; flipping it
     * later does not re-render text already shown.
     */
    private boolean mRenderMarkdown = false;
    private WebView mVideoPlayer;
    private View mCardTitleImageContainer;
    private StackViewAnimator mStackViewAnimator;

    /**
     * Together with mIsEvent, this flag decides canMerge; neither flag affects any view.
     */
    private boolean mIsPrayerPack = false;
    private boolean mIsEvent = false;
    /**
     * Count of archived past events; zero or below hides the archive button, and 1 chooses the
     * singular label.
     */
    private long mPastEvents;


    public StackViewHolder(@NonNull View itemView) {
        super(itemView);
        mTitleRow = itemView.findViewById(R.id.title_row);
        mCardTitle = itemView.findViewById(R.id.title);
        mCardTitle.setTypeface(PrayerMateApplication.fancyTypefaceBold);
        mCardTitleImage = itemView.findViewById(R.id.title_image);
        mCardTitleImageContainer = itemView.findViewById(R.id.title_image_container);
        mCardTitleImageOutline = itemView.findViewById(R.id.solid_outline);
        mCardText = itemView.findViewById(R.id.text);
        mCardText.setTypeface(PrayerMateApplication.fancyTypeface);
        mVideoPlayer = itemView.findViewById(R.id.video_player);
        mVideoPlayer.setVisibility(View.GONE);

        // These three cards are also passed to StackViewAnimator below, so they must be found
        // before it is built.
        mTopCard = mItemView.findViewById(R.id.top_card);
        mCardStacked1 = mItemView.findViewById(R.id.card_stacked_1);
        mCardStacked2 = mItemView.findViewById(R.id.card_stacked_2);

        // The order matters: setupArrows tints with mCardTitle's text colour, so the title must
        // already be found. With mAttachmentPath null and mPastEvents 0, the next two calls start
        // both buttons hidden.
        setupArrows();
        setupPDFButton();
        setupArchiveEventsButton();
        setStackColours();

        RelativeLayout cardStack = itemView.findViewById(R.id.card_stack);
        mStackViewAnimator = new StackViewAnimator(
                cardStack,
                mTopCard,
                mCardStacked1,
                mCardStacked2,
                mCardText
                );
    }

    public void setRenderMarkdown(boolean renderMarkdown) {
        this.mRenderMarkdown = renderMarkdown;
    }

    /**
     * Null hides the title, but an empty string leaves it visible and blank; the surrounding row
     * is handled separately by setTitleRowVisibility.
     */
    public void setTitle(String title){
        if(title == null){
            mCardTitle.setVisibility(View.GONE);
        }else{
            mCardTitle.setText(title);
            mCardTitle.setVisibility(View.VISIBLE);
        }
    }

    public void setText(String text) {
        // Markdown runs only when the flag is set and the text is non-empty; null or empty text
        // goes through plain setText.
        if(mRenderMarkdown && text != null && text.length() > 0){
            Context context = mCardText.getContext();
            Bypass bypass = new Bypass(context);
            // Passing this as the ImageGetter makes Bypass call getDrawable for every image it
            // finds in the text.
            CharSequence markdown = bypass.markdownToSpannable(text, this);
            mCardText.setText(markdown);
            // LinkMovementMethod makes the links in the spannable respond to taps.
            mCardText.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            mCardText.setText(text);
        }
    }

    public void setCardTextIsSelectable(boolean selectable) {
        mCardText.setTextIsSelectable(selectable);
    }

    /**
     * A null image hides the container with INVISIBLE rather than GONE, so the title row keeps its
     * layout space.
     */
    public void setTitleImage(Drawable image, boolean is_sync_data){
        if(image != null){
            mCardTitleImage.setImageDrawable(image);
            mCardTitleImageContainer.setVisibility(View.VISIBLE);
            // The outline is shown only for synced data, and INVISIBLE keeps its space so the
            // image does not shift.
            int outline_visibility = is_sync_data? View.VISIBLE : View.INVISIBLE;
            mCardTitleImageOutline.setVisibility(outline_visibility);
        }else{
            mCardTitleImageContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Re-runs the button setup so that its label and visibility follow the new count.
     */
    public void setPastEvents(long number){
        mPastEvents = number;
        setupArchiveEventsButton();
    }

    public void setVideoEmbedUrl(String video_embed_url) {
        mVideoEmbedUrl = video_embed_url;
        // Null or empty hides the player and skips loading the WebView entirely.
        if(mVideoEmbedUrl == null || mVideoEmbedUrl.length()  <= 0){
            mVideoPlayer.setVisibility(View.GONE);
            return;
        }
        setupVideo();
    }

    /**
     * Re-evaluates the PDF button, showing it only for a non-empty path.
     */
    public void setAttachmentPath(String attachment_path) {
        mAttachmentPath = attachment_path;
        setupPDFButton();
    }

    public void setTheme(Resources.Theme theme, Resources resources) {
        mStackViewAnimator.setTheme(theme, resources);
    }

    /**
     * TextView.setTextSize(float) takes scaled sp units, and the same size is applied to both
     * title and body.
     */
    public void setFontSize(float fontSize){
        mCardText.setTextSize(fontSize);
        mCardTitle.setTextSize(fontSize);
    }

    public void setRotateForwardsOnClickListener(View.OnClickListener onClickListener) {
        // Looks the arrow up by id again; these are the same views held in mLeftArrow and
        // mRightArrow.
        ImageView arrowRight = mItemView.findViewById(R.id.right_arrow);
        arrowRight.setOnClickListener(onClickListener);
    }

    public void setRotateBackwardsOnClickListener(View.OnClickListener onClickListener) {
        ImageView arrowLeft = mItemView.findViewById(R.id.left_arrow);
        arrowLeft.setOnClickListener(onClickListener);
    }

    public void setPDFOnClickListener(View.OnClickListener onClickListener) {
        View container = mItemView.findViewById(R.id.pdf_container);
        container.setOnClickListener(onClickListener);
    }


    public void setupTitleSwipeGesture(final GestureDetectorCompat gestureDetector, int numCards) {
        // create gestures to change cards
        if(numCards > 1){
            View.OnTouchListener gestureListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return gestureDetector.onTouchEvent(motionEvent);
                }
            };


            mTitleRow.setOnTouchListener(gestureListener);
        }
    }

    public void setCardGestureDetector(final GestureDetectorCompat gestureDetector){
        // Turns text selection off, then routes touches on both the top card and its text to the
        // same detector.
        setCardTextIsSelectable(false);

        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        };
        mTopCard.setOnTouchListener(gestureListener);
        mCardText.setOnTouchListener(gestureListener);
    }

    /**
     * Shifts the whole row by the touch Y minus the top card's top padding. For example, Y=150
     * with padding 40 moves it down 110 px, and top and bottom move together so the height is
     * unchanged.
     */
    public void moveViewToTouch(MotionEvent event) {
        int moveTo = (int) event.getY();
        int cardHalfHeight = mTopCard.getPaddingTop();
        itemView.setTop(itemView.getTop() + moveTo - cardHalfHeight);
        itemView.setBottom(itemView.getBottom() + moveTo - cardHalfHeight);
    }

    public void startDropInto(StackViewHolder target) {
        mStackViewAnimator.startDropInto(target);
    }

    public void startMoving() {
        mStackViewAnimator.startMoving();
    }

    /**
     * Same as finishMoving, but once the animation ends the whole adapter is notified so every row
     * rebinds.
     */
    public void finishMovingDebug(final SubjectRecyclerViewAdapter adapter) {
        mStackViewAnimator.finishMoving(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
    }


    public void finishMoving(){
        mStackViewAnimator.finishMoving();
    }


    public void startMerge() {
        mStackViewAnimator.startMerge();
    }

    public void cancelMerge() {
        mStackViewAnimator.cancelMerge();
    }

    public void startMergeInto() {
        mStackViewAnimator.startMergeInto();
    }

    public void cancelMergingInto() {
        mStackViewAnimator.cancelMergeInto();
    }


    /**
     * A count of 0, 1 or less shows only the top card with no arrows; 2 adds one under-card; 3 or
     * more shows both. The two bringToFront calls then restack the views so the top card sits
     * above card 1, which sits above card 2.
     */
    public void setNumberOfCardsInStack(int i) {
        if(i <=1){
            mCardStacked1.setVisibility(View.GONE);
            mCardStacked2.setVisibility(View.GONE);
            mLeftArrow.setVisibility(View.GONE);
            mRightArrow.setVisibility(View.GONE);
        }else if(i == 2){
            mCardStacked1.setVisibility(View.VISIBLE);
            mCardStacked2.setVisibility(View.GONE);
            mLeftArrow.setVisibility(View.VISIBLE);
            mRightArrow.setVisibility(View.VISIBLE);
        }else{
            mCardStacked1.setVisibility(View.VISIBLE);
            mCardStacked2.setVisibility(View.VISIBLE);
            mLeftArrow.setVisibility(View.VISIBLE);
            mRightArrow.setVisibility(View.VISIBLE);
        }

        mCardStacked1.bringToFront();
        mTopCard.bringToFront();
    }

    public void setTitleRowVisibility(String title, int num_cards) {
        // This local variable shadows the field of the same name but finds the same view. The row
        // is hidden only when the title is null or empty and there is at most one card; for
        // example, an empty title with 3 cards stays visible.
        View mTitleRow = mItemView.findViewById(R.id.title_row);
        if((title == null || title.isEmpty()) && num_cards <=1 ){
            mTitleRow.setVisibility(View.GONE);
        }else{
            mTitleRow.setVisibility(View.VISIBLE);
        }
    }

    public boolean isPrayerPack() {
        return mIsPrayerPack;
    }

    public boolean isEvent() {
        return mIsEvent;
    }

    /**
     * Merging is allowed only when the stack is neither a prayer pack nor an event.
     */
    public boolean canMerge(){
        return !isPrayerPack() && !isEvent();
    }

    public void setIsPrayerPack(boolean value){
        mIsPrayerPack = value;
    }

    public void setIsEvent(boolean value){
        mIsEvent = value;
    }


    /**
     * Returns at once with the launcher icon at level 0, with bounds set to the icon's size, so
     * Bypass can lay out text before the real image exists.
     */
    @Override
    public Drawable getDrawable(String src){
        // Display a default image while we wait for source
        final LevelListDrawable drawable = new LevelListDrawable();
        Resources mResources = mCardText.getResources();
        Drawable empty = mResources.getDrawable(R.drawable.ic_launcher);
        drawable.addLevel(0, 0, empty);
        drawable.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

        // Load the image asynchronously
        Handler handler = new Handler();
        Runnable loadImageTask = new Runnable() {
            @Override
            public void run() {
                if(src != null && src.startsWith("gs://")){
                    loadCloudStorageImage(src, drawable);
                }else{
                    loadImage(src, drawable);
                }
            }
        };
        handler.postDelayed(loadImageTask, 1);


        return drawable;
    }

    /**
     * Replaces the card text with "id / syncID" and the card text; the other getter results are
     * discarded.
     */
    public void debug(CardStack stack, Card currentCard) {
        stack.getStackOrder();
        stack.getStackingKey();

        currentCard.getOrdering();
        String card = currentCard.getText();


        long id = currentCard.getId();
        String sync_id = currentCard.getSyncID();


        mCardText.setText(id + " / " + sync_id + "\n" + card );
    }

    /**
     * Returns the displayed text with its newlines removed.
     */
    public String debugString() {
        String text = mCardText.getText().toString();
        text = text.replace("\n", "");
        return text;
    }

    private void loadCloudStorageImage(final String src, final LevelListDrawable mDrawable) {
        Log.d(TAG, "doInBackground " + src);
        final Uri uri = Uri.parse(src);
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size()>=2) {
            String bucket = "gs://" + uri.getHost();
            final FirebaseStorage storage = FirebaseStorage.getInstance(bucket);
            Log.v(TAG, "Paths for embedded image " + bucket + " then " + src);
            StorageReference imageStorageReference = storage.getReferenceFromUrl(src);
            Log.v(TAG, "Fetching embedded image from " + imageStorageReference.toString());

            Context context = mCardText.getContext();
            GlideApp
                    .with(context)
                    .asBitmap()
                    .load(imageStorageReference)
                    .downsample(DownsampleStrategy.CENTER_INSIDE)
                    .into(getDrawableGlideTarget(mDrawable));
        }
    }

    private void loadImage(final String src, final LevelListDrawable mDrawable){
        Log.d(TAG, "doInBackground " + src);

        Context context = mCardText.getContext();
        if(context != null){
            // Any IllegalArgumentException is swallowed, so the placeholder simply stays.
            try{
                GlideApp
                        .with(context)
                        .asBitmap()
                        .load(src)
                        .downsample(DownsampleStrategy.CENTER_INSIDE)
                        .into(getDrawableGlideTarget(mDrawable));
            }catch (IllegalArgumentException e){}
        }
    }

    private int getMaxImageWidth(){
        // The width has a floor of 20 px, and falls back to 1000 when there is no text view. For
        // example, a width of 0 measured before layout becomes 20.
        int view_width = (mCardText != null)? mCardText.getWidth() : 1000;
        // For some weird reason the mainText width is sometimes tiny,
        // but I think because it is the width before the card has been displayed and
        // so this is just a safety incase that is happening
        if(view_width < 20){
            view_width = 20;
        }
        return view_width;
    }

    private DrawableGlideTarget getDrawableGlideTarget(final LevelListDrawable mDrawable) {
        // The width is sampled once, when the target is created, not when the bitmap arrives.
        int view_width = getMaxImageWidth();

        return new DrawableGlideTarget(mDrawable, view_width) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                super.onResourceReady(resource, transition);

                // Update the text view with the new drawable - will trigger reload and reset image
                if (mCardText != null) {
                    CharSequence text = mCardText.getText();
                    // The text is reassigned only after the base class has updated mDrawable.
                    mCardText.setText(text);
                }
            }
        };
    }

    /**
     * Setup relevant buttons and events
     */

    public void setArchivePastEventsOnClickListener(View.OnClickListener onClickListener) {
        View pdfContainer = mItemView.findViewById(R.id.archive_container);
        pdfContainer.setOnClickListener(onClickListener);
    }

    private void setupArchiveEventsButton() {
        TextView pdfContainer = mItemView.findViewById(R.id.archive_container);
        // Zero or less hides the button. A count of 1 uses the singular string; any other count is
        // passed into the plural format, so 3 gives the plural text with 3.
        if(mPastEvents > 0){
            if(mPastEvents == 1){
                String text = pdfContainer.getResources().getString(R.string.Archived_past_event_singular);
                pdfContainer.setText(text);
            }else{
                String text = pdfContainer.getResources().getString(R.string.Archived_past_events_plural, mPastEvents);
                pdfContainer.setText(text);
            }
            pdfContainer.setVisibility(View.VISIBLE);
        } else {
            pdfContainer.setVisibility(View.GONE);
        }
    }

    private void setupPDFButton() {
        View pdfContainer = mItemView.findViewById(R.id.pdf_container);
        if(mAttachmentPath!=null && mAttachmentPath.length()>0){
            pdfContainer.setVisibility(View.VISIBLE);
            // Change the colour of the pdf_image
            ImageView imageView = mItemView.findViewById(R.id.pdf_button_image);
            TextView pdfTextView = mItemView.findViewById(R.id.pdf_button_label);
            // Tints the PDF icon with the label's current colour so that both match.
            int color = pdfTextView.getCurrentTextColor();
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }else{
            pdfContainer.setVisibility(View.GONE);
        }
    }

    private void setupArrows() {
        // Setup the arrows - need to tint them
        mLeftArrow = mItemView.findViewById(R.id.left_arrow);
        Drawable left_arrow_drawable = mLeftArrow.getDrawable();
        // Both arrows take the title's text colour, which is why mCardTitle must be set before
        // this runs.
        left_arrow_drawable.setColorFilter(mCardTitle.getCurrentTextColor(), PorterDuff.Mode.SRC_ATOP);

        mRightArrow = mItemView.findViewById(R.id.right_arrow);
        Drawable right_arrow_drawable = mRightArrow.getDrawable();
        right_arrow_drawable.setColorFilter(mCardTitle.getCurrentTextColor(), PorterDuff.Mode.SRC_ATOP);
    }

    private void setupVideo() {
        mVideoPlayer.setVisibility(View.VISIBLE);
        // Returning false lets the WebView itself load every navigation instead of handing it to
        // another app.
        mVideoPlayer.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });


        WebSettings webSettings = mVideoPlayer.getSettings();
        // JavaScript is enabled so that the embedded player inside the iframe can run.
        webSettings.setJavaScriptEnabled(true);

        String df = "<html><body style='border:0px;margin:0px;padding:0px;'>"
                + "<iframe"
                + " style='display:block;margin:0 auto;'"
                + " src=\"%s\""
                + " frameborder=\"0\""
                +" allow=\"encrypted-media\""
                + " allowfullscreen>"
                + "</iframe>"
                + "</body></html>";

        // Escape the URL so it cannot break out of the src attribute
        String html = String.format(df, TextUtils.htmlEncode(mVideoEmbedUrl));

        mVideoPlayer.loadData(html, "text/html", "utf-8");
    }

    private void setStackColours(){
        // These lookups find the same views the constructor already stored in these fields.
        mCardStacked1 = mItemView.findViewById(R.id.card_stacked_1);
        mCardStacked2 = mItemView.findViewById(R.id.card_stacked_2);

        // The deeper card is darkened more (0.35 against 0.2) so it reads as further back. For
        // example, a white background at 0.2 becomes 204,204,204.
        int darken1 = darkenCardBackground(mCardStacked1, 0.2f);
        mCardStacked1.setCardBackgroundColor(darken1);

        int darken2 = darkenCardBackground(mCardStacked2, 0.35f);
        mCardStacked2.setCardBackgroundColor(darken2);

    }

    private int darkenCardBackground(CardView card, float darkenHowMuch){
        // blendARGB interpolates each channel, alpha included, toward black by the given ratio,
        // from the card's default background colour.
        int defaultColor = card.getCardBackgroundColor().getDefaultColor();
        return ColorUtils.blendARGB(defaultColor, Color.BLACK, darkenHowMuch);
    }


}
