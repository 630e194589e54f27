/*
 * Feeds the gallery list: adapter position 0 is a header built from a GalleryPrayerPack, and each
 * later position shows one GalleryItem as a single-card stack. Callers supply data through
 * setPrayerPack and setItems. setItems can also build a fallback pack from its first item when
 * that item is a GalleryPrayer. Taps on the header's website link open the pack's external URL in
 * another app. Taps on non-prayer items call the item's performAction.
 */
package net.dravodex.prayermate.gallery.recyclerview;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RowsAdapter2;
import net.dravodex.prayermate.gallery.GalleryItem;
import net.dravodex.prayermate.gallery.GalleryPrayer;
import net.dravodex.prayermate.gallery.GalleryPrayerPack;
import net.dravodex.prayermate.gallery.MulticardGalleryActivity;
import net.dravodex.prayermate.slides.subject.viewholders.StackViewHolder;
import net.dravodex.prayermate.slides.subject.viewholders.SubjectViewHolder;
import net.dravodex.prayermate.util.UriHelper;

public class MulticardGalleryRecyclerAdapter extends RecyclerView.Adapter<SubjectViewHolder> {
    /**
     * Used as the context for gesture detectors, image loading, analytics and starting intents.
     */
    private MulticardGalleryActivity activity;
    private List<GalleryItem> items;
    /**
     * Set only from the first item of setItems, and used only to build a pack when none was set.
     */
    private GalleryPrayer exemplar;
    private GalleryPrayerPack prayerPack;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the adapter; it is
     * passed to Item2.configureImageView for the header image.
     */
    private Handler handler = new Handler();

    public MulticardGalleryRecyclerAdapter(MulticardGalleryActivity activity) {
        super();

        this.activity = activity;
    }

    /**
     * A pack set here before setItems takes priority, because setExemplar only fills an empty
     * pack. This method does not refresh the list by itself.
     */
    public void setPrayerPack(GalleryPrayerPack prayerPack) {
        this.prayerPack = prayerPack;
    }

    @NonNull
    @Override
    public SubjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SubjectViewHolder vh;
        // Type 0 comes from getItemViewType for position 0, the header.
        if (viewType == 0) {
            View rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_subject_header, parent, false);
            vh = new MulticardGalleryHeaderViewHolder(rowView);
        } else {
            View rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_card_stack, parent, false);

            // Each stack is set up for exactly one card, with a null title passed to the title
            // row.
            vh = new StackViewHolder(rowView);
            ((StackViewHolder) vh).setNumberOfCardsInStack(1);
            ((StackViewHolder) vh).setTitleRowVisibility(null, 1);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull SubjectViewHolder holder, int position) {
        if (holder instanceof MulticardGalleryHeaderViewHolder) {
            @NonNull MulticardGalleryHeaderViewHolder galleryHeader = ((MulticardGalleryHeaderViewHolder) holder);
            // Requires prayerPack to be non-null by now, from setPrayerPack or from setItems with
            // a GalleryPrayer first. getItemCount is 0 until setItems runs, so the header is not
            // bound before that.
            galleryHeader.setCategoryTitle(prayerPack.getDefaultListName());
            galleryHeader.setSubjectTitle(prayerPack.getName());
            galleryHeader.hideButtons();

            setupImageForHeader(galleryHeader, prayerPack.getImageUri(activity));

            galleryHeader.setAttributionText(prayerPack.getIntroductoryText());
            galleryHeader.setVisitWebsiteUrl(prayerPack.getExternalSourceUrl());

            // Uses the same null/empty test as setVisitWebsiteUrl, so the listener is attached
            // only when the link is shown.
            if (prayerPack.getExternalSourceUrl() != null && !prayerPack.getExternalSourceUrl().isEmpty()) {
                galleryHeader.setOnClickListenerForVisitWebsiteUrl(            new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        visitExternalUrl(prayerPack.getExternalSourceUrl());
                    }
                });
            }
        } else {

            @NonNull StackViewHolder stackViewHolder = ((StackViewHolder) holder);
            // Subtracts one because the header takes position 0: for example, position 3 shows
            // items.get(2).
            @NonNull GalleryItem item = items.get(position - 1);

            if (item instanceof GalleryPrayer) {
                final GalleryPrayer prayer = (GalleryPrayer) item;
                stackViewHolder.setRenderMarkdown(prayer.isMarkdown());
                stackViewHolder.setText(prayer.getPrayerContents());
                // Prayer cards get the default SimpleOnGestureListener, which overrides no
                // callbacks, so taps on them trigger no action.
                stackViewHolder.setCardGestureDetector(new GestureDetectorCompat(activity, new GestureDetector.SimpleOnGestureListener()));

            } else {
                stackViewHolder.setRenderMarkdown(false);

                stackViewHolder.setText(item.getLabel());


                stackViewHolder.setCardGestureDetector(new GestureDetectorCompat(activity, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // The position is read at tap time and is the adapter position, which
                        // counts the header. So items.get(0) reports 1.
                        item.performAction(activity, null, stackViewHolder.getAdapterPosition());
                        return false;
                    }

                }));
            }
        }
    }

    private void setupImageForHeader(MulticardGalleryHeaderViewHolder header, Uri uri) {
        // A null URI or an empty path hides the header image and skips loading.
        if (uri == null || uri.getPath().isEmpty()) {
            header.setSubjectImageVisibility(false);
            return;
        }

        String uriStr = uri.toString();
        // Wraps the header's image views in a RowsAdapter2.ViewHolder so that
        // Item2.configureImageView, which takes that holder type, can load into them.
        RowsAdapter2.ViewHolder viewHolder = new RowsAdapter2.ViewHolder();
        viewHolder.iconImg = header.getSubjectImage();
        viewHolder.roundedImageContainer = header.getSubjectImageContainer();

        Item2.IconType imageType = Item2.IconType.RemoteUri;
        if (uriStr.startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"))
            imageType = Item2.IconType.URI;

        Item2.configureImageView(activity,
                viewHolder,
                viewHolder.iconImg,
                handler,
                imageType,
                null, uri, null);

        header.setSubjectImageVisibility(true);
    }

    @Override
    public int getItemCount() {
        // Until setItems runs there are no rows, not even the header. After that there is one
        // extra row for the header, so 5 items give 6 rows.
        if (items == null)
            return 0;
        return items.size() + 1;
    }

    public void setItems(List<GalleryItem> items) {
        // items must be non-null because size() is called on it. Only the first entry is checked
        // for an exemplar.
        this.items = items;
        if (items.size() > 0) {
            GalleryItem item = items.get(0);
            if (item instanceof GalleryPrayer)
                setExemplar((GalleryPrayer) item);
        }

        // Rebinds every row, including the header, so it picks up a pack set here.
        notifyDataSetChanged();
    }

    /**
     * Fills prayerPack only if it is empty, so a pack from setPrayerPack is never replaced.
     */
    protected void setExemplar(GalleryPrayer item) {
        this.exemplar = item;
        if (prayerPack == null)
            prayerPack = new GalleryPrayerPack(this.exemplar);
    }

    private void visitExternalUrl(String url) {
        ((PrayerMateApplication)activity.getApplication()).analyticsEvent("Gallery_click_external_url", url);

        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, UriHelper.appendTrackingParameters(uri, "Prayer_gallery"));

        // The intent is started only when at least one activity can handle it; otherwise the tap
        // does nothing.
        if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            activity.startActivity(intent);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a card stack.
        if (position == 0)
            return 0;
        return 1;
    }
}
