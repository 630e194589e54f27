/*
 * Callbacks for reordering card stacks by dragging: start a drag from a holder, report moves and
 * merges by position, and signal when the moves end.
 */
package net.dravodex.prayermate.slides.subject;

import net.dravodex.prayermate.slides.subject.viewholders.StackViewHolder;

public interface CardStackDragListener {
    void requestDrag(StackViewHolder sourceCardStack);
    void cardStackMoved(int fromPosition, int toPosition);
    void cardStacksCombined(int fromPosition, int targetPosition);
    void cardStackMovesFinished();
}
