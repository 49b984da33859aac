/*
 * Shows a drop-down popup under an anchor view that offers an edit entry when built for the
 * thread's author and a report entry otherwise, and forwards the chosen entry to an
 * OnItemClickListener. Each show call closes any visible popup, inflates a fresh content view and
 * puts it into one PopupWindow that is created on first use and then kept. The dismiss listener
 * passed in is attached once, when that window is created. Tapping an entry closes the popup
 * before calling the listener; tapping elsewhere on the content only closes it.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.duowan.bbs.R;

public class ThreadPopupMoreMenu {
    private PopupWindow mPopupWindow;
    private final Context mContext;
    private boolean mIsAuthor;
    private final OnItemClickListener mListener;
    private final PopupWindow.OnDismissListener mDismissListener;

    public ThreadPopupMoreMenu(Context context, boolean isAuthor, OnItemClickListener listener, PopupWindow.OnDismissListener dismissListener) {
        this.mContext = context;
        mIsAuthor = isAuthor;
        mListener = listener;
        mDismissListener = dismissListener;
    }

    public void show(View anchor) {
        // Closes a popup that is still showing, so a repeated show call replaces the content
        // instead of stacking windows.
        dismiss();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.thread_popup_more_menu, null, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPopupWindow is already assigned by the time this can fire, because the window
                // is created below before it is shown.
                mPopupWindow.dismiss();
            }
        });
        View editView = view.findViewById(R.id.edit);
        View reportView = view.findViewById(R.id.report);
        // Exactly one of the two entries is made visible and wired, chosen by the author flag
        // given to the constructor.
        if (mIsAuthor) {
            editView.setVisibility(View.VISIBLE);
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The listener may be null; the entry then only closes the popup.
                    if (mListener != null) {
                        mListener.onEdit();
                    }
                }
            });
            reportView.setVisibility(View.GONE);
        } else {
            editView.setVisibility(View.GONE);
            reportView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onReport();
                    }
                }
            });
        }
        // Settings made here, including the dismiss listener, persist on the kept window for every
        // later show call.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mContext);
            mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
            // A focusable window takes key input such as the back key while it is showing.
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOnDismissListener(mDismissListener);
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        mPopupWindow.setContentView(view);
        mPopupWindow.showAsDropDown(anchor);
    }

    /**
     * Does nothing if show has never run or the popup is already closed.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public interface OnItemClickListener {
        public void onEdit();
        public void onReport();
    }

}
