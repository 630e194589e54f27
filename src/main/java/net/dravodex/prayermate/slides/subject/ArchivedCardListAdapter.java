/*
 * RecyclerView adapter that lists cards as a timeline of dated entries. Each row is bound from the
 * card at the same index in the list. Binding sets a background colour from the theme, a date
 * label taken from the event, modification or creation time, and a prayed counter. It also sets
 * the card's text, which is rendered from markdown with clickable links when the card is flagged
 * as markdown or is an event. An optional listener receives the bound card on a long press, and
 * the connector lines above and below each row are hidden at the ends of the list.
 */
package net.dravodex.prayermate.slides.subject;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.uncod.android.bypass.Bypass;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Card;

public class ArchivedCardListAdapter extends RecyclerView.Adapter<EditCardActivity.ViewHolder> {
    protected Context mContext;
    /**
     * Held by reference. setItems swaps the list without calling any notify method, so rows redraw
     * only when the caller notifies the adapter.
     */
    private List<Card> mItems;
    /**
     * The pattern gives an unpadded day, an abbreviated month name and a four-digit year, in the
     * default locale.
     */
    private SimpleDateFormat timestampFormatter = new SimpleDateFormat("d MMM yyyy");

    public ArchivedCardListAdapter(Context context, List<Card> sortedItems) {
        mContext = context;
        mItems = sortedItems;
    }

    public void setItems(List<Card> sortedItems) {
        mItems = sortedItems;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public EditCardActivity.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_archived_card, parent, false);
        return new ArchivedCardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(EditCardActivity.ViewHolder holder, int position) {
        // Only ArchivedCardViewHolder rows are bound, and any other holder type is left unchanged.
        if(holder instanceof ArchivedCardViewHolder) {
            bindArchivedCardViewHolder((ArchivedCardViewHolder) holder, getCardIndexAtPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type, which is why onCreateViewHolder ignores viewType and always
        // builds an ArchivedCardViewHolder.
        return 2;
    }

    private int getBackgroundColourForCard(Card card) {
        // Only an archived flag equal to Boolean.TRUE selects the archived colour; any other value
        // falls back to the normal card colour.
        int attributeIndex = (Boolean.TRUE == card.getArchived()) ? R.attr.archivedCardBGColor : R.attr.cardBGColor;
        int[] attributes = {attributeIndex};

        TypedValue tv = new TypedValue();
        // The attribute is resolved through the context's theme, and getColor returns -1 when it
        // resolves to nothing.
        TypedArray arr = mContext.obtainStyledAttributes(tv.data, attributes);
        int backgroundColor = arr.getColor(0, -1);
        arr.recycle();

        return backgroundColor;
    }

    private Date getTimestampForCard(Card cardAtPosition) {
        // Event cards are dated by their event time. Other cards use their last modification time,
        // or their creation time if that is null. A null result is later formatted as an empty
        // string.
        if (cardAtPosition.getEventTime() != null) {
            return cardAtPosition.getEventTime();
        }
        Date lastModified = cardAtPosition.getLastModified();
        if (lastModified == null) lastModified = cardAtPosition.getCreated();

        return lastModified;
    }

    public void setOnLongClickListener(OnLongClickListener longClickListener) {
        mOnLongClickListener = longClickListener;
    }

    protected OnLongClickListener mOnLongClickListener = null;
    public interface OnLongClickListener {
        boolean onLongClick(Card card);
    }

    public int getAdapterPositionForCardIndex(int cardIndex) {
        return cardIndex;
    }

    /**
     * Positions and card indexes map one to one here, so row 3 shows card 3.
     * bindArchivedCardViewHolder receives the card index.
     */
    protected int getCardIndexAtPosition(int position) {
        return position;
    }

    private void bindArchivedCardViewHolder(ArchivedCardViewHolder holder, int position) {
        // An index outside the list binds nothing, so the recycled row keeps its previous
        // contents.
        Card card = (position >= 0 && position < mItems.size()) ? mItems.get(position) : null;
        if(card == null) return;

        int cardBackgroundColour = getBackgroundColourForCard(card);
        holder.mCardView.setCardBackgroundColor(cardBackgroundColour);

        // The field is read when the press happens, so the listener most recently set is called,
        // with the card captured at bind time.
        if(mOnLongClickListener != null) {
            holder.mCardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mOnLongClickListener.onLongClick(card);
                }
            });
            holder.mCardView.setLongClickable(true);
        }

        // A colon is always appended, so a card with no dates shows just ":".
        holder.mTimestampLabel.setText(String.format("%s:", formatTimestamp(getTimestampForCard(card))));

        // A count above one uses the plural string with the number, exactly one uses the singular
        // string, and zero or less hides the label and frees its space.
        if(card.getSeenCount() > 1) {
            holder.mPrayedCounterLabel.setText(mContext.getString(R.string.Prayed_count_multiple,  card.getSeenCount()));
            holder.mPrayedCounterLabel.setVisibility(View.VISIBLE);
        } else if(card.getSeenCount() == 1) {
            holder.mPrayedCounterLabel.setText(mContext.getString(R.string.Prayed_count_once));
            holder.mPrayedCounterLabel.setVisibility(View.VISIBLE);
        } else {
            holder.mPrayedCounterLabel.setVisibility(View.GONE);
        }

        String cardText = getCardText(card);
        // Markdown is parsed only for non-empty text on markdown or event cards. Event cards need
        // it because getCardText wraps their title in ** to make it bold.
        if(cardText != null && cardText.length() > 0 && (card.getMarkdown() || card.getEventTime() != null)) {
            Bypass mdConverter = new Bypass(mContext);
            CharSequence markedUpText = mdConverter.markdownToSpannable(cardText, null);
            holder.mCardTextLabel.setText(markedUpText);
            holder.mCardTextLabel.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.mCardTextLabel.setText(cardText);
        }

        // These are the timeline connectors. With three cards, index 0 hides its top line and
        // index 2 hides its bottom line. INVISIBLE keeps the space, so the rows stay aligned.
        holder.mTopLine.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.mBottomLine.setVisibility(position + 1 < mItems.size() ? View.VISIBLE : View.INVISIBLE);
    }

    private String getCardText(Card cardAtPosition) {
        String text = cardAtPosition.getText();
        if (cardAtPosition.getEventTime() != null) {
            // The event title, or the generic event label when there is no title, in bold
            // markdown, followed by a blank line and the card text if there is any.
            String eventLabel = "**" + (cardAtPosition.getTitle() != null ? cardAtPosition.getTitle() : mContext.getString(R.string.Add_content_type_Event)) + "**";
            text = text != null ? eventLabel + "\n\n" + text : eventLabel;
        }
        return text;
    }

    private String formatTimestamp(Date timestamp) {
        if (timestamp == null) return "";
        return timestampFormatter.format(timestamp);
    }

    public static class ArchivedCardViewHolder extends EditCardActivity.ViewHolder {

        TextView mTimestampLabel;
        TextView mPrayedCounterLabel;
        TextView mCardTextLabel;
        CardView mCardView;
        View mTopLine;
        View mBottomLine;

        /**
         * Looks up the row's views once so that binding does not search the layout again.
         */
        ArchivedCardViewHolder(View v) {
            super(v);
            mTimestampLabel = (TextView) v.findViewById(R.id.timestamp);
            mPrayedCounterLabel = (TextView) v.findViewById(R.id.prayed_counter);
            mCardTextLabel = (TextView) v.findViewById(R.id.text_label);
            mCardView = (CardView) v.findViewById(R.id.card_view);
            mTopLine = v.findViewById(R.id.line_top);
            mBottomLine = v.findViewById(R.id.line_bottom);
        }
    }
}
