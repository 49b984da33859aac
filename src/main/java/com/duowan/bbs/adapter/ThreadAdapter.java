/*
 * Shows one forum thread as a RecyclerView list, with a header row at position 0, one row per
 * entry of mData.posts, and a footer row after the last post. A post whose `first` field is
 * nonzero gets the fuller POST layout and draws its author, title and counters from mData.thread;
 * every other post is a REPLY row that draws from itself. Both kinds render their body through
 * BBCodeView: the message text comes from preprocessMessage and an attachment map from
 * preprocessAttachments. Their click handlers open other activities, log MobclickAgent events and
 * call ApiClient2. The adapter keeps the caller's Data object by reference, so the caller and
 * zanThread change that shared state and then a notify call redraws the row; setHeader and
 * setFooter store row state in fields that binding reads later.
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
import com.duowan.bbs.activity.ThreadCommentActivity;
import com.duowan.bbs.activity.ThreadPopupMoreMenu;
import com.duowan.bbs.activity.UserCenterActivity;
import com.duowan.bbs.activity.WebActivity;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.bean.URLs;
import com.duowan.bbs.comm.ViewThreadVar;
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
import com.duowan.bbs.widget.ThreadCommentSummaryView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter positions map to data as 0 = header, 1..n = mData.posts[0..n-1], n+1 = footer, where n =
 * posts.size(); with 3 posts the count is 5 and the footer sits at 4. Every method that turns a
 * position into an index (getItem, zanThread, getItemViewType, getItemId) relies on this offset of
 * one.
 */
public class ThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Maximum content width in pixels for POST rows: the screen width less 32dp. If dip2px turns
     * 32 into 96 on a 1080px-wide screen, this is 984. It is passed to BBCodeView.setText when a
     * POST row is bound.
     */
    private final int mPostMaxSize;
    /**
     * Same as mPostMaxSize but less 78dp, so reply bodies get a narrower limit; with 78dp as 234px
     * on a 1080px screen this is 846.
     */
    private final int mReplyMaxSize;
    /**
     * Pixel size read from a dimension resource and handed to every BBCodeView.setText call along
     * with the maximum width.
     */
    private final int mScaleSize;

    /**
     * Held by reference, not copied. getItemCount reads posts.size() directly, so posts must be
     * non-null before the RecyclerView first asks for a count, and thread must be non-null before
     * any POST or REPLY row is bound.
     */
    private final Data mData;

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; the four values only need to be distinct.
     */
    private static final int POST = 1;
    private static final int REPLY = 2;
    private static final int FOOTER = 3;
    private static final int HEADER = 4;

    public ThreadAdapter(Context context, Data data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;

        // Computed once at construction, so a later change in screen width (for example a rotation
        // handled without recreating the adapter) keeps the old limits.
        mPostMaxSize = mContext.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(mContext, 32);
        mReplyMaxSize = mContext.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(mContext, 78);
        mScaleSize = mContext.getResources().getDimensionPixelSize(R.dimen.thread_content_image_scale_size);
    }


    /**
     * Model shared with the caller: thread holds the thread-wide fields (author, subject, counts,
     * like state), and posts holds the rows in display order, with the POST row, if any, expected
     * first.
     */
    public static class Data {
        public ViewThreadVar.ForumThread thread;
        public ArrayList<ViewThreadVar.ForumPost> posts;
    }

    /**
     * Records a like in the model and redraws the affected row. A pid above zero means a post: it
     * scans posts, marks the first match as recommended, adds one to its support and refreshes
     * position 1 + i; if no pid matches, nothing changes. A pid of zero or less means the thread
     * itself; this matches the pid arguments the two like buttons pass to ApiClient2.zan.
     */
    public void zanThread(int pid) {
        if (pid > 0) {
            for (int i = 0; i < mData.posts.size(); i++) {
                if (mData.posts.get(i).pid == pid) {
                    mData.posts.get(i).is_recommend = 1;
                    mData.posts.get(i).support++;
                    // The +1 skips the header row; a match at index 2 refreshes adapter position
                    // 3.
                    notifyItemChanged(1 + i);
                    return;
                }
            }
        } else {
            // The thread-level count is updated only when the row at position 1 is a POST row
            // (posts[0].first != 0), since only that layout shows thread.recommend_add. With an
            // empty list, or a reply at index 0, the call does nothing.
            if (mData.posts.size() > 0 && mData.posts.get(0).first != 0) {
                mData.thread.is_recommend = 1;
                mData.thread.recommend_add++;
                notifyItemChanged(1);
            }
        }
    }

    /**
     * Holds the views of a POST row, inflated from R.layout.thread_header; the lookups run once
     * per holder, so binding only sets values.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView icon;
        public final TextView nickname;
        public final ImageView group;
        public final ImageView ruanmei;
        public final TextView time;
        public final TextView views;
        public final TextView comments;
        public final TextView title;
        public final BBCodeView content;
        public final TextView buttonLike;
        public final TextView buttonComment;
        public final ImageView buttonMore;
        public final ThreadCommentSummaryView commentSummary;

        public PostViewHolder(View v) {
            super(v);
            icon = (SimpleDraweeView) v.findViewById(R.id.post_icon);
            nickname = (TextView) v.findViewById(R.id.post_nickname);
            group = (ImageView) v.findViewById(R.id.post_group);
            ruanmei = (ImageView) v.findViewById(R.id.post_ruanmei);
            time = (TextView) v.findViewById(R.id.post_time);
            views = (TextView) v.findViewById(R.id.post_views);
            comments = (TextView) v.findViewById(R.id.post_comments);
            title = (TextView) v.findViewById(R.id.post_title);
            content = (BBCodeView) v.findViewById(R.id.post_content);
            // The like button id here is post_likes, while the reply layout uses post_button_like.
            buttonLike = (TextView) v.findViewById(R.id.post_likes);
            buttonComment = (TextView) v.findViewById(R.id.post_button_comment);
            buttonMore = (ImageView) v.findViewById(R.id.post_button_more);
            commentSummary = (ThreadCommentSummaryView) v.findViewById(R.id.post_comment_summary);
        }
    }

    /**
     * Holds the views of a REPLY row, inflated from R.layout.thread_reply; it adds the author
     * badge and has no title, view count or reply count.
     */
    public static class ReplyViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView icon;
        public final TextView nickname;
        public final ImageView author;
        public final ImageView group;
        public final ImageView ruanmei;
        public final TextView time;
        public final BBCodeView content;
        public final TextView buttonComment;
        public final TextView buttonLike;
        public final ImageView buttonMore;
        public final ThreadCommentSummaryView commentSummary;

        public ReplyViewHolder(View v) {
            super(v);
            icon = (SimpleDraweeView) v.findViewById(R.id.post_icon);
            nickname = (TextView) v.findViewById(R.id.post_nickname);
            author = (ImageView) v.findViewById(R.id.post_author);
            group = (ImageView) v.findViewById(R.id.post_group);
            ruanmei = (ImageView) v.findViewById(R.id.post_ruanmei);
            time = (TextView) v.findViewById(R.id.post_time);
            content = (BBCodeView) v.findViewById(R.id.post_content);
            buttonComment = (TextView) v.findViewById(R.id.post_button_comment);
            buttonLike = (TextView) v.findViewById(R.id.post_button_like);
            buttonMore = (ImageView) v.findViewById(R.id.post_button_more);
            commentSummary = (ThreadCommentSummaryView) v.findViewById(R.id.post_comment_summary);
        }
    }

    /**
     * One holder class serves both header and footer, since both inflate R.layout.post_footer and
     * show just a progress bar and a text.
     */
    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        public final ProgressBar progressBar;
        public final TextView text;

        public HeaderFooterViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.post_footer_progressbar);
            text = (TextView) v.findViewById(R.id.post_footer_text);
        }
    }

    /**
     * Header row state, read each time position 0 is bound. mHeaderVisible starts false, so the
     * header row is laid out at zero height until setHeader shows it.
     */
    private boolean mHeaderVisible;
    private boolean mHeaderShowProgressbar;
    private String mHeaderText;
    private View.OnClickListener mHeaderClickListener;

    /**
     * The footer starts with its progress bar shown and no text until setFooter is called.
     */
    private boolean mFooterShowProgressbar = true;
    private String mFooterText;
    private View.OnClickListener mFooterClickListener;

    /**
     * Stores the header state and refreshes position 0 so onBindViewHolder applies it; a null
     * listener makes taps on the header do nothing.
     */
    public void setHeader(boolean visible, boolean showProgressbar, String text, View.OnClickListener clickListener) {
        mHeaderVisible = visible;
        mHeaderShowProgressbar = showProgressbar;
        mHeaderText = text;
        mHeaderClickListener = clickListener;
        notifyItemChanged(0);
    }

    /**
     * Stores the footer state and refreshes the last position, posts.size() + 1, so posts must
     * already have the size the RecyclerView last saw, or a different row is refreshed.
     */
    public void setFooter(boolean showProgressbar, String text, View.OnClickListener clickListener) {
        mFooterShowProgressbar = showProgressbar;
        mFooterText = text;
        mFooterClickListener = clickListener;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Turns an adapter position into a posts index by subtracting one, so it is valid only for
     * positions 1 to posts.size(); the header or footer position would read index -1 or
     * posts.size(), and ArrayList.get throws for both.
     */
    public ViewThreadVar.ForumPost getItem(int position) {
        return mData.posts.get(position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The order of checks matters: header first, then footer, and only then the post's `first`
        // flag, so posts.get is never reached for those two positions. With 2 posts, position 3 is
        // FOOTER and positions 1 and 2 depend on each post's first value.
        return position == 0 ? HEADER :
                position == mData.posts.size() + 1 ? FOOTER :
                        mData.posts.get(position - 1).first != 0 ? POST : REPLY;
    }

    @Override
    public long getItemId(int position) {
        // Header and footer get -1 and -2 and each post gets its pid, so the two extra rows keep
        // ids that do not clash with the positive pids zanThread looks for.
        return position == 0 ? -1 :
                position == mData.posts.size() + 1 ? -2 :
                        mData.posts.get(position - 1).pid;
    }

    @Override
    public int getItemCount() {
        // Two rows more than posts, for the header and footer; with no posts the count is 2, with
        // the header at 0 and the footer at 1.
        return mData.posts.size() + 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Creates the holder for each type: POST rows use the thread_header layout, REPLY rows
        // thread_reply, and HEADER and FOOTER share post_footer. The null default is never
        // reached, because getItemViewType returns only these four values.
        switch (viewType) {
            case POST: {
                return new PostViewHolder(mInflater.inflate(R.layout.thread_header, viewGroup, false));
            }
            case REPLY:
                return new ReplyViewHolder(mInflater.inflate(R.layout.thread_reply, viewGroup, false));

            case HEADER:
            case FOOTER:
                return new HeaderFooterViewHolder(mInflater.inflate(R.layout.post_footer, viewGroup, false));

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Switches on the holder's stored type rather than calling getItemViewType again, so the
        // cast in each case always matches the class onCreateViewHolder built.
        switch (viewHolder.getItemViewType()) {
            case POST: {
                final ViewThreadVar.ForumPost item = getItem(position);
                final PostViewHolder vh = (PostViewHolder) viewHolder;

                // The POST row takes its avatar and nickname from mData.thread, the thread author,
                // while the group badge, vcat_id marker and time below come from the post item
                // itself.
                String url = StringUtils.getAvatarUrl(mData.thread.authorid, "middle");
                vh.icon.setImageURI(Uri.parse(url));
                vh.nickname.setText(mData.thread.author);

                // Looks for a drawable named "group" plus the group id, e.g. groupid 3 gives
                // "group3". getIdentifier returns 0 when no such resource exists, and the badge is
                // then hidden.
                int group = mContext.getResources().getIdentifier(String.format("group%d", item.groupid), "drawable", mContext.getPackageName());
                if (group > 0) {
                    vh.group.setImageResource(group);
                    vh.group.setVisibility(View.VISIBLE);
                } else {
                    vh.group.setVisibility(View.GONE);
                }

                // GONE rather than INVISIBLE, so the icon takes no space unless vcat_id is 1.
                vh.ruanmei.setVisibility(item.vcat_id == 1 ? View.VISIBLE : View.GONE);

                // Opens the thread author's user center and logs the event, both only when the
                // thread author is not the logged-in user. Tapping your own avatar does nothing
                // here, whereas the REPLY row logs the event either way.
                View.OnClickListener userClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mData.thread.authorid != LoginStatus.getLoginUser().getUserId()) {
                            UserCenterActivity.start(mContext, mData.thread.authorid);
                            MobclickAgent.onEvent(mContext, "帖子详情页_主帖_头像或昵称", new HashMap<String, String>() {
                                {
                                    put("tid", String.valueOf(item.tid));
                                }
                            });
                        }
                    }
                };
                vh.icon.setOnClickListener(userClickListener);
                vh.nickname.setOnClickListener(userClickListener);

                // dbdateline holds seconds and the formatter takes milliseconds. The 1000L makes
                // this a long multiplication: 1,500,000,000 × 1000 would overflow an int.
                vh.time.setText(DateTimeUtil.formatThreadTime(item.dbdateline * 1000L));

                // Both counters are thread-wide values formatted into string resources, not values
                // of the bound post.
                vh.views.setText(mContext.getString(R.string.thread_views, mData.thread.views));
                vh.comments.setText(mContext.getString(R.string.thread_replies, mData.thread.replies));

                // The subject is prefixed with an image for each flag bit set in threadicon; see
                // generateTitle.
                vh.title.setText(generateTitle(mData.thread.subject, mData.thread.threadicon));


                // The user's font scale multiplies three dimension values. If thread_content is
                // 48px and the factor is 1.25, contentSize is 60.0. The two int casts drop
                // fractions, so a 10px spacing at 1.25 becomes 12.
                float scaleFactor = AppPreferencesHelper.getFontSizeScaleFactor();
                float contentSize = mContext.getResources().getDimensionPixelSize(R.dimen.thread_content) * scaleFactor;
                int lineSpacingAdd = (int) (mContext.getResources().getDimensionPixelSize(R.dimen.thread_content_line_spacing_add) * scaleFactor);
                int paragraphMargin = (int) (mContext.getResources().getDimensionPixelSize(R.dimen.thread_content_paragraph_margin) * scaleFactor);


                // A long press opens a one-item popup whose only entry copies the rendered content
                // text. Returning true marks the long press as handled, so Android does not also
                // deliver a click for the same touch.
                vh.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String[] items = new String[]{mContext.getString(R.string.thread_popup_menu_copy)};

                        BasicPopupMenu menu = new BasicPopupMenu(mContext, items, new BasicPopupMenu.OnItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                if (position == 0) {
                                    ClipboardUtil.copyToClipboard(mContext, vh.content.getText());
                                    Toast.makeText(mContext, mContext.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                                    MobclickAgent.onEvent(mContext, "帖子详情页_主帖_复制", new HashMap<String, String>() {
                                        {
                                            put("tid", String.valueOf(item.tid));
                                        }
                                    });
                                }
                            }
                        }, null);
                        menu.show();
                        return true;
                    }
                });

                // contentSize is already in pixels (from getDimensionPixelSize), so the unit must
                // be COMPLEX_UNIT_PX; a scaled unit would enlarge it a second time.
                vh.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
                // Renders the BBCode body. The message has image ids appended as attach tags, and
                // the attachment map is keyed by attachment id, with the POST width limit and the
                // shared scale size. Link taps try NavigationUtils.parseUrl first, with the
                // content's image urls. Only when it returns false does the url open in
                // WebActivity, with an extra event logged when the link type is "media".
                vh.content.setText(
                        preprocessMessage(item),
                        preprocessAttachments(item.attachments),
                        mPostMaxSize,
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
                            public void onClick(final String url, String type) {
                                if (!NavigationUtils.parseUrl(mContext, vh.content.getImageUrls(), url)) {
                                    WebActivity.start(mContext, url, null);
                                    if (type.equals("media")) {
                                        MobclickAgent.onEvent(mContext, "帖子详情页_点击视频", new HashMap<String, String>() {
                                            {
                                                put("url", url);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                );
                // The button shows as selected with the thread's like count when the thread is
                // already recommended or the viewer is the thread author; otherwise it shows the
                // plain like label.
                if (mData.thread.is_recommend == 1 || mData.thread.authorid == LoginStatus.getLoginUser().getUserId()) {
                    vh.buttonLike.setSelected(true);
                    vh.buttonLike.setText(String.valueOf(mData.thread.recommend_add));
                } else {
                    vh.buttonLike.setSelected(false);
                    vh.buttonLike.setText(R.string.thread_button_like);
                }
                // Not logged in opens the login screen; the thread author or an already selected
                // button does nothing; otherwise the like request is sent with pid 0. The handler
                // does not change the button itself: the row only changes when the model is
                // updated and the row rebound, for example through zanThread with a pid of 0 or
                // less.
                vh.buttonLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!LoginStatus.getLoginUser().isLogin()) {
                            mContext.startActivity(LoginController.getLoginIntent(mContext));
                        } else if (mData.thread.authorid == LoginStatus.getLoginUser().getUserId() || vh.buttonLike.isSelected()) {
                            // disabled
                        } else {
                            ApiClient2.zan(item.tid, 0);
                            MobclickAgent.onEvent(mContext, "帖子详情页_主帖_赞", new HashMap<String, String>() {
                                {
                                    put("tid", String.valueOf(item.tid));
                                }
                            });
                        }
                    }
                });
                // This must come after setOnClickListener, because setting a listener makes a view
                // clickable again; in this order the thread author's button stays unclickable.
                vh.buttonLike.setClickable(mData.thread.authorid != LoginStatus.getLoginUser().getUserId());

                // Opens the comment screen for this post with comment id 0, the same target as the
                // "more comments" link in the summary below.
                vh.buttonComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThreadCommentActivity.start(mContext, mData.thread, item, 0);
                        MobclickAgent.onEvent(mContext, "帖子详情页_主贴_点评", new HashMap<String, String>() {
                            {
                                put("tid", String.valueOf(item.tid));
                            }
                        });
                    }
                });

                // Ownership for the menu is judged by the post's own authorid, not by the thread
                // author used elsewhere in this row. Edit opens the composer for this tid and pid.
                // Report opens a reason dialog, and the chosen reason is sent with the forum id
                // and the type "post".
                vh.buttonMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean mine = item.authorid == LoginStatus.getLoginUser().getUserId();
                        ThreadPopupMoreMenu moreMenu = new ThreadPopupMoreMenu(mContext, mine, new ThreadPopupMoreMenu.OnItemClickListener() {

                            @Override
                            public void onEdit() {
                                ComposeThreadActivity.start(mContext, item.tid, item.pid);
                                MobclickAgent.onEvent(mContext, "帖子详情页_主帖_编辑", new HashMap<String, String>() {
                                    {
                                        put("tid", String.valueOf(item.tid));
                                    }
                                });
                            }

                            @Override
                            public void onReport() {
                                ReportPopupMenu dialogFragment = ReportPopupMenu.newInstance();
                                dialogFragment.setOnReportListener(new ReportPopupMenu.OnReportListener() {

                                    @Override
                                    public void onReport(String reason) {
                                        ApiClient2.reportThread(mData.thread.forum_fid, item.pid, item.tid, "post", reason);
                                        MobclickAgent.onEvent(mContext, "帖子详情页_主贴_举报", new HashMap<String, String>() {
                                            {
                                                put("tid", String.valueOf(item.tid));
                                                put("pid", String.valueOf(item.pid));
                                            }
                                        });
                                    }
                                });
                                // The cast requires the adapter's Context to be a
                                // FragmentActivity; any other Context throws ClassCastException
                                // when Report is chosen.
                                dialogFragment.showDialog((FragmentActivity) mContext);
                            }
                        }, null);
                        moreMenu.show(vh.buttonMore);
                    }
                });

                // The summary view gets the thread author id together with the post, so it can
                // compare each comment's author with the thread author.
                vh.commentSummary.setData(mData.thread.authorid, item);
                // Tapping a user opens that user's center unless it is the viewer. Tapping a
                // comment opens the comment screen at that comment's id unless the viewer wrote
                // it. "More" opens the screen at id 0. Events are logged only for the cases that
                // navigate.
                vh.commentSummary.setOnClickListener(new ThreadCommentSummaryView.OnClickListener() {
                    @Override
                    public void onUserClicked(int uid) {
                        if (uid != LoginStatus.getLoginUser().getUserId()) {
                            UserCenterActivity.start(mContext, uid);
                            MobclickAgent.onEvent(mContext, "帖子详情页_主帖_评论_昵称", new HashMap<String, String>() {
                                {
                                    put("tid", String.valueOf(item.tid));
                                }
                            });
                        }
                    }

                    @Override
                    public void onCommentClicked(ViewThreadVar.ForumComment comment) {
                        if (comment.authorid != LoginStatus.getLoginUser().getUserId()) {
                            ThreadCommentActivity.start(mContext, mData.thread, item, comment.id);
                            MobclickAgent.onEvent(mContext, "帖子详情页_主帖_单个点评", new HashMap<String, String>() {
                                {
                                    put("tid", String.valueOf(item.tid));
                                    put("cid", String.valueOf(comment.id));
                                }
                            });
                        }
                    }

                    @Override
                    public void onMoreClicked() {
                        ThreadCommentActivity.start(mContext, mData.thread, item, 0);
                        MobclickAgent.onEvent(mContext, "帖子详情页_主帖_更多点评", new HashMap<String, String>() {
                            {
                                put("tid", String.valueOf(item.tid));
                            }
                        });
                    }
                });
        // Without this break, binding a POST row would fall through into the REPLY case and cast
        // the holder to ReplyViewHolder.
        break;
            }
            case REPLY: {
                // Captured before the listeners so the author badge below can mark replies written
                // by the thread author.
                final int threadAuthorId = mData.thread.authorid;
                final ViewThreadVar.ForumPost item = getItem(position);
                final ReplyViewHolder vh = (ReplyViewHolder) viewHolder;

                // Unlike the POST row, avatar and nickname come from the reply's own author.
                String url = StringUtils.getAvatarUrl(item.authorid, "middle");
                vh.icon.setImageURI(Uri.parse(url));
                vh.nickname.setText(item.author);

                // Opens the user center only for someone other than the viewer, but logs the event
                // on every tap, including taps on the viewer's own avatar.
                View.OnClickListener userClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.authorid != LoginStatus.getLoginUser().getUserId()) {
                            UserCenterActivity.start(mContext, item.authorid);
                        }
                        MobclickAgent.onEvent(mContext, "帖子详情页_回帖_头像或昵称", new HashMap<String, String>() {
                            {
                                put("tid", String.valueOf(item.tid));
                                put("pid", String.valueOf(item.pid));
                            }
                        });
                    }
                };
                vh.icon.setOnClickListener(userClickListener);
                vh.nickname.setOnClickListener(userClickListener);

                vh.author.setVisibility(item.authorid == threadAuthorId ? View.VISIBLE : View.GONE);

                int group = mContext.getResources().getIdentifier(String.format("group%d", item.groupid), "drawable", mContext.getPackageName());
                if (group > 0) {
                    vh.group.setImageResource(group);
                    vh.group.setVisibility(View.VISIBLE);
                } else {
                    vh.group.setVisibility(View.GONE);
                }

                vh.ruanmei.setVisibility(item.vcat_id == 1 ? View.VISIBLE : View.GONE);

                // The time line is prefixed with the post's number field and a space before the
                // formatted date.
                vh.time.setText(item.number + " " + DateTimeUtil.formatThreadTime(item.dbdateline * 1000L));


                float scaleFactor = AppPreferencesHelper.getFontSizeScaleFactor();
                float contentSize = mContext.getResources().getDimensionPixelSize(R.dimen.thread_content) * scaleFactor;
                int lineSpacingAdd = (int) (mContext.getResources().getDimensionPixelSize(R.dimen.thread_content_line_spacing_add) * scaleFactor);
                int paragraphMargin = (int) (mContext.getResources().getDimensionPixelSize(R.dimen.thread_content_paragraph_margin) * scaleFactor);

                // Tapping a reply's body opens its comment screen; a long press is handled by the
                // listener below, whose true return keeps this click from also firing.
                vh.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThreadCommentActivity.start(mContext, mData.thread, item, 0);
                        MobclickAgent.onEvent(mContext, "帖子详情页_回帖_正文", new HashMap<String, String>() {
                            {
                                put("tid", String.valueOf(item.tid));
                                put("pid", String.valueOf(item.pid));
                            }
                        });
                    }
                });

                vh.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String[] items = new String[]{mContext.getString(R.string.thread_popup_menu_copy)};

                        BasicPopupMenu menu = new BasicPopupMenu(mContext, items, new BasicPopupMenu.OnItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                if (position == 0) {
                                    ClipboardUtil.copyToClipboard(mContext, vh.content.getText());
                                    Toast.makeText(mContext, mContext.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                                    MobclickAgent.onEvent(mContext, "帖子详情页_回帖_复制", new HashMap<String, String>() {
                                        {
                                            put("tid", String.valueOf(item.tid));
                                            put("pid", String.valueOf(item.pid));
                                        }
                                    });
                                }
                            }
                        }, null);
                        menu.show();
                        return true;
                    }
                });

                vh.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
                // Same rendering as the POST row, but with mReplyMaxSize as the width limit.
                vh.content.setText(
                        preprocessMessage(item),
                        preprocessAttachments(item.attachments),
                        mReplyMaxSize,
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
                            public void onClick(final String url, String type) {
                                if (!NavigationUtils.parseUrl(mContext, vh.content.getImageUrls(), url)) {
                                    WebActivity.start(mContext, url, null);
                                    if (type.equals("media")) {
                                        MobclickAgent.onEvent(mContext, "帖子详情页_点击视频", new HashMap<String, String>() {
                                            {
                                                put("url", url);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                );

                vh.buttonComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThreadCommentActivity.start(mContext, mData.thread, item, 0);
                        MobclickAgent.onEvent(mContext, "帖子详情页_回帖_点评", new HashMap<String, String>() {
                            {
                                put("tid", String.valueOf(item.tid));
                                put("pid", String.valueOf(item.pid));
                            }
                        });
                    }
                });

                // Like state is per post here: selected with the post's support count when the
                // post is already recommended or the viewer wrote it.
                if (item.is_recommend == 1 || item.authorid == LoginStatus.getLoginUser().getUserId()) {
                    vh.buttonLike.setSelected(true);
                    vh.buttonLike.setText(String.valueOf(item.support));
                } else {
                    vh.buttonLike.setSelected(false);
                    vh.buttonLike.setText(R.string.thread_button_like);
                }
                // Same three-way check as the POST row, but against the reply's own author, and
                // the request carries the reply's pid. zanThread with that pid updates the row
                // once the caller calls it.
                vh.buttonLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!LoginStatus.getLoginUser().isLogin()) {
                            mContext.startActivity(LoginController.getLoginIntent(mContext));
                        } else if (item.authorid == LoginStatus.getLoginUser().getUserId() || vh.buttonLike.isSelected()) {
                            // disabled
                        } else {
                            ApiClient2.zan(item.tid, item.pid);
                            MobclickAgent.onEvent(mContext, "帖子详情页_回帖_赞", new HashMap<String, String>() {
                                {
                                    put("tid", String.valueOf(item.tid));
                                    put("pid", String.valueOf(item.pid));
                                }
                            });
                        }
                    }
                });
                // As in the POST row, this comes after setOnClickListener so the reply author's
                // own button stays unclickable.
                vh.buttonLike.setClickable(item.authorid != LoginStatus.getLoginUser().getUserId());

                // Same menu as the POST row, but with events tagged by pid as well; Report again
                // needs a FragmentActivity Context.
                vh.buttonMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean mine = item.authorid == LoginStatus.getLoginUser().getUserId();
                        ThreadPopupMoreMenu moreMenu = new ThreadPopupMoreMenu(mContext, mine, new ThreadPopupMoreMenu.OnItemClickListener() {

                            @Override
                            public void onEdit() {
                                ComposeThreadActivity.start(mContext, item.tid, item.pid);
                                MobclickAgent.onEvent(mContext, "帖子详情页_回帖_编辑", new HashMap<String, String>() {
                                    {
                                        put("tid", String.valueOf(item.tid));
                                        put("pid", String.valueOf(item.pid));
                                    }
                                });
                            }

                            @Override
                            public void onReport() {
                                ReportPopupMenu dialogFragment = ReportPopupMenu.newInstance();
                                dialogFragment.setOnReportListener(new ReportPopupMenu.OnReportListener() {

                                    @Override
                                    public void onReport(String reason) {
                                        ApiClient2.reportThread(mData.thread.forum_fid, item.pid, item.tid, "post", reason);
                                        MobclickAgent.onEvent(mContext, "帖子详情页_回帖_举报", new HashMap<String, String>() {
                                            {
                                                put("tid", String.valueOf(item.tid));
                                                put("pid", String.valueOf(item.pid));
                                            }
                                        });
                                    }
                                });
                                dialogFragment.showDialog((FragmentActivity) mContext);
                            }
                        }, null);
                        moreMenu.show(vh.buttonMore);
                    }
                });

                // Receives the thread author id, not the reply author's, exactly as in the POST
                // row.
                vh.commentSummary.setData(mData.thread.authorid, item);
                vh.commentSummary.setOnClickListener(new ThreadCommentSummaryView.OnClickListener() {
                    @Override
                    public void onUserClicked(int uid) {
                        if (uid != LoginStatus.getLoginUser().getUserId()) {
                            UserCenterActivity.start(mContext, uid);
                            MobclickAgent.onEvent(mContext, "帖子详情页_回帖_评论_昵称", new HashMap<String, String>() {
                                {
                                    put("tid", String.valueOf(item.tid));
                                    put("pid", String.valueOf(item.pid));
                                }
                            });
                        }
                    }

                    @Override
                    public void onCommentClicked(ViewThreadVar.ForumComment comment) {
                        if (comment.authorid != LoginStatus.getLoginUser().getUserId()) {
                            ThreadCommentActivity.start(mContext, mData.thread, item, comment.id);
                            MobclickAgent.onEvent(mContext, "帖子详情页_回帖_单个点评", new HashMap<String, String>() {
                                {
                                    put("tid", String.valueOf(item.tid));
                                    put("pid", String.valueOf(item.pid));
                                    put("cid", String.valueOf(comment.id));
                                }
                            });
                        }
                    }

                    @Override
                    public void onMoreClicked() {
                        ThreadCommentActivity.start(mContext, mData.thread, item, 0);
                        MobclickAgent.onEvent(mContext, "帖子详情页_回帖_更多点评", new HashMap<String, String>() {
                            {
                                put("tid", String.valueOf(item.tid));
                                put("pid", String.valueOf(item.pid));
                            }
                        });
                    }

                });
        break;
            }

            // The wrapper reads mFooterClickListener when the tap happens, so a null listener is
            // simply ignored and the latest stored one is used.
            case FOOTER: {
                HeaderFooterViewHolder vh = (HeaderFooterViewHolder) viewHolder;
                vh.progressBar.setVisibility(mFooterShowProgressbar ? View.VISIBLE : View.GONE);
                vh.text.setText(mFooterText);
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mFooterClickListener != null) {
                            mFooterClickListener.onClick(v);
                        }
                    }
                });
        break;
            }
            // Hides the header by giving it zero height rather than removing the row, so positions
            // stay fixed and post i is always at i + 1. Layout params are written, and
            // requestLayout called, only when the height actually changes, which avoids a layout
            // pass on every bind.
            case HEADER: {
                HeaderFooterViewHolder vh = (HeaderFooterViewHolder) viewHolder;
                int height = mHeaderVisible ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
                if (vh.itemView.getLayoutParams().height != height) {
                    vh.itemView.getLayoutParams().height = height;
                    vh.itemView.requestLayout();
                }
                vh.progressBar.setVisibility(mHeaderShowProgressbar ? View.VISIBLE : View.GONE);
                vh.text.setText(mHeaderText);
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mHeaderClickListener != null) {
                            mHeaderClickListener.onClick(v);
                        }
                    }
                });
        break;
            }
        }
    }

    /**
     * Builds the title with an image for each of four threadicon bits, always in the order 0x1,
     * 0x2, 0x4, 0x8. Each image is a single space covered by an AlignCenterImageSpan, followed by
     * two plain spaces. For icon = 5 (0x1 | 0x4), ico_zding covers index 0, ico_jiang covers index
     * 3, and the title starts at index 6. With icon 0 the title is returned unprefixed.
     */
    private Spannable generateTitle(String title, int icon) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if ((icon & 0x1) != 0) {
            int start = ssb.length();
            ssb.append(" ");
            // EXCLUSIVE_EXCLUSIVE keeps the two spaces appended next from being pulled into the
            // image span.
            ssb.setSpan(new AlignCenterImageSpan(mContext, R.drawable.ico_zding), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("  ");
        }
        if ((icon & 0x2) != 0) {
            int start = ssb.length();
            ssb.append(" ");
            ssb.setSpan(new AlignCenterImageSpan(mContext, R.drawable.ico_hot), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("  ");
        }
        if ((icon & 0x4) != 0) {
            int start = ssb.length();
            ssb.append(" ");
            ssb.setSpan(new AlignCenterImageSpan(mContext, R.drawable.ico_jiang), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("  ");
        }
        if ((icon & 0x8) != 0) {
            int start = ssb.length();
            ssb.append(" ");
            ssb.setSpan(new AlignCenterImageSpan(mContext, R.drawable.ico_jing), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("  ");
        }

        ssb.append(title);
        return ssb;
    }

    /**
     * Appends each non-null id from imagelist to the message as its own attach tag on a new line,
     * so images listed apart from the text still appear in the body. Example: message "hi" with
     * imagelist [12, null, 15] gives "hi\n[attach]12[/attach]\n[attach]15[/attach]". A null or
     * empty list leaves the message unchanged.
     */
    private String preprocessMessage(ViewThreadVar.ForumPost post) {
        String message = post.message;
        if (post.imagelist != null && post.imagelist.size() > 0) {
            for (Integer id : post.imagelist) {
                if (id != null) {
                    message += "\n[attach]" + id + "[/attach]";
                }
            }
        }
        return message;
    }

    /**
     * Builds the id-to-attachment map given to BBCodeView.setText, keyed by each attachment's aid.
     * A null list gives an empty map, and when two entries share an aid the later one replaces the
     * earlier.
     */
    private HashMap<String, BBCodeUtils.Attachment> preprocessAttachments(ArrayList<ViewThreadVar.ForumAttachment> attachments) {
        HashMap<String, BBCodeUtils.Attachment> hashMap = new HashMap<>();

        if (attachments != null) {
            for (ViewThreadVar.ForumAttachment forumAttachment : attachments) {
                BBCodeUtils.Attachment attachment = new BBCodeUtils.Attachment();
                attachment.id = forumAttachment.aid;

                String url = forumAttachment.url + forumAttachment.attachment;
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = URLs.URL_API_HOST + url;
                }

                // The absolute url goes through AppPreferencesHelper.getPreferredImageUrl before
                // being stored, so the rendered image may come from a url other than the one built
                // above.
                attachment.url = AppPreferencesHelper.getPreferredImageUrl(url);

                attachment.width = forumAttachment.width;
                attachment.height = forumAttachment.height;
                hashMap.put(attachment.id, attachment);
            }
        }
        return hashMap;
    }
}
