/*
 * Renders a user's replies grouped by thread. Each UserReplyItem shows the author's avatar and
 * name, its first message inline, and any further messages as extra rows added to a LinearLayout
 * container, with the thread subject and forum underneath. Header and footer positions go to
 * BaseRecyclerViewAdapter. Clicking a row passes the bound item straight to the
 * OnReplyClickListener given at construction, and the last data row shows an extra gap view.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetUserRepliesVar;
import com.duowan.bbs.common.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class UserRepliesAdapter extends BaseRecyclerViewAdapter<GetUserRepliesVar.UserReplyItem> {

    private OnReplyClickListener onReplyClickListener;

    public UserRepliesAdapter(Context context, OnReplyClickListener onReplyClickListener) {
        super(context);
        this.onReplyClickListener = onReplyClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        // View type 0 is used for headers and footers
        if (i == VIEW_TYPE_HEADER_FOOTER) {
            return super.onCreateViewHolder(viewGroup, i);
        }
        View view = inflater.inflate(R.layout.user_replies_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int itemViewType = getItemViewType(i);
        if (itemViewType == VIEW_TYPE_HEADER_FOOTER) {
            super.onBindViewHolder(viewHolder, i);
            return;
        }

        final GetUserRepliesVar.UserReplyItem item = getItem(i);
        final ViewHolder holder = (ViewHolder) viewHolder;
        holder.itemView.setTag(i);
        // A new listener is made on each bind and captures this row's item, so a click needs no
        // position lookup.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReplyClickListener != null) {
                    onReplyClickListener.onClick(item);
                }
            }
        });
        // The avatar URL is built from the author id with the "middle" size and then loaded from
        // the parsed Uri.
        String avatarUrl = StringUtils.getAvatarUrl(item.authorid, "middle");
        holder.avatarImageView.setImageURI(Uri.parse(avatarUrl));
        holder.nicknameTextView.setText(item.author);
        ArrayList<GetUserRepliesVar.ReplyItem> replyItems = item.messagelist;
        // The first message fills the row's own text and time, so messagelist must hold at least
        // one entry or get(0) throws.
        holder.replyTextView.setText(context.getString(R.string.thread_reply_format, replyItems.get(0).message));
        holder.timeTextView.setText(replyItems.get(0).time);

        if (replyItems.size() > 1) {
            holder.replyContainer.setVisibility(View.VISIBLE);
            // A recycled holder still contains the rows added on an earlier bind; clearing them
            // first stops messages from a previous item from piling up.
            holder.replyContainer.removeAllViews();
            for (int j = 1; j < replyItems.size(); j++) {
                View view = inflater.inflate(R.layout.reply_item, holder.replyContainer, false);
                TextView replyTextView = (TextView) view.findViewById(R.id.tv_reply);
                replyTextView.setText(context.getString(R.string.thread_reply_format, replyItems.get(j).message));
                TextView timeTextView = (TextView) view.findViewById(R.id.tv_time);
                timeTextView.setText(replyItems.get(j).time);
                // The divider separates extra replies, so the last one hides it. For three
                // messages, rows j=1 and j=2 are added and only j=1 shows a divider.
                view.findViewById(R.id.divider).setVisibility(j == replyItems.size() - 1 ? View.GONE : View.VISIBLE);

                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                holder.replyContainer.addView(view, layoutParams);
            }
        } else {
            // Items with a single message hide the whole container, which also hides any rows left
            // over from a recycled bind.
            holder.replyContainer.setVisibility(View.GONE);
        }
        holder.threadTextView.setText(context.getString(R.string.thread_format, item.subject));
        holder.forumTextView.setText(context.getString(R.string.thread_forum_format, item.forumname));

        // Show gap view only on the last item.
        if (i >= getHeaderCount() + getDataCount() - 1) {
            // With one header and five data items, the data sits at positions 1 to 5 and the
            // threshold is 5, so only position 5 shows the gap; footer positions have already
            // returned above.
            holder.gapView.setVisibility(View.VISIBLE);
        } else {
            holder.gapView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterOrHeaderViewType(position) ? 0 : 1;
    }

    public interface OnReplyClickListener {
        void onClick(GetUserRepliesVar.UserReplyItem item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatarImageView;
        public TextView nicknameTextView;
        public TextView timeTextView;
        public TextView replyTextView;
        public TextView threadTextView;
        public TextView forumTextView;
        public LinearLayout replyContainer;
        public View gapView;

        public ViewHolder(View v) {
            super(v);
            avatarImageView = (SimpleDraweeView) v.findViewById(R.id.iv_avatar);
            nicknameTextView = (TextView) v.findViewById(R.id.tv_nickname);
            timeTextView = (TextView) v.findViewById(R.id.tv_time);
            replyTextView = (TextView) v.findViewById(R.id.tv_reply);
            threadTextView = (TextView) v.findViewById(R.id.tv_thread);
            forumTextView = (TextView) v.findViewById(R.id.tv_forum);
            replyContainer = (LinearLayout) v.findViewById(R.id.ll_reply_container);
            gapView = v.findViewById(R.id.reply_gap_view);
        }
    }
}
