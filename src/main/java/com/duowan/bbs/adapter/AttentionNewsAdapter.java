/*
 * Shows NewsItem titles between a header row at position 0 and a footer row after the last item,
 * the same layout of rows as Attention24hAdapter, so the adapter position minus one is the data
 * index. getItemViewType, getItemId, getItem and onBindViewHolder share that mapping, and
 * getItemCount adds the two extra rows. setFooter stores the footer state that bind draws. A tap
 * on an item reports its adapter position through OnItemClickListener.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ForumDisplayNewsVar;

import java.util.ArrayList;

public class AttentionNewsAdapter extends RecyclerView.Adapter<AttentionNewsAdapter.ViewHolder> {

    private static final int HEADER = 1;
    private static final int ITEM = 2;
    private static final int FOOTER = 3;
    private final LayoutInflater mInflater;// 加载布局的布局加载器（把布局文件解析成对象）
    /**
     * The caller's list is held by reference, so the caller's later changes show up here once a
     * notify call is made.
     */
    private final ArrayList<ForumDisplayNewsVar.NewsItem> mData;// 数据源
    private final OnItemClickListener mOnItemClickListener;
    private String mFooterText;
    private boolean mFooterShowProgressbar = true;

    public AttentionNewsAdapter(Context ctx, ArrayList<ForumDisplayNewsVar.NewsItem> data, OnItemClickListener onItemClickListener) {
        mInflater = LayoutInflater.from(ctx);
        // 在构造方法中拿到数据
        mData = data;
        mOnItemClickListener = onItemClickListener;
        // Stable ids are turned on, and getItemId supplies them.
        setHasStableIds(true);
    }

    public void setFooter(boolean showProgressbar, String text) {
        mFooterShowProgressbar = showProgressbar;
        mFooterText = text;
        // The footer sits at position size + 1; with 5 items that is position 6, and only that row
        // is rebound.
        notifyItemChanged(mData.size() + 1);
    }

    public ForumDisplayNewsVar.NewsItem getItem(int position) {
        int dataPos = position - 1;
        // The header at position 0 and the footer position both throw IndexOutOfBoundsException.
        if (dataPos < 0 || dataPos >= mData.size())
            throw new IndexOutOfBoundsException();

        return mData.get(dataPos);
    }

    @Override
    public int getItemViewType(int position) {
        int dataPos = position - 1;
        return dataPos < 0 ? HEADER : dataPos >= mData.size() ? FOOTER : ITEM;
    }

    @Override
    public long getItemId(int position) {
        int dataPos = position - 1;
        // The header gets -1, the footer -2, and each data row its data index, so with 3 items
        // positions 1 to 3 get ids 0 to 2. An id goes with the index, not with a particular
        // NewsItem.
        return dataPos < 0 ? -1 : dataPos >= mData.size() ? -2 : dataPos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        switch (type) {
            case HEADER:
                return new ViewHolder(mInflater.inflate(R.layout.attention_gap, viewGroup, false), type);
            case ITEM:
                return new ViewHolder(mInflater.inflate(R.layout.attention_news, viewGroup, false), type);
            case FOOTER:
                return new ViewHolder(mInflater.inflate(R.layout.post_footer, viewGroup, false), type);
            default:
                // This branch is not reached, because getItemViewType returns only HEADER, ITEM or
                // FOOTER.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int dataPos = position - 1;
        // The header row has no views to bind.
        if (dataPos < 0)
            return;
        if (dataPos >= mData.size()) {
            holder.footerProgressbar.setVisibility(mFooterShowProgressbar ? View.VISIBLE : View.GONE);
            holder.footerText.setText(mFooterText);
            return;
        }

        ForumDisplayNewsVar.NewsItem item = mData.get(dataPos);
        // The tag keeps the adapter position with the header included, so the values the listener
        // receives suit getItem directly.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClickListener);
        holder.title.setText(item.title);
    }

    @Override
    public int getItemCount() {
        return mData.size() + 2;
    }

    public interface OnItemClickListener {
        public void onClick(int position);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                // The Integer tag set on bind is unboxed here.
                int pos = (int) view.getTag();
                mOnItemClickListener.onClick(pos);
            }
        }
    };

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar footerProgressbar;
        public TextView footerText;
        public TextView title;

        /**
         * Header holders look up nothing, ITEM fills only title, and FOOTER fills only its two
         * views, leaving the other fields null.
         */
        public ViewHolder(View root, int type) {
            super(root);
            switch (type) {
                case ITEM: {
                    title = (TextView) root.findViewById(R.id.attention_news_title);
                    break;
                }
                case FOOTER: {
                    footerProgressbar = (ProgressBar) root.findViewById(R.id.post_footer_progressbar);
                    footerText = (TextView) root.findViewById(R.id.post_footer_text);
                    break;
                }
            }
        }
    }
}
