/*
 * Shows the add-screen suggestions in a RecyclerView and routes taps back through two listeners. A
 * SearchContactsSuggestion row acts as a yes/no prompt: its tick and cross icons report true or
 * false to OnSearchContactsChoiceListener, while the row itself ignores taps. Every other row
 * reports the tapped suggestion to OnItemClickListener and shows its label with the current search
 * string in bold. setSearchString only stores the text used by the next binds; the caller has to
 * refresh the list for it to show.
 */
package net.dravodex.prayermate.add;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;

import java.util.List;
import java.util.Locale;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;

public class SuggestionsListAdapter extends RecyclerView.Adapter<SuggestionsListAdapter.ViewHolder> {
	private List<AddSuggestion> suggestionItems;
	private String searchString;
	private OnItemClickListener listener;
	private OnSearchContactsChoiceListener choiceListener;

	public class ViewHolder extends RecyclerView.ViewHolder {

		public TextView nameTextView;
		public ImageView image;
		public ImageView icon;
		public ImageView detailsIcon;
		public ImageView detailsIconTick;
		public LinearLayout suggestionHolder;

		MaterialCardView imageCardView;

		public ViewHolder(View view) {
			super(view);
			nameTextView = (TextView) view.findViewById(R.id.suggestion_text);
			imageCardView = (MaterialCardView) view.findViewById(R.id.suggestion_card_view);
			image = (ImageView) view.findViewById(R.id.suggestion_image);
			icon = (ImageView) view.findViewById(R.id.suggestion_icon);
			detailsIcon = (ImageView) view.findViewById(R.id.suggestion_detail_icon);
			detailsIconTick = (ImageView) view.findViewById(R.id.suggestion_detail_icon_tick);
			suggestionHolder = (LinearLayout) view.findViewById(R.id.suggestion_holder);
		}

		/**
		 * Picks the click targets by suggestion type; the row's own listener is set to null for
		 * the contacts prompt so a reused row loses its old handler.
		 */
		public void bind(final AddSuggestion sug, final OnItemClickListener listener, final OnSearchContactsChoiceListener choiceListener) {

			if (sug instanceof SearchContactsSuggestion) {
				itemView.setOnClickListener(null);
				detailsIconTick.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						choiceListener.onSearchContactsChoice(true);
					}
				});

				detailsIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						choiceListener.onSearchContactsChoice(false);
					}
				});
			} else {
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onItemClick(sug);
					}
				});
			}
		}
	}

	public interface OnItemClickListener {
		void onItemClick(AddSuggestion sugTapped);
	}

	public interface OnSearchContactsChoiceListener {
		void onSearchContactsChoice(boolean allow);
	}

	// Pass in the suggestion list into the constructor
	public SuggestionsListAdapter(List<AddSuggestion> suggestionItems, OnItemClickListener listener, OnSearchContactsChoiceListener choiceListener) {
		this.suggestionItems = suggestionItems;
		this.listener = listener;
		this.choiceListener = choiceListener;
	}

	// Usually involves inflating a layout from XML and returning the holder
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		View contactView = inflater.inflate(R.layout.add_suggestion, parent, false);

		ViewHolder viewHolder = new ViewHolder(contactView);
		return viewHolder;
	}

	// Involves populating data into the item through holder
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		// Uses the application context, so drawables, strings and the theme attribute below come
		// from the application theme.
		Context context = PrayerMateApplication.instance.getApplicationContext();
		AddSuggestion suggestion = suggestionItems.get(position);
		TextView nameTextView = viewHolder.nameTextView;
		ImageView contentImage = viewHolder.image;
		ImageView contentIcon = viewHolder.icon;
		ImageView detailsIcon = viewHolder.detailsIcon;

		// Holders are reused, so all three images are cleared before the new suggestion sets what
		// it needs.
		contentImage.setImageDrawable(null);
		contentIcon.setImageDrawable(null);
		detailsIcon.setImageDrawable(null);

		if (suggestion instanceof SearchContactsSuggestion) {
			nameTextView.setText(suggestion.getTextToDisplay(context));
			// Adds italic to the current typeface; the other branch resets it to normal for reused
			// rows.
			nameTextView.setTypeface(nameTextView.getTypeface(), Typeface.ITALIC);

			viewHolder.detailsIconTick.setVisibility(View.VISIBLE);
			viewHolder.detailsIconTick.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.baseline_done_black_24dp));
			viewHolder.detailsIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.baseline_clear_black_24dp));
			// Gives both prompt icons the theme's borderless ripple as their touch feedback.
			TypedValue selectableItemBackgroundBorderless = new TypedValue();
			context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, selectableItemBackgroundBorderless, true);
			viewHolder.detailsIcon.setBackgroundResource(selectableItemBackgroundBorderless.resourceId);
			viewHolder.detailsIconTick.setBackgroundResource(selectableItemBackgroundBorderless.resourceId);
			viewHolder.detailsIcon.setClickable(true);
			viewHolder.detailsIcon.setFocusable(true);

			viewHolder.suggestionHolder.setFocusable(false);
			viewHolder.suggestionHolder.setClickable(false);
		} else {
			nameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			if (suggestion instanceof NewSubjectSuggestion) {
				// The offset is the length of the localised New_subject string, so the search text
				// is looked for only after that many leading characters and a match inside them is
				// not bolded.
				nameTextView.setText(makeSectionOfTextBold(suggestion.getTextToDisplay(context),
						context.getString(R.string.New_subject).length(), searchString));
			} else {
				nameTextView.setText(makeSectionOfTextBold(suggestion.getTextToDisplay(context), 0, searchString));
			}

			viewHolder.detailsIconTick.setVisibility(View.GONE);
			viewHolder.detailsIcon.setClickable(false);
			viewHolder.detailsIcon.setFocusable(false);
			viewHolder.suggestionHolder.setFocusable(true);
			viewHolder.suggestionHolder.setClickable(true);
		}

		if (suggestion instanceof NewSubjectSuggestion) {
			viewHolder.suggestionHolder.setBackground(ContextCompat.getDrawable(context, R.drawable.suggestion_background));
		} else {
			// Only the new-subject row gets the highlighted background; other rows are set to a
			// transparent colour to undo it after reuse.
			viewHolder.suggestionHolder.setBackgroundColor(ContextCompat.getColor(context, R.color.caldroid_transparent));
		}

		Uri imageUri = suggestion.getImageUri(context);
		// With an image URI the picture is loaded into the card by Glide; otherwise the
		// suggestion's icon is shown and the card is hidden, keeping its space. The icon view
		// keeps its visibility when an image is shown, but it is empty because it was cleared
		// above.
		if (imageUri != null) {
			Glide.with(viewHolder.image).load(imageUri).into(contentImage);
			contentImage.setVisibility(View.VISIBLE);
			viewHolder.imageCardView.setVisibility(View.VISIBLE);
		} else {
			contentIcon.setImageDrawable(suggestion.getIcon(context));
			contentIcon.setVisibility(View.VISIBLE);
			contentImage.setVisibility(View.INVISIBLE);
			viewHolder.imageCardView.setVisibility(View.INVISIBLE);
		}

		// Content suggestions also show their icon in the details slot on the right.
		if (suggestion instanceof ContentSuggestion) {
			detailsIcon.setImageDrawable(suggestion.getIcon(context));
		}

		viewHolder.bind(suggestionItems.get(position), listener, choiceListener);
	}

	// Returns the total count of suggestionItems
	@Override
	public int getItemCount() {
		return suggestionItems.size();
	}

	public void setSearchString(String val) {
		this.searchString = val;
	}

	/**
	 * Lowercases the text with Locale.US, skips the first offset characters and bolds the first
	 * match of each non-blank keyword, moving the span back by offset. Example: "Hello World",
	 * offset 0, keyword "wor" gives start 6 and end 9, so "Wor" is bolded. Null, empty and
	 * whitespace-only keywords are skipped, and a keyword that is not found adds no span.
	 */
	public static SpannableStringBuilder makeSectionOfTextBold(final String text, final int offset, final String... textToBold) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		for (String securityKeyword : textToBold) {
			if (securityKeyword != null && securityKeyword.length() > 0 && !securityKeyword.trim().equals("")) {
				String thisText = text.toLowerCase(Locale.US).substring(offset);
				int dataItemSubstrStart = thisText.indexOf(securityKeyword.toLowerCase(Locale.US));
				int dataItemSubstrEnd = (securityKeyword.toLowerCase(Locale.US)).length() + dataItemSubstrStart;
				if (dataItemSubstrStart >= 0 && dataItemSubstrEnd >= 0) {
					builder.setSpan(new StyleSpan(Typeface.BOLD), dataItemSubstrStart + offset, dataItemSubstrEnd + offset, 0);
				}
			}
		}
		return builder;
	}
}
