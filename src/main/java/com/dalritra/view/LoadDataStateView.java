/*
 * Overlay that shows one of three panels (loading, empty or error), or hides itself once data has
 * loaded. The constructor inflates R.layout.load_view into this frame; onFinishInflate then looks
 * up the panels and wires the retry button. updateView switches between the panels by state
 * constant and runs the frame animation only in the loading state. Pressing retry switches to
 * loading before asking the OnRetryListener to fetch again, so the listener can report the outcome
 * through updateView.
 */
package com.dalritra.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalritra.R;

public class LoadDataStateView extends FrameLayout {

    private View loadingView;
    private ImageView loadingImageView;
    private View emptyView;
    private View errorView;
    private Button retryButton;

    /**
     * Holds the last state passed to updateView, unknown values included; until the first call it
     * is 0, which matches no constant.
     */
    private int loadDataState;

    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_DATA_EMPTY = 3;
    public static final int STATE_ERROR = 4;

    private OnRetryListener onRetryListener;

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        this.onRetryListener = onRetryListener;
    }

    public int getLoadDataState() {
        return loadDataState;
    }

    private AnimationDrawable animationDrawable;


    public LoadDataStateView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors reach here, so the layout is inflated exactly once per instance; the child
     * lookups are left to init.
     */
    public LoadDataStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.load_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // init is reached only through this callback, which the framework calls after inflating
        // this view from XML; updateView and the retry button rely on the fields it sets.
        init();
    }

    private void init() {
        loadingView = this.findViewById(R.id.ll_loading_view);
        loadingImageView = (ImageView) this.findViewById(R.id.iv_loading);
        emptyView = this.findViewById(R.id.ll_empty_view);
        errorView = this.findViewById(R.id.ll_error_view);
        retryButton = (Button) this.findViewById(R.id.btn_retry);

        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to loading first gives immediate feedback, and the listener's later
                // updateView call replaces it; with no listener the view stays in the loading
                // state.
                updateView(STATE_LOADING);
                if (onRetryListener != null) {
                    onRetryListener.retryLoadData();
                }
            }
        });
    }

    private void startLoadingAnimation() {
        // The drawable is read back after setting the resource, so start acts on whatever
        // AnimationDrawable the ImageView now shows.
        loadingImageView.setImageResource(R.drawable.loading_view_anim);
        animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
        animationDrawable.start();
    }

    private void stopLoadingAnimation() {
        // Reads the drawable from the ImageView instead of trusting the field, so a stop before
        // any start still works; a null drawable is skipped.
        animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    public void updateView(int state) {
        loadDataState = state;
        switch (state) {
            case STATE_LOADING:
                setVisibility(VISIBLE);
                loadingView.setVisibility(VISIBLE);
                emptyView.setVisibility(GONE);
                errorView.setVisibility(GONE);
                startLoadingAnimation();
                break;
            case STATE_LOADED:
                // Only the outer view is hidden and the panels keep their last visibility, so each
                // visible state must set all three panels, as every visible branch here does.
                setVisibility(GONE);
                stopLoadingAnimation();
                break;
            case STATE_DATA_EMPTY:
                setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                emptyView.setVisibility(VISIBLE);
                errorView.setVisibility(GONE);
                stopLoadingAnimation();
                break;
            case STATE_ERROR:
                setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                emptyView.setVisibility(GONE);
                errorView.setVisibility(VISIBLE);
                stopLoadingAnimation();
                break;
            // An unknown state is still recorded in loadDataState but changes nothing on screen.
            default:
                break;
        }
    }

    public interface OnRetryListener {

        /**
         * Called after the view has already switched itself to the loading state.
         */
        void retryLoadData();

    }
}
