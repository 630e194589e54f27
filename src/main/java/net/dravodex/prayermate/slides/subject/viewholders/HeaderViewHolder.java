/*
 * Binds the header of a subject page: a category label, a subject title, an optional image and
 * three icon buttons (share, settings, add card). The constructor looks up the subviews and
 * applies typefaces, then tints the three button icons with the category label's text color, so
 * the label must be found before setupButtons runs. After construction, callers fill in text,
 * toggle visibility and attach click listeners through the setters. The image and the share and
 * settings buttons are also handed out through getters.
 */
package net.dravodex.prayermate.slides.subject.viewholders;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;

public class HeaderViewHolder extends SubjectViewHolder {

    // Instance Variables...

    private TextView mCategoryTitle;
    private TextView mSubjectTitle;

    protected View mSubjectImageContainer;
    private ImageView mSubjectImage;

    protected ImageView mShareButton;
    protected ImageView mSettingsButton;
    protected ImageView mAddCardButton;


    // Life Cycle...

    public HeaderViewHolder(View view) {

        super(view);

        // Get the required subviews...

        mCategoryTitle = view.findViewById(R.id.section_label);
        mSubjectTitle = view.findViewById(R.id.subject_title);

        mSubjectImageContainer = view.findViewById(R.id.subject_image_container);
        mSubjectImage = view.findViewById(R.id.subject_image);

        // Set the fonts...

        mCategoryTitle.setTypeface(PrayerMateApplication.titleTypeface);
        mSubjectTitle.setTypeface(PrayerMateApplication.fancyTypefaceBold);

        // Set up the different button images / listeners...

        setupButtons(view);
    }


    // Setters...

    public void setCategoryTitle(String title) {

        // A null title hides the label with GONE, so it takes no layout space; any other title,
        // even an empty one, is shown upper-cased, so "Family" becomes "FAMILY".
        if (title == null) {

            mCategoryTitle.setVisibility(View.GONE);
        }
        else {

            mCategoryTitle.setText(title.toUpperCase());
            mCategoryTitle.setVisibility(View.VISIBLE);
        }
    }

    public void setSubjectTitle(String title) {

        mSubjectTitle.setText(title);
    }

    /**
     * TextView.setTextSize(float) reads the value as scaled pixels, so 18 means 18sp.
     */
    public void setSubjectTitleFontSize(float fontSize) {

        mSubjectTitle.setTextSize(fontSize);
    }

    public void setIsFeed(boolean isFeed) {

        // Feed subjects hide and disable the add-card button, and every other subject shows and
        // re-enables it, so the holder can be rebound either way.
        if (isFeed) {

            mAddCardButton.setVisibility(View.GONE);
            mAddCardButton.setEnabled(false);
        }
        else {

            mAddCardButton.setVisibility(View.VISIBLE);
            mAddCardButton.setEnabled(true);
        }
    }

    public void setSubjectImageVisibility(boolean visible) {

        if (visible) {

            mSubjectImageContainer.setVisibility(View.VISIBLE);
        }
        else {

            mSubjectImageContainer.setVisibility(View.GONE);
        }
    }

    public void setOnClickListenerForAddCardButton(View.OnClickListener listener) {

        mAddCardButton.setOnClickListener(listener);
    }

    /**
     * Only stops the three header buttons from taking clicks; their listeners stay attached, and
     * the image and title listeners are untouched. View.setOnClickListener makes a view clickable
     * again, so setting a button listener after this call undoes it for that button.
     */
    public void disableButtons() {

        mShareButton.setClickable(false);
        mSettingsButton.setClickable(false);
        mAddCardButton.setClickable(false);
    }


    // Helper Methods...

    private void setupButtons(View view) {

        mShareButton = view.findViewById(R.id.share_button);
        // SRC_ATOP keeps the icon's shape and paints it in the label's current text color.
        mShareButton.getDrawable().setColorFilter(mCategoryTitle.getCurrentTextColor(), PorterDuff.Mode.SRC_ATOP);

        mSettingsButton = view.findViewById(R.id.settings_button);
        mSettingsButton.getDrawable().setColorFilter(mCategoryTitle.getCurrentTextColor(), PorterDuff.Mode.SRC_ATOP);

        mAddCardButton = view.findViewById(R.id.add_card_button);
        mAddCardButton.getDrawable().setColorFilter(mCategoryTitle.getCurrentTextColor(), PorterDuff.Mode.SRC_ATOP);
    }

    // Getters...

    public ImageView getSubjectImage() {

        return mSubjectImage;
    }

    public ImageView getShareButton() {

        return mShareButton;
    }

    public ImageView getSettingsButton() {

        return mSettingsButton;
    }

    public void setImageOnClickListener(View.OnClickListener listener) {

        mSubjectImage.setOnClickListener(listener);
    }

    public void setImageOnLongClickListener(View.OnLongClickListener listener) {

        mSubjectImage.setOnLongClickListener(listener);
    }

    public void setSubjectTitleOnClickListener(View.OnClickListener listener) {

        mSubjectTitle.setOnClickListener(listener);
    }

    public void setCategoryTitleOnClickListener(View.OnClickListener listener) {

        mCategoryTitle.setOnClickListener(listener);
    }

    public void setSettingsOnClickListener(View.OnClickListener listener) {

        mSettingsButton.setOnClickListener(listener);
    }

    public void setShareOnClickListener(View.OnClickListener listener) {

        mShareButton.setOnClickListener(listener);
    }
}
