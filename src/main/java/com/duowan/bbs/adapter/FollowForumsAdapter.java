/*
 * Shows the user's followed forums in a RecyclerView, one row per forum with its icon, its name,
 * an optional experience line with a level badge, and a sign marker, while header and footer
 * positions go to the base adapter. Each bind stores the row position in the row's tag, and the
 * shared click and long-click listeners read it back and pass it, with the item, to the
 * OnForumClickListener. The level display depends on plevelSetting: until a map is supplied, the
 * experience text and badge stay hidden. signForum updates one item's sign_status in place and
 * rebinds only that row.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;

public class FollowForumsAdapter extends BaseRecyclerViewAdapter<GetAttentionListVar.AttentionForum> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView iconImageView;
        public TextView forumNameTextView;
        public TextView experienceTextView;
        private View signView;

        public ViewHolder(View itemView) {
            super(itemView);
            iconImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
            forumNameTextView = (TextView) itemView.findViewById(R.id.tv_forum_name);
            experienceTextView = (TextView) itemView.findViewById(R.id.tv_experience);
            signView = itemView.findViewById(R.id.iv_sign);
        }
    }

    /**
     * Maps a forum level to the value shown in the experience text. While null, bound rows hide
     * the experience text and badge. Changing it, here or through setPlevelSetting, triggers no
     * rebind.
     */
    public HashMap<Integer, Integer> plevelSetting;
    /**
     * Badge drawable per level, indexed by level minus one, so index 0 is level 1.
     */
    private final Integer[] levelIcons = new Integer[]{
            R.drawable.ico_1, R.drawable.ico_2, R.drawable.ico_3, R.drawable.ico_4, R.drawable.ico_5,
            R.drawable.ico_6, R.drawable.ico_7, R.drawable.ico_8, R.drawable.ico_9, R.drawable.ico_10,
            R.drawable.ico_11, R.drawable.ico_12, R.drawable.ico_13, R.drawable.ico_14, R.drawable.ico_15
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position stored by onBindViewHolder. The listener may be null, in
            // which case clicks do nothing.
            int position = (int) v.getTag();
            if (onForumClickListener != null) onForumClickListener.onClick(position, getItem(position));
        }
    };

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = (int) v.getTag();
            if (onForumClickListener != null) onForumClickListener.onLongClick(position, getItem(position));
            // Returning true consumes the long press, so the same touch does not also deliver a
            // normal click.
            return true;
        }
    };

    public interface OnForumClickListener {
        void onClick(int position, GetAttentionListVar.AttentionForum item);

        void onLongClick(int position, GetAttentionListVar.AttentionForum item);
    }

    private OnForumClickListener onForumClickListener;

    public FollowForumsAdapter(Context context, OnForumClickListener onForumClickListener) {
        super(context);
        this.onForumClickListener = onForumClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer rows use the base adapter's holders. Every other type gets the forum
        // row layout.
        if (viewType == VIEW_TYPE_HEADER_FOOTER)
            return super.onCreateViewHolder(parent, viewType);
        else {
            return new ViewHolder(inflater.inflate(R.layout.follow_forums_item_view, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_HEADER_FOOTER) {
            super.onBindViewHolder(viewHolder, position);
        } else {
            GetAttentionListVar.AttentionForum item = getItem(position);
            ViewHolder holder = (ViewHolder) viewHolder;
            // The tag must be refreshed on every bind because holders are recycled across
            // positions. The two listeners are shared instances that rely on this tag.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(onClickListener);
            viewHolder.itemView.setOnLongClickListener(onLongClickListener);

            // A null icon URL clears the image, so a recycled holder does not keep the previous
            // forum's icon.
            holder.iconImageView.setImageURI(item.icon == null ? null : Uri.parse(item.icon));
            holder.forumNameTextView.setText(item.forum_name);
            if (plevelSetting != null) {
                holder.experienceTextView.setVisibility(View.VISIBLE);
                // The experience string is formatted from the item's pvalue and the map's value
                // for the item's plevel.
                holder.experienceTextView.setText(context.getString(R.string.experience, item.pvalue, plevelSetting.get(item.plevel)));
                // The level picks the badge. For example, plevel 3 gives index 2 (ico_3), and
                // plevel 1, 0 or a negative value all give index 0 (ico_1).
                holder.forumNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, levelIcons[item.plevel - 1 <= 0 ? 0 : item.plevel - 1], 0);
            } else {
                holder.experienceTextView.setVisibility(View.GONE);
                // The badge is cleared explicitly because a recycled holder would otherwise keep
                // the drawable from an earlier row.
                holder.forumNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // Only a sign_status of 0 hides the sign marker. Any other value shows it.
            if (item.sign_status == 0) {
                holder.signView.setVisibility(View.GONE);
            } else {
                holder.signView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Data rows all share one view type, 1.
        if (isFooterOrHeaderViewType(position))
            return VIEW_TYPE_HEADER_FOOTER;
        else
            return 1;
    }


    public void setPlevelSetting(HashMap<Integer, Integer> plevelSetting) {
        this.plevelSetting = plevelSetting;
    }

    /**
     * Scans the loaded items for the first one whose fid equals forumId, sets its sign_status to 1
     * and rebinds that row. If no item matches, nothing changes.
     */
    public void signForum(int forumId) {
        int index = -1;
        for (int i = 0; i < getDataCount(); i++) {
            if (getItem(i).fid == forumId) {
                index = i;
                getItem(i).sign_status = 1;
                break;
            }
        }
        // index stays -1 when no item matched, and this check then skips the notify.
        if (index < 0 || index >= getDataCount()) return;
        notifyItemChanged(index);
    }

}
