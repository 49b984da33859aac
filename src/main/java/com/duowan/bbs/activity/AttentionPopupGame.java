/*
 * Shows a full-screen popup grid of game entries, each with an icon, a name, an optional
 * sign-status badge and a marker for the chosen id. show rebuilds the grid from the item list on
 * every call, at most three columns wide, and divides the screen width among the columns. It
 * places the popup over the activity's whole window, so the context must be an Activity. One
 * PopupWindow is made on the first show and reused. Only each real cell's marker is recorded, and
 * updateView makes a marker visible where its item id equals mId.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AttentionPopupGame {

    /**
     * signStatus decides whether the cell's badge is shown; a null icon passes a null URI to the
     * image view.
     */
    public static class Item {
        public final int id;
        public final String icon;
        public final boolean signStatus;
        public final String name;

        public Item(int id, String name, String icon, boolean signStatus) {
            this.id = id;
            this.name = name;
            this.icon = icon;
            this.signStatus = signStatus;
        }
    }



    private final Context mContext;
    private final ArrayList<Item> mAttentions;
    private final OnItemClickListener mListener;
    private final PopupWindow.OnDismissListener mDismissListener;

    /**
     * Id of the entry marked as chosen; updateView compares it with each Item.id.
     */
    private int mId;
    private PopupWindow mPopupWindow;
    /**
     * Selection markers of real cells, each tagged with its Item; null before the first show.
     */
    private ArrayList<View> mItemViews;

    public AttentionPopupGame(Context context,
                              ArrayList<Item> attentions,
                              int id,
                              OnItemClickListener listener,
                              PopupWindow.OnDismissListener dismissListener) {
        mContext = context;
        mAttentions = attentions;
        mId = id;
        mListener = listener;
        mDismissListener = dismissListener;
    }

    public int getId() {
        return mId;
    }

    /**
     * Moves the marker on the existing grid at once, without rebuilding it.
     */
    public void setId(int id) {
        mId = id;
        updateView();
    }

    public void show() {
        // Closes a popup still showing before the grid is rebuilt.
        dismiss();

        if (mAttentions == null || mAttentions.size() == 0)
            return;


        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.attention_popup_game, null, false);

        // A tap on the root outside the grid closes the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        TableLayout table = (TableLayout) view.findViewById(R.id.attention_popup_game_table);
        TableRow row = null;

        // Split the screen width evenly; the last column takes the remainder
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        // Columns are capped at three, and fewer items use fewer columns, so one or two items
        // still span the full width.
        int columns = Math.min(mAttentions.size(), 3);
        int[] w = new int[3];
        for (int i = 0; i < columns - 1; ++i) {
            w[i] = width / columns;
        }
        // On a 1081-pixel screen with 3 columns, the widths come to 360, 360 and 361, so the row
        // always adds up to the screen width. With one column the loop is skipped and w[0] becomes
        // the whole width.
        w[columns - 1] = width - w[0] * (columns - 1);

        int count = 0;
        mItemViews = new ArrayList<View>();
        for (final Item item : mAttentions) {
            if (count % columns == 0) {
                row = new TableRow(mContext);
                table.addView(row);
            }

            final View cell = inflater.inflate(R.layout.attention_popup_game_table_cell, row, false);
            // The cell's width comes from its column index and overrides the width in its layout.
            cell.getLayoutParams().width = w[count % columns];

            row.addView(cell);

            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the tapped item; this click handler itself does not close the popup.
                    mListener.onClick(item);
                }
            });

            SimpleDraweeView image = (SimpleDraweeView) cell.findViewById(R.id.attention_popup_game_table_cell_image);
            View selected = cell.findViewById(R.id.attention_popup_game_table_cell_selected);
            ImageView signStatus = (ImageView) cell.findViewById(R.id.attention_popup_game_table_cell_sign_status);
            TextView title = (TextView) cell.findViewById(R.id.attention_popup_game_table_cell_title);

            image.setImageURI(item.icon == null ? null : Uri.parse(item.icon));
            // The marker, not the cell, carries the Item tag, because updateView reads tags from
            // the views in mItemViews.
            selected.setTag(item);
            signStatus.setVisibility(item.signStatus ? View.VISIBLE : View.GONE);
            mItemViews.add(selected);

            title.setText(item.name);

            ++count;
        }

        // Pad the last row with empty cells that dismiss the popup
        while (count % columns != 0) {
            View cell = inflater.inflate(R.layout.attention_popup_game_table_cell, row, false);
            row.addView(cell);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });

            SimpleDraweeView image = (SimpleDraweeView) cell.findViewById(R.id.attention_popup_game_table_cell_image);
            View selected = cell.findViewById(R.id.attention_popup_game_table_cell_selected);
            ImageView signStatus = (ImageView) cell.findViewById(R.id.attention_popup_game_table_cell_sign_status);
            TextView title = (TextView) cell.findViewById(R.id.attention_popup_game_table_cell_title);

            // Every part is hidden, so the slot is blank and a tap on it only closes the popup.
            image.setVisibility(View.GONE);
            selected.setVisibility(View.GONE);
            signStatus.setVisibility(View.GONE);
            title.setVisibility(View.GONE);

            ++count;
        }

        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mContext);
            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOnDismissListener(mDismissListener);
        }


        mPopupWindow.setContentView(view);
        // Anchored to the activity's decor view at the top-left corner; a context that is not an
        // Activity makes this cast throw.
        mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

        updateView();
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }


    /**
     * Only the markers whose item id equals mId become visible; an id that matches no item hides
     * them all.
     */
    private void updateView() {
        if (mItemViews != null)
            for (View view : mItemViews) {
                Item item = (Item) view.getTag();
                view.setVisibility(mId == item.id ? View.VISIBLE : View.GONE);
            }
    }

    public static interface OnItemClickListener {
        void onClick(Item item);
    }
}
