/*
 * Shows a dropdown popup under an anchor view with two items, a read-order toggle and share, and
 * reports each click to the listener as REVERSE_READ or SHARE. The PopupWindow is built on the
 * first show and reused after that. Its content view is inflated again on each show, and any popup
 * still open is dismissed first.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.bbs.R;

public class ThreadPopupMenu {
    private final Context mContext;
    private final OnItemClickListener mListener;
    private final PopupWindow.OnDismissListener mDismissListener;
    /**
     * Chooses which label the read-order item shows.
     */
    private final boolean mReverseRead;
    private PopupWindow mPopupWindow;

    public ThreadPopupMenu(Context context, boolean reverseRead, OnItemClickListener listener, PopupWindow.OnDismissListener dismissListener) {
        mContext = context;
        mReverseRead = reverseRead;
        mListener = listener;
        mDismissListener = dismissListener;
    }

    public void show(View anchor) {
        dismiss();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.thread_popup_menu, null, false);
        // Tapping the content outside the two items closes the popup. The item clicks only notify
        // the listener and leave closing to it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        TextView reverseRead = (TextView) view.findViewById(R.id.thread_popup_menu_reverse_read);
        reverseRead.setText(mReverseRead ? R.string.thread_menu_reverse_read : R.string.thread_menu_normal_read);
        reverseRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(REVERSE_READ);
                }
            }
        });
        view.findViewById(R.id.thread_popup_menu_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(SHARE);
                }
            }
        });

        // Size, transparent background, focus and the dismiss listener are set once, when the
        // window is first built.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mContext);
            mPopupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOnDismissListener(mDismissListener);
        }
        mPopupWindow.setContentView(view);
        mPopupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Item codes passed to OnItemClickListener.onClick.
     */
    public static final int REVERSE_READ = 1;
    public static final int SHARE = 2;

    public interface OnItemClickListener {
        void onClick(int menuItem);
    }
}
