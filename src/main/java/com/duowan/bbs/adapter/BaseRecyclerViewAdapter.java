/*
 * Base for list adapters whose rows are an optional header, the data list, then an optional
 * footer, in that order; getItemCount, getItem and isFooterOrHeaderViewType split positions using
 * header count plus data count. Header and footer share one holder type, one spinner flag and one
 * text, so setHeader and setFooter each overwrite what the other set. Subclasses supply
 * getItemViewType and holders for data rows and hand VIEW_TYPE_HEADER_FOOTER back here. The footer
 * starts shown and the header hidden, and toggleHeaderLoadingView swaps that.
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

import java.util.ArrayList;

public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter {

	/**
	 * The only view type this class creates; any other type gets a null holder here, so subclasses
	 * create their own data-row holders.
	 */
	public static final int VIEW_TYPE_HEADER_FOOTER = 0;
	public Context context;
	public LayoutInflater inflater;
	private String loadingText;
	private boolean isShowProgressbar;
	private ArrayList<T> dataList;
	private boolean headerLoading;
	private boolean footerLoading;

	public BaseRecyclerViewAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		headerLoading = false;
		footerLoading = true;
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		switch (viewType) {
			case VIEW_TYPE_HEADER_FOOTER:
				viewHolder = new FooterViewHolder(inflater.inflate(R.layout.post_footer, parent, false));
				break;
			default:
				viewHolder = null;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// Relies on the subclass mapping header and footer positions to VIEW_TYPE_HEADER_FOOTER;
		// other types bind nothing here.
		int viewType = getItemViewType(position);
		switch (viewType) {
			case VIEW_TYPE_HEADER_FOOTER:
				// A position below the header count can only be row 0 with the header on; both
				// branches show the same shared text and spinner.
				if (position < getHeaderCount()) {
					holder.itemView.setVisibility(headerLoading ? View.VISIBLE : View.GONE);
					((FooterViewHolder) holder).progressbar.setVisibility(isShowProgressbar ? View.VISIBLE : View.GONE);
					((FooterViewHolder) holder).loadingTextView.setText(loadingText);
				} else {
					holder.itemView.setVisibility(footerLoading ? View.VISIBLE : View.GONE);
					((FooterViewHolder) holder).progressbar.setVisibility(isShowProgressbar ? View.VISIBLE : View.GONE);
					((FooterViewHolder) holder).loadingTextView.setText(loadingText);
				}
				break;
		}
	}

	@Override
	public int getItemCount() {
		return getDataCount() + getHeaderCount() + getFooterCount();
	}

	public boolean isFooterOrHeaderViewType(int position) {
		// With the header on, 5 items and the footer on, positions 0 and 6 give true and 1 to 5
		// give false.
		return position < getHeaderCount() || position >= (getHeaderCount() + getDataCount());
	}

	public T getItem(int position) {
		if (position >= getHeaderCount() && position < getHeaderCount() + getDataCount()) {
            // Subtracts the header offset to reach the list index; positions outside the data
            // range return null rather than throwing.
            return dataList.get(position - getHeaderCount());
        } else {
            return null;
        }
	}

	public void setDataList(ArrayList<T> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	public int getDataCount() {
		// A null list counts as empty, so the adapter can be attached before setDataList.
		return dataList == null ? 0 : dataList.size();
	}

	public int getFooterCount() {
		return footerLoading ? 1 : 0;
	}

	public int getHeaderCount() {
		return headerLoading ? 1 : 0;
	}

	public void setFooter(boolean isShowProgressbar, String loadingText) {
		this.isShowProgressbar = isShowProgressbar;
		this.loadingText = loadingText;
		// The footer sits right after the data, at header count plus data count.
		notifyItemChanged(getHeaderCount() + getDataCount());
	}

	public void setHeader(boolean isShowProgressbar, String loadingText) {
		this.isShowProgressbar = isShowProgressbar;
		this.loadingText = loadingText;
		notifyItemChanged(0);
	}

	public void toggleHeaderLoadingView(boolean show) {
		boolean hadHeader = headerLoading;
		boolean hadFooter = footerLoading;
		headerLoading = show;
		// This drops the footer in every case. Each row that goes or comes is notified: the
		// footer first, at its old position, then the header at row 0.
		footerLoading = false;
		if (hadFooter) {
			// Uses the old header state, because the footer's old position depends on whether a
			// header stood in front of it.
			notifyItemRemoved((hadHeader ? 1 : 0) + getDataCount());
		}
		if (hadHeader && !show) {
			notifyItemRemoved(0);
		} else if (!hadHeader && show) {
			notifyItemInserted(0);
		}
	}

	public static class FooterViewHolder extends RecyclerView.ViewHolder {

		public ProgressBar progressbar;
		public TextView loadingTextView;

		public FooterViewHolder(View itemView) {
			super(itemView);
			progressbar = (ProgressBar) itemView.findViewById(R.id.post_footer_progressbar);
			loadingTextView = (TextView) itemView.findViewById(R.id.post_footer_text);
		}
	}
}
