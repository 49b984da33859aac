/*
 * Feeds a RecyclerView with video entries framed by one leading gap row and one trailing footer
 * row, so adapter position p maps to list index p - 1. getItemViewType, getItemId, getItem and
 * onBindViewHolder all apply that same shift, and the row count is the list size plus two even
 * when the list is empty. The adapter keeps the caller's list reference and reads it on every
 * call. setFooter stores the footer's spinner flag and text and rebinds the last row, and item
 * taps reach OnItemClickListener as adapter positions.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ForumDisplayVideosVar;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AttentionVideoAdapter extends RecyclerView.Adapter<AttentionVideoAdapter.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on by onCreateViewHolder and
     * ViewHolder to pick a layout and its view lookups.
     */
    private static final int HEADER = 1;
    private static final int ITEM = 2;
	private static final int FOOTER = 3;
    private final LayoutInflater mInflater;
    private final ArrayList<ForumDisplayVideosVar.VideosItem> mData;
	private boolean mFooterShowProgressbar = true;
	private String mFooterText;
    private final OnItemClickListener mOnItemClickListener;

    public AttentionVideoAdapter(Context context, ArrayList<ForumDisplayVideosVar.VideosItem> data, OnItemClickListener listener) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mOnItemClickListener = listener;
    }

	public void setFooter(boolean showProgressbar, String text) {
		mFooterShowProgressbar = showProgressbar;
		mFooterText = text;
		// The footer is always the last row, at getItemCount() - 1, so only it is rebound; with 3
		// videos that is position 4.
		notifyItemChanged(getItemCount() - 1);
	}

	public ForumDisplayVideosVar.VideosItem getItem(int position) {
		// Shifts past the header; the header (position 0) and the footer (position size + 1) both
		// fall outside the list and throw, so only item positions may be passed.
		position--;
		if (position < 0 || position >= mData.size()) throw new IndexOutOfBoundsException();
		return mData.get(position);
	}

    @Override
	public int getItemViewType(int position) {
        // With 3 videos: position 0 gives -1 (HEADER), 1 to 3 give 0 to 2 (ITEM), and 4 gives 3,
        // which equals the size (FOOTER).
        position--;
        if (position < 0) {
			return HEADER;
        } else if (position >= mData.size()) {
			return FOOTER;
        } else {
			return ITEM;
		}
    }

	@Override
	public long getItemId(int position) {
		position--;
		if (position < 0) {
			// Fixed negative ids keep the header and footer apart from items, whose ids are their
			// list index from 0 upward.
			return -1;
		} else if (position >= mData.size()) {
			return -2;
		} else {
			return position;
		}
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		ViewHolder holder = null;
        switch (viewType) {
            case HEADER:
                holder = new ViewHolder(mInflater.inflate(R.layout.attention_gap, viewGroup, false), viewType);
                break;
            case ITEM:
                holder = new ViewHolder(mInflater.inflate(R.layout.attention_video, viewGroup, false), viewType);
                break;
            case FOOTER:
                holder = new ViewHolder(mInflater.inflate(R.layout.post_footer, viewGroup, false), viewType);
				break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        position--;
        // The gap row has no views to fill.
        if (position < 0) return;

		if (position >= mData.size()) {
			viewHolder.footerProgressbar.setVisibility(mFooterShowProgressbar ? View.VISIBLE : View.GONE);
			viewHolder.footerText.setText(mFooterText);
		} else {
			ForumDisplayVideosVar.VideosItem item = mData.get(position);
			// Stores the adapter position, not the list index, so the listener gets a value
			// getItem accepts; the + 1 undoes the shift above.
			viewHolder.itemView.setTag(position + 1);
			viewHolder.itemView.setOnClickListener(mClickListener);
			// A null cover skips Uri.parse and passes null to the image view.
			viewHolder.image.setImageURI(item.video_cover == null ? null : Uri.parse(item.video_cover));
			viewHolder.duration.setText(item.duration);
			viewHolder.title.setText(item.video_title);
			viewHolder.plays.setText(item.video_play_sum);
			viewHolder.time.setText(item.uptime);
		}
    }

    @Override
    public int getItemCount() {
        return mData.size() + 2;
    }

    /**
     * One listener serves every item row; the row's tag says which was tapped, and with no
     * listener set the tap does nothing.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The tag is the Integer stored in onBindViewHolder, unboxed here.
                int position = (int) v.getTag();
                mOnItemClickListener.onClick(position);
            }
        }
    };

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView image;
        public TextView duration;
        public TextView title;
        public TextView plays;
        public TextView time;
		public ProgressBar footerProgressbar;
		public TextView footerText;

        /**
         * Only the fields for the given type are looked up and the rest stay null, so footer
         * fields are usable only on FOOTER holders and item fields only on ITEM ones.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case ITEM:
                    image = (SimpleDraweeView) itemView.findViewById(R.id.attention_video_image);
                    duration = (TextView) itemView.findViewById(R.id.attention_video_duration);
                    title = (TextView) itemView.findViewById(R.id.attention_video_title);
                    plays = (TextView) itemView.findViewById(R.id.attention_video_plays);
                    time = (TextView) itemView.findViewById(R.id.attention_video_time);
                    break;
                case FOOTER:
					footerProgressbar = (ProgressBar) itemView.findViewById(R.id.post_footer_progressbar);
					footerText = (TextView) itemView.findViewById(R.id.post_footer_text);
					break;
            }
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
