/*
 * Adapts a list of Item2 records into ListView rows, picking a layout per item type and binding
 * titles, subtitles, edit fields, images, sliders, checkboxes and info buttons from each item.
 * getView inflates a layout only when the offered view carries no ViewHolder tag. It caches that
 * layout's child views in a ViewHolder stored as the view's tag, then rebinds each cached widget
 * from the current item on every call. getItemViewType and getViewTypeCount report one view type
 * per EditItemType constant, so the ListView only offers a recycled view that was built for the
 * same type. Listeners are detached or replaced before widgets are refilled, so that filling a
 * recycled row does not fire the callbacks of the item it showed before.
 */
package net.dravodex.prayermate;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.color.MaterialColors;

import java.util.Collection;
import java.util.List;

import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.onboarding.OnboardingUtils;

public class RowsAdapter2 extends ArrayAdapter<Item2> {

	private Integer textColor;
	/**
	 * Created on the thread that builds the adapter and passed to Item2.configureImageView for
	 * each main icon.
	 */
	Handler handler = new Handler();
	/**
	 * Caches the child views found in one row layout; fields stay null for widgets that layout
	 * lacks, and getView uses those nulls to decide which binding steps to run.
	 */
	public static class ViewHolder {
		public CheckBox toggle;
		public TextView textView;
		public TextView textView2;
		public TextView subjectCount;
		public EditText editText;
		public ImageView iconImg;
		public ImageView iconImgOverlay;
		public ImageView imgBtn;
		public SeekBar seekBar;
		public ProgressBar progressBar;
		public TextView subtitleText;
		/**
		 * Set to zero when the holder is created and raised by one each time the row is reused.
		 */
		public int usageCount;
		public RelativeLayout subjectCountHolder;
		public View roundedImageContainer;
		/**
		 * Remembers the watcher last attached to editText, so a recycled row can remove it before
		 * attaching the new item's watcher; otherwise edits would reach the watchers of every item
		 * the row has shown.
		 */
		public TextWatcher textWatcher;
	}

	/**
	 * Same list object handed to the ArrayAdapter superclass, so items appended here are the ones
	 * getCount and getItem see.
	 */
	List<Item2> items;
	
	protected Activity mActivity;
	// Reference to the LayoutInflater used to inflate each new row
	private LayoutInflater mInflater;

	public RowsAdapter2(Activity activity, List<Item2> items) {
		// Sets all of the arguments for super()
		super(activity, 0, items);
		// Instantiates the LayoutInflater
		this.mInflater = LayoutInflater.from(activity);
		this.items = items;
		this.mActivity = activity;
	}
	
	/**
	 * Appends straight into the shared list without calling notifyDataSetChanged, so the caller
	 * must trigger a refresh for the ListView to show the new rows.
	 */
	public void addAllItems(Collection<? extends Item2> collection) {
		for (Item2 item:collection) {
			this.items.add(item);
		}
	}
	
	public final int getCount() {
		return super.getCount();
	}
	
	/**
	 * Uses the item's own Id as the row id, so ids follow items rather than positions.
	 */
	public long getItemId(int pos) {
	    return getItem(pos).Id;
	}

	@Override
	public View getView(final int itemPosition, View convertView, ViewGroup parent) {
				
		// gets the business object corresponding to the ListView row
		final Item2 item = getItem(itemPosition);
		
		ViewHolder holder = null;
		
		// A recycled view is reused only if it carries a ViewHolder tag; a missing view or one
		// without a tag falls through to inflation.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		
		View view = null;
        // A null holder means a fresh row: choose the layout from the item type and look up only
        // the widgets that layout contains.
        if (holder == null)
		{
            holder = new ViewHolder();
            holder.textView = null;
            holder.editText = null;
            holder.seekBar = null;
            holder.imgBtn = null;
            holder.iconImg = null;
            holder.textView2 = null;
            holder.progressBar = null;
            holder.usageCount = 0;

			// For example, an ItemWithSlider row caches textView, textView2, seekBar and iconImg,
			// while a SubjectItem row caches only textView, so the binding steps below touch just
			// those widgets.
			switch (item.type) {
				case MediumSeparator:
					view = mInflater.inflate(R.layout.item_medium_separator,parent,false);
					break;
				case NarrowSeparator:
					view = mInflater.inflate(R.layout.item_narrow_separator,parent,false);
					break;
				case ItemWithGrabber:
					view = mInflater.inflate(R.layout.item_with_grabber,parent,false);
            		holder.textView = (TextView) view.findViewById(R.id.list_item_entry_title);
            		holder.iconImg = (ImageView) view.findViewById(R.id.icon_left);
            		holder.subtitleText = (TextView) view.findViewById(R.id.list_item_entry_subtitle);
            		holder.imgBtn = (ImageView) view.findViewById(R.id.icon_right);
					break;
				case Seperator:
					view = mInflater.inflate(R.layout.item_separator,parent,false);
					holder.textView = (TextView) view.findViewById(R.id.list_item_entry_title);
					// Bold is set once at inflation; separators have their own view type, so a
					// recycled separator keeps it.
					holder.textView.setTypeface(null, Typeface.BOLD);
					holder.iconImg = (ImageView) view.findViewById(R.id.icon_left);
					holder.subtitleText = (TextView) view.findViewById(R.id.list_item_entry_subtitle);
					holder.imgBtn = (ImageView) view.findViewById(R.id.icon_right);
					break;
				case Item:
					view = mInflater.inflate(R.layout.item1,parent,false);
					holder.textView = (TextView) view.findViewById(R.id.list_item_entry_title);
					holder.iconImg = (ImageView) view.findViewById(R.id.icon_left);
					holder.subtitleText = (TextView) view.findViewById(R.id.list_item_entry_subtitle);
					holder.imgBtn = (ImageView) view.findViewById(R.id.icon_right);
					break;
				case ItemWithImageOnly:
					view = mInflater.inflate(R.layout.item_image_only,parent,false);
					holder.iconImg = (ImageView) view.findViewById(R.id.imageView);
					holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
					break;

				case ListItem:
					view = mInflater.inflate(R.layout.item_list,parent,false);
					holder.textView = (TextView) view.findViewById(R.id.list_item_entry_title);
					holder.subjectCount = view.findViewById(R.id.list_subject_count);
					holder.iconImg = (ImageView) view.findViewById(R.id.list_image);
					break;
				case ListSuggestionItem:
					view = mInflater.inflate(R.layout.item_list_suggestion,parent,false);
					holder.textView = (TextView) view.findViewById(R.id.list_item_entry_title);
					holder.subjectCountHolder = view.findViewById(R.id.list_subject_count_holder);
					break;
				case ItemWithEdit:
					view = mInflater.inflate(R.layout.item_label_with_edit,parent,false);
					holder.textView = (TextView) view.findViewById(R.id.list_item_entry_title);
					holder.iconImg = (ImageView) view.findViewById(R.id.icon);
					holder.editText = (EditText) view.findViewById(R.id.item_edit);
					break;
				case SubjectItem:
					view = mInflater.inflate(R.layout.item_subject,parent,false);
					holder.textView = (TextView) view.findViewById(R.id.list_item_entry_title);
					break;
				case UpcomingItem:
					view = mInflater.inflate(R.layout.item_upcoming_item,parent,false);
					holder.textView = (TextView) view.findViewById(R.id.list_item_entry_title);
					holder.subtitleText = (TextView) view.findViewById(R.id.list_item_entry_subtitle);
					holder.iconImg = (ImageView) view.findViewById(R.id.icon_left);
					holder.iconImgOverlay = (ImageView) view.findViewById(R.id.icon);
					holder.roundedImageContainer = view.findViewById(R.id.rounded_image_container);
					holder.imgBtn = (ImageView) view.findViewById(R.id.item_icon_info);
					break;
				case ItemWithImage:
					view = mInflater.inflate(R.layout.item_label_with_image,parent,false);
					holder.textView = (TextView) view.findViewById(R.id.list_item_entry_title);
					holder.iconImg = (ImageView) view.findViewById(R.id.imageView);
					holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
					break;
				case ItemWithRoundedImage:
					view = mInflater.inflate(R.layout.item_label_with_rounded_image,parent,false);
					holder.textView = (TextView) view.findViewById(R.id.list_item_entry_title);
					holder.iconImg = (ImageView) view.findViewById(R.id.icon_left);
					holder.roundedImageContainer = view.findViewById(R.id.rounded_image_container);
					holder.subtitleText = (TextView) view.findViewById(R.id.list_item_entry_subtitle);
					break;
				case ItemWithLabel:
					view = mInflater.inflate(R.layout.item_label_with_label,parent,false);
					holder.textView = (TextView) view.findViewById(R.id.list_item_entry_title);
					holder.textView2 = (TextView) view.findViewById(R.id.item_label);
					holder.iconImg = (ImageView) view.findViewById(R.id.icon);
					break;
				case ItemWithSlider:
					view = mInflater.inflate(R.layout.item_label_with_slider,parent,false);
					holder.textView = (TextView) view.findViewById(R.id.list_item_entry_title);
					holder.textView2 = (TextView) view.findViewById(R.id.item_label);
					holder.seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
					holder.iconImg = (ImageView) view.findViewById(R.id.icon);
					break;
				case ItemWithSwitch:
					view = mInflater.inflate(R.layout.item_label_with_switch,parent,false);
					holder.textView = (TextView) view.findViewById(R.id.list_item_entry_title);
					holder.toggle = (CheckBox) view.findViewById(R.id.checkBox1);
					holder.imgBtn = (ImageView) view.findViewById(R.id.imageView);
					holder.iconImg = (ImageView) view.findViewById(R.id.icon);
					break;
				case GridItem:
					view = mInflater.inflate(R.layout.item_grid_item,parent,false);
					holder.textView = view.findViewById(R.id.grid_item_entry_title);
					holder.iconImg = view.findViewById(R.id.grid_item_image);
					holder.progressBar = view.findViewById(R.id.progressBar);
					break;
				case CreateFromListRow:
					view = mInflater.inflate(R.layout.item_create_from_list_row,parent,false);
					holder.textView = view.findViewById(R.id.list_item_entry_title);
					holder.editText = (EditText) view.findViewById(R.id.item_edit);
					break;
				// Types without a case reuse convertView as it is.
				default:
					view = convertView;
					break;
			}
			
            // Storing the holder as the tag lets the next getView call for this view skip
            // inflation and the findViewById lookups.
            view.setTag(holder);
        } else {
        	// Reused row: count the reuse and keep the existing view and its cached widgets.
        	holder.usageCount += 1;
        	view = convertView;
        }
        
        if (item != null) {
            Integer bg_color = item.backgroundColor;
            if (item.leftMargin != null) {
	            // leftMargin is in dp; multiplying by screen density gives pixels. For example, 16
	            // dp at density 2.0 becomes 32 px, which is applied as both the left and the right
	            // padding.
	            final float scale = mActivity.getResources().getDisplayMetrics().density;
	            int pixels = (int) (item.leftMargin * scale);
	            
	            view.setPadding(pixels, 0, pixels, 0);
            }
        }

        
        if (holder.textView != null)
        {
        	CharSequence tmp = item.label;
        	
        	// Separator titles are shown in upper case.
        	if (item.type == Item2.EditItemType.Seperator) {
        		tmp = tmp.toString().toUpperCase();
        	}
        	
			holder.textView.setText(tmp);
			
			// Disabled items show their title at half opacity. Alpha is reset to full otherwise,
			// because the recycled view may have been dimmed for a previous item.
			if (item.isEnabled == false) {
				holder.textView.setAlpha((float)0.5);
			} else {
				holder.textView.setAlpha((float) 1.0);
			}
        }
        
        if (holder.subtitleText != null) {
        	// A null subtitle becomes empty text, and a null or empty subtitle takes the view out
        	// of layout (GONE) rather than leaving a blank line.
        	holder.subtitleText.setText(item.subtitle != null ? item.subtitle : "");
        	holder.subtitleText.setVisibility(item.subtitle!=null && item.subtitle.length()>0 ? View.VISIBLE : View.GONE);
        }
        
        if (holder.editText != null)
        {
        	// Listeners are replaced on every bind, even with null, so the field never keeps
        	// callbacks from the item it showed before.
        	holder.editText.setOnEditorActionListener(item.onEditorActionListener);
        	
        	holder.editText.setOnFocusChangeListener(item.onFocusChangeListener);
            
        	// The old watcher is removed before the field is refilled. The new item's watcher is
        	// attached before setText below, so it is notified when the field is filled with
        	// item.edit.
        	if (holder.textWatcher != null)
        		holder.editText.removeTextChangedListener(holder.textWatcher);
        	holder.textWatcher = item.onTextChangedListener;
        	if (item.onTextChangedListener != null)
        		holder.editText.addTextChangedListener(item.onTextChangedListener);
        	
			holder.editText.setText(item.edit);
			holder.editText.setHint(item.hint);
		}
        
        // textView2 shows item.edit as a value label; the slider listener below rewrites the same
        // text as the bar moves.
        if (holder.textView2 != null)
        	holder.textView2.setText(item.edit);
        
        if (holder.progressBar != null) {
        	// The progress bar is visible only while the item is waiting.
        	holder.progressBar.setVisibility(item.isWaiting ? View.VISIBLE : View.GONE);
        }
        
        if (holder.iconImg != null) {
        	// Item2's instance method configures the main icon, receiving the holder and this
        	// adapter's handler.
        	item.configureImageView(getContext(), holder, item, handler);
        }

		if (holder.iconImgOverlay != null) {
			// The overlay is loaded as a drawable named by iconOverlayName, passing the colour
			// that item.getTextColor returns for the title view.
			Item2.configureImageView(getContext(), holder, holder.iconImgOverlay, null, Item2.IconType.Drawable, item.iconOverlayName, null, item.getTextColor(holder.textView));
		}

        if (holder.iconImg != null) {
    		// When an overlay name is present the base icon is dimmed to 40% opacity; an empty
    		// name counts as no overlay, and the alpha is reset for recycled rows.
    		if (item.iconOverlayName != null && !item.iconOverlayName.equals("")) {
    			holder.iconImg.setAlpha((float)0.4);
    		} else {
    			holder.iconImg.setAlpha((float)1.0);
    		}
        }

		if (holder.imgBtn != null) {
			// Without a dialogIconName the button stays in layout but is hidden (INVISIBLE keeps
			// its space), and it loses any click handler left from a previous item.
			if (item.dialogIconName == null) {
				holder.imgBtn.setVisibility(View.INVISIBLE);
				holder.imgBtn.setOnClickListener(null);
			} else {
				holder.imgBtn.setVisibility(View.VISIBLE);

				// A custom handler takes precedence and receives the position and the whole row
				// view. Otherwise the button shows a help dialog with dialogStr, titled "Help"
				// when dialogTitle is null, and does nothing when dialogStr is null.
				if (item.onImageButtonClicked != null) {
					final View itemView = view;
					holder.imgBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							item.onImageButtonClicked.OnClick(itemPosition, itemView);
						}
					});
				} else {
					holder.imgBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							if (item.dialogStr != null) {
								MainActivity.showHelpMessage(view.getContext(), item.dialogTitle == null ? "Help" : item.dialogTitle, item.dialogStr);
							}
						}
					});
				}
			}
        }

        if (holder.seekBar != null) {
            // Detach the old listener first. It belongs to the previous item, so setMax and
            // setProgress below would otherwise make it overwrite that item's edit text.
            holder.seekBar.setOnSeekBarChangeListener(null);

            // The bar starts at 0, so the item's range is shifted by valueOffset. With valueOffset
            // 1, maxValue 10 and value 4, max becomes 9 and progress becomes 3.
            holder.seekBar.setMax(item.maxValue - item.valueOffset);
            
            holder.seekBar.setProgress(item.value-item.valueOffset);
            
            final ViewHolder tempHolder = holder;
        	
            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (item.onSeekBarChangeListener != null) {
						item.onSeekBarChangeListener.onStopTrackingTouch(seekBar);
					}
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {	
					
					// With no resource prefix, the label is the progress shifted back: progress 3
					// plus offset 1 shows "4". With a prefix, the label is the string resource
					// named by the prefix followed by the raw progress, without the offset.
					if (item.valueLabelResourcePrefix == null) {
						item.edit = "" + (seekBar.getProgress() + item.valueOffset);
					} else {

						int resourceId = getContext().getResources().getIdentifier(item.valueLabelResourcePrefix + seekBar.getProgress(), "string", getContext().getPackageName());
        				item.edit = getContext().getString(resourceId);
					}
					
					if (item.onSeekBarChangeListener != null)
						item.onSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
					
					// The label is written through the holder captured when this listener was
					// attached.
					tempHolder.textView2.setText(item.edit);
				}
			});
        }
        
        if (holder.toggle != null) {
        	// Clearing the listener first keeps setChecked from invoking the previous item's
        	// listener. The box is checked only when value is exactly 1, and is disabled along
        	// with a disabled item.
        	holder.toggle.setOnCheckedChangeListener(null);
        	holder.toggle.setChecked(item.value == 1 ? true : false);
        	holder.toggle.setEnabled(item.isEnabled);
            holder.toggle.setOnCheckedChangeListener(item.onCheckedChangeListener);
        }

		if (holder.subjectCount != null && item.subjectCount != null) {
			holder.subjectCount.setText(item.subjectCount);
			// When OnboardingUtils reports the list as onboarding, the card gets the theme's
			// disabled-surface colour, otherwise the medium-surface colour; both fall back to
			// black if the attribute does not resolve. The cast requires the list row layout's
			// root to be a CardView.
			boolean isListOnboarding = OnboardingUtils.isListOnboarding(getContext(),item.listId);
			if (isListOnboarding) {
				int color = MaterialColors.getColor(holder.subjectCount, R.attr.colorSurfaceDisabled, Color.BLACK);
				((CardView)view).setCardBackgroundColor(color);
				Log.d("pm", "setting card background color to " + color);
			} else {
				int color = MaterialColors.getColor(holder.subjectCount, R.attr.colorSurfaceMedium, Color.BLACK);
				((CardView)view).setCardBackgroundColor(color);
			}
		}
        
        return view;
	}

	@Override
	public int getItemViewType(int position) {
	    Item2 item = getItem(position);
	    
	    // The view type is the enum ordinal, which stays below getViewTypeCount because that count
	    // is the number of EditItemType constants.
	    int type = item.type.ordinal();
	    
	    return type;
	}
	
	@Override
	public boolean isEnabled(int position) {
		Item2 item = getItem(position);
		
		// Each row reports its item's isEnabled flag, so disabled items cannot be selected or
		// clicked in the list.
		return item.isEnabled;
	}
	
	@Override
	public int getViewTypeCount() {
		return Item2.EditItemType.values().length;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each position.
		return false;
	}
}
