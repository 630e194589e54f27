/*
 * Drives vertical drag of card stacks in a RecyclerView through ItemTouchHelper, where releasing
 * one stack over an overlapping stack merges the two instead of only moving it. chooseDropTarget
 * marks a merge target while the card overlaps a neighbour. onChildDraw records the card's bounds
 * each frame and drops the target once the card leaves it, and onMove cancels any pending merge
 * whenever a reorder happens. On release, onSelectedChanged checks the last recorded bounds
 * against the target and arms the merge. clearView then runs after the settle animation and
 * reports either the merge or a finished move to the CardStackMoveContract, resetting the shared
 * state fields below.
 */
package net.dravodex.prayermate.slides.subject;

import android.graphics.Canvas;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.dravodex.prayermate.slides.subject.viewholders.StackViewHolder;

public class CardStackMoveCallback extends ItemTouchHelper.SimpleCallback {

    private static final String TAG = "CardStackMoveCallback";

    /**
     * Receives the drag and merge notifications from the callbacks below, in the order
     * ItemTouchHelper fires them.
     */
    public interface CardStackMoveContract {
        void onCardStackMoved(StackViewHolder stackViewHolder, int toPosition);
        void onCardStackFinishedWithMove(StackViewHolder stackViewHolder);
        void onCardStackSelectedForMove(StackViewHolder stackViewHolder);
        void onCardStackSelectedForMerge(StackViewHolder draggingStack, StackViewHolder mergeTargetStack);
        void onCardStacksMerged(StackViewHolder draggedStack, StackViewHolder targetStack);
    }

    /**
     * Hit rect of the dragged card from the last frame drawn before the settle animation began;
     * null until a drag is drawn and again after clearView.
     */
    private Rect mLastCardRect = null;
    /**
     * True from the start of the settle animation until clearView, so onChildDraw stops
     * overwriting mLastCardRect with animated positions.
     */
    private boolean mIsDropping = false;
    /**
     * Set only when the drag state begins and cleared at idle, because ItemTouchHelper passes a
     * null holder on release and the stack is still needed then.
     */
    private StackViewHolder mDraggingStack;
    /**
     * Set at release when the card lies over the merge target; tells clearView to report a merge
     * rather than a move.
     */
    private boolean mMergeAfterClear = false;
    /**
     * The one stack currently marked as merge target, or null; chooseDropTarget picks a new one
     * only while this is null, so at most one is held.
     */
    private StackViewHolder mCurrentStackToMergeInto = null;

    private CardStackMoveContract mAdapter;

    /**
     * Allows drags up and down only, with no swipe directions.
     */
    public static CardStackMoveCallback create(CardStackMoveContract adapter) {
        CardStackMoveCallback callback = new CardStackMoveCallback(
                ItemTouchHelper.DOWN | ItemTouchHelper.UP,
                0
        );
        callback.setAdapter(adapter);
        return callback;
    }

    private CardStackMoveCallback(int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
    }

    private void setAdapter(CardStackMoveContract adapter) {
        mAdapter = adapter;
    }

    /**
     * With false, ItemTouchHelper starts no drag on long press; a drag must be started explicitly,
     * for example with startDrag.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    /**
     * Called when chooseDropTarget returned a swap target. A reorder clears any pending merge on
     * both stacks, since the card now sits in a new slot, then forwards the target's adapter
     * position; returning true lets ItemTouchHelper treat the move as done. Non-stack holders are
     * refused.
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Only stacks can be moved
        if (viewHolder instanceof StackViewHolder ) {

            // If dragging over a new position, make sure to cancel all merging.
            if (mCurrentStackToMergeInto != null) {
                ((StackViewHolder) viewHolder).cancelMerge();
                mCurrentStackToMergeInto.cancelMergingInto();
                mCurrentStackToMergeInto = null;
                mMergeAfterClear = false;
            }

            mAdapter.onCardStackMoved((StackViewHolder) viewHolder, target.getAdapterPosition());
            return true;
        }
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Unused
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * Release arrives here with state IDLE before clearView runs. The merge is armed only if the
     * card's last recorded bounds still overlap the target, and the dragged stack then starts its
     * drop animation into it.
     */
    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {

        if (viewHolder instanceof StackViewHolder) {
            mAdapter.onCardStackSelectedForMove((StackViewHolder) viewHolder);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                mDraggingStack = (StackViewHolder) viewHolder;
            }
        }

        switch (actionState) {
            case ItemTouchHelper.ACTION_STATE_IDLE:
                // If dropping into the merge target, start the drop
                if (mLastCardRect != null
                    && viewHolderRectIntersects(mLastCardRect, mCurrentStackToMergeInto)
                    && mDraggingStack != null) {
                    mDraggingStack.startDropInto(mCurrentStackToMergeInto);
                    mMergeAfterClear = true;
                }
                mDraggingStack = null;
                break;
            case ItemTouchHelper.ACTION_STATE_DRAG:
                break;
            case ItemTouchHelper.ACTION_STATE_SWIPE:
                mDraggingStack = null;
                break;
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * Runs once the released card has settled. It either hands both stacks to onCardStacksMerged,
     * or undoes any leftover target highlight and reports a plain end of move. mMergeAfterClear is
     * reset for every holder, including non-stack ones, so a stale flag cannot turn the next drag
     * into a merge.
     */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

        if (viewHolder instanceof StackViewHolder) {
            StackViewHolder stackViewHolder = (StackViewHolder) viewHolder;
            if (mMergeAfterClear) {
                mAdapter.onCardStacksMerged(stackViewHolder, mCurrentStackToMergeInto);
                mCurrentStackToMergeInto = null;
            }
            else {
                // Make sure it is reset in case merge target
                // is set, but it wasn't dropped there.
                if (mCurrentStackToMergeInto != null) {
                    mCurrentStackToMergeInto.cancelMergingInto();
                    mCurrentStackToMergeInto = null;
                }
                mAdapter.onCardStackFinishedWithMove(stackViewHolder);
            }

            mLastCardRect = null;
            mIsDropping = false;
        }
        super.clearView(recyclerView, viewHolder);
        mMergeAfterClear = false;
    }

    /**
     * ItemTouchHelper calls this while dragging to find a swap target. It also picks a merge
     * target here: the first overlapping stack in list order that allows merging, with both stacks
     * and the adapter told. The swap choice itself is delegated and does not depend on the merge.
     */
    @Override
    public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selected, List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {

        StackViewHolder stackViewHolder = (StackViewHolder) selected;

        // Pick the first intersecting stack as merge target if none is set yet
        if (mCurrentStackToMergeInto == null && stackViewHolder.canMerge()) {

            for (RecyclerView.ViewHolder vh : dropTargets) {

                if (vh instanceof StackViewHolder && viewHoldersIntersect(selected, vh)) {
                    StackViewHolder stack = (StackViewHolder) vh;
                    if (stack.canMerge()) {
                        mCurrentStackToMergeInto = stack;
                        stackViewHolder.startMerge();
                        mCurrentStackToMergeInto.startMergeInto();
                        mAdapter.onCardStackSelectedForMerge(stackViewHolder, stack);
                        break;
                    }
                }
            }
        }

        return chooseDropTargetViewHolder(selected, dropTargets, curX, curY);
    }

    /**
     * curY is the dragged card's current top and offset its displacement, negative when dragged
     * up. Upward, a target above qualifies once the card's centre is less than 40 px below that
     * target's top; downward, a target below qualifies once the centre is within 40 px above its
     * bottom. Example: a 100 px card at top 300 dragged to curY 180 has centre 230 and threshold
     * 190, so a card above with top 200 scores 10 and wins. The highest score is the nearest
     * qualifying neighbour. Offset 0 or no qualifying target returns null and leaves the order
     * unchanged.
     */
    private RecyclerView.ViewHolder chooseDropTargetViewHolder(RecyclerView.ViewHolder selected, List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
        int right = selected.itemView.getHeight() / 2 + curY;
        int rightThreshold = right - 40;
        int leftThreshold = right + 40;
        selected.itemView.getHeight();
        int offset = curY - selected.itemView.getTop();
        RecyclerView.ViewHolder winner = null;
        int bestScore = -1;
        final int dropTargetSize = dropTargets.size();
        for (int i = 0; i < dropTargetSize; i++) {
            RecyclerView.ViewHolder target = dropTargets.get(i);

            int score;

            if (offset < 0) {
                score = target.itemView.getTop() - rightThreshold;
                if (score > 0 && target.itemView.getTop() < selected.itemView.getTop()) {
                    score = Math.abs(score);
                    if (score > bestScore) {
                        winner = target;
                        bestScore = score;
                    }
                    continue;
                }
            } if (offset > 0) {
                score = target.itemView.getBottom() - leftThreshold;
                if (score < 0 && target.itemView.getBottom() > selected.itemView.getBottom()) {
                    score = Math.abs(score);
                    if (score > bestScore) {
                        winner = target;
                        bestScore = score;
                    }
                    continue;
                }
            }

        }
        return winner;
    }

    /**
     * ItemTouchHelper asks for this duration when the released card starts settling, before
     * onSelectedChanged reports IDLE. Setting mIsDropping here freezes mLastCardRect at the spot
     * where the card was let go.
     */
    @Override
    public long getAnimationDuration(@NonNull RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        mIsDropping = true;
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    /**
     * Draws the card at its dragged offset first. Unless it is settling, its bounds are recorded,
     * and the merge target is dropped once the card no longer overlaps it, with the adapter told
     * through a null target.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (!mIsDropping) {
            Rect hitRect = new Rect();
            viewHolder.itemView.getHitRect(hitRect);
            mLastCardRect = hitRect;

            // Check when dragging off, so the selection of other stacks
            // won't get confused
            if (mCurrentStackToMergeInto != null && !viewHoldersIntersect(viewHolder, mCurrentStackToMergeInto)) {
                StackViewHolder stackViewHolder = (StackViewHolder) viewHolder;
                stackViewHolder.cancelMerge();
                mCurrentStackToMergeInto.cancelMergingInto();
                mCurrentStackToMergeInto = null;
                mMergeAfterClear = false;
                mAdapter.onCardStackSelectedForMerge(stackViewHolder, null);
            }
        }
    }

    private boolean viewHoldersIntersect(RecyclerView.ViewHolder stack, RecyclerView.ViewHolder other) {
        if (other == null) { return false; }
        Rect hitRect = new Rect();
        stack.itemView.getHitRect(hitRect);
        return viewHolderRectIntersects(hitRect, other);
    }

    /**
     * Hit rects are in the parent's coordinates, so both cards are compared in the same space; a
     * null other counts as no overlap.
     */
    private boolean viewHolderRectIntersects(Rect rect, RecyclerView.ViewHolder other) {
        if (other == null) { return false; }
        Rect otherRect = new Rect();
        other.itemView.getHitRect(otherRect);
        return rect.intersect(otherRect);
    }
}
