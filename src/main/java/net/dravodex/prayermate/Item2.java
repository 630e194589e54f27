/*
 * Item2 is a list-row model whose public fields describe a row's label, icon, colours, value and
 * event callbacks. Its static helpers bind the row's icon into an ImageView according to IconType.
 * Drawable looks up a resource by name and can tint and shrink it. URI loads the image through
 * Glide and falls back to the named drawable. RemoteUri loads the image through UriHelper and
 * posts the bitmap to a Handler, applying it only if the holder has not been reused since the load
 * began. Each binding path is written twice, once for RowsAdapter2 holders and once for
 * RecyclerListAdapter holders.
 */
package net.dravodex.prayermate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import net.dravodex.prayermate.activities.RecyclerListAdapter;
import net.dravodex.prayermate.util.UriHelper;

public class Item2
{
    public int         Id;
    public boolean     isEnabled = true;
    public boolean     isWaiting = false;
    public EditItemType type;
    public int itemViewType;
    public CharSequence label;
    public String      subtitle;
    public String      hint;
    public IconType iconType;
    public String          iconName;
    public String          iconOverlayName;
    public Uri             iconUri, secondaryIconUri;
    public boolean        hasOriginalIconColours;
    public boolean        hasTransparentBackground = false;
    public Integer        backgroundColor;
    public Integer        leftMargin;
    public Integer        value;
    public Integer        maxValue;
    /**
     * Stays null until getTextColor caches the first colour it reads from a TextView.
     */
    public Integer        textColor;
    public CharSequence   subjectCount;
    public int            valueOffset;
    public long listId;
    public String dialogTitle;
    public String edit;
    public String        dialogStr;
    public String        dialogIconName;
    public String valueLabelResourcePrefix;
    public TextView.OnEditorActionListener onEditorActionListener;
    public TextWatcher onTextChangedListener;
    public CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    public SeekBar.OnSeekBarChangeListener onSeekBarChangeListener;
    public OnFlingRemoveListener onRemove;
    public OnItemClickedListener onClick;
    public OnItemClickedListener onImageButtonClicked;
    public View.OnFocusChangeListener onFocusChangeListener;
    public View.OnCreateContextMenuListener createContextMenu;
    public ContextItemSelected onContextClick;

    public enum EditItemType
    {
        Item, Seperator, ItemWithEdit, ItemWithLabel, ItemWithSlider, ItemWithSwitch, ItemWithImage, ItemWithImageOnly, ItemWithGrabber, ItemWithRoundedImage, UpcomingItem, NarrowSeparator, MediumSeparator, GridItem, CreateFromListRow, ListItem, ListSuggestionItem, SubjectItem, 
    }

    public enum IconType
    {
        Drawable, URI, RemoteUri
    }

    public interface OnFlingRemoveListener
    {
        void onRemove();
    }

    public interface OnItemClickedListener
    {
        void OnClick(int position, View v);
    }

    public interface ContextItemSelected
    {
        public boolean OnSelected(MenuItem item);
    }

    public interface OnStartDragListener
    {
        void onStartDrag(RecyclerView.ViewHolder holder);
    }

    public interface IsShown
    {
        boolean Get();
    }

    /**
     * The tint is null when the item keeps its original icon colours; otherwise it is the item's
     * text colour, which getTextColor may read from the holder's text view the first time it is
     * called.
     */
    public void configureImageView(Context context, RowsAdapter2.ViewHolder holder, Item2 item, Handler handler)
    {
        configureImageView(
                context,
                holder,
                holder.iconImg,
                handler,
                item.iconType,
                item.iconName,
                item.iconUri,
                item.hasOriginalIconColours ? null : item.getTextColor(holder.textView)
        );
    }

    public static void configureImageView(
            Context context,
            final RowsAdapter2.ViewHolder holder,
            final ImageView iconImg,
            Handler handler,
            final IconType iconType,
            final String iconName,
            final Uri iconUri,
            final Integer tintColor
    ) {
        // The icon is hidden when the item has neither a name nor a URI, or has no icon type. A
        // Drawable item with only a URI still passes this check and then fails the resource
        // lookup, which clears the image.
        if ((iconName == null && iconUri == null) || iconType == null)
        {
            iconImg.setVisibility(View.GONE);
        }
        else
        {
            iconImg.setVisibility(View.VISIBLE);

            try
            {
                switch (iconType)
                {
                    case Drawable:
                        configureDrawableImageView(context, iconImg, iconName, tintColor);
                        break;
                    case URI:
                        configureUriImageView(context, iconImg, iconUri, iconName, tintColor);
                        break;
                    case RemoteUri:
                        configureRemoteUriImageView(holder, iconImg, handler, iconUri);
                        break;
                }
            }
            catch (OutOfMemoryError ex)
            {
                iconImg.setImageDrawable(null);
            }
        }

        // The rounded frame copies the icon's visibility, so a GONE icon also hides its frame.
        if (holder != null && holder.roundedImageContainer != null)
        {
            holder.roundedImageContainer.setVisibility(iconImg.getVisibility());
        }
    }

    protected static void configureRemoteUriImageView(final RowsAdapter2.ViewHolder sourceholder, final ImageView iconImg, final Handler handler, final Uri iconUri)
    {
        // usageCount is captured when the load starts. If the holder's count has changed by the
        // time the bitmap arrives, the bitmap is dropped, so a reused row does not show another
        // item's icon.
        final int nTargetUsage = sourceholder.usageCount;
        UriHelper.OnImageLoadedHandler onImageLoadedHandler = new UriHelper.OnImageLoadedHandler() {
            @Override
            public void onBitmapLoaded(final Bitmap bmp) {
                Runnable updateIcon = new Runnable()
                {
                    @Override
                    public void run() {
                        // This variant writes to the holder's own iconImg field, not the iconImg
                        // argument, and skips the update when that field is null.
                        if (sourceholder.usageCount == nTargetUsage && sourceholder.iconImg != null)
                            sourceholder.iconImg.setImageBitmap(bmp);
                    }
                };
                // The update is posted to the handler, so both the usage check and setImageBitmap
                // run on the handler's thread.
                handler.post(updateIcon);
            }
        };
        UriHelper.setImageFromUri(iconImg, iconUri, 256, onImageLoadedHandler);
    }

    public void configureImageView(Context context, RecyclerListAdapter.ViewHolder holder, Item2 item, Handler handler)
    {
        configureImageView(
                context,
                holder,
                holder.iconImg,
                handler,
                item.iconType,
                item.iconName,
                item.iconUri,
                item.hasOriginalIconColours ? null : item.getTextColor(holder.textView)
        );
    }

    /**
     * Same steps as the RowsAdapter2 version; the code is repeated because the two holder types
     * are unrelated.
     */
    public static void configureImageView(
            Context context,
            final RecyclerListAdapter.ViewHolder holder,
            final ImageView iconImg,
            Handler handler,
            final IconType iconType,
            final String iconName,
            final Uri iconUri,
            final Integer tintColor
    ) {
        if ((iconName == null && iconUri == null) || iconType == null)
        {
            iconImg.setVisibility(View.GONE);
        }
        else
        {
            iconImg.setVisibility(View.VISIBLE);

            try
            {
                switch (iconType)
                {
                    case Drawable:
                        configureDrawableImageView(context, iconImg, iconName, tintColor);
                        break;
                    case URI:
                        configureUriImageView(context, iconImg, iconUri, iconName, tintColor);
                        break;
                    case RemoteUri:
                        configureRemoteUriImageView(holder, iconImg, handler, iconUri);
                        break;
                }
            }
            catch (OutOfMemoryError ex)
            {
                iconImg.setImageDrawable(null);
            }
        }

        if (holder != null && holder.roundedImageContainer != null)
        {
            holder.roundedImageContainer.setVisibility(iconImg.getVisibility());
        }
    }


    protected static void configureRemoteUriImageView(final RecyclerListAdapter.ViewHolder sourceholder, final ImageView iconImg, final Handler handler, final Uri iconUri)
    {
        final int nTargetUsage = sourceholder.usageCount;
        UriHelper.OnImageLoadedHandler onImageLoadedHandler = new UriHelper.OnImageLoadedHandler() {
            @Override
            public void onBitmapLoaded(final Bitmap bmp) {
                Runnable updateIcon = new Runnable()
                {
                    @Override
                    public void run() {
                        // Unlike the RowsAdapter2 variant, this one writes to the iconImg argument
                        // that was captured when the load began.
                        if (sourceholder.usageCount == nTargetUsage && iconImg != null)
                            iconImg.setImageBitmap(bmp);
                    }
                };
                handler.post(updateIcon);
            }
        };
        UriHelper.setImageFromUri(iconImg, iconUri, 256, onImageLoadedHandler);
    }

    protected static void configureUriImageView(Context context, ImageView iconImg, Uri iconUri, String iconName, Integer tintColor) {
        try
        {
            // Only exceptions thrown while setting up the Glide request reach the catch. The named
            // drawable is then the fallback, and with no name the view is left as it was.
            Glide.with(iconImg).load(iconUri).into(iconImg);
        }
        catch (Exception e)
        {
            // image invalid, try default image if set
            if (iconName != null)
            {
                configureDrawableImageView(context, iconImg, iconName, tintColor);
            }
        }
    }

    protected static void configureDrawableImageView(Context context, ImageView iconImg, String iconName, Integer tintColor) {
        int drawableID = 0;

        try
        {
            // getIdentifier returns 0 for an unknown name. The caught exception also leaves
            // drawableID at 0, and both cases lead to a cleared image below.
            drawableID = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + iconName, null, null);
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
        }

        if (drawableID > 0)
        {
            iconImg.setImageDrawable(context.getResources().getDrawable(drawableID));
            // SRC_ATOP paints the tint over the drawable's opaque pixels and keeps its
            // transparency, so the shape keeps its outline in the new colour.
            if (tintColor != null)
                iconImg.getDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

            // The view is only ever shrunk. For example, an intrinsic height of 48 with a layout
            // height of 100 becomes 58, while a layout height of 40 stays as it is. The negative
            // WRAP_CONTENT and MATCH_PARENT values are never above the limit, so they are left
            // unchanged.
            int correctHeight = iconImg.getDrawable().getIntrinsicHeight() + 10;
            ViewGroup.LayoutParams layoutParams = iconImg.getLayoutParams();
            if (layoutParams.height > correctHeight) {
                layoutParams.height = correctHeight;
                iconImg.setLayoutParams(layoutParams);
            }
        }
        else
        {
            iconImg.setImageDrawable(null);
        }
    }

    /**
     * This constructor leaves itemViewType at 0; the int constructor below instead leaves type
     * null.
     */
    public Item2(CharSequence label, int id, EditItemType type)
    {
        this.label = label;
        this.Id = id;
        this.type = type;
    }

    public Item2(CharSequence label, int id, int itemViewType)
    {
        this.label = label;
        this.Id = id;
        this.itemViewType = itemViewType;
    }

    /**
     * The first TextView colour read is cached in textColor, so later calls return that colour
     * even when given a different view. With no cached colour and a null view, the result is 0.
     */
    public int getTextColor(TextView textView)
    {
        if (textColor == null && textView != null)
        {
            textColor = textView.getCurrentTextColor();
        }

        return textColor != null ? textColor : 0;
    }
}
