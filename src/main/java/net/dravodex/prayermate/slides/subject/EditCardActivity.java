/*
 * Shows one card for editing in a list, with the card's text editor first, a replace button
 * second, and the archived cards of the same subject and thread after that. configurePage loads
 * the card named by the launching intent and its stack, then fetchArchivedCards fills
 * mArchivedCards; configureAdapter reads both, so it relies on that having run. Text changes are
 * saved after a 250 ms pause on a timer thread. Each way out (done, back, delete, split, archive)
 * finishes with a result code carrying the stack index, and the card id where one remains.
 * Replacing archives the card, puts a fresh card in its thread and keeps the screen open.
 */
package net.dravodex.prayermate.slides.subject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.dravodex.prayermate.Constants;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.CardBase;
import net.dravodex.prayermate.orm.CardDao;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.SubjectArchiveActivity;

public class EditCardActivity extends SubjectArchiveActivity  {

    public static final String TAG = "EditCardActivity";

    /**
     * Non-null only while a keyboard check is pending, so a burst of scroll events schedules one
     * check rather than one per event.
     */
    private Timer mScrollTimer;

    private Card mCard;
    /**
     * Stays null when the card has no subject or no stack group; the delete and split menus test
     * it to decide what to offer.
     */
    private List<Card> mAllCardsInStack;

    /**
     * Taken from the intent (-1 if absent) and only handed back in every result intent.
     */
    private int mStackIndex;

    /**
     * The most recent save timer; each text change replaces it, and the timer thread clears it
     * once it fires.
     */
    private Timer mEditTimer;

    @Override
    protected void configureAdapter() {
        // Uses mCard and mArchivedCards, which must already be loaded.
        mAdapter = new EditCardListAdapter(this, mCard, mArchivedCards);
        setRecyclerAdapter(mAdapter);

        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only schedules when no check is pending, which limits it to one check per 100 ms
                // of scrolling.
                if (mScrollTimer == null) {
                    // Kept in a local so the task cancels its own timer even though the field may
                    // be reset.
                    final Timer scrollTimer = new Timer();
                    mScrollTimer = scrollTimer;
                    mScrollTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Hides the keyboard only when focus has moved to the list itself, not
                            // while the editor holds it.
                            View currentFocus = getCurrentFocus();
                            if (currentFocus == getRecyclerView()) {
                                hideKeyboard();
                            }
                            // Cancelling ends the timer's thread; clearing the field lets the next
                            // scroll schedule a fresh check.
                            scrollTimer.cancel();
                            mScrollTimer = null;
                        }
                        }, 100
                    );
                }
            }
        });

        // The adapter reads these at bind time, so they must be set before rows are bound.
        getAdapter().setReplaceCardClickListener(getOnReplaceCardClickListener());
        getAdapter().setCardTextChangedListener(getTextChangedListener());
    }

    EditCardListAdapter getAdapter() {
        return (EditCardListAdapter)mAdapter;
    }

    @Override
    protected void configurePage() {
        Intent intent = getIntent();
        // A missing extra gives -1.
        Long cardId = intent.getLongExtra(Intent.EXTRA_UID, -1);
        mCard = Card.getCard(this, cardId);

        // With no card there is nothing to edit, so the screen ends cancelled before any code
        // touches mCard.
        if( mCard == null ) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Subject subject = mCard.getSubject();
        // Needs both a subject and a stack group; otherwise the stack is left null, which hides
        // the split action and the whole-stack delete option.
        if( subject != null && mCard.getStackGroup() != null ) {
            String stackGroup = mCard.getStackGroup();
            mAllCardsInStack = subject.getCardsWithStackGroup(this, stackGroup);
        }

        mStackIndex = intent.getIntExtra("net.dravodex.prayermate.intent.extra.INDEX", -1);

        Log.v(TAG, "Started EditCardActivity with cardId "
                + cardId
                + ", stackIndex "
                + mStackIndex
                + " and card: "
                + (mCard==null?"null card":mCard.toString()));

        setupTitle();
        // Must come after mCard is set, since the query filters on its subject and thread.
        fetchArchivedCards();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = this.getCurrentFocus();
        // The focused view supplies the window token the input manager needs.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onPause(){
        super.onPause();

        // Stops a pending keyboard check from running after the screen is paused.
        if( mScrollTimer != null ) {
            mScrollTimer.cancel();
            mScrollTimer = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_card_menu, menu);

        setMenuIconColours(menu);

        removeSplitActionIfNecessary(menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Keeps only archived cards of the same subject and thread, newest archive first, then newest
     * created. A card without a thread is matched against "none".
     */
    @Override
    protected void fetchArchivedCards() {
        String threadId = mCard.getThreadId();
        if( threadId == null ) {
            threadId = "none";
        }
        List<Card> archivedCards = CardBase.getQueryBuilder(this)
                .where(CardDao.Properties.SubjectId.eq(mCard.getSubjectId()),
                        CardDao.Properties.Archived.eq(true),
                        CardDao.Properties.ThreadId.eq(threadId))
                .orderDesc(CardDao.Properties.ArchivedDate, CardDao.Properties.Created)
                .list();

        // An empty result is swapped for a new ArrayList, so archiveCard can add the card it
        // archives.
        if( archivedCards.isEmpty() ) {
            archivedCards = new ArrayList<>();
        }

        mArchivedCards = archivedCards;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Done and back both end with RESULT_OK; the text was already stored by the edit
            // timer, not here.
            case R.id.action_done:
                updateCardAndFinish();
                return true;
            case R.id.action_delete:
                openDeleteMenu();
                return true;
            case R.id.action_split_stack:
                openSplitMenu();
                return true;
            // The up arrow behaves exactly like back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }


    @Override
    public void onBackPressed() {
        updateCardAndFinish();
    }

    private void updateCardAndFinish() {
        finishActivityAndReturnState();
    }

    /**
     * The caller gets the card id and its stack index back, so it can find the edited card.
     */
    private void finishActivityAndReturnState() {
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_UID, mCard.getId());
        intent.putExtra("net.dravodex.prayermate.intent.extra.INDEX", mStackIndex);
        setResult(RESULT_OK, intent);

        Log.v(TAG, "finishing with intent: " + intent.toString());

        finish();
    }

    /**
     * The item index passed to the click listener follows the option order. With a stack of more
     * than one card, 0 deletes this card, 1 deletes the whole pack or stack and 2 is cancel. With
     * a single card the options are [delete, cancel], so index 1 is cancel; the size check on case
     * 1 keeps that tap from deleting anything.
     */
    private void openDeleteMenu() {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case 0:
                        deleteCardAndFinish();
                        break;
                    case 1:
                        if( mAllCardsInStack != null && mAllCardsInStack.size() > 1 ) {
                            deletePrayerPackAndFinish();
                        }
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if( mAllCardsInStack != null && mAllCardsInStack.size() > 1 ) {
            String[] options;
            // Only the label changes between a prayer pack and a plain stack; the action is the
            // same.
            if( mCard.getPrayerPackSlug() != null ) {
                options = new String[]{
                        getString(R.string.PMode_Card_Delete_from_pack),
                        getString(R.string.PMode_Card_Delete_entire_pack),
                        getString(R.string.cancel)};
            }
            else {
                options = new String[]{
                        getString(R.string.PMode_Card_Delete_from_pack),
                        getString(R.string.PMode_Card_Delete_entire_stack),
                        getString(R.string.cancel)};
            }

            builder.setItems(
                    options,
                    clickListener);
        }
        else {
            builder.setItems(
                    new String[]{
                            getString(R.string.PMode_Card_Delete_from_pack),
                            getString(R.string.cancel)},
                    clickListener);
        }
        builder.setTitle(getString(R.string.Delete_subject_confirm_body))
                .setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    private void deleteCardAndFinish() {
        // The id is read before delete so the result can still name the removed card.
        Long cardId = mCard.getId();

        mCard.delete();

        finishAfterDelete(cardId);
    }

    private void finishAfterDelete(Long cardId) {
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_UID, cardId);
        intent.putExtra("net.dravodex.prayermate.intent.extra.INDEX", mStackIndex);
        setResult(Constants.RESULT_DELETE, intent);

        Log.v(TAG, "finishing with intent: " + intent.toString());

        finish();
    }

    /**
     * Deletes every card in mAllCardsInStack, not just the one being edited.
     */
    private void deletePrayerPackAndFinish() {
        if( mAllCardsInStack != null ) {
            for( Card card : mAllCardsInStack ) {
                card.delete();
            }
        }

        // No card id is returned, only the index, since the whole stack has been removed.
        Intent intent = new Intent();
        intent.putExtra("net.dravodex.prayermate.intent.extra.INDEX", mStackIndex);
        setResult(Constants.RESULT_DELETE_PRAYER_PACK, intent);

        Log.v(TAG, "finishing with intent: " + intent.toString());

        finish();
    }

    /**
     * Only records the choice: 0 splits this card off and 1 splits the whole stack. The caller
     * does the split based on the result code. There is no cancel item; the dialog is dismissed by
     * back or an outside tap.
     */
    private void openSplitMenu() {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case 0:
                        splitCardFromStackAndFinish();
                        break;
                    case 1:
                        splitWholeStackAndFinish();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(
                new String[]{
                        getResources().getString(R.string.Card_split_card_from_stack),
                        getResources().getString(R.string.Card_split_whole_stack)},
                clickListener);
        builder.setTitle(getResources().getString(R.string.Card_split_stack))
                .setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void splitCardFromStackAndFinish() {
        Intent intent = new Intent();
        // Splitting one card passes its id; splitting the whole stack below passes only the index.
        intent.putExtra(Intent.EXTRA_UID, mCard.getId());
        intent.putExtra("net.dravodex.prayermate.intent.extra.INDEX", mStackIndex);
        setResult(Constants.RESULT_SPLIT_CARD_FROM_STACK, intent);

        finish();
    }

    private void splitWholeStackAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("net.dravodex.prayermate.intent.extra.INDEX", mStackIndex);
        setResult(Constants.RESULT_SPLIT_WHOLE_STACK, intent);

        finish();
    }

    private void setMenuIconColours(Menu menu) {
        //get color for menu items based on current theme
        TypedValue typedValue = new TypedValue();
        // The icon colour is read from the theme's action menu text colour, or black if the theme
        // has none.
        int[] attrs = new int[] { android.R.attr.actionMenuTextColor };
        int indexOfAttrTextSize = 0;
        TypedArray a = obtainStyledAttributes(typedValue.data, attrs);
        int menuColor = a.getColor(indexOfAttrTextSize, Color.BLACK);
        a.recycle();

        //now change color of each menu item in the menu
        int[] menuIds = new int[] { R.id.action_delete,
                R.id.action_split_stack };

        for ( int id : menuIds ) {
            MenuItem menuItem = menu.findItem(id);
            Drawable icon = menuItem.getIcon();
            if( icon != null ) {
                // mutate() gives this icon its own drawable state, so the colour filter does not
                // tint other uses of the same drawable.
                icon.mutate();
                icon.setColorFilter(menuColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    private void removeSplitActionIfNecessary(Menu menu) {
        // Split is removed when there is no stack, when the stack has fewer than 2 cards, or when
        // the card has an event time; a one-card stack, for example, shows no split.
        if( mAllCardsInStack == null
         || mAllCardsInStack.size() < 2
         || mCard.getEventTime() != null ) {
            menu.removeItem(R.id.action_split_stack);
        }
    }

    @Override
    protected SyncManager getSyncManager() {
        // Used by the text saver to stamp shared-list cards with the sync user.
        PrayerMateApplication app = (PrayerMateApplication)getApplication();
        return app.getSyncManager();
    }

    @Override
    protected int getActivityId() {
        return R.layout.activity_edit_card;
    }

    private void setupTitle() {
        Subject subject = mCard.getSubject();
        if( subject != null ) {
            // With no subject the title is left unchanged.
            setTitle(subject.getName());
        }

        enableTitleBackButton();
    }

    @Override
    protected boolean hasHomeButton() {
        return false;
    }

    /**
     * Writes the card id and stack index into the debug text view and makes it visible.
     */
    private void debug(Long cardId) {
        String debugText = "cardId: "
                + cardId
                + ", stackIndex: "
                + mStackIndex;

        TextView debugView = (TextView)findViewById(R.id.debug);
        debugView.setText(debugText);
        debugView.setVisibility(View.VISIBLE);
    }

    protected View.OnClickListener getOnReplaceCardClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "Replace card onClick!");
                confirmReplaceCard();
            }
        };
    }

    void confirmReplaceCard() {
        // The first entry is the explanatory text shown as an item; tapping it does nothing beyond
        // closing the dialog.
        final String[] options = new String[]{getString(R.string.Replace_card_confirmation_body),
                getString(R.string.Thread_replace_card),
                getString(R.string.Thread_archive_only),
                getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Replace_card_confirmation_title));
        builder.setCancelable(true);
        builder.setItems(
                options,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int buttonId) {
                        // 1 archives and replaces the card, 2 only archives it, and 3 (cancel)
                        // reaches the default branch.
                        switch( buttonId ) {
                            case 0:
                                break;
                            case 1:
                                getPrayerMateApplication().analyticsEvent("Replace_card");
                                archiveCard(mCard, true);
                                break;
                            case 2:
                                getPrayerMateApplication().analyticsEvent("Archive_card");
                                archiveCard(mCard, false);
                                break;
                            default:
                                dialog.cancel();
                                break;
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Archives the card, and when replace is true creates a successor card in the same thread. It
     * returns that new card, or null when only archiving.
     */
    protected Card archiveCard(Card card, boolean replace) {
        // A thread id is assigned first, so the archived card and its successor share the thread
        // that fetchArchivedCards queries by.
        if( card.getThreadId() == null ) {
            card.setThreadId(UUID.randomUUID().toString());
        }

        Card newCard = null;

        if( replace ) {
            Integer stackOrder;
            // A null stack order becomes 0.
            Integer otherStackOrder = card.getStackOrder();
            if( otherStackOrder != null ) {
                stackOrder = otherStackOrder;
            }
            else {
                stackOrder = 0;
            }

            // The new card takes the old one's subject, stack position, group, ordering, thread
            // and markdown; the text is not copied here.
            newCard = Card.createCardForSubject(this, card.getSubject(), stackOrder);
            newCard.setStackGroup(card.getStackGroup());
            newCard.setOrdering(card.getOrdering());
            newCard.setThreadId(card.getThreadId());
            newCard.setMarkdown(card.getMarkdown());
            newCard.update();
        }

        // The archive date makes this card sort first among the archived cards.
        card.setArchived(true);
        card.setArchivedDate(new Date());
        card.update();

        if( replace ) {
            // The screen now edits the new card. The intent extra is updated too, so a later
            // configurePage loads the new card instead of the archived one.
            mCard = newCard;

            getIntent().putExtra(Intent.EXTRA_UID, newCard.getId().longValue());

            boolean hadPreviousCards = false;
            // Adding at index 0 keeps the list newest first, matching the order fetchArchivedCards
            // uses.
            if( mArchivedCards.isEmpty() ) {
                mArchivedCards.add(card);
            }
            else {
                hadPreviousCards = true;
                mArchivedCards.add(0, card);
            }

            getAdapter().setItems(mCard, mArchivedCards);

            LayoutAnimationController controller =
                    AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
            getRecyclerView().setLayoutAnimation(controller);

            // TYPE_EDITOR and TYPE_REPLACE_BUTTON are 0 and 1, the same as those rows' positions.
            // Row 2 is the newly archived card. If archived cards already existed, the previous
            // first one has moved to row 3 and is refreshed as well.
            mAdapter.notifyItemChanged(ViewHolder.TYPE_EDITOR);
            mAdapter.notifyItemChanged(ViewHolder.TYPE_REPLACE_BUTTON);
            mAdapter.notifyItemInserted(2);
            if( hadPreviousCards ) {
                mAdapter.notifyItemChanged(3);
            }

            getRecyclerView().scheduleLayoutAnimation();
        }
        else {
            // Archiving without replacing ends the screen with RESULT_ARCHIVED, carrying the
            // archived card's id.
            Long oldId = mCard.getId();
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_UID, oldId);
            intent.putExtra("net.dravodex.prayermate.intent.extra.INDEX", mStackIndex);
            setResult(Constants.RESULT_ARCHIVED, intent);

            finish();
        }

        return newCard;
    }

    /**
     * Saving is debounced: each change cancels the previous timer and starts a 250 ms one. For
     * example, typing at 0 ms and again at 100 ms cancels the first timer, so one save runs at
     * about 350 ms with both characters.
     */
    protected TextWatcher getTextChangedListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if( mEditTimer != null ) {
                    mEditTimer.cancel();
                }

                final Timer editTimer = new Timer();
                // Locked because the timer thread also writes this field.
                synchronized (EditCardActivity.this) {
                    mEditTimer = editTimer;
                }
                editTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (EditCardActivity.this) {
                            // Clears the field only if no newer timer has replaced this one since.
                            if( mEditTimer == editTimer ) {
                                mEditTimer = null;
                            }
                        }

                        Log.v(TAG, "afterTextChanged");

                        // The editable is read when the timer fires, so the save holds the text as
                        // it is then.
                        String text = editable.toString();

                        mCard.setText(text);
                        mCard.setLastModified(new Date());

                        // Shared-list cards record the sync user as their last editor, but only
                        // when a sync manager exists.
                        if( mCard.isSharedListCard() ) {
                            SyncManager syncManager = getSyncManager();
                            if( syncManager != null ) {
                                mCard.setUpdatedBy(syncManager.getUserId());
                            }
                        }

                        mCard.update();

                        // Adapter notifications are posted to the UI thread because this code runs
                        // on the timer's thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // refresh the replace button so its visibility follows the text
                                mAdapter.notifyItemChanged(1);
                            }
                        });
                    }
                }, 250);
            }
        };
    }

    /**
     * Puts two fixed rows ahead of the archived cards: the editor at position 0 and the replace
     * button at 1. Archived card i sits at position i + 2, so position 5 shows archived card 3.
     */
    static class EditCardListAdapter extends ArchivedCardListAdapter {

        private Card mCard;

        private View.OnClickListener mReplaceCardClickListener;
        private TextWatcher mCardTextChangedListener;

        EditCardListAdapter(Context context, Card card, List<Card> archivedCards) {
            super(context, archivedCards);

            mCard = card;
        }

        public void setItems(Card card, List<Card> archivedCards) {
            mCard = card;

            super.setItems(archivedCards);
        }

        @Override
        public int getItemCount() {
            return super.getItemCount() + 2;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Rows are bound by holder class; any other holder is an archived card and is bound by
            // the superclass.
            if( holder instanceof EditorViewHolder ) {
                bindEditorViewHolder((EditorViewHolder) holder);
            }
            else if( holder instanceof ButtonViewHolder ) {
                bindButtonViewHolder((ButtonViewHolder) holder);
            }
            else {
                super.onBindViewHolder(holder, position);
            }
        }

        private void bindButtonViewHolder(final ButtonViewHolder viewHolder) {
            viewHolder.mButtonLabel.setText(mContext.getString(R.string.Thread_replace_card));

            viewHolder.mButtonLabel.setOnClickListener(mReplaceCardClickListener);
            // INVISIBLE rather than GONE, so the row keeps its space while the card text is null
            // or empty.
            viewHolder.mButtonLabel
                    .setVisibility(
                            mCard.getText() == null || mCard.getText().length() <= 0
                                    ? View.INVISIBLE
                                    : View.VISIBLE);
        }

        private void bindEditorViewHolder(EditorViewHolder viewHolder) {
            viewHolder.mEditText.setText(mCard.getText());
            viewHolder.mEditText.addTextChangedListener(mCardTextChangedListener );
            viewHolder.mEditText.setTypeface(PrayerMateApplication.fancyTypeface);

            // Binding the editor row also gives it focus.
            viewHolder.mEditText.requestFocus();
        }

        void setReplaceCardClickListener(View.OnClickListener onClickListener)
        {mReplaceCardClickListener = onClickListener;}

        void setCardTextChangedListener(TextWatcher textWatcher)
        {mCardTextChangedListener = textWatcher;}

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            ViewHolder viewHolder;
            switch( viewType ) {
                case ViewHolder.TYPE_EDITOR:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_edit_card, parent, false);
                    viewHolder = new EditorViewHolder(v);
                    break;
                case ViewHolder.TYPE_REPLACE_BUTTON:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_text_button, parent, false);
                    viewHolder = new ButtonViewHolder(v);
                    break;
                case ViewHolder.TYPE_ARCHIVED_CARD:
                // Archived cards and any unknown type use the superclass's holder.
                default:
                    viewHolder = super.onCreateViewHolder(parent, viewType);
            }

            return viewHolder;
        }

        @Override
        protected int getCardIndexAtPosition(int position) {
            // Converts an adapter position to an index into the archived list, the inverse of
            // getAdapterPositionForCardIndex.
            return position - 2;
        }

        @Override
        public int getItemViewType(int position) {
            switch( position ) {
                case 0:
                    return ViewHolder.TYPE_EDITOR;
                case 1:
                    return ViewHolder.TYPE_REPLACE_BUTTON;
                default:
                    return ViewHolder.TYPE_ARCHIVED_CARD;
            }
        }

        @Override
        public int getAdapterPositionForCardIndex(int cardIndex) {
            return cardIndex + 2;
        }
    }

    public static class ButtonViewHolder extends ViewHolder {
        TextView mButtonLabel;

        ButtonViewHolder(View v) {
            super(v);

            mButtonLabel = (TextView) v.findViewById(R.id.text_button);
        }
    }

    public static class EditorViewHolder extends ViewHolder {
        EditText mEditText;

        EditorViewHolder(View v) {
            super(v);

            mEditText= (EditText) v.findViewById(R.id.cardText);
        }
    }

    /**
     * Base holder for the three row types. The type values 0 and 1 also equal the positions of the
     * editor and button rows, which archiveCard uses when notifying the adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        static final int TYPE_EDITOR = 0;
        static final int TYPE_REPLACE_BUTTON = 1;
        static final int TYPE_ARCHIVED_CARD = 2;

        public ViewHolder(View v) {
            super(v);
        }
    }
}
