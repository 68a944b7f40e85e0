package com.telritec.mobile.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract Adapter class for list column management
 */
public abstract class AbstractListColumnAdapter<T> extends BaseAdapter {

    /**
     * Interface of ItemClickListener
     *
     * @param <T>
     */
    public interface OnItemClickListener<T> {
        /**
         * Click on item
         *
         * @param position
         * @param item
         */
        void onItemClicked(int position, T item);
    }

    /**
     * Interface of ItemLongClickListener
     *
     * @param <T>
     */
    public interface OnItemLongClickListener<T> {
        /**
         * Long Click on item
         *
         * @param position
         * @param item
         */
        void onItemClicked(int position, T item);
    }

    /**
     * Per-cell state, attached as the tag of each cell view; tag holds whatever the subclass
     * returned from createViewHolder.
     */
    private class ViewHolder {
        int itemAbsolutePosition;
        T item;
        Object tag;
    }

    /** Adapter list */
    public List<List<T>> mItems = new ArrayList<>();

    private OnItemClickListener<T> mOnItemClickListener;
    private OnItemLongClickListener<T> mOnItemLongClickListener;

    /**
     * -1 means no line background; getView only sets the image when this differs from -1.
     */
    private int mBgLineResource = -1;

    private View mViewHeader;

    /**
     * Set Items
     *
     * @param items
     */
    public void setItems(List<T> items) {
        // Null or empty input leaves mItems null, not an empty list; getCount treats that as 0,
        // but getItems then returns null.
        if (items == null || items.size() == 0) {
            mItems = null;
            notifyDataSetChanged();
        } else {
            mItems = new ArrayList<>();

            // With a header set, the first item gets a row of its own, ahead of the column rows.
            if (mViewHeader != null) {
                List<T> itemsRow = new ArrayList<>(1);
                mItems.add(itemsRow);
                itemsRow.add(items.get(0));

                // This removes the element from the caller's list, which is one shorter after the
                // call.
                items.remove(0);
            }

            for (int i = 0; i < items.size(); i++) {
                List<T> itemsRow;
                // A new row starts every getColumnCount() items. For example, 7 items in 3 columns
                // give rows of 3, 3 and 1.
                if (i == 0 || i % getColumnCount() == 0) {
                    itemsRow = new ArrayList<>(getColumnCount());
                    mItems.add(itemsRow);
                } else {
                    itemsRow = mItems.get(mItems.size() - 1);
                }
                itemsRow.add(items.get(i));
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Get column count
     *
     * @return
     */
    public abstract int getColumnCount();

    /**
     * Set header view
     * @param viewHeader a view to add at the first line before all cells
     */
    public void setHeaderView(View viewHeader) {
        // Passing null does not clear a header set earlier.
        if (viewHeader != null) {
            mViewHeader = viewHeader;
        }
    }

    /**
     * Set line background
     *
     * @param bgLineResource
     */
    public void setLineBackground(int bgLineResource) {
        mBgLineResource = bgLineResource;
    }

    /**
     * Set OnItemClickListener
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Set OnItemLongClickListener
     *
     * @param onItemLongClickListener
     */
    public void setOnItemLongClickListener(OnItemLongClickListener<T> onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Get Items
     *
     * @return
     */
    public List<List<T>> getItems() {
        return mItems;
    }

    /**
     * Get the view
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells, listeners and the line background are set up only when a row view is created.
        // Recycled rows keep them, so getColumnCount must not change for an adapter, and a later
        // setLineBackground only affects newly created rows.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = APIUpgradeHelper.inflate(inflater, R.layout.item_line);
            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
            // Weight sum equal to the column count, with weight 1 per cell, gives every cell the
            // same width.
            linearLayout.setWeightSum(getColumnCount());

            if (mBgLineResource != -1){
                ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
                imageView.setImageDrawable(APIUpgradeHelper.getDrawable(parent.getContext(), mBgLineResource));
            }

            for (int i = 0; i < getColumnCount(); i++) {
                View view = APIUpgradeHelper.inflate(inflater, getItemLayoutResourceId());

                // Zero width lets the weight alone decide each cell's share of the row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1.0f;

                view.setLayoutParams(params);

                ViewHolder viewHolder = new ViewHolder();
                view.setTag(viewHolder);

                // The subclass holder is created once per cell view and handed back to updateView
                // on every bind.
                viewHolder.tag = createViewHolder(view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder is read at click time, so the listener gets the item bound
                        // most recently, not the one present when the view was created.
                        ViewHolder viewHolder = (ViewHolder) v.getTag();
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClicked(viewHolder.itemAbsolutePosition, viewHolder.item);
                        }
                    }
                });

                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        boolean isConsumed = false;
                        ViewHolder viewHolder = (ViewHolder) v.getTag();
                        if (mOnItemLongClickListener != null) {
                            mOnItemLongClickListener.onItemClicked(viewHolder.itemAbsolutePosition, viewHolder.item);
                            isConsumed = true;
                        }
                        // Returning false when no listener is set leaves the event unconsumed, so
                        // normal click handling still runs.
                        return isConsumed;
                    }
                });

                linearLayout.addView(view);
            }
        }

        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
        // The header stands before the cells of the first row only, and leaves a recycled row.
        if (mViewHeader != null) {
            if (mViewHeader.getParent() != null) {
                ((ViewGroup) mViewHeader.getParent()).removeView(mViewHeader);
            }
            if (position == 0) {
                linearLayout.addView(mViewHeader, 0);
            }
        }
        int firstCellIndex = linearLayout.getChildCount() - getColumnCount();
        for (int i = 0; i < getColumnCount(); i++) {
            View view = linearLayout.getChildAt(firstCellIndex + i);
            List<T> itemsRow = getItem(position);
            // On a short last row the extra cells are made INVISIBLE rather than GONE, so the
            // remaining cells keep their column width.
            if(i < itemsRow.size()) {
                view.setVisibility(View.VISIBLE);
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                viewHolder.item = itemsRow.get(i);
                // Counts every earlier row as full, except a header's one-item first row. For
                // example, row 2, column 1 with 3 columns and no header gives 7.
                viewHolder.itemAbsolutePosition = (mViewHeader != null && position > 0)
                        ? 1 + getColumnCount()*(position - 1) + i
                        : getColumnCount()*position + i;
                updateView(viewHolder.itemAbsolutePosition, view, itemsRow.get(i), viewHolder.tag);
            }else{
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
            }

        }

        return convertView;
    }

    /**
     * Get item layout resource id
     *
     * @return
     */
    protected abstract int getItemLayoutResourceId();

    /**
     * Create View Holder
     *
     * @param view
     * @return
     */
    protected abstract Object createViewHolder(View view);

    /**
     * Update View
     *
     * @param itemAbsolutePosition
     * @param view
     * @param item
     * @param tag
     */
    protected abstract void updateView(int itemAbsolutePosition, View view, T item, Object tag);

    /**
     * Get Item
     *
     * @param position
     * @return Item
     */
    @Override
    public List<T> getItem(int position) {
        // Returns a whole row of items, not a single item.
        return mItems.get(position);
    }

    /**
     * Get Item ID
     *
     * @return Integer
     */
    @Override
    public long getItemId(int position) {
        // Every row reports the same id.
        return 0;
    }

    /**
     * Get number of items in list
     *
     * @return Integer
     */
    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * check item if is enabled
     * 
     * @param position
     * @return boolean
     */
    @Override
    public boolean isEnabled(int position) {
        // Rows are never enabled as list items; clicks reach the cells through their own
        // listeners.
        return false;
    }

}
