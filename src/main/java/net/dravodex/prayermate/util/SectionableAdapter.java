package net.dravodex.prayermate.util;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RowsAdapter2;

/**
 * A grid split into titled sections, shown in a ListView. Each list row is one line of the grid:
 * rowLayoutId holds a header TextView (headerId), shown only on a section's first line, and a
 * horizontal ViewGroup (itemHolderId) that receives one gallery_grid_item cell per column. A
 * section with no items takes no rows.
 *
 * Subclasses describe the sections. Tapping a cell runs its item's onClick with the item's index
 * within its section; items without onClick fall back to this adapter's onClick(View).
 */
public abstract class SectionableAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * resizeMode value that fits as many fixed-width columns as the screen allows. Any other value
     * gives DEFAULT_COLUMNS columns that share the width.
     */
    private static final int MODE_VARY_COUNT = 1;
    private static final int DEFAULT_COLUMNS = 3;
    private static final int CELL_WIDTH_DP = 110;

    private final Activity mActivity;
    private final LayoutInflater mInflater;
    private final int mRowLayoutId;
    private final int mHeaderId;
    private final int mItemHolderId;
    private final int mResizeMode;
    private final Handler mHandler = new Handler();

    public SectionableAdapter(Activity activity, LayoutInflater inflater, int rowLayoutId, int headerId, int itemHolderId, int resizeMode) {
        mActivity = activity;
        mInflater = inflater;
        mRowLayoutId = rowLayoutId;
        mHeaderId = headerId;
        mItemHolderId = itemHolderId;
        mResizeMode = resizeMode;
    }

    protected abstract int getSectionsCount();

    protected abstract int getCountInSection(int section);

    protected abstract String getHeaderForSection(int section);

    protected abstract Item2 getItemInSection(int section, int position);

    /**
     * Example: a 360 dp wide screen in MODE_VARY_COUNT gives 3 columns, a 600 dp one gives 5.
     */
    protected int getColumnCount() {
        if (mResizeMode == MODE_VARY_COUNT) {
            float density = mActivity.getResources().getDisplayMetrics().density;
            int widthDp = (int) (mActivity.getResources().getDisplayMetrics().widthPixels / density);
            return Math.max(1, widthDp / CELL_WIDTH_DP);
        }
        return DEFAULT_COLUMNS;
    }

    private int getRowsInSection(int section) {
        int columns = getColumnCount();
        return (getCountInSection(section) + columns - 1) / columns;
    }

    @Override
    public int getCount() {
        int rows = 0;
        for (int section = 0; section < getSectionsCount(); section++) {
            rows += getRowsInSection(section);
        }
        return rows;
    }

    /**
     * Rows stand for a line of cells rather than one item, so there is no single item to return.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The rows themselves are not clickable; their cells are.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Find the section and the line within it.
        int section = 0;
        int rowInSection = position;
        while (section < getSectionsCount() && rowInSection >= getRowsInSection(section)) {
            rowInSection -= getRowsInSection(section);
            section++;
        }

        View row = convertView;
        if (row == null) {
            row = mInflater.inflate(mRowLayoutId, parent, false);
        }

        TextView header = row.findViewById(mHeaderId);
        if (header != null) {
            String headerText = rowInSection == 0 ? getHeaderForSection(section) : null;
            if (headerText != null && headerText.length() > 0) {
                header.setText(headerText);
                header.setVisibility(View.VISIBLE);
            } else {
                header.setVisibility(View.GONE);
            }
        }

        ViewGroup itemHolder = row.findViewById(mItemHolderId);
        int columns = getColumnCount();
        // Cells are kept with the recycled row, so only missing ones are inflated.
        while (itemHolder.getChildCount() < columns) {
            View cell = mInflater.inflate(R.layout.gallery_grid_item, itemHolder, false);
            if (itemHolder instanceof LinearLayout) {
                cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            RowsAdapter2.ViewHolder cellHolder = new RowsAdapter2.ViewHolder();
            cellHolder.textView = cell.findViewById(R.id.galleryItem_title);
            cellHolder.iconImg = cell.findViewById(R.id.galleryItem_image);
            cell.setTag(cellHolder);
            itemHolder.addView(cell);
        }

        int countInSection = getCountInSection(section);
        for (int column = 0; column < itemHolder.getChildCount(); column++) {
            View cell = itemHolder.getChildAt(column);
            final int index = rowInSection * columns + column;
            if (column >= columns || index >= countInSection) {
                // INVISIBLE keeps the last line's cells the same width as full lines.
                cell.setVisibility(column >= columns ? View.GONE : View.INVISIBLE);
                cell.setOnClickListener(null);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            bindCell(cell, getItemInSection(section, index), index);
        }
        return row;
    }

    /**
     * The holder's usageCount goes up on every bind, which lets a late web image for the cell's
     * previous item be dropped.
     */
    private void bindCell(View cell, final Item2 item, final int index) {
        RowsAdapter2.ViewHolder cellHolder = (RowsAdapter2.ViewHolder) cell.getTag();
        cellHolder.usageCount += 1;
        if (cellHolder.textView != null) {
            cellHolder.textView.setText(item.label);
        }
        if (cellHolder.iconImg != null) {
            item.configureImageView(mActivity, cellHolder, item, mHandler);
        }
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.onClick != null) {
                    item.onClick.OnClick(index, v);
                } else {
                    SectionableAdapter.this.onClick(v);
                }
            }
        });
    }
}
