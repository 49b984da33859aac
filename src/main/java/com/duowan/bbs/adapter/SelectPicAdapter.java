/*
 * Backs an image picker grid whose first cell is a camera tile, followed by the images of the
 * current album. The item count is the album's image count plus one, so each image sits one
 * position after its album index, and an unset album still shows the camera tile. In
 * multiple-choice mode each image has a toggle button that adds it to or removes it from the
 * shared selected list, capped at ten. Selection changes and cell taps are reported to an optional
 * listener. Cells are square and sized so four fit in a row.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.AlbumItem;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.widget.AppToast;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

public class SelectPicAdapter extends RecyclerView.Adapter<SelectPicAdapter.SelectPicViewHolder> {
    private AlbumItem currentAlbumItem;

    /**
     * Side length in pixels of each square cell, computed once in the constructor.
     */
    private int itemSize;

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Held by reference: toggles change the caller's list directly, and setSelectedPicList
     * replaces it and rebinds all cells.
     */
    private ArrayList<ImageItem> selectedPicList;

    private OnSelectPicListener onSelectPicListener;

    /**
     * When false, toggle buttons are hidden and only cell taps are reported.
     */
    private boolean multipleChoice;

    private static final int CAMERA = 1, IMAGE = 2;

    public void setSelectedPicList(ArrayList<ImageItem> selectedPicList) {
        this.selectedPicList = selectedPicList;
        notifyDataSetChanged();
    }

    public void setOnSelectPicListener(OnSelectPicListener onSelectPicListener) {
        this.onSelectPicListener = onSelectPicListener;
    }

    public SelectPicAdapter(Context context, ArrayList<ImageItem> selectedPicList, boolean multipleChoice) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.selectedPicList = selectedPicList;
        this.multipleChoice = multipleChoice;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Four columns with five gaps, one at each edge and three between. For example, width 1080
        // and gap 8 give (1080 - 40) / 4 = 260 px.
        itemSize = (dm.widthPixels - context.getResources().getDimensionPixelSize(R.dimen.select_pic_item_space) * 5) / 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the camera tile.
        if (position == 0) {
            return CAMERA;
        } else {
            return IMAGE;
        }
    }

    @Override
    public SelectPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SelectPicViewHolder holder;
        if (viewType == CAMERA) {
            View view = mInflater.inflate(R.layout.select_pic_item_camera, parent, false);
            // Layout params are set right after inflating, so every cell, the camera tile
            // included, gets the computed square size.
            view.getLayoutParams().width = itemSize;
            view.getLayoutParams().height = itemSize;
            holder = new SelectPicViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.select_pic_item_view, parent, false);
            view.getLayoutParams().width = itemSize;
            view.getLayoutParams().height = itemSize;
            holder = new SelectPicViewHolder(view);
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(SelectPicViewHolder holder, final int position) {
        if (holder.getItemViewType() == IMAGE) {
            // Minus one skips the camera tile at position 0; image rows exist only when
            // getItemCount counted a non-null album.
            final ImageItem item = currentAlbumItem.images.get(position - 1);
            if (multipleChoice) {
                holder.imageButton.setVisibility(View.VISIBLE);
                // The button's selected state mirrors membership in the list, found through
                // contains and so through the items' equals.
                if (selectedPicList != null && selectedPicList.contains(item)) {
                    holder.imageButton.setSelected(true);
                } else {
                    holder.imageButton.setSelected(false);
                }
                holder.imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedPicList.contains(item)) {
                            selectedPicList.remove(item);
                        } else {
                            // Adding is refused once the list holds 10 or more items; a toast is
                            // shown and the listener is not called.
                            if (selectedPicList.size() >= 10) {
                                AppToast.makeText(mContext, "最多选择10张", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            selectedPicList.add(item);
                        }
                        // The state is read back from the list after the change, so the listener
                        // gets the resulting membership: true after an add, false after a remove.
                        v.setSelected(selectedPicList.contains(item));
                        if (onSelectPicListener != null) {
                            onSelectPicListener.onSelectedChange(v.isSelected(), item);
                        }
                    }
                });
            } else {
                holder.imageButton.setVisibility(View.GONE);
            }
            // Images load from the local file path and are decoded at cell size, so thumbnails are
            // not decoded at full resolution.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + item.path)).setResizeOptions(new ResizeOptions(itemSize, itemSize)).build();
            // Passing the old controller lets a recycled view reuse it rather than build a new
            // one.
            DraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(holder.imageView.getController()).setImageRequest(request).build();
            holder.imageView.setController(controller);
        }
        // Set on every cell, the camera tile included, and reports the adapter position, so
        // position 0 tells the listener the camera tile was tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectPicListener != null) {
                    onSelectPicListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Never below one: with no album the grid holds only the camera tile.
        return (currentAlbumItem == null ? 0 : currentAlbumItem.images.size()) + 1;
    }

    public static class SelectPicViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView imageView;

        public ImageButton imageButton;

        public SelectPicViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_thumbnail);
            imageButton = (ImageButton) itemView.findViewById(R.id.btn_select);
        }
    }

    /**
     * Replaces the shown album and redraws all cells; null leaves only the camera tile.
     */
    public void setCurrentAlbumItem(AlbumItem albumItem) {
        currentAlbumItem = albumItem;
        notifyDataSetChanged();
    }

    public interface OnSelectPicListener {
        public void onSelectedChange(boolean isChecked, ImageItem imageItem);

        public void onItemClick(int position);
    }
}
