/*
 * Binds a user's collection items into a RecyclerView list. Header and footer rows go to
 * BaseRecyclerViewAdapter, and every other position gets a row with the title, forum and author.
 * All rows share one click listener and one long-click listener. Each bind stores the row's
 * adapter position in the row view's tag, and the listeners read that tag back, look up the item,
 * and pass both to the OnCollectionClickListener given at construction.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetUserCollectionsVar;

public class UserCollectionAdapter extends BaseRecyclerViewAdapter<GetUserCollectionsVar.CollectionItem> {

    private OnCollectionClickListener onCollectionClickListener;
    /**
     * This listener is shared by all rows, so it cannot hold an item; it depends on
     * onBindViewHolder having tagged the clicked view with its position.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (onCollectionClickListener != null) {
                onCollectionClickListener.onClick(position, getItem(position));
            }
        }
    };

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = (int) v.getTag();
            if (onCollectionClickListener != null) {
                onCollectionClickListener.onLongClick(position, getItem(position));
            }
            // Returning true consumes the long press, so the plain click listener does not also
            // fire for the same gesture.
            return true;
        }
    };

    public UserCollectionAdapter(Context context, OnCollectionClickListener onUserClickListener) {
        super(context);
        this.onCollectionClickListener = onUserClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        // View type 0 is used for headers and footers
        if (i == VIEW_TYPE_HEADER_FOOTER) {
            return super.onCreateViewHolder(viewGroup, i);
        }
        View view = inflater.inflate(R.layout.user_collections_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int itemViewType = getItemViewType(i);
        if (itemViewType == VIEW_TYPE_HEADER_FOOTER) {
            super.onBindViewHolder(viewHolder, i);
            return;
        }

        GetUserCollectionsVar.CollectionItem item = getItem(i);
        final ViewHolder holder = (ViewHolder) viewHolder;
        // The tag must be rewritten on every bind, because a recycled view still carries the
        // position of the row it showed before.
        holder.itemView.setTag(i);
        holder.itemView.setOnClickListener(onClickListener);
        holder.itemView.setOnLongClickListener(onLongClickListener);
        holder.titleTextView.setText(item.title);
        holder.forumTextView.setText(context.getString(R.string.thread_forum_format, item.forumname));
        holder.nicknameTextView.setText(item.author);
    }

    @Override
    public int getItemViewType(int position) {
        // Every non-header position shares type 1, so one row layout serves all collection items.
        return isFooterOrHeaderViewType(position) ? 0 : 1;
    }

    public interface OnCollectionClickListener {
        void onClick(int position, GetUserCollectionsVar.CollectionItem item);
        void onLongClick(int position, GetUserCollectionsVar.CollectionItem item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTextView;
        public TextView forumTextView;
        public TextView nicknameTextView;

        public ViewHolder(View v) {
            super(v);
            titleTextView = (TextView) v.findViewById(R.id.tv_title);
            forumTextView = (TextView) v.findViewById(R.id.tv_forum);
            nicknameTextView = (TextView) v.findViewById(R.id.tv_nickname);
        }
    }
}
