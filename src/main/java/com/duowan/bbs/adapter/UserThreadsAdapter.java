/*
 * Lays out a user's threads as cards in four layouts: plain text, one image, up to three images,
 * and video. getItemViewType picks the layout from the item's attachment bits and image list, and
 * onCreateViewHolder inflates the matching layout. ViewHolder then looks up only the views that
 * layout contains. onBindViewHolder fills the fields every layout shares and switches on the
 * holder's type for the image part, while generateTitle adds leading icon spans to the title from
 * the threadicon bits. Header and footer rows go to BaseRecyclerViewAdapter, and row clicks pass
 * the item to the OnThreadClickListener given at construction.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetUserThreadsVar;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.widget.AlignCenterImageSpan;
import com.facebook.drawee.view.SimpleDraweeView;

public class UserThreadsAdapter extends BaseRecyclerViewAdapter<GetUserThreadsVar.ThreadItem> {

    /**
     * These are the content view types. They must differ from VIEW_TYPE_HEADER_FOOTER, which
     * getItemViewType returns for header and footer positions.
     */
    static final private int VIEW_TYPE_TEXT = 1;
    static final private int VIEW_TYPE_IMAGE = 2;
    static final private int VIEW_TYPE_MULTI_IMAGE = 3;
    static final private int VIEW_TYPE_VIDEO = 4;

    private OnThreadClickListener onThreadClickListener;

    public UserThreadsAdapter(Context context, OnThreadClickListener listener) {
        super(context);
        this.onThreadClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Each type that getItemViewType returns needs a case here, so that it gets the layout
        // whose views ViewHolder expects.
        switch (viewType) {
            case VIEW_TYPE_HEADER_FOOTER:
                // Header or footer
                holder = super.onCreateViewHolder(parent, viewType);
                break;
            case VIEW_TYPE_TEXT:
                View textView = inflater.inflate(R.layout.post_text, parent, false);
                holder = new ViewHolder(textView, viewType);
                break;
            case VIEW_TYPE_IMAGE:
                View imageView = inflater.inflate(R.layout.post_image, parent, false);
                holder = new ViewHolder(imageView, viewType);
                break;
            case VIEW_TYPE_MULTI_IMAGE:
                View multiImagesView = inflater.inflate(R.layout.post_multi_images, parent, false);
                holder = new ViewHolder(multiImagesView, viewType);
                break;
            case VIEW_TYPE_VIDEO:
                View videoView = inflater.inflate(R.layout.post_video, parent, false);
                holder = new ViewHolder(videoView, viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int itemViewType = getItemViewType(i);
        if (itemViewType == VIEW_TYPE_HEADER_FOOTER) {
            super.onBindViewHolder(viewHolder, i);
            return;
        }

        final GetUserThreadsVar.ThreadItem item = getItem(i);
        final ViewHolder holder = (ViewHolder) viewHolder;
        holder.itemView.setTag(i);
        // Captures the item bound here, so a click needs no position lookup.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onThreadClickListener != null) {
                    onThreadClickListener.onClick(item);
                }
            }
        });

        String avatarUrl = StringUtils.getAvatarUrl(item.authorid, "middle");
        holder.icon.setImageURI(Uri.parse(avatarUrl));
        holder.nickname.setText(item.author);
        holder.time.setText(item.dateline);

        // Looks up a drawable by name at runtime; for example, groupid 5 gives "group5".
        // getIdentifier returns 0 when no such drawable exists, and the badge is then hidden.
        String groupIconName = String.format("group%d", item.groupid);
        int groupResId = context.getResources().getIdentifier(groupIconName, "drawable", context.getPackageName());
        if (groupResId > 0) {
            holder.group.setImageResource(groupResId);
            holder.group.setVisibility(View.VISIBLE);
        } else {
            holder.group.setVisibility(View.GONE);
        }

        // This badge is shown only when vcat_id equals 1.
        holder.ruanmei.setVisibility(item.vcat_id == 1 ? View.VISIBLE : View.GONE);

        holder.likes.setText(context.getString(R.string.thread_likes, item.recommend_add));
        holder.comments.setText(context.getString(R.string.thread_replies, item.replies));

        holder.title.setText(generateTitle(item));

        // isEmpty covers both null and the empty string. The else branches must set VISIBLE again,
        // because a recycled holder may have hidden the view for an earlier item.
        if (TextUtils.isEmpty(item.summary)) {
            holder.summary.setVisibility(View.GONE);
        } else {
            holder.summary.setVisibility(View.VISIBLE);
            holder.summary.setText(item.summary);
        }

        if (TextUtils.isEmpty(item.forumname)) {
            holder.forum.setVisibility(View.GONE);
        } else {
            holder.forum.setVisibility(View.VISIBLE);
            holder.forum.setText(context.getString(R.string.thread_forum_format, item.forumname));
        }

        // Show gap view only on the last item.
        if (i >= getHeaderCount() + getDataCount() - 1) {
            // With one header and five data items the threshold is 5, so only the last data row,
            // position 5, shows the bottom gap.
            holder.bottomGapView.setVisibility(View.VISIBLE);
        } else {
            holder.bottomGapView.setVisibility(View.GONE);
        }

        // The holder's own type is the one getItemViewType gave when the holder was created, so
        // only the image fields ViewHolder looked up for that type are touched.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_IMAGE:
                // getItemViewType picks this type only for a list with exactly one entry, so
                // get(0) is in range; a null entry clears the image.
                holder.image.setImageURI(item.imagelist.get(0) == null ? null : Uri.parse(item.imagelist.get(0)));
                break;
            case VIEW_TYPE_MULTI_IMAGE:
                String imageUrl = null;
                if (item.imagelist != null && item.imagelist.size() > 0) {
                    imageUrl = item.imagelist.get(0);
                }
                holder.image.setImageURI(imageUrl == null ? null : Uri.parse(imageUrl));

                if (item.imagelist != null && item.imagelist.size() > 0) {
                    if (item.imagelist.size() > 1) {
                        holder.image2.setVisibility(View.VISIBLE);
                        holder.image2.setImageURI(item.imagelist.get(1) == null ? null : Uri.parse(item.imagelist.get(1)));
                    } else {
                        // INVISIBLE keeps the slot's layout space, unlike GONE.
                        holder.image2.setVisibility(View.INVISIBLE);
                    }
                    if (item.imagelist.size() > 2) {
                        holder.image3.setImageURI(item.imagelist.get(2) == null ? null : Uri.parse(item.imagelist.get(2)));
                        holder.image3Container.setVisibility(View.VISIBLE);

                        // imagecount is read separately from the size of imagelist. For example,
                        // imagecount 7 with three listed images shows the third thumbnail plus the
                        // more-images text formatted with 7.
                        if (item.imagecount > 3) {
                            holder.imageMaskText.setText(
                                    holder.imageMaskText.getResources().getString(R.string.post_more_images, item.imagecount));
                            holder.imageMaskText.setVisibility(View.VISIBLE);
                        } else {
                            holder.imageMaskText.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder.image3Container.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case VIEW_TYPE_VIDEO:
                // Video posts show a fixed drawable instead of a thumbnail taken from imagelist.
                holder.image.setImageResource(R.drawable.video);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterOrHeaderViewType(position)) {
            return VIEW_TYPE_HEADER_FOOTER;
        } else {
            GetUserThreadsVar.ThreadItem item = getItem(position);
            // Bit 8 is tested first, so a video flag wins: attachment 10 (8|2) with images is
            // still a video. Bit 2 also needs a non-empty imagelist: attachment 2 with three
            // images gives multi-image, with one image gives single image, and with none falls
            // through to text.
            if ((item.attachment & 8) != 0) {
                return VIEW_TYPE_VIDEO;
            } else if ((item.attachment & 2) != 0 && (item.imagelist != null && item.imagelist.size() > 0)) {
                if (item.imagelist.size() > 1) {
                    return VIEW_TYPE_MULTI_IMAGE;
                } else {
                    return VIEW_TYPE_IMAGE;
                }
            }
        }
        return VIEW_TYPE_TEXT;
    }

    /**
     * Builds the title as an optional run of icons followed by the subject. Bits 1, 2, 4 and 8 of
     * threadicon are checked in that order, and each set bit adds one space covered by an
     * AlignCenterImageSpan plus two plain spaces. So threadicon 3 yields two icons, six characters
     * in all, then the subject.
     */
    private Spannable generateTitle(GetUserThreadsVar.ThreadItem item) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int threadicon = item.threadicon;
        if ((threadicon & 1) != 0) {
            int start = ssb.length();
            ssb.append(" "); // ImageSpan
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span on its single space, so the spaces and text
            // appended after it are not pulled into the image span.
            ssb.setSpan(new AlignCenterImageSpan(context, R.drawable.ico_zding), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("  ");
        }

        if ((threadicon & 2) != 0) {
            int start = ssb.length();
            ssb.append(" "); // ImageSpan
            ssb.setSpan(new AlignCenterImageSpan(context, R.drawable.ico_hot), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("  ");
        }

        if ((threadicon & 4) != 0) {
            int start = ssb.length();
            ssb.append(" "); // ImageSpan
            ssb.setSpan(new AlignCenterImageSpan(context, R.drawable.ico_jiang), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("  ");
        }

        if ((threadicon & 8) != 0) {
            int start = ssb.length();
            ssb.append(" "); // ImageSpan
            ssb.setSpan(new AlignCenterImageSpan(context, R.drawable.ico_jing), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("  ");
        }
        ssb.append(item.subject);
        return ssb;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View topGapView;
        public View bottomGapView;

        public SimpleDraweeView icon;
        public TextView nickname;
        public ImageView group;
        public ImageView ruanmei;

        public TextView likes;
        public TextView comments;

        public TextView time;
        public TextView title;
        public TextView summary;
        public TextView forum;

        /**
         * These image fields are set only for the view types whose layouts contain them.
         */
        public SimpleDraweeView image;
        public SimpleDraweeView image2;
        public View image3Container;
        public SimpleDraweeView image3;
        public TextView imageMaskText;

        /**
         * Views shared by all layouts are looked up for every type, but the image views only for
         * the types whose layout has them, so those fields stay null for other types.
         */
        public ViewHolder(View v, int viewType) {
            super(v);
            topGapView = v.findViewById(R.id.post_gap_view);
            bottomGapView = v.findViewById(R.id.post_bottom_gap_view);
            icon = (SimpleDraweeView) v.findViewById(R.id.post_icon);
            nickname = (TextView) v.findViewById(R.id.post_nickname);
            group = (ImageView) v.findViewById(R.id.post_group);
            ruanmei = (ImageView) v.findViewById(R.id.post_ruanmei);
            likes = (TextView) v.findViewById(R.id.post_likes);
            comments = (TextView) v.findViewById(R.id.post_comments);
            time = (TextView) v.findViewById(R.id.post_time);
            title = (TextView) v.findViewById(R.id.post_title);
            summary = (TextView) v.findViewById(R.id.post_summary);
            forum = (TextView) v.findViewById(R.id.tv_forum);

            if (viewType == VIEW_TYPE_IMAGE || viewType == VIEW_TYPE_MULTI_IMAGE || viewType == VIEW_TYPE_VIDEO) {
                image = (SimpleDraweeView) v.findViewById(R.id.post_image);
            }
            if (viewType == VIEW_TYPE_MULTI_IMAGE) {
                image2 = (SimpleDraweeView) v.findViewById(R.id.post_image_2);
                image3Container = v.findViewById(R.id.post_image_3_container);
                image3 = (SimpleDraweeView) v.findViewById(R.id.post_image_3);
                imageMaskText = (TextView) v.findViewById(R.id.post_image_mask_text);
            }
        }
    }

    /**
     * Receives the ThreadItem captured when the clicked row was bound.
     */
    public interface OnThreadClickListener {
        void onClick(GetUserThreadsVar.ThreadItem item);
    }
}
