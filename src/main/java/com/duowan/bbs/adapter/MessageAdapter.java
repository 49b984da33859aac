/*
 * Builds the message list. Position 0 is a fixed system-message row, and the data positions that
 * follow are chat conversations taken from ChatListItem. Header and footer positions reported by
 * the base class are bound by it. The view type chooses between two layouts, and the ViewHolder
 * looks up only the views its layout contains. One click listener reads the position tag,
 * recomputes the view type and opens the matching activity. It then updates shared state
 * (systemMessageCount or the item's msg_status), rebinds the row so its unread mark changes, and
 * logs an analytics event.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.AtMessageActivity;
import com.duowan.bbs.activity.ChatActivity;
import com.duowan.bbs.activity.SystemMessageActivity;
import com.duowan.bbs.comm.GetChatListVar;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.login.LoginStatus;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MessageAdapter extends BaseRecyclerViewAdapter<GetChatListVar.ChatListItem> {

    /**
     * These three types are this adapter's own row kinds. They are compared against
     * VIEW_TYPE_HEADER_FOOTER in every branch.
     */
    private static final int VIEW_TYPE_SYSTEM_MESSAGE = 1;
    private static final int VIEW_TYPE_AT_MESSAGE = 2;
    private static final int CHAT_MESSAGE = 3;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView iconImageView;
        public TextView titleTextView;
        public ImageView arrowImageView;
        public TextView timeTextView;
        public TextView contentTextView;
        public TextView badgeTextView;
        public View newChatView;

        /**
         * Only the views of the chosen layout are looked up. The fields for the other type stay
         * null, so bind code must touch only the fields of the row's own type.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            iconImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            titleTextView = (TextView) itemView.findViewById(R.id.tv_title);
            switch (viewType) {
                case VIEW_TYPE_SYSTEM_MESSAGE:
                case VIEW_TYPE_AT_MESSAGE:
                    arrowImageView = (ImageView) itemView.findViewById(R.id.iv_arrow);
                    break;
                case CHAT_MESSAGE:
                    contentTextView = (TextView) itemView.findViewById(R.id.tv_content);
                    timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
                    badgeTextView = (TextView) itemView.findViewById(R.id.tv_badge);
                    newChatView = itemView.findViewById(R.id.iv_new_chat);
                    break;
            }
        }


    }

    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER_FOOTER)
            return super.onCreateViewHolder(parent, viewType);
        else if (viewType == VIEW_TYPE_SYSTEM_MESSAGE || viewType == VIEW_TYPE_AT_MESSAGE)
            return new ViewHolder(inflater.inflate(R.layout.system_message_view, parent, false), viewType);
        else if (viewType == CHAT_MESSAGE)
            return new ViewHolder(inflater.inflate(R.layout.chat_message_view, parent, false), viewType);

        // Any viewType other than header/footer and the three message types falls through to here.
        return null;
    }

    @Override
    public int getHeaderCount() {
        // One leading row is reserved ahead of the chat items.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the header count are the fixed rows: position 0 is the system-message
        // row and any other such position is the @-message row. This check runs before the base
        // header/footer test, so position 0 never reaches it.
        if (position < getHeaderCount()) {
            return position == 0 ? VIEW_TYPE_SYSTEM_MESSAGE : VIEW_TYPE_AT_MESSAGE;
        } else if (isFooterOrHeaderViewType(position))
            return VIEW_TYPE_HEADER_FOOTER;
        else
            return CHAT_MESSAGE;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_HEADER_FOOTER) {
            super.onBindViewHolder(viewHolder, position);
        } else {
            ViewHolder holder = (ViewHolder) viewHolder;
            // The tag lets the shared mItemClickListener recover the position and re-derive the
            // row type.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(mItemClickListener);
            if (viewType == VIEW_TYPE_SYSTEM_MESSAGE) {
                holder.titleTextView.setText(context.getString(R.string.system_message_title));
                holder.iconImageView.setImageResource(R.drawable.head_notification);
                // A positive systemMessageCount shows the tip icon, while 0 or below shows the
                // plain arrow.
                holder.arrowImageView.setImageResource(systemMessageCount > 0 ? R.drawable.message_tip : R.drawable.arrow);
            } else if (viewType == VIEW_TYPE_AT_MESSAGE) {
                holder.titleTextView.setText(context.getString(R.string.at_message_title));
                holder.iconImageView.setImageResource(R.drawable.head_at);
                holder.arrowImageView.setImageResource(R.drawable.message_tip);
            } else {
                GetChatListVar.ChatListItem item = getItem(position);
                String avatarUrl = StringUtils.getAvatarUrl(item.talker_bbsuid, "middle");
                holder.iconImageView.setImageURI(Uri.parse(avatarUrl));
                holder.titleTextView.setText(item.talker_bbsusername);
                holder.contentTextView.setText(item.content);
                Calendar nowCalendar = Calendar.getInstance();
                Calendar calendar = Calendar.getInstance();
                // send_time is in seconds. The 1000L multiplier keeps the product in long, so a
                // value such as 1,500,000,000 becomes 1,500,000,000,000 ms instead of wrapping an
                // int.
                calendar.setTime(new Date(item.send_time * 1000L));
                // The year, month and day-of-month are compared in the default calendar, so a
                // message from today shows only s_time and any other day shows "s_date s_time".
                if (nowCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                        nowCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
                        nowCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH))
                    holder.timeTextView.setText(item.s_time);
                else
                    holder.timeTextView.setText(item.s_date + " " + item.s_time);
                // Only status 16 shows the new-chat marker. The click handler sets the status to
                // 24, so the marker is gone after the row rebinds.
                if (item.msg_status == 16) {
                    holder.newChatView.setVisibility(View.VISIBLE);
                } else {
                    holder.newChatView.setVisibility(View.GONE);
                }
            }
        }
    }


    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_SYSTEM_MESSAGE) {
                SystemMessageActivity.start(context);
                // The count is reset before notifyItemChanged so the rebind swaps the tip icon
                // back to the arrow.
                systemMessageCount = 0;
                notifyItemChanged(position);
                MobclickAgent.onEvent(context, "消息页_点击系统消息", new HashMap<String, String>() {
                    {
                        // The user id is read from the current login at click time and attached to
                        // the analytics event.
                        put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                    }
                });
            } else if (viewType == VIEW_TYPE_AT_MESSAGE) {
                AtMessageActivity.start(context);
            } else {
                GetChatListVar.ChatListItem item = getItem(position);
                // Opening the chat passes the message id plus the talker's yy uid, bbs uid and
                // name. The item's msg_status is then changed in place so the rebind hides the
                // new-chat marker.
                ChatActivity.start(context, item.msgid, item.talker_yyuid, item.talker_bbsuid, item.talker_bbsusername);
                getItem(position).msg_status = 24;
                notifyItemChanged(position);
                MobclickAgent.onEvent(context, "消息页_点击用户消息", new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                        // The chat event also records which talker was opened.
                        put("chat_uid", String.valueOf(item.talker_bbsuid));
                    }
                });
            }

        }
    };

    /**
     * Read only when the system-message row binds.
     */
    private int systemMessageCount;

    /**
     * Only stores the count. The icon reflects it the next time row 0 is bound.
     */
    public void setSystemMessageCount(int systemMessageCount) {
        this.systemMessageCount = systemMessageCount;
    }
}
