/*
 * Draws the playback controls that sit over a video surface: two bars holding back, share,
 * play/pause, full-screen and rate controls, the title, the seek bar and the time text, plus
 * loading, thumbnail and error overlays. A player view drives it through the
 * ControllerViewListener methods. User actions go back out through PlayerListener (play, pause,
 * seek, stop, fullscreen) and PlayerController (rate change). attachControllerView must run first,
 * because it inflates the layout whose views the other methods use. Visible bars hide themselves
 * through a delayed FADE_OUT message on mHandler, and mShowing and mDragging are the state that
 * show, hide and setProgress share.
 */
package com.duowan.vhuya.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.vhuya.R;
import com.duowan.vhuya.model.VideoPlaybackModel;
import com.duowan.vhuya.util.DateUtil;
import com.duowan.vhuya.util.UnitConverter;

import java.util.List;

public class ControllerView extends FrameLayout implements ControllerViewListener {

    /**
     * Handler message codes: SHOW_THUMBNAIL carries a Bitmap in msg.obj, and FADE_OUT hides the
     * bars when its delay runs out.
     */
    private static final int SHOW_THUMBNAIL = 3;

    private static final int FADE_OUT = 1;

    // 收起控制条时间
    private static final int DEFAULT_TIMEOUT = 5000;

    /**
     * Receives rate changes from the rate popup; when it is null, choosing a rate only updates the
     * label.
     */
    private PlayerController playerController;

    /**
     * Receives play, pause, seek, stop and full-screen requests; the seek, play/pause and
     * button-update paths call it without a null check, so it must be set before the controls are
     * used.
     */
    private PlayerListener playerListener;

    private ImageButton mPauseButton;

    private ImageButton mBackButton;

    private ImageButton mShareButton;

    private ImageButton mFullScreenButton;

    private TextView mTitleTextView;

    private TextView mErrorTextView;

    private ImageView mThumbnailImageView;

    private TextView mRateTextView;

    private PopupWindow popupWindow;

    private View popupView;

    private View mRoot;

    private SeekBar mSeekBar;

    private TextView mCurrentTimeTextView;

    private TextView mDurationTextView;

    private View mLoadingView;

    /**
     * True while the bars are visible, so show skips re-showing them and hide skips re-hiding
     * them.
     */
    private boolean mShowing;

    /**
     * True while the user holds the seek thumb, so setProgress stops moving it under their finger.
     */
    private boolean mDragging;

    private View mTopBarView;

    private View mBottomBarView;

    /**
     * Set only by the XML constructor; an XML-inflated controller already sits in a layout, so it
     * is neither added to the anchor's parent nor removed from it.
     */
    private boolean mIsFromXml;

    /**
     * Created without an explicit Looper, so it runs on the thread that built the view;
     * setThumbnailImageBitmap posts through it so the bitmap is set on that thread, whatever
     * thread calls it.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FADE_OUT:
                hide();
                break;
            case SHOW_THUMBNAIL:
                mThumbnailImageView.setImageBitmap((Bitmap) msg.obj);
                break;
            }
        }
    };
    private final View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playerListener != null) {
                playerListener.stop();
            }

            // The screen closes only when the view was built with an Activity context; with any
            // other context the tap just stops playback.
            if(getContext() instanceof Activity){
                ((Activity)getContext()).finish();
            }
        }
    };

    private final View.OnClickListener mErrorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the error text retries playback; without a listener the tap does nothing.
            if (playerListener != null) {
                playerListener.start();
                updatePausePlayButton();
            }
        }
    };

    private final View.OnClickListener mPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playOrPause();
            show();
        }
    };

    private final View.OnClickListener mFullScreenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles from the button's selected state, which setFullscreen keeps in step.
            setFullscreen(!mFullScreenButton.isSelected());
        }
    };

    private final View.OnClickListener mShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private final View.OnClickListener mRateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showRatePopup();
        }
    };

    private final RadioGroup.OnCheckedChangeListener mRateItemListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Button ids are the rate task ids and each tag is its PlaybackRateModel, both
            // assigned in setVideoRate; this also fires for the initial check made there.
            mRateTextView.setText(((RadioButton) group.findViewById(checkedId)).getText()
                    .toString());

            if (playerController != null) {
                // The loading overlay goes up before the switch, and showLoadingView also hides
                // the bars.
                setLoadingViewVisibility(true);
                playerController.changeVideoRate((VideoPlaybackModel.PlaybackRateModel) group.findViewById(checkedId)
                        .getTag());
            }
        }
    };
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // A timeout of 0 keeps the bars up for the whole drag, and onStopTrackingTouch
            // restarts the normal timer.
            show(0);
            mDragging = true;
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Only user drags seek; progress set by setProgress also triggers this callback, but
            // with fromuser false.
            if (fromuser) {
                if (mCurrentTimeTextView != null) {
                    mCurrentTimeTextView.setText(DateUtil.formatDurationToTime(progress));
                }

                // Seeks on every step of the drag, not only on release, in the same units that
                // setDuration gave the bar.
                playerListener.seekTo(progress);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            show();
        }
    };

    public ControllerView(Context context) {
        super(context);
    }

    public ControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsFromXml = true;
    }

    /**
     * Makes the controller focusable in touch mode, lets a child such as the play button take
     * focus first (FOCUS_AFTER_DESCENDANTS), and asks for focus.
     */
    private void initController() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        requestFocus();
    }

    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setPlayerController(PlayerController playerController) {
        this.playerController = playerController;
    }

    private View inflateControllerView(boolean attachToRoot) {
        LayoutInflater inflate = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout is added straight into this view; with false it only
        // borrows this view for layout params, and attachControllerView adds it itself.
        mRoot = inflate.inflate(R.layout.vhuya_controller_view, this, attachToRoot);
        initControllerView(mRoot);
        return mRoot;
    }

    private void initControllerView(View v) {
        mTopBarView = v.findViewById(R.id.rl_top_bar);
        // Both bars start hidden and appear only through show.
        mTopBarView.setVisibility(View.GONE);
        mBottomBarView = v.findViewById(R.id.rl_bottom_bar);
        mBottomBarView.setVisibility(View.GONE);
        mErrorTextView = (TextView) v.findViewById(R.id.tv_error_tip);
        mThumbnailImageView = (ImageView) v.findViewById(R.id.iv_thumbnail);
        mLoadingView = v.findViewById(R.id.progress_bar);
        mTitleTextView = (TextView) v.findViewById(R.id.tv_title);
        mRateTextView = (TextView) v.findViewById(R.id.tv_rate);
        mRateTextView.setOnClickListener(mRateListener);

        mErrorTextView.setOnClickListener(mErrorListener);

        mPauseButton = (ImageButton) v.findViewById(R.id.btn_play);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }

        mBackButton = (ImageButton) v.findViewById(R.id.btn_back);
        if (mBackButton != null) {
            mBackButton.setOnClickListener(mBackListener);
        }

        mShareButton = (ImageButton) v.findViewById(R.id.btn_share);
        if (mShareButton != null) {
            mShareButton.setOnClickListener(mShareListener);
        }

        mFullScreenButton = (ImageButton) v.findViewById(R.id.btn_full_screen);
        if (mFullScreenButton != null) {
            mFullScreenButton.setOnClickListener(mFullScreenListener);
        }

        mSeekBar = (SeekBar) v.findViewById(R.id.seekbar);
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(mSeekListener);
            // A placeholder maximum until setDuration replaces it with the real duration.
            mSeekBar.setMax(100);
        }

        mDurationTextView = (TextView) v.findViewById(R.id.tv_duration);
        mCurrentTimeTextView = (TextView) v.findViewById(R.id.tv_play_time);

        // Requires an Activity context, since the cast throws otherwise; when the activity
        // requests landscape, the full-screen toggle is hidden.
        if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mFullScreenButton.setVisibility(View.GONE);
        }
    }

    private void attach(View anchorView) {

        // Only a controller built in code, not yet parented and given an anchor, is added as a
        // MATCH_PARENT sibling in the anchor's parent so it overlays the video view; once
        // parented, further calls do nothing.
        if (!mIsFromXml && getParent() == null && anchorView != null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            if (layoutParams == null) {
                ((ViewGroup) anchorView.getParent()).addView(this);
            } else {
                ((ViewGroup) anchorView.getParent()).addView(this, layoutParams);
            }
        }
    }

    private void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Each call cancels any pending FADE_OUT and, unless timeout is 0, schedules a new one, so
     * repeated taps restart the countdown: show() hides the bars 5000 ms after the latest call,
     * while show(0) keeps them until hide or another show.
     */
    private void show(int timeout) {
        if (!mShowing) {
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }

            showController();
            mShowing = true;
        }
        mHandler.removeMessages(FADE_OUT);
        if (timeout != 0) {
            Message msg = mHandler.obtainMessage(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    private void hide() {
        if (mShowing) {
            hideController();
            mShowing = false;
        }
    }

    /**
     * Hiding the bars keeps the controls off the loading spinner.
     */
    private void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
        hide();
    }

    private void hideLoadingView() {
        mLoadingView.setVisibility(View.GONE);
    }

    private void showThumbnailView() {
        hideErrorView();
        mThumbnailImageView.setVisibility(View.VISIBLE);
    }

    private void hideThumbnailView() {
        mThumbnailImageView.setVisibility(View.GONE);
    }

    /**
     * The error text replaces the loading and thumbnail views and hides the bars; tapping it
     * retries through mErrorListener.
     */
    private void showErrorView(String errorText) {
        mErrorTextView.setText(errorText);
        mErrorTextView.setVisibility(View.VISIBLE);
        hideLoadingView();
        hideThumbnailView();
        hide();
    }

    private void hideErrorView() {
        mErrorTextView.setVisibility(View.GONE);
    }

    private void showController() {
        mTopBarView.setVisibility(View.VISIBLE);
        mBottomBarView.setVisibility(View.VISIBLE);
    }

    /**
     * The rate popup is dismissed along with the bars, otherwise it would stay open, anchored to a
     * hidden label.
     */
    private void hideController() {
        mTopBarView.setVisibility(View.GONE);
        mBottomBarView.setVisibility(View.GONE);
        hideRatePopup();
    }

    /**
     * Requires playerListener; the button's selected state is refreshed from isPlaying after the
     * toggle.
     */
    private void playOrPause() {
        if (playerListener.isPlaying()) {
            playerListener.pause();
        } else {
            playerListener.start();
        }
        updatePausePlayButton();
    }

    /**
     * The popup is built once, on first use, and shows the latest popupView each time, so
     * setVideoRate must have run before this.
     */
    private void showRatePopup() {
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                popupWindow.setContentView(popupView);
                popupWindow.showAsDropDown(mRateTextView);
            }
        } else {
            // The last argument makes the popup focusable; with outside touch enabled and a
            // background set, a tap outside dismisses it.
            popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAsDropDown(mRateTextView);
        }

        // The bars stay up with no timeout while the popup is open, and hideController dismisses
        // the popup when they go.
        show(0);
    }

    private void hideRatePopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void setDuration(long duration) {
        // The seek bar's maximum becomes the duration, so progress values and seeks share its
        // units; the (int) cast expects a duration that fits in an int.
        mSeekBar.setMax((int) duration);
        mDurationTextView.setText(String.format(getResources().getString(
                R.string.duration_format_time), DateUtil.formatDurationToTime(duration)));

    }

    @Override
    public void setProgress(int progress, int secondaryProgress) {
        // While the user drags, player updates are dropped so the thumb and the time text follow
        // the finger.
        if (!mDragging) {
            mSeekBar.setProgress(progress);
            mSeekBar.setSecondaryProgress(secondaryProgress);
            mCurrentTimeTextView.setText(DateUtil.formatDurationToTime(progress));
        }
    }

    @Override
    public void attachControllerView(View view) {
        initController();
        // Clearing old children lets the controller be attached again without stacking a second
        // copy of the layout.
        removeAllViews();
        // From XML, inflation adds the layout into this view; from code, the layout is added below
        // with MATCH_PARENT params and the controller is then placed next to the anchor.
        inflateControllerView(mIsFromXml);
        if (!mIsFromXml) {
            LayoutParams frameParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView(mRoot, frameParams);
            attach(view);
        }
    }

    @Override
    public void detachControllerView() {
        // Only a controller added by attach removes itself; one from XML stays in its layout.
        if (!mIsFromXml && getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);// remove itself
        }
    }

    @Override
    public void setThumbnailImageBitmap(Bitmap bitmap) {
        // Posts the bitmap to mHandler instead of setting it directly, so it also works for
        // callers on other threads.
        mHandler.obtainMessage(SHOW_THUMBNAIL, bitmap).sendToTarget();
    }

    @Override
    public void updateControllerLayout(int width, int height) {
        // Does nothing until the view has layout params, that is, until it has been added to a
        // parent.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }

    @Override
    public void updatePausePlayButton() {
        // Returns early until attachControllerView has inflated the layout.
        if (mRoot == null || mPauseButton == null) {
            return;
        }

        // The selected state mirrors isPlaying.
        if (playerListener.isPlaying()) {
            mPauseButton.setSelected(true);
        } else {
            mPauseButton.setSelected(false);
        }
    }

    @Override
    public void setFullscreen(boolean isFullscreen) {
        // The button's selected state takes the argument, while the value sent to the listener
        // comes from the activity's requested orientation: true unless it is landscape.
        mFullScreenButton.setSelected(isFullscreen);
        if (playerListener != null) {
            playerListener.fullscreen(((Activity) getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void setVideoRate(List<VideoPlaybackModel.PlaybackRateModel> rates) {
        // A null or empty list hides the rate label and leaves the current popupView as it is.
        if (rates == null || rates.size() == 0) {
            mRateTextView.setVisibility(View.GONE);
            return;
        }

        mRateTextView.setVisibility(View.VISIBLE);

        LayoutInflater inflate = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh popup view is built on each call, and showRatePopup swaps it into the existing
        // window.
        popupView = inflate.inflate(R.layout.rate_dropdown_view, this, false);
        RadioGroup radioGroup = (RadioGroup) popupView.findViewById(R.id.rg_rate);
        for (int i = 0; i < rates.size(); i++) {
            String rate = rates.get(i).getTaskName();

            int padding = UnitConverter.dp2Px(getContext(), 4.0F);

            RadioButton radioButton = new RadioButton(getContext());
            // Each task id must parse as an int, since Integer.parseInt throws otherwise, and must
            // be distinct, because it becomes the button id that check and the rate listener look
            // up.
            radioButton.setId(Integer.parseInt(rates.get(i).getTaskId()));
            radioButton.setText(rate);
            radioButton.setTextColor(getResources().getColorStateList(R.color.rate_item_selector));
            radioButton.setTextSize(14.0F);
            radioButton.setTag(rates.get(i));
            radioButton.setPadding(padding, padding, padding, padding);
            radioButton.setGravity(Gravity.CENTER_HORIZONTAL);
            // An empty StateListDrawable and no background remove the radio circle, so each choice
            // shows as plain text coloured by the selector.
            radioButton.setButtonDrawable(new StateListDrawable());
            radioButton.setBackgroundResource(0);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            radioGroup.addView(radioButton, params);

        }
        // The listener is attached after clearCheck, so checking the first rate then fires it: the
        // label shows that rate and, if a PlayerController is set, a rate change starts.
        radioGroup.clearCheck();
        radioGroup.setOnCheckedChangeListener(mRateItemListener);
        radioGroup.check(Integer.parseInt(rates.get(0).getTaskId()));
    }

    @Override
    public void toggleControllerVisibility() {
        if (mShowing) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public void setControllerViewVisibility(boolean visible) {
        if (visible) {
            show();
        } else {
            hide();
        }

    }

    @Override
    public void setLoadingViewVisibility(boolean visible) {
        if (visible) {
            showLoadingView();
        } else {
            hideLoadingView();
        }
    }

    @Override
    public void setThumbnailViewVisibility(boolean visible) {
        if (visible) {
            showThumbnailView();
        } else {
            hideThumbnailView();
        }
    }

    @Override
    public void setErrorViewVisibility(boolean visible, String errorText) {
        if (visible) {
            showErrorView(errorText);
        } else {
            hideErrorView();
        }
    }

    /**
     * The back button, the rate label and the error text are not affected and stay usable.
     */
    @Override
    public void setControllerEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mShareButton != null) {
            mShareButton.setEnabled(enabled);
        }
        if (mFullScreenButton != null) {
            mFullScreenButton.setEnabled(enabled);
        }
        if (mSeekBar != null) {
            mSeekBar.setEnabled(enabled);
        }
    }
}
