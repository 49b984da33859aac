/*
 * Shows one forum post and its comments as a list: the post header sits at position 0, each
 * comment from the shared list sits at positions 1 to n, and a status footer sits at position n +
 * 1. onBindViewHolder fills the header from the post and thread, turns each comment into clickable
 * styled text via updateContent and appendUser, and draws the footer from whatever setFooter last
 * stored. The header's like button only sends the request; the local like state changes when
 * zanThread is called and the header is rebound. Reply intents go out through OnCommentListener,
 * with id 0 meaning the post itself and a comment id meaning that comment.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.R;
import com.duowan.bbs.activity.BasicPopupMenu;
import com.duowan.bbs.activity.ComposeThreadActivity;
import com.duowan.bbs.activity.ReportPopupMenu;
import com.duowan.bbs.activity.ThreadPopupMoreMenu;
import com.duowan.bbs.activity.UserCenterActivity;
import com.duowan.bbs.activity.WebActivity;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.bean.URLs;
import com.duowan.bbs.comm.ViewThreadVar.ForumAttachment;
import com.duowan.bbs.comm.ViewThreadVar.ForumComment;
import com.duowan.bbs.comm.ViewThreadVar.ForumPost;
import com.duowan.bbs.comm.ViewThreadVar.ForumThread;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.util.ClipboardUtil;
import com.duowan.bbs.util.DateTimeUtil;
import com.duowan.bbs.util.DensityUtil;
import com.duowan.bbs.util.NavigationUtils;
import com.duowan.bbs.util.bbcode.BBCodeUtils;
import com.duowan.bbs.util.bbcode.BBCodeView;
import com.duowan.bbs.widget.AlignCenterImageSpan;
import com.duowan.bbs.widget.TouchableTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ThreadCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 1;
    private static final int ITEM = 2;
    private static final int FOOTER = 3;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final ForumThread mThread;
    private final ForumPost mPost;
    /**
     * The comment list is held by reference, not copied, so whoever changes it must notify this
     * adapter; every position calculation assumes the header takes slot 0.
     */
    private final ArrayList<ForumComment> mData;
    /**
     * Widest the header content may draw, in pixels: the screen width minus a 78dp margin. For
     * example, if 78dp converts to 234px on a 1080px-wide screen, images get at most 846px.
     */
    private final int mHeaderMaxSize;
    private final int mScaleSize;
    private OnCommentListener mOnCommentListener;
    /**
     * Footer state starts as a spinner with no text and no click action until setFooter replaces
     * it.
     */
    private boolean mFooterShowProgressbar = true;
    private String mFooterText;
    private View.OnClickListener mFooterClickListener;

    public ThreadCommentAdapter(Context context, ForumThread thread, ForumPost post, ArrayList<ForumComment> data, OnCommentListener onCommentListener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mThread = thread;
        mPost = post;
        mData = data;
        mHeaderMaxSize = mContext.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(mContext, 78);
        mScaleSize = mContext.getResources().getDimensionPixelSize(R.dimen.thread_content_image_scale_size);
        mOnCommentListener = onCommentListener;
    }

    /**
     * Updates the like state locally and rebinds only the header. The opening post (first == 1)
     * keeps its like flag and count on the thread, while any other post keeps them on the post,
     * mirroring the branch the header bind reads.
     */
    public void zanThread() {
        if (mPost.first == 1) {
            mThread.is_recommend = 1;
            mThread.recommend_add++;
        } else {
            mPost.is_recommend = 1;
            mPost.support++;
        }
        notifyItemChanged(0);
    }

    public void setFooter(boolean showProgressbar, String text, View.OnClickListener clickListener) {
        mFooterShowProgressbar = showProgressbar;
        mFooterText = text;
        mFooterClickListener = clickListener;
        // The footer always sits right after the last comment, so with 5 comments it is position
        // 6.
        notifyItemChanged(mData.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past n + 1 are the footer, 0 is the header, and the rest are comments.
        return position >= mData.size() + 1 ? FOOTER : position == 0 ? HEADER : ITEM;
    }

    @Override
    public long getItemId(int position) {
        // Header and footer get the fixed negative ids -2 and -1; each comment uses its own id.
        return position >= mData.size() + 1 ? -1 : position == 0 ? -2 : mData.get(position - 1).id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case HEADER:
                holder = new HeaderViewHolder(mInflater.inflate(R.layout.thread_comment_header, viewGroup, false));
                break;
            case ITEM:
                holder = new ItemViewHolder(mInflater.inflate(R.layout.thread_comment_item, viewGroup, false));
                break;
            case FOOTER:
                holder = new FooterViewHolder(mInflater.inflate(R.layout.thread_comment_footer, viewGroup, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType()) {
            case HEADER:
                HeaderViewHolder vh = (HeaderViewHolder) viewHolder;
                // Avatar URL is built from the author id at the "middle" size.
                String userface = StringUtils.getAvatarUrl(mPost.authorid, "middle");
                vh.icon.setImageURI(Uri.parse(userface));
                vh.nickname.setText(mPost.author);
                View.OnClickListener userClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping your own avatar or name does nothing; anyone else opens their
                        // user page and logs an analytics event.
                        if (mPost.authorid != LoginStatus.getLoginUser().getUserId()) {
                            UserCenterActivity.start(mContext, mPost.authorid);
                            MobclickAgent.onEvent(mContext, "帖子评论页_头像或昵称", new HashMap<String, String>() {{
                                put("tid", String.valueOf(mPost.tid));
                                put("pid", String.valueOf(mPost.pid));
                            }});
                        }
                    }
                };
                vh.icon.setOnClickListener(userClickListener);
                vh.nickname.setOnClickListener(userClickListener);
                vh.author.setVisibility(mPost.authorid == mThread.authorid ? View.VISIBLE : View.GONE);
                // Looks up a drawable named after the group id, such as "group5" for groupid 5;
                // getIdentifier returns 0 when no such drawable exists, so the badge is then
                // hidden.
                int groupResId = mContext.getResources().getIdentifier(
                        String.format("group%d", mPost.groupid),
                        "drawable", mContext.getPackageName());
                if (groupResId > 0) {
                    vh.group.setImageResource(groupResId);
                    vh.group.setVisibility(View.VISIBLE);
                } else {
                    vh.group.setVisibility(View.GONE);
                }
                vh.ruanmei.setVisibility(mPost.vcat_id == 1 ? View.VISIBLE : View.GONE);
                // dbdateline is in seconds and is multiplied by 1000 to give the milliseconds the
                // formatter takes.
                vh.time.setText(mPost.number + " " + DateTimeUtil.formatThreadTime(mPost.dbdateline * 1000L));

                // The user's font-size factor scales text size, line spacing and paragraph margin
                // together; for example, 16px at factor 1.25 gives 20px, and the two int casts
                // drop any fraction.
                float scale = AppPreferencesHelper.getFontSizeScaleFactor();
                float fontSize = mContext.getResources().getDimensionPixelSize(R.dimen.thread_content) * scale;
                int lineSpacingAdd = (int) (mContext.getResources().getDimensionPixelSize(R.dimen.thread_content_line_spacing_add) * scale);
                int paragraphMargin = (int) (mContext.getResources().getDimensionPixelSize(R.dimen.thread_content_paragraph_margin) * scale);
                vh.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnCommentListener != null) {
                            // Id 0 tells the listener the reply targets the post rather than a
                            // comment.
                            mOnCommentListener.onComment(0, mPost.authorid, mPost.author);
                            MobclickAgent.onEvent(mContext, "帖子评论页_正文", new HashMap<String, String>() {{
                                put("tid", String.valueOf(mPost.tid));
                                put("pid", String.valueOf(mPost.pid));
                            }});
                        }
                    }
                });
                vh.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The menu has a single copy entry, so the clicked position is not
                        // checked.
                        BasicPopupMenu menu = new BasicPopupMenu(mContext, new String[]{mContext.getString(R.string.thread_popup_menu_copy)}, new BasicPopupMenu.OnItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                ClipboardUtil.copyToClipboard(mContext, vh.content.getText());
                                Toast.makeText(mContext, mContext.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                                MobclickAgent.onEvent(mContext, "帖子评论页_复制", new HashMap<String, String>() {{
                                    put("tid", String.valueOf(mPost.tid));
                                    put("pid", String.valueOf(mPost.pid));
                                }});
                            }
                        }, null);
                        menu.show();
                        // Returning true consumes the long press so the plain click handler does
                        // not also fire.
                        return true;
                    }
                });
                vh.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                // The message gets its image list appended as attach tags, and the attachment map
                // lets those tags be resolved to URLs and sizes within the width limit computed
                // above.
                vh.content.setText(preprocessMessage(mPost),
                        preprocessAttachments(mPost.attachments),
                        mHeaderMaxSize,
                        mScaleSize,
                        lineSpacingAdd,
                        paragraphMargin,
                        mContext.getResources().getColor(R.color.background),
                        R.drawable.video_play,
                        R.drawable.yinyong1,
                        R.drawable.yinyong2,
                        AppPreferencesHelper.shouldShowImage(),
                        new BBCodeUtils.OnUrlClickListener() {
                            @Override
                            public void onClick(String url, String type) {
                                // Links the navigation helper cannot handle are opened in the
                                // in-app web page instead.
                                if (!NavigationUtils.parseUrl(mContext, vh.content.getImageUrls(), url)) {
                                    WebActivity.start(mContext, url, null);
                                    MobclickAgent.onEvent(mContext, "帖子评论页_点击视频", new HashMap<String, String>() {{
                                        put("url", url);
                                    }});
                                }
                            }
                        });
                vh.buttonComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnCommentListener != null) {
                            mOnCommentListener.onComment(0, mPost.authorid, mPost.author);
                            MobclickAgent.onEvent(mContext, "帖子评论页_评论", new HashMap<String, String>() {{
                                put("tid", String.valueOf(mPost.tid));
                                put("pid", String.valueOf(mPost.pid));
                            }});
                        }
                    }
                });
                // The opening post reads its like data from the thread, while other posts read
                // their own. The button shows the count and is selected if the viewer already
                // liked it or is the author; otherwise it shows the plain like label.
                if (mPost.first == 1) {
                    if (mThread.is_recommend != 1 && mThread.authorid != LoginStatus.getLoginUser().getUserId()) {
                        vh.likes.setSelected(false);
                        vh.likes.setText(R.string.thread_button_like);
                    } else {
                        vh.likes.setSelected(true);
                        vh.likes.setText(String.valueOf(mThread.recommend_add));
                    }
                } else {
                    if (mPost.is_recommend != 1 && mPost.authorid != LoginStatus.getLoginUser().getUserId()) {
                        vh.likes.setSelected(false);
                        vh.likes.setText(R.string.thread_button_like);
                    } else {
                        vh.likes.setSelected(true);
                        vh.likes.setText(String.valueOf(mPost.support));
                    }
                }
                vh.likes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logged-out users are sent to login. Authors cannot like their own post,
                        // and an already selected button sends nothing; for the opening post the
                        // request passes pid 0.
                        if (!LoginStatus.getLoginUser().isLogin()) {
                            mContext.startActivity(LoginController.getLoginIntent(mContext));
                        } else {
                            if (mPost.authorid != LoginStatus.getLoginUser().getUserId()) {
                                if (!vh.likes.isSelected()) {
                                    ApiClient2.zan(mPost.tid, mPost.first == 1 ? 0 : mPost.pid);
                                    MobclickAgent.onEvent(mContext, "帖子评论页_赞", new HashMap<String, String>() {{
                                        put("tid", String.valueOf(mPost.tid));
                                        if (mPost.first != 1) {
                                            put("pid", String.valueOf(mPost.pid));
                                        }
                                    }});
                                }
                            }
                        }
                    }
                });
                // Must follow setOnClickListener, which makes the view clickable again; this turns
                // the like button off for the post's own author.
                vh.likes.setClickable(mPost.authorid != LoginStatus.getLoginUser().getUserId());
                // The more button is hidden, but its listener is still bound so showing the view
                // again restores edit and report.
                vh.buttonMore.setVisibility(View.GONE);
                vh.buttonMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isSelf = mPost.authorid == LoginStatus.getLoginUser().getUserId();
                        ThreadPopupMoreMenu moreMenu = new ThreadPopupMoreMenu(mContext, isSelf, new ThreadPopupMoreMenu.OnItemClickListener() {
                            @Override
                            public void onEdit() {
                                ComposeThreadActivity.start(mContext, mPost.tid, mPost.pid);
                                MobclickAgent.onEvent(mContext, "帖子评论页_编辑", new HashMap<String, String>() {{
                                    put("tid", String.valueOf(mPost.tid));
                                    if (mPost.first != 1) {
                                        put("pid", String.valueOf(mPost.pid));
                                    }
                                }});
                            }

                            @Override
                            public void onReport() {
                                ReportPopupMenu dialogFragment = ReportPopupMenu.newInstance();
                                dialogFragment.setOnReportListener(new ReportPopupMenu.OnReportListener() {
                                    @Override
                                    public void onReport(String report) {
                                        int rid;
                                        String rtype;
                                        if (mPost.first == 1) {
                                            rid = mPost.pid;
                                            rtype = "post";
                                        } else {
                                            rid = mPost.pid;
                                            rtype = "post";
                                        }
                                        ApiClient2.reportThread(mThread.forum_fid, rid, mPost.tid, rtype, report);
                                        MobclickAgent.onEvent(mContext, "帖子评论页_举报", new HashMap<String, String>() {{
                                            put("tid", String.valueOf(mPost.tid));
                                            put("pid", String.valueOf(mPost.pid));
                                        }});
                                    }
                                });
                                dialogFragment.showDialog((FragmentActivity) mContext);
                            }
                        }, null);
                        moreMenu.show(vh.buttonMore);
                    }
                });
                break;
            case ITEM:
                // Comment positions are shifted by one for the header.
                ForumComment comment = mData.get(position - 1);
                ItemViewHolder vhi = (ItemViewHolder) viewHolder;
                int padding = mContext.getResources().getDimensionPixelSize(R.dimen.thread_comment_item_padding);
                int paddingBottom = mContext.getResources().getDimensionPixelSize(R.dimen.thread_comment_item_padding_bottom);
                // Only the first comment gets top padding and only the last gets the full padding
                // at the bottom; for 3 comments, index 0 gets top padding, index 2 gets full
                // bottom padding and the others get paddingBottom.
                vhi.itemView.setPadding(padding, position - 1 == 0 ? padding : 0, padding, position - 1 == mData.size() - 1 ? padding : paddingBottom);

                updateContent(comment, vhi.content);
                break;
            case FOOTER:
                FooterViewHolder vhf = (FooterViewHolder) viewHolder;
                vhf.footerProgressbar.setVisibility(mFooterShowProgressbar ? View.VISIBLE : View.GONE);
                vhf.footerText.setText(mFooterText);
                vhf.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mFooterClickListener != null) {
                            mFooterClickListener.onClick(v);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Builds one comment line as "author[ badge] reply-label replied-user[ badge]: text" and
     * routes taps. A tap on a name span opens that user's page, while a tap elsewhere in the view
     * asks to reply to this comment.
     */
    private void updateContent(final ForumComment comment, final TouchableTextView view) {
        TouchableTextView.OnClickListener onSpanClickListener = new TouchableTextView.OnClickListener() {
            @Override
            public void onClick(Object target) {
                if (target instanceof TouchableTextView.TouchableSpan) {
                    // The span's tag holds the user id given to appendUser, so the cast back to
                    // int matches what was stored.
                    int uid = (int) ((TouchableTextView.TouchableSpan) target).getTag();
                    if (uid != LoginStatus.getLoginUser().getUserId()) {
                        UserCenterActivity.start(mContext, uid);
                        MobclickAgent.onEvent(mContext, "帖子评论页_单条评论_昵称", new HashMap<String, String>() {{
                            put("tid", String.valueOf(mPost.tid));
                            put("pid", String.valueOf(mPost.pid));
                        }});
                    }
                } else if (target instanceof TouchableTextView) {
                    if (mOnCommentListener != null) {
                        mOnCommentListener.onComment(comment.id, comment.authorid, comment.author);
                        MobclickAgent.onEvent(mContext, "帖子评论页_单条评论", new HashMap<String, String>() {{
                            put("tid", String.valueOf(mPost.tid));
                            put("pid", String.valueOf(mPost.pid));
                        }});
                    }
                }
            }
        };

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        appendUser(ssb, comment.authorid, comment.author, onSpanClickListener);
        // A replied_uid of 0 means the comment replies to nobody in particular, so no reply label
        // is added.
        if (comment.replied_uid != 0) {
            ssb.append(mContext.getString(R.string.thread_reply));
            appendUser(ssb, comment.replied_uid, comment.replied_username, onSpanClickListener);
        }
        ssb.append(": ");
        // Newlines are flattened to spaces so each comment stays a single run of text after the
        // name prefix.
        ssb.append(comment.comment.replace("\n", " "));
        view.setText(ssb);
        view.setOnClickListener(onSpanClickListener);
    }

    /**
     * Appends a name covered by a touchable span tagged with the user id, and marks the thread
     * author with a badge.
     */
    private void appendUser(SpannableStringBuilder ssb, int uid, String username, TouchableTextView.OnClickListener onSpanClickListener) {
        int len;

        len = ssb.length();
        ssb.append(username);
        ssb.setSpan(new TouchableTextView.TouchableSpan(uid, onSpanClickListener), len, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The spaces around the badge keep it apart from the name and the following text; a user
        // who is not the thread author gets neither.
        if (uid == mThread.authorid) {
            // The object replacement character is covered by the author badge image.
            ssb.append(" ");
            len = ssb.length();
            ssb.append("\ufffc");
            ssb.setSpan(new AlignCenterImageSpan(mContext, R.drawable.author), len, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" ");
        }
    }

    /**
     * Adds one attach tag per non-null image id after the message text; for example, "hi" with
     * image ids [12, null, 34] becomes "hi\n[attach]12[/attach]\n[attach]34[/attach]".
     */
    private String preprocessMessage(ForumPost item) {
        String message = item.message;
        if (item.imagelist != null && item.imagelist.size() > 0) {
            for (Integer id : item.imagelist) {
                if (id != null) {
                    message += "\n[attach]" + id + "[/attach]";
                }
            }
        }
        return message;
    }

    /**
     * Builds the attachment lookup the content view uses, keyed by attachment id; a later entry
     * with the same id replaces the earlier one, and a null list gives an empty map.
     */
    private HashMap<String, BBCodeUtils.Attachment> preprocessAttachments(ArrayList<ForumAttachment> attachments) {
        HashMap<String, BBCodeUtils.Attachment> result = new HashMap<String, BBCodeUtils.Attachment>();
        if (attachments != null) {
            for (ForumAttachment item : attachments) {
                BBCodeUtils.Attachment attachment = new BBCodeUtils.Attachment();
                attachment.id = item.aid;
                // Joins base and file path; a relative result such as "data/a.jpg" is prefixed
                // with the API host before the preferred image URL is chosen.
                String url = item.url + item.attachment;
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = URLs.URL_API_HOST + url;
                }
                attachment.url = AppPreferencesHelper.getPreferredImageUrl(url);
                attachment.width = item.width;
                attachment.height = item.height;
                result.put(attachment.id, attachment);
            }
        }
        return result;
    }

    @Override
    public int getItemCount() {
        // One extra slot each for the header and the footer, so an empty comment list still shows
        // both.
        return mData.size() + 2;
    }

    /**
     * Receives reply targets: id 0 with the post author for the post, or the comment's id and
     * author for a comment.
     */
    public interface OnCommentListener {
        void onComment(int id, int authorId, String author);
    }

    /**
     * Holds the header views, found once by id so binding does no lookups.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView icon;
        public final TextView nickname;
        public final ImageView author;
        public final ImageView group;
        public final ImageView ruanmei;
        public final TextView time;
        public final BBCodeView content;
        public final TextView buttonComment;
        public final TextView likes;
        public final ImageView buttonMore;

        public HeaderViewHolder(View v) {
            super(v);
            icon = (SimpleDraweeView) v.findViewById(R.id.post_icon);
            nickname = (TextView) v.findViewById(R.id.post_nickname);
            author = (ImageView) v.findViewById(R.id.post_author);
            group = (ImageView) v.findViewById(R.id.post_group);
            ruanmei = (ImageView) v.findViewById(R.id.post_ruanmei);
            time = (TextView) v.findViewById(R.id.post_time);
            content = (BBCodeView) v.findViewById(R.id.post_content);
            buttonComment = (TextView) v.findViewById(R.id.post_button_comment);
            likes = (TextView) v.findViewById(R.id.post_button_like);
            buttonMore = (ImageView) v.findViewById(R.id.post_button_more);
        }
    }

    /**
     * A comment row is a single touchable text view.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TouchableTextView content;

        public ItemViewHolder(View v) {
            super(v);
            content = (TouchableTextView) v.findViewById(R.id.thread_comment_item_text);
        }
    }

    /**
     * The footer shows a spinner and a text line, either of which setFooter can change.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public final ProgressBar footerProgressbar;
        public final TextView footerText;

        public FooterViewHolder(View v) {
            super(v);
            footerProgressbar = (ProgressBar) v.findViewById(R.id.thread_comment_footer_progressbar);
            footerText = (TextView) v.findViewById(R.id.thread_comment_footer_text);
        }
    }
}
