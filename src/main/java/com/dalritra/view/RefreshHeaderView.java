/*
 * Header for the in.srain.cube PtrFrameLayout pull-to-refresh container, showing a title and a
 * frame animation that follow the library's UI callbacks. The animation starts when a pull is
 * prepared and stops on completion or reset. Meanwhile the title moves from pull to loading to
 * finished. onUIPositionChange swaps between the pull and release titles as the drag crosses the
 * frame's refresh offset.
 */
package com.dalritra.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalritra.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class RefreshHeaderView extends LinearLayout implements PtrUIHandler {

    private ImageView mRefreshingView;

    private TextView mRefreshTitleView;

    private AnimationDrawable animationDrawable;

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so inflating R.layout.ptr_header_view and looking
     * up the views happen once per instance.
     */
    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(this.getContext()).inflate(R.layout.ptr_header_view, this, true);
        initView();
    }

    private void initView() {
        mRefreshingView = (ImageView) this.findViewById(R.id.iv_refreshing);
        mRefreshTitleView = (TextView) this.findViewById(R.id.tv_refresh_title);
    }

    private void startLoadingAnimation() {
        // The drawable is fetched after setting the resource, so start acts on the animation the
        // ImageView now shows.
        mRefreshingView.setImageResource(R.drawable.ptr_refresh_anim);
        animationDrawable = (AnimationDrawable) mRefreshingView.getDrawable();
        animationDrawable.start();


    }

    private void stopLoadingAnimation() {
        // Reads the drawable from the ImageView rather than the field, so a stop before any start
        // still works; a null drawable is skipped.
        animationDrawable = (AnimationDrawable) mRefreshingView.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // A reset only stops the animation, and the title keeps its last text until the next
        // prepare sets it.
        stopLoadingAnimation();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // Each new pull starts from the pull title, clearing any release or finished text left
        // from the previous cycle.
        mRefreshTitleView.setText(R.string.load_pull_title);
        startLoadingAnimation();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        mRefreshTitleView.setText(R.string.loading_title);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        mRefreshTitleView.setText(R.string.load_finish_title);
        stopLoadingAnimation();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        // Only a crossing of the offset counts, and both directions need an active touch in
        // PTR_STATUS_PREPARE. Moving up (from at or below the offset to above it) shows the
        // release title. Moving down (from at or above it to below it) restores the pull title.
        // Example with offset 100: 95 to 105 gives release and 105 to 95 gives pull. 95 to 100
        // matches neither branch, so a later 100 to 105 counts as the upward crossing.
        if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                // While frame.isPullToRefresh() is true the title is left unchanged in both
                // directions.
                if (!frame.isPullToRefresh()) {
                    mRefreshTitleView.setText(R.string.load_release_title);
                }
            }
        } else if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                if (!frame.isPullToRefresh()) {
                    mRefreshTitleView.setText(R.string.load_pull_title);
                }
            }
        }
    }
}
