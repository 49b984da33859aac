/*
 * Shows the pictures picked for a post or reply as a horizontal strip of thumbnails, each with a
 * delete button, followed by an add tile that opens SelectPicActivity. setSelectedPicList rebuilds
 * the strip from a list. One shared click listener routes thumbnail, delete and add taps, and
 * setPicCount keeps the count label and the AddPicViewCallback in step. selectedPicList, the
 * children of picContainerLayout and hasAddView describe the same state and change together. Child
 * lookups happen in init, which runs from onFinishInflate, so the view must be inflated from XML
 * before its other methods are called.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.SelectPicActivity;
import com.duowan.bbs.comm.ImageItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 发图或回帖, 发多张图片的view
 */
public class AddPicView extends LinearLayout {
    public static final String SELECTED_PIC = "selected_pic";
    /**
     * Upper limit on pictures; at this size setSelectedPicList appends no add tile, so no more can
     * be added from the strip.
     */
    public static final int MAX_COUNT = 10;

    /**
     * setSelectedPicList replaces this with the caller's own list rather than a copy, so deletes
     * made here also remove items from that list.
     */
    private ArrayList<ImageItem> selectedPicList = new ArrayList<>();
    private LinearLayout picContainerLayout;
    private View addView;
    private HorizontalScrollView scrollView;
    private TextView picCountTextView;
    private LayoutInflater inflater;
    private AddPicViewCallback addPicViewCallback;
    /**
     * True while the last child of picContainerLayout is the add tile, so the child count minus
     * one gives the picture count.
     */
    private boolean hasAddView;

    public AddPicView(Context context) {
        this(context, null);
    }

    public AddPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot true, so the layout's views become children of this
        // LinearLayout.
        inflater.inflate(R.layout.add_pic_view, this, true);
    }

    public ArrayList<ImageItem> getSelectedPicList() {
        return selectedPicList;
    }

    public void setAddPicViewCallback(AddPicViewCallback addPicViewCallback) {
        this.addPicViewCallback = addPicViewCallback;
    }

    public void clear() {
        removeAllPic();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        scrollView = (HorizontalScrollView) findViewById(R.id.sv_pic);
        scrollView.setVisibility(GONE);
        picContainerLayout = (LinearLayout) findViewById(R.id.ll_pic_container);
        addView = findViewById(R.id.iv_add_pic);
        addView.setVisibility(View.VISIBLE);
        addView.setOnClickListener(clickListener);
        picCountTextView = (TextView) findViewById(R.id.tv_pic_count);
        // The container is empty here, so the label starts at zero; no callback can be set yet, so
        // only the text changes.
        setPicCount(picContainerLayout.getChildCount());
    }

    /**
     * Returns to the empty state: no strip, only the standalone add button from the layout, and a
     * count of zero.
     */
    public void removeAllPic() {
        selectedPicList.clear();
        picContainerLayout.removeAllViews();
        scrollView.setVisibility(GONE);
        addView.setVisibility(View.VISIBLE);

        setPicCount(picContainerLayout.getChildCount());
    }

    public void setSelectedPicList(ArrayList<ImageItem> selectedPicList) {
        // A null or empty list means no pictures, so the empty state is shown instead of an empty
        // strip.
        if (selectedPicList == null || selectedPicList.size() == 0) {
            removeAllPic();
            return;
        }
        this.selectedPicList = selectedPicList;

        scrollView.setVisibility(VISIBLE);
        addView.setVisibility(GONE);
        picContainerLayout.removeAllViews();
        for (int i = 0; i < selectedPicList.size(); i++) {
            // Each thumbnail and its delete button carry the ImageItem as their tag, which the
            // click listener reads back to learn which picture was tapped.
            View v = inflater.inflate(R.layout.add_pic_item_view, picContainerLayout, false);
            SimpleDraweeView imageView = (SimpleDraweeView) v.findViewById(R.id.iv_pic);
            imageView.setTag(selectedPicList.get(i));
            imageView.setOnClickListener(clickListener);
            int imageSize = getResources().getDimensionPixelSize(R.dimen.add_pic_size);
            String path = selectedPicList.get(i).path;
            if (path.startsWith("/")) {
                path = "file://" + path;
            }
            // Decoding is capped at add_pic_size on both sides, keeping bitmaps at thumbnail
            // scale.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(path))
                    .setResizeOptions(new ResizeOptions(imageSize, imageSize))
                    .build();
            // Passing the old controller lets Fresco reuse it for the same drawee view.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(imageView.getController())
                    .setImageRequest(request)
                    .build();
            imageView.setController(controller);
            View delete = v.findViewById(R.id.iv_delete_pic);
            delete.setTag(selectedPicList.get(i));
            delete.setOnClickListener(clickListener);
            picContainerLayout.addView(v);
        }

        //是否已经达到最大数量
        if (selectedPicList.size() < MAX_COUNT) {
            // Below MAX_COUNT an add tile follows the thumbnails: 3 pictures give 4 children with
            // hasAddView true, while 10 give 10 children and no tile.
            addExtraView();
        } else {
            hasAddView = false;
        }
        setPicCount(selectedPicList.size());
        // Gives the last child, either the add tile or the tenth thumbnail, a right margin as well
        // as a left one.
        setLastChildViewMargin(true);
        // The 50 ms delay lets the new children be laid out before scrolling. Scrolling by the
        // count times the thumbnail size moves the strip toward its end, where the newest pictures
        // and the add tile sit.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollBy(AddPicView.this.selectedPicList.size() * getResources().getDimensionPixelSize(R.dimen.add_pic_size), 0);
            }
        }, 50);
    }

    private void removeExtraView() {
        // Removes the last child, which is the add tile only while hasAddView is true.
        picContainerLayout.removeViewAt(picContainerLayout.getChildCount() - 1);
        hasAddView = false;
    }

    private void addExtraView() {
        View v = inflater.inflate(R.layout.add_pic_item_add, picContainerLayout, false);
        // The tile reuses the iv_add_pic id, so taps on it take the same branch as the standalone
        // add button.
        v.findViewById(R.id.iv_add_pic).setOnClickListener(clickListener);
        int margin = getResources().getDimensionPixelSize(R.dimen.add_pic_margin);
        LinearLayout.LayoutParams params = (LayoutParams) v.getLayoutParams();
        params.setMargins(margin, 0, margin, 0);
        picContainerLayout.addView(v);
        hasAddView = true;
    }

    private void setLastChildViewMargin(boolean rightMargin) {
        int margin = getResources().getDimensionPixelSize(R.dimen.add_pic_margin);
        View lastChildView = picContainerLayout.getChildAt(picContainerLayout.getChildCount() - 1);
        LinearLayout.LayoutParams lastChildViewParams = (LayoutParams) lastChildView.getLayoutParams();
        // Passing false drops the right margin; this is done before the add tile is appended, so
        // only the final child keeps one.
        lastChildViewParams.setMargins(margin, 0, rightMargin ? margin : 0, 0);
    }

    private void setPicCount(int count) {
        // The count is formatted into the add_pic_count string, and the callback, if set, receives
        // the same number.
        picCountTextView.setText(getResources().getString(R.string.add_pic_count, count));
        if (addPicViewCallback != null) {
            addPicViewCallback.showPicCount(count);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_add_pic) {
                // Passes the current selection so the picker can start from it; an analytics event
                // is logged on every tap.
                SelectPicActivity.startForResult(getContext(), selectedPicList);
                MobclickAgent.onEvent(getContext(), "发帖或回帖_图片_加");
            } else if (id == R.id.iv_pic) {
                ImageItem item = (ImageItem) v.getTag();
                if (addPicViewCallback != null) {
                    addPicViewCallback.onClick(item);
                }
            } else if (id == R.id.iv_delete_pic) {
                ImageItem item = (ImageItem) v.getTag();

                // The callback hears of the deletion before the list and views change, including
                // the case below that clears everything.
                if (addPicViewCallback != null) {
                    addPicViewCallback.onDelete(item);
                }

                // Two or fewer children means the tapped picture is the only one, next to the add
                // tile, so everything is reset instead of removing a single view.
                if (picContainerLayout.getChildCount() <= 2) {
                    removeAllPic();
                    return;
                }

                selectedPicList.remove(item);
                // Removes the whole item view that holds the delete button, so its thumbnail goes
                // too.
                picContainerLayout.removeView((View) v.getParent());
                // The picture count excludes the add tile: 5 pictures plus the tile, minus one
                // item, leaves 5 children, so the count is 4.
                setPicCount(picContainerLayout.getChildCount() - (hasAddView ? 1 : 0));
                // No tile means the strip was full at MAX_COUNT; after this delete 9 pictures
                // remain, so the tile comes back.
                if (!hasAddView) {
                    //刚好删到最大数量
                    setLastChildViewMargin(false);
                    addExtraView();
                }
            }
        }
    };

    /**
     * Lets the host react to count changes, thumbnail taps and deletions; each is invoked only
     * after a callback has been set.
     */
    public interface AddPicViewCallback {
        /*再次删除或点击时回调*/
        void showPicCount(int count);

        void onClick(ImageItem item);

        void onDelete(ImageItem item);
    }
}
