/*
 * Lists ForumThread posts with one layout per kind of post and a footer row after the last post;
 * adapter positions equal data indices, and the footer sits at mData.size(). getItemViewType picks
 * the kind from bits of threadicon and attachment and from the size of imagelist.
 * onCreateViewHolder inflates the matching layout, ViewHolder looks up only that layout's views,
 * and onBindViewHolder fills them. TOP rows get a compact title-only layout; other rows show the
 * author, counts, time, title and summary, plus images that depend on the kind. generateTitle adds
 * leading icons to titles, and taps report the position through OnItemClickListener.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ForumDisplayVar;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.util.DateTimeUtil;
import com.duowan.bbs.widget.AlignCenterImageSpan;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AttentionAdapter extends RecyclerView.Adapter<AttentionAdapter.ViewHolder> {

    private static final int TOP = 11;
    private static final int TEXT = 1;
    private static final int IMAGE = 2;
    private static final int MULTI_IMAGES = 3;
    private static final int VIDEO = 4;
    private static final int FOOTER = 5;
    private final Context mContext;
    private final LayoutInflater mInflater;// 加载布局的布局加载器（把布局文件解析成对象）
    /**
     * The caller's list is held by reference, so clear() and any outside change act on the same
     * object.
     */
    private final ArrayList<ForumDisplayVar.ForumThread> mData;// 数据源
    private final OnItemClickListener mListener;
    private String mFooterText;
    private boolean mFooterShowProgressbar = true;

    public AttentionAdapter(Context ctx, ArrayList<ForumDisplayVar.ForumThread> data, OnItemClickListener listener) {
        mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
        // 在构造方法中拿到数据
        mData = data;
        mListener = listener;
    }

    /**
     * Empties the caller's list, since mData is that same object, then redraws every row, which
     * leaves only the footer.
     */
    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void setFooter(boolean showProgressbar, String text) {
        mFooterShowProgressbar = showProgressbar;
        mFooterText = text;
        // There is no header, so the footer index equals the size; with 4 posts it is position 4.
        notifyItemChanged(mData.size());
    }

    public ForumDisplayVar.ForumThread getItem(int position) {
        // Both the footer position and anything outside the data are rejected.
        if (position < 0 || position >= mData.size())
            throw new IndexOutOfBoundsException();

        return mData.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if (position >= mData.size())
            type = FOOTER;
        else {
            ForumDisplayVar.ForumThread item = mData.get(position);
            // The checks run in priority order. Bit 1 of threadicon gives TOP, then bit 8 of
            // attachment gives VIDEO, then bit 2 of attachment with a non-empty imagelist gives
            // MULTI_IMAGES for two or more images or IMAGE for one, and anything else is TEXT. For
            // example, threadicon 0 with attachment 10 gives VIDEO even when images exist, and
            // attachment 2 with a null or empty imagelist falls through to TEXT.
            type = (item.threadicon & 1) != 0 ? TOP :
                    (item.attachment & 8) != 0 ? VIDEO :
                            (item.attachment & 2) != 0 && item.imagelist != null && item.imagelist.size() > 0 ?
                                    (item.imagelist.size() > 1 ? MULTI_IMAGES : IMAGE) :
                                    TEXT;
        }
        return type;
    }

    @Override
    public long getItemId(int position) {
        // The footer gets -1 and posts get their tid; RecyclerView uses these ids only when stable
        // ids are enabled, and this constructor does not enable them.
        return position >= mData.size() ? -1 : mData.get(position).tid;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        switch (type) {
            case TOP:
                return new ViewHolder(mInflater.inflate(R.layout.post_top, viewGroup, false), type);
            case TEXT:
                return new ViewHolder(mInflater.inflate(R.layout.post_text, viewGroup, false), type);
            case IMAGE:
                return new ViewHolder(mInflater.inflate(R.layout.post_image, viewGroup, false), type);
            case MULTI_IMAGES:
                return new ViewHolder(mInflater.inflate(R.layout.post_multi_images, viewGroup, false), type);
            case VIDEO:
                return new ViewHolder(mInflater.inflate(R.layout.post_video, viewGroup, false), type);
            case FOOTER:
                return new ViewHolder(mInflater.inflate(R.layout.post_footer, viewGroup, false), type);
            default:
                // This branch is not reached, because getItemViewType returns only the six types
                // above.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position >= mData.size()) {
            holder.footerProgressbar.setVisibility(mFooterShowProgressbar ? View.VISIBLE : View.GONE);
            holder.footerText.setText(mFooterText);
            return;
        }

        ForumDisplayVar.ForumThread item = mData.get(position);
        // The tag carries the position for mPostOnClickListener and is set again on every bind,
        // because holders are recycled across positions.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mPostOnClickListener);
        if ((item.threadicon & 1) != 0) {
            // The bottom line is hidden when the next post is also TOP, so a run of TOP rows shows
            // one line under its last row. The gap shows only for a TOP row at position 0. For
            // example, if posts 0 and 1 are TOP and post 2 is not, row 0 shows the gap and hides
            // the line, and row 1 hides the gap and shows the line.
            boolean hide = position + 1 < mData.size() &&
                    (mData.get(position + 1).threadicon & 1) != 0;
            holder.gap.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.title.setText(generateTitle(item.subject, item.threadicon));
            holder.bottomLine.setVisibility(hide ? View.GONE : View.VISIBLE);
        } else {
            // All non-TOP layouts share the author, count, time, title and summary views, so these
            // are filled before the images that depend on the type.
            String url = StringUtils.getAvatarUrl(item.authorid, "middle");
            holder.icon.setImageURI(Uri.parse(url));
            holder.nickname.setText(item.author);

            // The badge drawable is looked up by name, so groupid 5 looks for group5.
            // getIdentifier returns 0 when no such drawable exists, and the badge is then hidden.
            int resId = mContext.getResources().getIdentifier(String.format("group%d", item.groupid), "drawable", mContext.getPackageName());
            if (resId > 0) {
                holder.group.setImageResource(resId);
                holder.group.setVisibility(View.VISIBLE);
            } else
                holder.group.setVisibility(View.GONE);

            // The ruanmei icon shows only when vcat_id is 1.
            holder.ruanmei.setVisibility(item.vcat_id == 1 ? View.VISIBLE : View.GONE);
            holder.likes.setText(mContext.getString(R.string.thread_likes, item.recommend_add));
            holder.comments.setText(mContext.getString(R.string.thread_replies, item.replies));
            // Multiplying by 1000L makes the product a long, so dbdateline is scaled by 1000
            // without int overflow before it is formatted.
            holder.time.setText(DateTimeUtil.formatThreadTime(item.dbdateline * 1000L));
            holder.title.setText(generateTitle(item.subject, item.threadicon));
            // The summary is hidden for null or empty text and made visible otherwise, so a
            // recycled holder never keeps the previous row's visibility.
            if (TextUtils.isEmpty(item.summary))
                holder.summary.setVisibility(View.GONE);
            else {
                holder.summary.setVisibility(View.VISIBLE);
                holder.summary.setText(item.summary);
            }

            // The switch uses the holder's own type, so it touches only views its ViewHolder
            // looked up; TEXT rows need nothing more.
            switch (holder.getItemViewType()) {
                case IMAGE:
                    // getItemViewType gives IMAGE only for a non-empty imagelist, so index 0
                    // exists here; a null entry clears the image.
                    holder.image.setImageURI(item.imagelist.get(0) == null ? null :
                            Uri.parse(item.imagelist.get(0)));
                    break;
                case MULTI_IMAGES:
                    // The first image and the second and third slots are filled from imagelist,
                    // and a slot without an image is set INVISIBLE, which keeps the space the slot
                    // takes up.
                    String url1 = item.imagelist != null && item.imagelist.size() > 0 ? item.imagelist.get(0) : null;
                    holder.image.setImageURI(url1 == null ? null :
                            Uri.parse(url1));

                    if (item.imagelist != null && item.imagelist.size() > 0) {
                        if (item.imagelist.size() > 1) {
                            holder.image2.setVisibility(View.VISIBLE);
                            holder.image2.setImageURI(item.imagelist.get(1) == null ? null :
                                    Uri.parse(item.imagelist.get(1)));
                        } else
                            holder.image2.setVisibility(View.INVISIBLE);

                        if (item.imagelist.size() > 2) {
                            holder.image3.setImageURI(item.imagelist.get(2) == null ? null :
                                    Uri.parse(item.imagelist.get(2)));
                            holder.image3Container.setVisibility(View.VISIBLE);
                            // The mask text depends on imagecount, not on the size of imagelist.
                            // For example, three listed images with imagecount 7 fill all three
                            // slots and show post_more_images formatted with 7.
                            if (item.imagecount > 3) {
                                holder.imageMaskText.setText(holder.imageMaskText.getResources().getString(R.string.post_more_images, item.imagecount));
                                holder.imageMaskText.setVisibility(View.VISIBLE);
                            } else
                                holder.imageMaskText.setVisibility(View.INVISIBLE);
                        } else
                            holder.image3Container.setVisibility(View.INVISIBLE);
                    }
                    break;
                case VIDEO:
                    // Video posts show the fixed video drawable instead of a thumbnail.
                    holder.image.setImageResource(R.drawable.video);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for the footer.
        return mData.size() + 1;
    }

    public interface OnItemClickListener {
        public void onClick(int position);
    }

    private View.OnClickListener mPostOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // The tag is the boxed Integer set on bind and is unboxed here.
                int pos = (int) view.getTag();
                mListener.onClick(pos);
            }
        }
    };

    /**
     * Builds the title with one icon for each set threadicon bit, always in the order bit 1
     * ico_zding, bit 2 ico_hot, bit 4 ico_jiang, bit 8 ico_jing, followed by the subject. Each
     * icon is an AlignCenterImageSpan over a single space, followed by two plain spaces as a gap.
     * For threadicon 5, ico_zding covers index 0, ico_jiang covers index 3, and the subject starts
     * at index 6.
     */
    private Spannable generateTitle(String subject, int threadicon) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        int start;

        if ((threadicon & 1) != 0) {
            start = spanBuilder.length();
            spanBuilder.append(" ");
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span on that single space, so the spaces and
            // subject appended after it are not drawn as part of the image.
            spanBuilder.setSpan(new AlignCenterImageSpan(mContext, R.drawable.ico_zding), start, spanBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.append("  ");
        }
        if ((threadicon & 2) != 0) {
            start = spanBuilder.length();
            spanBuilder.append(" ");
            spanBuilder.setSpan(new AlignCenterImageSpan(mContext, R.drawable.ico_hot), start, spanBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.append("  ");
        }
        if ((threadicon & 4) != 0) {
            start = spanBuilder.length();
            spanBuilder.append(" ");
            spanBuilder.setSpan(new AlignCenterImageSpan(mContext, R.drawable.ico_jiang), start, spanBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.append("  ");
        }
        if ((threadicon & 8) != 0) {
            start = spanBuilder.length();
            spanBuilder.append(" ");
            spanBuilder.setSpan(new AlignCenterImageSpan(mContext, R.drawable.ico_jing), start, spanBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.append("  ");
        }
        spanBuilder.append(subject);

        return spanBuilder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar footerProgressbar;
        public TextView footerText;
        public View gap;
        public TextView title;
        public View bottomLine;
        public SimpleDraweeView icon;
        public TextView nickname;
        public ImageView group;
        public ImageView ruanmei;
        public TextView likes;
        public TextView comments;
        public TextView time;
        public TextView summary;
        public SimpleDraweeView image;
        public SimpleDraweeView image2;
        public View image3Container;
        public SimpleDraweeView image3;
        public TextView imageMaskText;

        /**
         * Looks up only the views of the given type and leaves the others null. TOP and post
         * layouts both fill title, but from different ids. image exists only for IMAGE,
         * MULTI_IMAGES and VIDEO, and image2, image3Container, image3 and imageMaskText exist only
         * for MULTI_IMAGES.
         */
        public ViewHolder(View root, int type) {
            super(root);
            if (type == FOOTER) {
                footerProgressbar = (ProgressBar) root.findViewById(R.id.post_footer_progressbar);
                footerText = (TextView) root.findViewById(R.id.post_footer_text);
            } else if (type == TOP) {
                gap = root.findViewById(R.id.post_top_gap);
                title = (TextView) root.findViewById(R.id.post_top_title);
                bottomLine = root.findViewById(R.id.post_top_bottom_line);
            } else {
                icon = (SimpleDraweeView) root.findViewById(R.id.post_icon);
                nickname = (TextView) root.findViewById(R.id.post_nickname);
                group = (ImageView) root.findViewById(R.id.post_group);
                ruanmei = (ImageView) root.findViewById(R.id.post_ruanmei);
                likes = (TextView) root.findViewById(R.id.post_likes);
                comments = (TextView) root.findViewById(R.id.post_comments);
                time = (TextView) root.findViewById(R.id.post_time);
                title = (TextView) root.findViewById(R.id.post_title);
                summary = (TextView) root.findViewById(R.id.post_summary);
                if (type == IMAGE || type == MULTI_IMAGES || type == VIDEO)
                    image = (SimpleDraweeView) root.findViewById(R.id.post_image);
                if (type == MULTI_IMAGES) {
                    image2 = (SimpleDraweeView) root.findViewById(R.id.post_image_2);
                    image3Container = root.findViewById(R.id.post_image_3_container);
                    image3 = (SimpleDraweeView) root.findViewById(R.id.post_image_3);
                    imageMaskText = (TextView) root.findViewById(R.id.post_image_mask_text);
                }
            }
        }
    }
}
