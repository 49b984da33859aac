/*
 * Lists groups, each shown as a title, a paged horizontal grid of items and a page indicator. One
 * layout serves every row. The grid's item click listener, and an index listener that moves the
 * indicator, are attached once when a holder is created, so binding only swaps the data, the page
 * count and the current index.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.widget.SquareHorizontalGridView;
import com.duowan.bbs.widget.SquarePageIndicator;

import java.util.ArrayList;

public class SquareAdapter extends RecyclerView.Adapter<SquareAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView groupName;
        public SquareHorizontalGridView groupGridView;
        public SquarePageIndicator groupPageIndicator;

        public ViewHolder(View v) {
            super(v);
            groupName = (TextView) v.findViewById(R.id.square_group_name);
            groupGridView = (SquareHorizontalGridView) v.findViewById(R.id.square_group_grid_view);
            groupPageIndicator = (SquarePageIndicator) v.findViewById(R.id.square_group_page_indicator);
        }

    }

    public static class Group {
        public String title;
        public ArrayList<SquareHorizontalGridView.Item> items;
    }

    private final LayoutInflater mInflater;
    /**
     * Held by reference, and no notify calls are made here, so changes to it need the caller to
     * notify the adapter.
     */
    private final ArrayList<Group> mData;
    private final SquareHorizontalGridView.OnItemClickListener mOnItemClickListener;

    public SquareAdapter(Context context, ArrayList<Group> data, SquareHorizontalGridView.OnItemClickListener onItemClickListener) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mOnItemClickListener = onItemClickListener;
    }

    public Group getItem(int position) {
        return mData.get(position);
    }

    @Override
    public SquareAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.square_group, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.groupGridView.setOnItemClickListener(mOnItemClickListener);
        // Bound to this holder's own indicator, so it stays correct when the holder is reused for
        // another group.
        viewHolder.groupGridView.setOnIndexChangedListener(new SquareHorizontalGridView.OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {
                viewHolder.groupPageIndicator.setIndex(index);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SquareAdapter.ViewHolder holder, int position) {
        Group group = mData.get(position);
        holder.groupName.setText(group.title);
        holder.groupGridView.setData(group.items);
        // Ceiling division into pages of nine items: 10 items give (10 + 8) / 9 = 2 pages, 9 give
        // 1, and 0 give 0. group.items must not be null.
        int count = (group.items.size() + 9 - 1) / 9;
        holder.groupPageIndicator.setCount(count);
        // Reads the grid's index after setData, so the indicator matches whatever page the grid
        // reports for the new data.
        holder.groupPageIndicator.setIndex(holder.groupGridView.getIndex());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
