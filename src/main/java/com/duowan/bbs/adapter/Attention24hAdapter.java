/*
 * Shows ForumTopHotThreadItem titles between a header row at adapter position 0 and a footer row
 * after the last item, so each adapter position is the data index plus one. getItemViewType,
 * getItemId, getItem and onBindViewHolder all apply the same position minus one mapping, and
 * getItemCount adds two rows for the header and footer. setFooter stores the footer's spinner and
 * text, and bind draws them. A tap on an item reports its adapter position through
 * OnItemClickListener.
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
import com.duowan.bbs.comm.ForumDisplayVar;

import java.util.ArrayList;

public class Attention24hAdapter extends RecyclerView.Adapter<Attention24hAdapter.ViewHolder> {

    private static final int HEADER = 1;
    private static final int ITEM = 2;
    private static final int FOOTER = 3;
    private final LayoutInflater mInflater;// 加载布局的布局加载器（把布局文件解析成对象）
    /**
     * The list reference is kept as given, not copied, so the caller's later changes show up here
     * once a notify call is made.
     */
    private final ArrayList<ForumDisplayVar.ForumTopHotThreadItem> mData;// 数据源
    private final OnItemClickListener mOnItemClickListener;
    private String mFooterText;
    private boolean mFooterShowProgressbar = true;

    public Attention24hAdapter(Context ctx, ArrayList<ForumDisplayVar.ForumTopHotThreadItem> data, OnItemClickListener onItemClickListener) {
        mInflater = LayoutInflater.from(ctx);
        // 在构造方法中拿到数据
        mData = data;
        mOnItemClickListener = onItemClickListener;
        // Stable ids let RecyclerView match rows across notify calls; getItemId supplies them.
        setHasStableIds(true);
    }

    public void setFooter(boolean showProgressbar, String text) {
        mFooterShowProgressbar = showProgressbar;
        mFooterText = text;
        // The footer sits at position size + 1, so with 3 items only row 4 is rebound.
        notifyItemChanged(mData.size() + 1);
    }

    public ForumDisplayVar.ForumTopHotThreadItem getItem(int position) {
        // Position 0 is the header, so position 1 maps to data index 0; the header and footer
        // positions throw IndexOutOfBoundsException.
        int dataPos = position - 1;
        if (dataPos < 0 || dataPos >= mData.size())
            throw new IndexOutOfBoundsException();

        return mData.get(dataPos);
    }

    @Override
    public int getItemViewType(int position) {
        int dataPos = position - 1;
        // With 3 items, position 0 is HEADER, positions 1 to 3 are ITEM, and position 4 is FOOTER.
        return dataPos < 0 ? HEADER : dataPos >= mData.size() ? FOOTER : ITEM;
    }

    @Override
    public long getItemId(int position) {
        int dataPos = position - 1;
        // The header gets the fixed id -1 and the footer -2, while data rows use their tid, so the
        // ids stay distinct as long as no tid is -1 or -2.
        if (dataPos < 0)
            return -1;
        else if (dataPos >= mData.size())
            return -2;
        else {
            ForumDisplayVar.ForumTopHotThreadItem item = mData.get(dataPos);
            return item.tid;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        switch (type) {
            case HEADER:
                return new ViewHolder(mInflater.inflate(R.layout.attention_gap, viewGroup, false), type);
            case ITEM:
                return new ViewHolder(mInflater.inflate(R.layout.attention_24h, viewGroup, false), type);
            case FOOTER:
                return new ViewHolder(mInflater.inflate(R.layout.post_footer, viewGroup, false), type);
            default:
                // This branch is not reached, because getItemViewType returns only the three types
                // above.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int dataPos = position - 1;
        // The header layout has nothing to bind.
        if (dataPos < 0)
            return;
        if (dataPos >= mData.size()) {
            holder.footerProgressbar.setVisibility(mFooterShowProgressbar ? View.VISIBLE : View.GONE);
            holder.footerText.setText(mFooterText);
            return;
        }

        ForumDisplayVar.ForumTopHotThreadItem item = mData.get(dataPos);
        // The tag holds the adapter position with the header included, so the value the listener
        // receives can be passed straight to getItem.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClickListener);
        holder.title.setText(item.subject);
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
                // The tag is the boxed Integer set in onBindViewHolder and is unboxed here.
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
         * Only the views of the given type are looked up and the rest stay null, so binding must
         * touch only the fields that match the holder's type; a header holder has none.
         */
        public ViewHolder(View root, int type) {
            super(root);
            switch (type) {
                case ITEM: {
                    title = (TextView) root.findViewById(R.id.attention_24h_title);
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
