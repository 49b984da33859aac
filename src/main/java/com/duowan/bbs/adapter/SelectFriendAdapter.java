/*
 * Shows a friend picker list in which section titles and friends share one item list, told apart
 * by each item's isSection flag. getItemViewType maps each position to a header/footer, section or
 * friend type. onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it,
 * handing header and footer rows to the base adapter. Tapping a friend row passes that item to the
 * listener given at construction.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.common.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class SelectFriendAdapter extends BaseRecyclerViewAdapter<GetFriendVar.FriendItem> {

    /**
     * May be null, and clicks on friend rows are then ignored.
     */
    private OnSelectFriendListener onSelectFriendListener;

    private static final int VIEW_TYPE_SECTION = 1;

    private static final int VIEW_TYPE_FRIEND = 2;

    /**
     * One holder class serves both row kinds; only the fields for its viewType are looked up, and
     * the others stay null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatarImageView;

        public TextView nicknameTextView;

        public View dividerView;

        public TextView sectionTextView;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == VIEW_TYPE_FRIEND) {
                avatarImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
                nicknameTextView = (TextView) itemView.findViewById(R.id.tv_nickname);
                dividerView = itemView.findViewById(R.id.divider_view);

            } else {
                sectionTextView = (TextView) itemView.findViewById(R.id.tv_section);
            }
        }
    }

    /**
     * One listener is shared by all friend rows. The row's position is stored in its tag during
     * binding, so a click resolves the item from that tag.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (onSelectFriendListener != null) {
                onSelectFriendListener.selectFriend(getItem(position));
            }
        }
    };

    public SelectFriendAdapter(Context context, OnSelectFriendListener onSelectFriendListener) {
        super(context);
        this.onSelectFriendListener = onSelectFriendListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER_FOOTER) {
            return super.onCreateViewHolder(parent, viewType);
        } else if (viewType == VIEW_TYPE_SECTION) {
            return new ViewHolder(inflater.inflate(R.layout.select_friend_section_view, parent, false), viewType);
        } else {
            return new ViewHolder(inflater.inflate(R.layout.select_friend_item_view, parent, false), viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_HEADER_FOOTER) {
            super.onBindViewHolder(viewHolder, position);
        } else {
            GetFriendVar.FriendItem friendItem = getItem(position);
            ViewHolder holder = (ViewHolder) viewHolder;
            if (viewType == VIEW_TYPE_SECTION) {
                // Section rows reuse the username field as their title text.
                holder.sectionTextView.setText(friendItem.username);
            } else {
                // The tag is read back by onClickListener; rebinding a recycled view overwrites it
                // with the new position.
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(onClickListener);
                holder.avatarImageView.setImageURI(Uri.parse(StringUtils.getAvatarUrl(friendItem.uid, "middle")));
                holder.nicknameTextView.setText(friendItem.username);
                // The divider is hidden on the last friend before a section title. For example,
                // with friends at 3 and 4 and a section at 5, row 4 hides its divider and row 3
                // shows it. The bounds check keeps getItemViewType from being asked about a
                // position past the end, so the final row shows its divider.
                if (position + 1 < getItemCount() && getItemViewType(position + 1) == VIEW_TYPE_SECTION) {
                    holder.dividerView.setVisibility(View.GONE);

                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterOrHeaderViewType(position)) {
            return VIEW_TYPE_HEADER_FOOTER;
        } else {
            GetFriendVar.FriendItem friendItem = getItem(position);
            return friendItem.isSection ? VIEW_TYPE_SECTION : VIEW_TYPE_FRIEND;
        }
    }

    public interface OnSelectFriendListener {
        public void selectFriend(GetFriendVar.FriendItem friendItem);
    }
}
