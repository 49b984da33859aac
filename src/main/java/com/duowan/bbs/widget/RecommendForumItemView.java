/*
 * Shows one recommended forum's icon and name with a selection mark that can be toggled. setData
 * binds a forum and stores its fid as the tag of the tappable area. A tap on that area flips the
 * mark and reports the fid to the OnSelectChangedListener. Child views are looked up in the
 * constructor and again in onFinishInflate, so the fields point at the current children whether
 * the view is built in code or inflated from XML.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetRecommendForumListVar;
import com.facebook.drawee.view.SimpleDraweeView;

public class RecommendForumItemView extends LinearLayout implements View.OnClickListener {
    private SimpleDraweeView iconImageView;
    private TextView nameTextView;
    private View statusView;
    private View selectionView;
    private LayoutInflater inflater;
    private OnSelectChangedListener onSelectChangedListener;

    public interface OnSelectChangedListener {
        /**
         * Receives the fid of the tapped forum; the new selection state is not passed along.
         */
        void onSelectChanged(int fid);
    }

    public RecommendForumItemView(Context context) {
        this(context, null);
    }

    public RecommendForumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.recommend_forum_item_view, this, true);
        iconImageView = (SimpleDraweeView) v.findViewById(R.id.iv_forum_icon);
        nameTextView = (TextView) v.findViewById(R.id.tv_forum_name);
        statusView = v.findViewById(R.id.iv_forum_selection);
        selectionView = v.findViewById(R.id.fl_selection);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    public void setOnSelectChangedListener(OnSelectChangedListener onSelectChangedListener) {
        this.onSelectChangedListener = onSelectChangedListener;
    }

    /**
     * Writes the width and height into the icon's existing layout params in place, keeping the
     * icon square at size pixels.
     */
    public void setSize(int size) {
        iconImageView.getLayoutParams().width = size;
        iconImageView.getLayoutParams().height = size;
    }

    /**
     * A null forum leaves whatever was bound before on screen. The click listener is attached only
     * here, so an item that was never bound does not react to taps.
     */
    public void setData(GetRecommendForumListVar.RecommendForum forum, boolean selected) {
        if (forum != null) {
            iconImageView.setImageURI(forum.icon == null ? null : Uri.parse(forum.icon));
            nameTextView.setText(forum.name);
            // onClick reads this tag back and casts it to int, so it must stay an Integer.
            selectionView.setTag(forum.fid);
            statusView.setSelected(selected);
            selectionView.setOnClickListener(this);
        }
    }

    /**
     * Only the status mark changes; this layout's own selected state is left as it is.
     */
    @Override
    public void setSelected(boolean selected) {
        statusView.setSelected(selected);
    }

    /**
     * Shows or hides the status view. GONE also frees its space.
     */
    public void setSelectable(boolean selectable) {
        if (selectable) {
            statusView.setVisibility(VISIBLE);
        } else {
            statusView.setVisibility(GONE);
        }
    }

    private void init() {
        iconImageView = (SimpleDraweeView) findViewById(R.id.iv_forum_icon);
        nameTextView = (TextView) findViewById(R.id.tv_forum_name);
        statusView = findViewById(R.id.iv_forum_selection);
        selectionView = findViewById(R.id.fl_selection);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_selection:
                // Flips the mark locally first; the listener then learns only which fid was
                // tapped.
                statusView.setSelected(!statusView.isSelected());
                if (onSelectChangedListener != null) {
                    onSelectChangedListener.onSelectChanged((int) v.getTag());
                }
                break;
        }
    }
}
