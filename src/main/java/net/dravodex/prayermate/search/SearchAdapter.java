package net.dravodex.prayermate.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.dravodex.prayermate.databinding.ItemSearchResultBinding;
import net.dravodex.prayermate.orm.Subject;

/**
 * Rows of subject search results, one subject name per row. The list is the caller's own and is
 * read live, so the caller changes it and then calls notifyDataSetChanged.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Subject item);
    }

    private final List<Subject> mSubjects;
    private final OnItemClickListener mListener;

    public SearchAdapter(List<Subject> subjects, OnItemClickListener listener) {
        mSubjects = subjects;
        mListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ItemSearchResultBinding binding;

        ViewHolder(ItemSearchResultBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemSearchResultBinding binding = ItemSearchResultBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(binding);
    }

    /**
     * The click listener is replaced on every bind, so a recycled row reports the subject it shows
     * now.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Subject subject = mSubjects.get(position);
        holder.binding.listItemEntryTitle.setText(subject.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(subject);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSubjects.size();
    }
}
