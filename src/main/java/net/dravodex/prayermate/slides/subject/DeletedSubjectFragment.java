/*
 * Shows a placeholder slide for a deleted subject: a list holding one header card. The card is
 * labelled with the deleted string and drawn with the host's title font size. It is faded, with an
 * empty subject title, no image and disabled buttons. onCreateView inflates the layout and then
 * wires the list, reading the font size once from the host activity.
 */
package net.dravodex.prayermate.slides.subject;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.slides.PrayerSlideFragment;
import net.dravodex.prayermate.slides.SubjectContainer;
import net.dravodex.prayermate.slides.subject.viewholders.HeaderViewHolder;
import net.dravodex.prayermate.slides.subject.viewholders.SubjectViewHolder;

public class DeletedSubjectFragment extends PrayerSlideFragment {

    private DeletedSubjectRecyclerViewAdapter mSubjectAdapter;
    private RecyclerView mRecyclerView;
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.subject_fragment, container, false);

        configureRecyclerView();

        return mRootView;

    }

    /**
     * The host activity must implement SubjectContainer, since the cast fails otherwise. Its title
     * font size is read once here and stays fixed for the adapter's lifetime.
     */
    private void configureRecyclerView() {

        // Set the adapter
        SubjectContainer activity = (SubjectContainer) getActivity();
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.cards);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        String deletedString = getActivity().getString(R.string.deleted);
        mSubjectAdapter = new DeletedSubjectRecyclerViewAdapter(deletedString, activity.getTitleFontSize());
        mRecyclerView.setAdapter(mSubjectAdapter);

    }

    /**
     * Holds exactly one row and ignores viewType, so every holder it creates is a
     * HeaderViewHolder, which keeps the cast in onBindViewHolder valid.
     */
    private static class DeletedSubjectRecyclerViewAdapter extends RecyclerView.Adapter<SubjectViewHolder> {

        private String mDeletedString;
        private float mTitleFontSize;

        public DeletedSubjectRecyclerViewAdapter(String deletedString, float titleFontSize) {
            mDeletedString = deletedString;
            mTitleFontSize = titleFontSize;
        }

        @Override
        public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_subject_header, parent, false);
            HeaderViewHolder holder = new HeaderViewHolder(view);
            holder.setSubjectTitleFontSize(mTitleFontSize);
            return holder;
        }

        /**
         * Only position 0 exists, so every bind applies the same fixed placeholder state
         * regardless of position.
         */
        @Override
        public void onBindViewHolder(SubjectViewHolder holder, int position) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.setCategoryTitle(mDeletedString);
            headerHolder.setSubjectTitle("");
            headerHolder.setFaded(true);
            headerHolder.setSubjectImageVisibility(false);
            headerHolder.disableButtons();
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }
}
