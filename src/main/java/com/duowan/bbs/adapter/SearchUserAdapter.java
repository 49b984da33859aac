/*
 * Lists user search results. Each row shows the avatar built from the user's uid, the nickname, an
 * optional signature and a follow button whose label and enabled state follow is_subscribe. The
 * row and its follow button share one click listener that tells them apart by view id and forwards
 * the position and item to the OnUserClickListener given at construction. Header and footer
 * positions are delegated to the base adapter.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.SearchUserListVar;
import com.duowan.bbs.common.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class SearchUserAdapter extends BaseRecyclerViewAdapter<SearchUserListVar.SearchUserItem> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarImageView;
        public TextView nicknameTextView;
        public TextView signatureTextView;
        public TextView followTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            nicknameTextView = (TextView) itemView.findViewById(R.id.tv_nickname);
            signatureTextView = (TextView) itemView.findViewById(R.id.tv_signature);
            followTextView = (TextView) itemView.findViewById(R.id.tv_follow);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both the row and the follow button carry the same position tag, set in
            // onBindViewHolder.
            int position = (int) v.getTag();
            SearchUserListVar.SearchUserItem item = getItem(position);
            // A click on the follow button goes to onFollow. A click anywhere else on the row goes
            // to onClick.
            if (v.getId() == R.id.tv_follow) {
                // The listener is called without a null check, so the constructor must receive a
                // non-null listener.
                onUserClickListener.onFollow(position, item);
            } else {
                onUserClickListener.onClick(position, item);
            }
        }
    };

    public interface OnUserClickListener {
        void onClick(int position, SearchUserListVar.SearchUserItem item);

        void onFollow(int position, SearchUserListVar.SearchUserItem item);
    }

    private OnUserClickListener onUserClickListener;

    /**
     * The listener given here receives both row clicks and follow clicks.
     */
    public SearchUserAdapter(Context context,OnUserClickListener onFollowUserListener) {
        super(context);
        this.onUserClickListener=onFollowUserListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER_FOOTER)
            return super.onCreateViewHolder(parent, viewType);
        else {
            return new ViewHolder(inflater.inflate(R.layout.search_user_item_view, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_HEADER_FOOTER) {
            super.onBindViewHolder(viewHolder, position);
        } else {
            SearchUserListVar.SearchUserItem item = getItem(position);
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(onClickListener);

            // The avatar URL is built from the uid at "middle" size rather than read from the
            // item.
            holder.avatarImageView.setImageURI(Uri.parse(StringUtils.getAvatarUrl(item.uid, "middle")));
            holder.nicknameTextView.setText(item.nickname);
            // An empty signature hides the view. Because holders are recycled, the non-empty
            // branch must set it visible again.
            if (TextUtils.isEmpty(item.signature)) {
                holder.signatureTextView.setVisibility(View.GONE);
            }else{
                holder.signatureTextView.setVisibility(View.VISIBLE);
                holder.signatureTextView.setText(item.signature);
            }

            // An is_subscribe of 1 disables the button and shows the followed label. Since a
            // disabled view delivers no clicks, onFollow is not reached for these rows.
            if (item.is_subscribe == 1) {
                holder.followTextView.setEnabled(false);
                holder.followTextView.setText(context.getString(R.string.search_followed));
            } else {
                holder.followTextView.setEnabled(true);
                holder.followTextView.setText(context.getString(R.string.search_follow));
            }

            // The follow button needs its own tag because the shared listener reads the tag from
            // whichever view was clicked.
            holder.followTextView.setTag(position);
            holder.followTextView.setOnClickListener(onClickListener);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every data row shares view type 1, which selects the user row layout.
        if (isFooterOrHeaderViewType(position))
            return VIEW_TYPE_HEADER_FOOTER;
        else
            return 1;
    }

}
