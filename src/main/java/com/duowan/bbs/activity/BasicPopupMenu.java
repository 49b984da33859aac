/*
 * Full-screen popup menu: show inflates one text row per item on a masked layer and tags each row
 * with its array index. Tapping a row passes that index to the OnItemClickListener and closes the
 * menu, and tapping the mask closes it too. The PopupWindow is built on the first show and reused,
 * while the rows are rebuilt on every show.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.bbs.R;

public class BasicPopupMenu {
    private final Context mContext;
    private final String[] mItems;
    private PopupWindow mPopupWindow;
    private final OnItemClickListener mListener;
    private final PopupWindow.OnDismissListener mDismissListener;
    /**
     * Shared by all rows; the tag set in show gives the index, and the menu closes even when no
     * listener was given.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onClick((Integer) v.getTag());
            }
            dismiss();
        }
    };

    public BasicPopupMenu(Context context, String[] items, OnItemClickListener onItemClickListener,
                          PopupWindow.OnDismissListener onDismissListener) {
        mContext = context;
        mItems = items;
        mListener = onItemClickListener;
        mDismissListener = onDismissListener;
    }

    public void show() {
        // dismiss popup menu if it's showing
        dismiss();
        // With no items nothing is shown, though an open menu has already been closed.
        if (mItems == null || mItems.length == 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.basic_popup_menu, null, false);
        // A tap on the masked area outside the rows closes the menu.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        int index = 0;
        for (String string : mItems) {
            TextView tv = (TextView) inflater.inflate(R.layout.basic_popup_menu_item, view, false);
            tv.setText(string);
            tv.setTag(index++);
            tv.setOnClickListener(mClickListener);
            view.addView(tv);
        }
        // Window settings, including the dismiss listener, are applied once; later shows only swap
        // the content view.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mContext);
            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.mask)));
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(mDismissListener);
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        mPopupWindow.setContentView(view);
        // Anchored at the top-left of the decor view, so the context must be an Activity or the
        // cast fails.
        mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
    }

    /**
     * Does nothing if the menu was never shown or is already closed.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public static interface OnItemClickListener {
        void onClick(int index);
    }

}
