/*
 * Lists local photo albums for selection. Each row shows a cover decoded from the album's first
 * image, the album name and its image count. It works directly on the list passed to the
 * constructor, with no header or footer rows. Tapping a row reports its position to an optional
 * OnSelectAlbumListener.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.AlbumItem;
import com.duowan.bbs.util.DensityUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

public class SelectAlbumAdapter extends RecyclerView.Adapter<SelectAlbumAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView coverImageView;
        public TextView albumTextView;
        public TextView countTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            coverImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            albumTextView = (TextView) itemView.findViewById(R.id.tv_album);
            countTextView = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }


    private Context context;
    private LayoutInflater inflater;
    /**
     * This is the caller's list held by reference. getItemCount treats null as empty.
     */
    private ArrayList<AlbumItem> albumList;

    public SelectAlbumAdapter(Context context, ArrayList<AlbumItem> albumList) {
        this.context = context;
        this.albumList = albumList;
        inflater = LayoutInflater.from(context);
    }


    private OnSelectAlbumListener onSelectAlbumListener;

    public interface OnSelectAlbumListener {
        void onSelectedChange(int position);
    }

    /**
     * May be left unset. Clicks are then ignored.
     */
    public void setOnSelectAlbumListener(OnSelectAlbumListener onSelectAlbumListener) {
        this.onSelectAlbumListener = onSelectAlbumListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.select_album_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        AlbumItem albumItem = albumList.get(position);
        // A new listener is created on each bind and captures that bind's position.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectAlbumListener != null)
                    onSelectAlbumListener.onSelectedChange(position);
            }
        });
        // 50dp is converted to pixels and used as both resize dimensions, so the cover decodes
        // near thumbnail size instead of at full resolution.
        int coverSize = DensityUtil.dip2px(context, 50);
        String uri = "file://" + albumItem.getFirstImagePath();
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri)).setResizeOptions(new ResizeOptions(coverSize, coverSize)).build();
        // Passing the old controller lets Fresco reuse it when a recycled holder is rebound.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setOldController(viewHolder.coverImageView.getController())
                .setImageRequest(imageRequest)
                .build();
        viewHolder.coverImageView.setController(draweeController);
        viewHolder.albumTextView.setText(albumItem.getAlbumName());
        // The count is the size of the album's images list.
        viewHolder.countTextView.setText(String.valueOf(albumItem.images.size()));
    }

    @Override
    public int getItemCount() {
        // A null album list shows zero rows.
        return albumList == null ? 0 : albumList.size();
    }




}
