/*
 * Shows a fixed count of 15 rows between the base header and footer, each labeled with a running
 * number, and opens a user page when a row is tapped. It extends the raw base type, so getItem is
 * untyped, and the row count comes from the overridden getDataCount rather than any data list.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.UserCenterActivity;

public class BlacklistAdapter extends BaseRecyclerViewAdapter {

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the adapter position; the value passed to start is that position plus
			// 1000.
			int pos = (int) view.getTag();
			UserCenterActivity.start(context, pos + 1000);
		}
	};

	public BlacklistAdapter(Context context) {
		super(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		if (viewType == VIEW_TYPE_HEADER_FOOTER) {
			viewHolder = super.onCreateViewHolder(parent, viewType);
		} else {
			viewHolder = new ViewHolder(inflater.inflate(R.layout.blacklist_item_view, parent, false));
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int viewType = getItemViewType(position);
		if (viewType == VIEW_TYPE_HEADER_FOOTER) {
			super.onBindViewHolder(holder, position);
		} else {
			ViewHolder viewHolder = (ViewHolder) holder;
			holder.itemView.setTag(position);
			holder.itemView.setOnClickListener(onClickListener);

			// The label number is the adapter position plus one, so with the header on the first
			// data row shows 2.
			viewHolder.nicknameTextView.setText("我是昵称" + (position + 1));
		}
	}

	@Override
	public int getDataCount(){
		// Replaces the data list size, so setDataList does not change the row count here.
		return 15;
	}

	@Override
	public int getItemViewType(int position) {
		return isFooterOrHeaderViewType(position) ? VIEW_TYPE_HEADER_FOOTER : 1;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		public ImageView avatarImageView;
		public TextView nicknameTextView;

		public ViewHolder(View itemView) {
			super(itemView);
			avatarImageView = (ImageView) itemView.findViewById(R.id.iv_avatar);
			nicknameTextView = (TextView) itemView.findViewById(R.id.tv_nickname);
		}
	}
}
