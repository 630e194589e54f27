/*
 * Binds a list of Item2 rows to a RecyclerView, choosing one of several row layouts from each
 * item's itemViewType resource id. onCreateViewHolder inflates the layout and wraps it in a
 * matching holder subclass, which looks up only the widgets that layout has. onBindViewHolder then
 * fills each widget that is present and skips those left null. Click, toggle, drag and
 * image-button behaviour all come from callbacks stored on the Item2, so the adapter holds no
 * selection or checked state of its own.
 */
package net.dravodex.prayermate.activities;

import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;

public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ViewHolder> {
    /**
     * The caller's list is kept by reference; setItems swaps in a new list and redraws every row.
     */
    protected List<Item2> mItems;
    protected Item2.OnStartDragListener mDragStartListener;
    /**
     * Null means no minimum height is applied.
     */
    protected Integer mMinimumItemHeight;


    /**
     * Holds a field for every widget any row layout might have. Each subclass fills only the
     * fields its layout provides and leaves the rest null, which is what onBindViewHolder tests
     * before binding them. This base constructor looks up only the title.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public int usageCount;
        public TextView textView;
        public EditText editText;
        public TextView textView2;
        public ImageView iconImg;
        public View roundedImageContainer;
        public ImageView secondaryIconImg;
        public View secondaryRoundedImageContainer;
        public ProgressBar progressBar;
        public CheckBox toggle;
        public ImageView imgBtn;
        public SeekBar seekBar;
        public TextView subtitleText;
        public ImageView grabber;
        public View listItemContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.list_item_entry_title);
        }
    }

    public RecyclerListAdapter(List<Item2> items) {
        mItems = items;
    }

    public RecyclerListAdapter(List<Item2> items, Item2.OnStartDragListener dragListener) {
        mItems = items;
        mDragStartListener = dragListener;
    }

    public void setItems(List<Item2> items) {
        mItems = items;
        notifyDataSetChanged();
    }

// Create new views (invoked by the layout manager) 

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = null;
        ViewHolder holder = null;
        // viewType is the value getItemViewType returned, an R.id constant. An unknown type is
        // logged and a null holder is returned.
        switch (viewType) {

            case R.id.view_type_item_with_label:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_label_with_label, viewGroup, false);
                holder = new LabelViewHolder(view);
                break;
            case R.id.view_type_item_with_rounded_image:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_label_with_rounded_image, viewGroup, false);
                holder = new RoundedImageViewHolder(view);
                break;
            case R.id.view_type_item_with_switch:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_label_with_switch, viewGroup, false);
                holder = new SwitchViewHolder(view);
                break;
            case R.id.view_type_item:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item1, viewGroup, false);
                holder = new ItemViewHolder(view);
                break;
            case R.id.view_type_item_with_grabber:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_with_grabber, viewGroup, false);
                holder = new GrabberViewHolder(view);
                break;
            case R.id.view_type_group_item:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_group, viewGroup, false);
                holder = new GroupViewHolder(view);
                break;
            case R.id.view_type_separator:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_separator, viewGroup, false);
                holder = new SeparatorViewHolder(view);
                break;
            default:
                Log.v("Recycler", "View type for item is " + viewType);
        }

        // The minimum height goes on each newly inflated row except the narrow-separator type.
        // Calling setMinimumItemHeight later affects only holders created after the call.
        if (mMinimumItemHeight != null && view != null && viewType != R.id.view_type_narrow_separator)
            view.setMinimumHeight(mMinimumItemHeight);

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        Item2 item = mItems.get(position);
        return item.itemViewType;
    }

// Replace the contents of a view (invoked by the layout manager) 

    Handler handler = new Handler();

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int itemPos) {
        // Get element from your dataset at this position and replace the contents of the view
        // with that element
        final Item2 item = mItems.get(itemPos);

        if (holder.textView != null) {

            CharSequence title = item.label;

            // Separator titles are upper-cased, so "March" shows as "MARCH".
            if (item.itemViewType == R.id.view_type_separator) {
                title = item.label.toString().toUpperCase();
            }

            holder.textView.setText(title);
        }
        if (holder.textView2 != null) {
            holder.textView2.setText(item.edit);
        }


        if (holder.subtitleText != null) {
            // The text is reset even when the subtitle is hidden, so a reused holder does not keep
            // an earlier row's subtitle.
            String s = item.subtitle != null ? item.subtitle : "";
            holder.subtitleText.setText(s);
            holder.subtitleText.setVisibility(item.subtitle != null && (item.subtitle).length() > 0 ? View.VISIBLE : View.GONE);

        }



        if (holder.grabber != null && mDragStartListener != null) {
            holder.grabber.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Dragging starts as soon as the handle is touched. Returning false leaves the
                    // event unconsumed for other handlers.
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holder);
                    }

                    return false;
                }
            });
        }

        if (holder.imgBtn != null) {

            if (item.dialogIconName == null) {
                // INVISIBLE keeps the button's space in the layout, and the listener is cleared so
                // a reused holder cannot fire an earlier item's action.
                holder.imgBtn.setVisibility(View.INVISIBLE);
                holder.imgBtn.setOnClickListener(null);
            } else {
                holder.imgBtn.setVisibility(View.VISIBLE);

                if (item.onImageButtonClicked != null) {
                    holder.imgBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time rather than taken from itemPos,
                            // because the row may have moved since it was bound.
                            item.onImageButtonClicked.OnClick(holder.getAdapterPosition(), holder.itemView);
                        }
                    });
                } else {
                    // With no custom handler, the button shows a help dialog, titled "Help" unless
                    // the item gives its own title. It does nothing when there is no dialog text.
                    holder.imgBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.dialogStr != null) {
                                MainActivity.showHelpMessage(v.getContext(), item.dialogTitle == null ? "Help" : item.dialogTitle, item.dialogStr);
                            }
                        }
                    });

                }

            }
        }

        if (holder.listItemContainer != null && item.hasTransparentBackground) {
            holder.listItemContainer.setBackground(null);
        }

        if (item.onClick != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.onClick.OnClick(holder.getAdapterPosition(), v);
                }
            });
        } else {
            // Cleared so a reused holder does not keep the previous item's click handler.
            holder.itemView.setOnClickListener(null);
        }

        if (holder.toggle != null) {
            // The old listener is removed before setChecked, so setting the state from the item
            // does not fire a callback. Any non-zero value means checked.
            holder.toggle.setOnCheckedChangeListener(null);
            holder.toggle.setChecked(item.value != 0);
            if (item.onCheckedChangeListener != null)
                holder.toggle.setOnCheckedChangeListener(item.onCheckedChangeListener);
        }

        if (holder.iconImg != null) {
            item.configureImageView(holder.iconImg.getContext(), holder, item, handler);
        }

        if (holder.secondaryIconImg != null) {
            if (item.secondaryIconUri != null) {
                holder.secondaryRoundedImageContainer.setVisibility(View.VISIBLE);
                // The secondary icon is always loaded as a remote URI. The context comes from
                // iconImg, which GroupViewHolder, the only holder with a secondary icon, also
                // sets.
                Item2.configureImageView(holder.iconImg.getContext(), holder, holder.secondaryIconImg, handler, Item2.IconType.RemoteUri, null, item.secondaryIconUri, null);

            } else {
                holder.secondaryRoundedImageContainer.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setMinimumItemHeight(Integer minimumHeight) {
        mMinimumItemHeight = minimumHeight;
    }

    /**
     * A plain row with a left icon, a subtitle and a right-hand image button.
     */
    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View v) {
            super(v);
            iconImg = (ImageView) v.findViewById(R.id.icon_left);
            subtitleText = (TextView) v.findViewById(R.id.list_item_entry_subtitle);
            imgBtn = (ImageView) v.findViewById(R.id.icon_right);
        }
    }

    /**
     * textView2 shows the item's edit text as a right-hand label.
     */
    public static class LabelViewHolder extends ViewHolder {
        public LabelViewHolder(View v) {
            super(v);
            textView2 = (TextView) v.findViewById(R.id.item_label);
            iconImg = (ImageView) v.findViewById(R.id.icon);
        }
    }


    /**
     * The same widgets as ItemViewHolder plus the drag handle.
     */
    public static class GrabberViewHolder extends ViewHolder {
        public GrabberViewHolder(View v) {
            super(v);
            iconImg = (ImageView) v.findViewById(R.id.icon_left);
            subtitleText = (TextView) v.findViewById(R.id.list_item_entry_subtitle);
            imgBtn = (ImageView) v.findViewById(R.id.icon_right);
            grabber = (ImageView) v.findViewById(R.id.drag_handle);
        }
    }

    /**
     * In a separator the icon sits on the right and is stored as iconImg.
     */
    public static class SeparatorViewHolder extends ViewHolder {
        public SeparatorViewHolder(View v) {
            super(v);
            iconImg = (ImageView) v.findViewById(R.id.icon_right);
        }
    }
    /**
     * The CheckBox takes the toggle role, and the image view acts as the help button.
     */
    public static class SwitchViewHolder extends ViewHolder {
        public SwitchViewHolder(View v) {
            super(v);
            toggle = (CheckBox) v.findViewById(R.id.checkBox1);
            imgBtn = (ImageView) v.findViewById(R.id.imageView);
        }
    }

    /**
     * listItemContainer is the only container whose background a transparent-background item
     * clears.
     */
    public static class RoundedImageViewHolder extends ViewHolder {
        public RoundedImageViewHolder(View v) {
            super(v);
            iconImg = (ImageView) v.findViewById(R.id.icon_left);
            roundedImageContainer = v.findViewById(R.id.rounded_image_container);
            subtitleText = (TextView) v.findViewById(R.id.list_item_entry_subtitle);
            listItemContainer = v.findViewById(R.id.list_item_container);

        }
    }

    /**
     * Extends the rounded-image row with a second icon on the right, shown or hidden through its
     * container.
     */
    public static class GroupViewHolder extends RoundedImageViewHolder {
        public GroupViewHolder(View v) {
            super(v);
            secondaryRoundedImageContainer = v.findViewById(R.id.rounded_image_container2);
            secondaryIconImg = (ImageView) v.findViewById(R.id.icon_right);
        }
    }



}
