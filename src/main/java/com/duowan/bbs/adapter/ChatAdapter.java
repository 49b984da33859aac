/*
 * Turns chat messages into received and sent bubbles placed inside the base adapter's
 * header/data/footer layout. getItemViewType picks a left or right layout for each data row by its
 * msg_status, and onBindViewHolder fills text, avatar and time. Message HTML passes through
 * convert, which replaces every link span with one that tries in-app navigation first and falls
 * back to a web page. A timestamp shows only when a message comes at least CHAT_INTERVAL seconds
 * after the one before it, and avatar taps open the speaker's user page and log an analytics event
 * with both user ids.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.UserCenterActivity;
import com.duowan.bbs.activity.WebActivity;
import com.duowan.bbs.comm.GetChatVar;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.util.NavigationUtils;
import com.duowan.bbs.util.bbcode.BBCodeUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ChatAdapter extends BaseRecyclerViewAdapter<GetChatVar.ChatItem> {

    private final static long CHAT_INTERVAL = 300; //间隔不足5分钟不显示时间
    private final static int VIEW_TYPE_RECEIVE_MSG = 1;     // 接收聊天信息
    private final static int VIEW_TYPE_SEND_MSG = 2;        // 发送聊天信息

    /**
     * One listener serves every avatar; its tag is the adapter position set in onBindViewHolder,
     * which getItem maps back to the message.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int pos = (int) view.getTag();
            UserCenterActivity.start(context, getItem(pos).spk_bbsuid);
            // The event map carries the current user's id and the tapped speaker's id, both as
            // strings.
            MobclickAgent.onEvent(context, "聊天消息页_点击用户", new HashMap<String, String>() {{
                put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                put("click_uid", String.valueOf(getItem(pos).spk_bbsuid));
            }});
        }
    };

    public ChatAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_TYPE_HEADER_FOOTER) {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        } else if (viewType == VIEW_TYPE_RECEIVE_MSG) {
            viewHolder = new ViewHolder(inflater.inflate(R.layout.chat_left_item_view, parent, false), viewType);
        } else {
            viewHolder = new ViewHolder(inflater.inflate(R.layout.chat_right_item_view, parent, false), viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_HEADER_FOOTER) {
            super.onBindViewHolder(holder, position);
        } else {
            // Non-null here, since getItemViewType already placed this position inside the data
            // range.
            final GetChatVar.ChatItem item = getItem(position);
            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.msgTextView.setText(convert(viewType, viewHolder.msgTextView, item.content));
            // Needed so the link spans added in convert receive taps.
            viewHolder.msgTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // The avatar URL is built from the speaker's uid at the middle size, the same lookup
            // for sent and received bubbles.
            String avatarUrl = StringUtils.getAvatarUrl(item.spk_bbsuid, "middle");
            viewHolder.avatarImageView.setImageURI(Uri.parse(avatarUrl));
            viewHolder.avatarImageView.setTag(position);
            viewHolder.avatarImageView.setOnClickListener(onClickListener);

            // 与上一个item时间太近，不显示
            if (position > getHeaderCount() && item.send_time - getItem(position - 1).send_time < CHAT_INTERVAL) {
                // Hidden when an earlier message exists and the gap is under 300 seconds: sent at
                // 1250 after 1000 gives 250 and hides; at 1300 the gap is 300 and the time shows.
                // The first data row, at the header count, always shows its time.
                viewHolder.timeTextView.setVisibility(View.GONE);
            } else {
				// Set explicitly because a recycled holder may still be GONE from an earlier row.
				viewHolder.timeTextView.setVisibility(View.VISIBLE);
                // Date转换成yyyy-MM-dd HH:mm格式
				SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// Multiplying by 1000L turns the seconds in send_time into the milliseconds Date
				// expects, using long arithmetic.
				String time = formator.format(new Date(item.send_time * 1000L));
				viewHolder.timeTextView.setText(time);
            }

            //聊天信息为短信息时，居中显示
            if (item.content.length() < 2) {
                // Both branches set gravity so a recycled holder drops the previous row's setting;
                // only messages of 0 or 1 characters are centered.
                viewHolder.msgTextView.setGravity(Gravity.CENTER);
            } else {
                viewHolder.msgTextView.setGravity(Gravity.LEFT);
            }

            //左边item  当前用户与对方用户不是同一个人时
            if (viewType == VIEW_TYPE_RECEIVE_MSG && item.spk_bbsuid != LoginStatus.getLoginUser().getUserId()) {
                // setOnClickListener above makes the avatar clickable, so this branch and the
                // explicit false below decide taps: only received messages from someone other than
                // the logged-in user respond.
                viewHolder.avatarImageView.setClickable(true);
            } else {
                viewHolder.avatarImageView.setClickable(false);
            }
        }
    }

    //区分url
    private Object[] getURLSpan(Spanned spanned, Class kind) {
        // Collects spans of the given class across the whole text; an empty result becomes null,
        // which convert checks before looping.
        Object[] spans = spanned.getSpans(0, spanned.length(), kind);
        if (spans.length == 0) {
            spans = null;
        }
        return spans;
    }

    private SpannableStringBuilder convert(final int viewType, final TextView textView, String message) {
        // Parsing as HTML turns anchor tags into URLSpan objects, which the loop below replaces.
        Spanned spanned = Html.fromHtml(message);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(spanned);
        Object[] urlSpans = getURLSpan(stringBuilder, URLSpan.class);
        if (urlSpans != null) {
            for (int i = 0; i < urlSpans.length; i++) {
                Object urlSpan = urlSpans[i];
                int start = stringBuilder.getSpanStart(urlSpan);
                int end = stringBuilder.getSpanEnd(urlSpan);
                // start and end are read before removal, then the old span is dropped so taps
                // reach only the new handler over the same range.
                stringBuilder.removeSpan(urlSpan);
                stringBuilder.setSpan(new BBCodeUtils.UrlSpan(((URLSpan) urlSpan).getURL(), new BBCodeUtils.OnUrlClickListener() {
                    @Override
                    public void onClick(String url, String type) {
                        // When parseUrl returns false the link opens in WebActivity instead.
                        if (!NavigationUtils.parseUrl(textView, url)) {
                            WebActivity.start(context, url, null);
                        }
                    }
                }), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // Received bubbles color links with message_link_text_color and sent ones with
                // highlight, over the link's own range.
                if (viewType == VIEW_TYPE_RECEIVE_MSG) {
                    stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.message_link_text_color)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.highlight)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                }
            }
        }
        return stringBuilder;
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterOrHeaderViewType(position)) {
            return VIEW_TYPE_HEADER_FOOTER;
        } else if (getItem(position).msg_status == 9) {
            return VIEW_TYPE_SEND_MSG;
        } else {
            return VIEW_TYPE_RECEIVE_MSG;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatarImageView;
        public TextView msgTextView;
        public TextView timeTextView;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            // Both chat layouts are read with the same three ids.
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            msgTextView = (TextView) itemView.findViewById(R.id.tv_msg);
            avatarImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
        }
    }

}
