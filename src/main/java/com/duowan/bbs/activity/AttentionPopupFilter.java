/*
 * Shows a full-screen drop-down popup of named groups of text items, each group laid out as a
 * table with a fixed number of columns. show rebuilds the whole view on every call from the groups
 * and reuses one PopupWindow made on first use. It records every item cell so updateView can mark
 * a cell selected when its id is in the selected-id set. Tapping a cell only reports its Item to
 * the listener; the caller changes the set and pushes it back through setSelectedIds. Tapping the
 * area around the content closes the popup, which then calls the supplied dismiss listener.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.duowan.bbs.R;

import java.util.ArrayList;
import java.util.HashSet;

public class AttentionPopupFilter {

    /**
     * Fixed entry; id is matched against the selected-id set and name is the cell text.
     */
    public static class Item {
        public final String id;
        public final String name;

        public Item(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Titled block of items; items must be non-null when show runs, because fillTable iterates it
     * directly.
     */
    public static class Group {
        public String name;
        public ArrayList<Item> items;
    }



    private final Context mContext;
    private final int mColumns;
    private final ArrayList<Group> mGroups;
    private final OnItemClickListener mListener;
    private final PopupWindow.OnDismissListener mDismissListener;

    /**
     * Ids to draw as selected, held by the reference the caller passed; null means no cell is
     * selected.
     */
    private HashSet<String> mSelectedIds;
    private PopupWindow mPopupWindow;
    /**
     * Cells of the last built view in group order; null until show first builds content, and
     * replaced on each show.
     */
    private ArrayList<TextView> mItemViews;

    /**
     * One listener shared by all item cells; the Item comes from the view tag set in fillTable.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null)
                mListener.onClick((Item) v.getTag());
        }
    };

    public AttentionPopupFilter(Context context,
                                int columns,
                                ArrayList<Group> groups,
                                HashSet<String> selectedIds,
                                OnItemClickListener listener,
                                PopupWindow.OnDismissListener dismissListener) {
        mContext = context;
        mColumns = columns;
        mGroups = groups;
        mSelectedIds = selectedIds;
        mListener = listener;
        mDismissListener = dismissListener;
    }

    public HashSet<String> getSelectedIds() {
        return mSelectedIds;
    }

    /**
     * Repaints selection on the existing cells at once, so an open popup shows the new set without
     * being rebuilt.
     */
    public void setSelectedIds(HashSet<String> selectedIds) {
        mSelectedIds = selectedIds;
        updateView();
    }

    public void show(View anchor) {
        // Closes any popup still showing before its content is replaced.
        dismiss();

        if (mGroups == null || mGroups.size() == 0)
            return;


        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.attention_popup_filter, null, false);

        // The root fills the window, so a tap outside the content panel lands here and closes the
        // popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        LinearLayout container = (LinearLayout) view.findViewById(R.id.attention_popup_filter);
        // Swallow clicks on the content so they don't dismiss the popup
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // New list for each build, because the cells of the previous view are discarded with it.
        mItemViews = new ArrayList<TextView>();
        for (Group group : mGroups) {
            View groupView = inflater.inflate(R.layout.attention_popup_filter_group, container, false);
            container.addView(groupView);

            TextView name = (TextView) groupView.findViewById(R.id.attention_popup_filter_group_name);
            TableLayout table = (TableLayout) groupView.findViewById(R.id.attention_popup_filter_group_table);

            name.setText(group.name);
            fillTable(inflater, table, group);

        }


        // Window settings are applied only once, so later shows just swap the content view and
        // keep the dismiss listener given to the constructor.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mContext);
            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOnDismissListener(mDismissListener);
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }


        mPopupWindow.setContentView(view);
        mPopupWindow.showAsDropDown(anchor);

        // Runs after the cells exist so the current selection is drawn on them.
        updateView();
    }

    public void dismiss() {
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
    }


    /**
     * Lays a group's items into rows of mColumns cells, starting a new row whenever the running
     * count is a multiple of mColumns. With 3 columns and 5 items, the first row holds items 0 to
     * 2 and the second holds items 3 and 4, then one invisible cell fills the second row so every
     * row has the same width. mColumns must be positive, since it is used as a divisor; an empty
     * group adds no rows.
     */
    private void fillTable(LayoutInflater inflater, TableLayout table, Group group) {


        TableRow row = null;
        int paddingTop = mContext.getResources().getDimensionPixelOffset(R.dimen.attention_popup_filter_table_row_padding_top);

        int count = 0;
        for (Item item : group.items) {
            if (count % mColumns == 0) {
                row = new TableRow(mContext);
                row.setPadding(0, paddingTop, 0, 0);

                table.addView(row);
            }


            TextView cell = (TextView) inflater.inflate(R.layout.attention_popup_filter_group_table_cell, row, false);
            cell.setText(item.name);
            cell.setTag(item);
            cell.setOnClickListener(mClickListener);
            row.addView(cell);
            // Only real items are tracked for selection; padding cells are not.
            mItemViews.add(cell);
            ++count;
        }

        // Pad the last row with invisible cells
        while (count % mColumns != 0) {
            View cell = inflater.inflate(R.layout.attention_popup_filter_group_table_cell, row, false);
            cell.setVisibility(View.INVISIBLE);
            row.addView(cell);
            ++count;
        }
    }

    /**
     * Sets each tracked cell's selected state from whether its item id is in mSelectedIds; a null
     * set leaves every cell unselected.
     */
    private void updateView() {
        if (mItemViews != null)
            for (TextView view : mItemViews) {
                Item item = (Item) view.getTag();
                view.setSelected(mSelectedIds != null && mSelectedIds.contains(item.id));
            }
    }

    public static interface OnItemClickListener {
        void onClick(Item item);
    }
}
