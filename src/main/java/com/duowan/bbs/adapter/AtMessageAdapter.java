/*
 * Builds the rows of the at-message list on top of BaseRecyclerViewAdapter, which handles header
 * and footer rows while this class supplies the data rows. getItemViewType returns 0 for positions
 * the base class marks as header or footer and 1 otherwise. The create and bind methods pass the
 * header and footer type back to the base class. Each data row gets the same fixed text and shares
 * one click listener, which opens UserCenterActivity when the avatar is tapped.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.UserCenterActivity;

public class AtMessageAdapter extends BaseRecyclerViewAdapter {

    public AtMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer holders are built by the base class; every other type inflates
        // at_message_item_view into a ViewHolder.
        if (viewType == VIEW_TYPE_HEADER_FOOTER) {
            return super.onCreateViewHolder(parent, viewType);
        }
        return new ViewHolder(inflater.inflate(R.layout.at_message_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_HEADER_FOOTER) {
            // Header and footer binding stays with the base class, which owns those rows.
            super.onBindViewHolder(holder, position);
        } else {
            ViewHolder vh = (ViewHolder) holder;
            // The avatar and thread views share one listener, which tells them apart by view id.
            vh.avatarImageView.setOnClickListener(onClickListener);
            vh.nicknameTextView.setText("昵称");
            vh.timeTextView.setText("21:59");
            vh.msgTextView.setText("@abcd 我@了你啦");
            vh.threadTextView.setText(context.getString(R.string.thread_format, "帖子内容帖子内容帖子内容帖子内容帖子内容帖子内容帖子内容"));
            vh.threadTextView.setOnClickListener(onClickListener);
            vh.forumTextView.setText(context.getString(R.string.thread_forum_format, "LOL英雄联盟"));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterOrHeaderViewType(position) ? 0 : 1;
    }

    @Override
    public int getDataCount() {
        // The number of data rows is a constant 15 and does not depend on any data.
        return 15;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            // Avatar taps start UserCenterActivity with the argument 1, using the adapter's
            // context.
            if (vid == R.id.iv_avatar) {
                UserCenterActivity.start(context, 1);
            } else if (vid == R.id.tv_thread) {
            }
        }
    };

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarImageView;
        public TextView nicknameTextView;
        public TextView timeTextView;
        public TextView msgTextView;
        public TextView threadTextView;
        public TextView forumTextView;

        /**
         * Looks up all six child views once per holder, so binding does not repeat findViewById on
         * every scroll.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            avatarImageView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameTextView = (TextView) itemView.findViewById(R.id.tv_nickname);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            msgTextView = (TextView) itemView.findViewById(R.id.tv_msg);
            threadTextView = (TextView) itemView.findViewById(R.id.tv_thread);
            forumTextView = (TextView) itemView.findViewById(R.id.tv_forum);
        }
    }
}
