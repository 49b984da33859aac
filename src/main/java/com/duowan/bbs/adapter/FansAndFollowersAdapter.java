/*
 * Lists users with avatar, username and nickname between the base header and footer. Taps, and
 * long presses when type is "following", go to OnUserClickListener with the adapter position and
 * the user getItem finds there. The type string is fixed at construction and decides, the same way
 * for every row, whether long press is wired.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetUserSubscribeListVar;
import com.duowan.bbs.common.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class FansAndFollowersAdapter extends BaseRecyclerViewAdapter<GetUserSubscribeListVar.SubscribeUser> {

	private OnUserClickListener onUserClickListener;
	private String type; //"following" 为关注列表

	public FansAndFollowersAdapter(Context context, String type, OnUserClickListener onUserClickListener) {
		super(context);
		this.type = type;
		this.onUserClickListener = onUserClickListener;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the adapter position, so getItem applies the header offset itself; with
			// no listener the tap is ignored.
			int pos = (int) view.getTag();
			if (onUserClickListener != null) {
				onUserClickListener.onClick(pos, getItem(pos));
			}
		}
	};

	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			int pos = (int) view.getTag();
			if (onUserClickListener != null) {
				onUserClickListener.onLongClick(pos, getItem(pos));
			}
			// Returns true even with no listener, so the long press is consumed either way.
			return true;
		}
	};

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		if (viewType == VIEW_TYPE_HEADER_FOOTER) {
			viewHolder = super.onCreateViewHolder(parent, viewType);
		} else {
			viewHolder = new ViewHolder(inflater.inflate(R.layout.fans_followers_item_view, parent, false));
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int viewType = getItemViewType(position);
		if (viewType == VIEW_TYPE_HEADER_FOOTER) {
			super.onBindViewHolder(holder, position);
		} else {
			GetUserSubscribeListVar.SubscribeUser user = getItem(position);
			ViewHolder viewHolder = (ViewHolder) holder;

			holder.itemView.setTag(position);
			holder.itemView.setOnClickListener(onClickListener);
			// type must be non-null because equals is called on it; since it never changes,
			// recycled holders always get the same long-press wiring.
			if(type.equals("following")){
				//粉丝页不能取消关注
				holder.itemView.setOnLongClickListener(onLongClickListener);
			}

			// The avatar URL is built from the user's uid at the middle size.
			String avatarUrl = StringUtils.getAvatarUrl(user.uid, "middle");
			viewHolder.avatarImageView.setImageURI(Uri.parse(avatarUrl));
			viewHolder.nicknameTextView.setText(user.username);
			// The view held as the signature line shows the nickname field.
			viewHolder.signatureTextView.setText(user.nickname);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// All data rows share type 1; header and footer rows go to the base class.
		return isFooterOrHeaderViewType(position) ? VIEW_TYPE_HEADER_FOOTER : 1;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		public SimpleDraweeView avatarImageView;
		public TextView nicknameTextView;
		public TextView signatureTextView;

		public ViewHolder(View itemView) {
			super(itemView);
			avatarImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
			nicknameTextView = (TextView) itemView.findViewById(R.id.tv_nickname);
			signatureTextView = (TextView) itemView.findViewById(R.id.tv_signature);
		}
	}

	/**
	 * Both callbacks get the adapter position, which counts the header row when it is shown, along
	 * with the user at that row.
	 */
	public interface OnUserClickListener {
		/**
		 * 点击事件
		 */
		void onClick(int position, GetUserSubscribeListVar.SubscribeUser subscribeUser);
		/**
		 * 长点击事件
		 */
		void onLongClick(int position, GetUserSubscribeListVar.SubscribeUser subscribeUser);
	}
}
