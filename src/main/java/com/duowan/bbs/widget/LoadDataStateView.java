/*
 * An overlay that shows a loading, empty or error view, or hides itself once data is loaded, as
 * chosen by updateView. The retry button switches back to loading and then calls OnRetryListener;
 * loading plays a frame animation that each other state stops.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duowan.bbs.R;

public class LoadDataStateView extends FrameLayout {

    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_DATA_EMPTY = 3;
    public static final int STATE_ERROR = 4;

    /**
     * The last value passed to updateView, 0 before the first call.
     */
    private int loadDataState;
    private ImageView loadingImageView;
    private AnimationDrawable animationDrawable;
    private View loadingView;
    private View emptyView;
    private View errorView;
    private Button retryButton;
    private OnRetryListener onRetryListener;

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        this.onRetryListener = onRetryListener;
    }

    public int getLoadDataState() {
        return loadDataState;
    }

    public LoadDataStateView(Context context) {
        this(context, null);
        // Runs init here directly; when built from XML, init is reached through onFinishInflate.
        init();
    }

    public LoadDataStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.load_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        loadingView = findViewById(R.id.ll_loading_view);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);
        emptyView = findViewById(R.id.ll_empty_view);
        errorView = findViewById(R.id.ll_error_view);
        retryButton = (Button) findViewById(R.id.btn_retry);

        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows the loading state before telling the listener, so the animation is running
                // while data reloads.
                updateView(STATE_LOADING);
                if (onRetryListener != null) {
                    onRetryListener.retryLoadData();
                }
            }
        });
    }

    private void startLoadingAnimation() {
        // The animation resource is set again on each start, so each start plays a fresh drawable
        // from the first frame.
        loadingImageView.setImageResource(R.drawable.loading_view_anim);
        animationDrawable = (AnimationDrawable)loadingImageView.getDrawable();
        animationDrawable.start();
    }

    private void stopLoadingAnimation() {
        // Reads the image's current drawable, so stopping works even if startLoadingAnimation
        // never ran; any drawable present is cast to AnimationDrawable.
        animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    /**
     * A value outside the four constants is stored but changes no view; STATE_LOADED hides the
     * whole overlay and leaves the child views as they were.
     */
    public void updateView(int loadDataState) {
        this.loadDataState = loadDataState;
        switch (loadDataState) {
            case STATE_LOADING:
                setVisibility(VISIBLE);
                loadingView.setVisibility(VISIBLE);
                emptyView.setVisibility(GONE);
                errorView.setVisibility(GONE);
                startLoadingAnimation();
                break;
            case STATE_ERROR:
                setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                emptyView.setVisibility(GONE);
                errorView.setVisibility(VISIBLE);
                stopLoadingAnimation();
                break;
            case STATE_DATA_EMPTY:
                setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                emptyView.setVisibility(VISIBLE);
                errorView.setVisibility(GONE);
                stopLoadingAnimation();
                break;
            case STATE_LOADED:
                setVisibility(GONE);
                stopLoadingAnimation();
                break;
        }
    }

    public interface OnRetryListener {
        void retryLoadData();
    }
}
