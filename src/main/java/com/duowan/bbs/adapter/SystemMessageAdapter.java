/*
 * Shows system notices; each row has an optional author avatar, a time, the notice text with
 * clickable links and an optional reason block. Notice text passes through stripHtmlTag and then
 * Android's HTML parser. convert then swaps each standard link span for a BBCodeUtils.UrlSpan. Its
 * click first lets NavigationUtils handle the link, and otherwise accepts a friend request or
 * opens an in-app web page. Avatar and link clicks also log analytics events with the logged-in
 * user's id, and header and footer rows are left to the base adapter.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.UserCenterActivity;
import com.duowan.bbs.activity.WebActivity;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.bean.URLs;
import com.duowan.bbs.comm.GetMessageListVar;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.util.NavigationUtils;
import com.duowan.bbs.util.bbcode.BBCodeUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;

public class SystemMessageAdapter extends BaseRecyclerViewAdapter<GetMessageListVar.SystemMessage> {

    public SystemMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER_FOOTER) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            return new ViewHolder(inflater.inflate(R.layout.system_message_item_view, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_HEADER_FOOTER) {
            super.onBindViewHolder(viewHolder, position);
        } else {
            GetMessageListVar.SystemMessage systemMessage = getItem(position);
            ViewHolder holder = (ViewHolder) viewHolder;
            // Final so the click listener can capture it; zero or below means no author, which
            // hides the avatar.
            final int authorId = systemMessage.authorid;
            if (authorId > 0) {
                holder.avatarImageView.setImageURI(Uri.parse(StringUtils.getAvatarUrl(authorId, "middle")));
                holder.avatarImageView.setVisibility(View.VISIBLE);
                holder.avatarImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserCenterActivity.start(context, authorId);
                        MobclickAgent.onEvent(context, "系统消息页_点击用户", new HashMap<String, String>() {
                            {
                                // The logged-in user is read when the avatar is clicked, not when
                                // the row is bound.
                                put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                                put("click_uid", String.valueOf(authorId));
                            }
                        });
                    }
                });
            } else {
                holder.avatarImageView.setVisibility(View.GONE);
            }
            // This text is replaced further down by the formatted dateline, so the formatted date
            // is what finally shows.
            holder.timeTextView.setText(systemMessage.friendly_time);
            holder.messageTextView.setText(convert(holder.messageTextView,systemMessage.note));
            // Without LinkMovementMethod the TextView would not pass taps to the spans added by
            // convert.
            holder.messageTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // A null or empty reason hides the whole detail block, clearing any content left from
            // a recycled row.
            if (!TextUtils.isEmpty(systemMessage.reason)) {
                holder.detailView.setVisibility(View.VISIBLE);
                holder.detailTextView.setText(systemMessage .reason);

            } else {
                holder.detailView.setVisibility(View.GONE);
            }

            Calendar now = Calendar.getInstance();
            Calendar dateline = Calendar.getInstance();
            // dateline is in seconds. Multiplying by 1000L widens it to long milliseconds, so
            // large values cannot overflow int.
            dateline.setTime(new Date(systemMessage .dateline * 1000L));
            SimpleDateFormat sdf;
            // A notice from the same calendar day in the device's time zone shows only hours and
            // minutes; any other day, including one in another year, also shows the full date.
            if (now.get(Calendar.YEAR) == dateline.get(Calendar.YEAR) && now.get(Calendar.MONTH) == dateline.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) == dateline.get(Calendar.DAY_OF_MONTH)) {
                sdf = new SimpleDateFormat("HH:mm");
            } else {
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            }
            String dateStr = sdf.format(new Date(systemMessage.dateline * 1000L));

            holder.timeTextView.setText(dateStr);
        }
    }
    /**
     * Returns null rather than an empty array when the text has no spans of that kind, so callers
     * must check for null.
     */
    private Object[] getURLSpan(Spanned htmlSpanned, Class kind) {
        Object[] spans = htmlSpanned.getSpans(0, htmlSpanned.length(), kind);

        if (spans.length == 0) {
            spans = null;
        }

        return spans;
    }
    @Override
    public int getItemViewType(int position) {
        if (isFooterOrHeaderViewType(position)) {
            return VIEW_TYPE_HEADER_FOOTER;
        } else {
            // All non-header rows share one view type.
            return 1;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        public TextView timeTextView;

        public TextView messageTextView;

        public SimpleDraweeView avatarImageView;

        public View detailView;

        public TextView detailTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            messageTextView = (TextView) itemView.findViewById(R.id.tv_content);
            avatarImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            detailView = itemView.findViewById(R.id.ll_message_detail);
            detailTextView = (TextView) itemView.findViewById(R.id.tv_message_detail);
        }
    }
    /**
     * Builds the display text for one notice. For each link it keeps the start and end, removes
     * the old span and puts two spans over the same range: the click handler and a link colour.
     * note must not be null, since stripHtmlTag calls replaceAll on it.
     */
    private SpannableStringBuilder convert(final TextView textView,String note) {
        String text = stripHtmlTag(note);
        Spanned htmlSpanned = Html.fromHtml(text);


        SpannableStringBuilder sb = new SpannableStringBuilder(htmlSpanned);
        Object[] urlSpans = getURLSpan(sb, URLSpan.class);
        if (urlSpans != null) {
            for (int i = 0; i < urlSpans.length; i++) {
                Object urlSpan = urlSpans[i];
                int start = sb.getSpanStart(urlSpan);
                int end = sb.getSpanEnd(urlSpan);
                sb.removeSpan(urlSpan);
                final String url = ((URLSpan) urlSpan).getURL();
                sb.setSpan(new BBCodeUtils.UrlSpan(url, new BBCodeUtils.OnUrlClickListener() {
                    @Override
                    public void onClick(String url, String type) {
                        // A true result from parseUrl means NavigationUtils handled the link, and
                        // nothing else runs, not even the analytics event.
                        if (!NavigationUtils.parseUrl(textView,url)) {
                            Matcher matcher = NavigationUtils.ACCEPT_FRIEND_PATTERN.matcher(url);
                            // Group 1 of the accept-friend pattern is parsed as the user id, and
                            // the request goes out with a null callback.
                            if (matcher.find()) {
                                int uid = Integer.valueOf(matcher.group(1));
                                ApiClient2.addFriend(uid,null);
                            } else {
                                // Links that do not start with the API host are treated as
                                // relative and get the host prefixed, so a bare path becomes host
                                // plus path.
                                if (!url.startsWith(URLs.URL_API_HOST)) {
                                    url = URLs.URL_API_HOST + url;
                                }
                                WebActivity.start(context, url, null);
                            }

                            // Copied into a final local so the anonymous map can capture the url
                            // after the prefixing above.
                            final String statsUrl = url;
                            MobclickAgent.onEvent(context, "系统消息页_点击链接", new HashMap<String, String>() {
                                {
                                    put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                                    put("url", String.valueOf(statsUrl));
                                }
                            });
                        }
                    }
                }), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.message_link_text_color)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return sb;
    }
    /**
     * Drops opening and closing div tags and closing blockquote tags, and turns each opening
     * blockquote into a line break before HTML parsing. The div pattern allows attributes, but the
     * blockquote pattern matches only the bare tag.
     */
    public String stripHtmlTag(String text) {
        return text.replaceAll("<div[^>]*>", "").replaceAll("</div>", "").replaceAll("<blockquote>", "<br/>").replaceAll("</blockquote>","");

    }
}
