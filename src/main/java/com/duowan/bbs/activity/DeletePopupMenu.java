/*
 * Shows a full-screen, focusable popup with one text item over a masked background, and reports a
 * tap on that item to an OnDeleteListener. show() inflates a fresh content view each time but
 * reuses one PopupWindow. onClick closes the popup before any callback runs, so a tap anywhere on
 * the content dismisses it.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.bbs.R;

public class DeletePopupMenu implements View.OnClickListener {

    private final Context mContext;

    private final OnDeleteListener mListener;
    private final PopupWindow.OnDismissListener mDismissListener;
    private String deleteText;
    private PopupWindow mPopupWindow;

    @Override
    public void onClick(View v) {
        // Dismissing first means a tap on the backdrop or on the item always closes the popup;
        // only the tv_text item also notifies the listener, and a null listener is skipped.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_text:
                if (mListener != null) {
                    mListener.onDelete();
                }
                break;
        }
    }

    public DeletePopupMenu(Context context,String text, OnDeleteListener listener, PopupWindow.OnDismissListener dismissListener) {
        mContext = context;
        mListener = listener;
        mDismissListener = dismissListener;
        deleteText = text;
    }

    public void show() {
        dismiss();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.delete_popup_menu, null, false);

        view.setOnClickListener(this);
        view.findViewById(R.id.tv_text).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.tv_text)).setText(deleteText);
        // The window is set up once, so the dismiss listener given to the constructor is attached
        // only on the first show.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mContext);

            mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.mask)));
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(mDismissListener);
        }
        mPopupWindow.setContentView(view);
        // The context must be an Activity, because its decor view is the anchor; the popup fills
        // the window from the top-left corner.
        mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public interface OnDeleteListener {
        void onDelete();
    }
}
