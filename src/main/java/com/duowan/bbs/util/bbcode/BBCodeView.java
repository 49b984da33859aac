/*
 * Renders BBCode-formatted text as a single StaticLayout and overlays network images, loaded with
 * Fresco, on top of it. setText converts the markup to a Spanned, hands every NetworkImageSpan to
 * the child BBCodeImageView, and drops the layout so the next measure rebuilds it at the current
 * width. Drawing the layout makes each image span record where it landed. checkBoundsChanged then
 * lets the child, which covers the whole parent and is drawn after it, paint each image into its
 * span's rectangle. When an image finishes loading, its span may take a new size, which relays out
 * the parent and repeats the cycle; touches on ClickableSpans are handed to the spans themselves.
 */
package com.duowan.bbs.util.bbcode;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.duowan.bbs.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.MultiDraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as a ViewGroup only to host one overlay child; text is painted in onDraw, which runs before
 * children are drawn, so images appear above the text.
 */
public class BBCodeView extends ViewGroup {
    private static final String TAG = BBCodeView.class.getSimpleName();

    /**
     * Converted text whose spans supply the layout content, click targets, image spans and URLs;
     * it starts as an empty SpannableString so getSpans is never called on null.
     */
    private Spanned mTransformed;
    private BBCodeImageView mBBCodeImageView;
    private TextPaint mTextPaint;
    /**
     * Null means stale: onMeasure and onDraw both rebuild the layout when they find it null.
     */
    private Layout mLayout;

    private ColorStateList mTextColor;
    /**
     * Color resolved from mTextColor for the current drawable state; it reaches the paint only in
     * onDraw.
     */
    private int mCurTextColor;
    private ColorStateList mLinkTextColor;
    /**
     * Extra pixels between lines, passed to StaticLayout; setText overwrites it with its
     * lineSpacingAdd argument.
     */
    private float mSpacingAdd;

    /**
     * Last markup given to setText, compared to skip repeated conversions; starts empty.
     */
    private String mText;

    /**
     * Uptime of the last ACTION_DOWN that landed on a link, used to tell a tap from a long press.
     */
    private long mDownTime;

    public BBCodeView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public BBCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public BBCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BBCodeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Order matters: the paint must exist before setTextColor, because updateTextColors writes its
     * link color, and setRawTextSize runs while mLayout is still null, so it does not request a
     * relayout.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final Resources res = getResources();
        // ViewGroups skip onDraw by default; the text is painted there, so drawing must be
        // enabled.
        setWillNotDraw(false);

        mText = "";

        mTransformed = new SpannableString(mText);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.density = res.getDisplayMetrics().density;

        // The single overlay child that draws the images; onLayout stretches it over the full
        // view.
        mBBCodeImageView = new BBCodeImageView(getContext());
        addView(mBBCodeImageView);

        ColorStateList textColor = null;
        ColorStateList textColorLink = null;
        // The fallback of 15 is in raw pixels, since it goes to setRawTextSize without unit
        // conversion.
        int textSize = 15;

        final Resources.Theme theme = context.getTheme();

        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.BBCodeView,
                defStyleAttr, defStyleRes);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.BBCodeView_textColor) {
                textColor = a.getColorStateList(attr);
            } else if (attr == R.styleable.BBCodeView_textColorLink) {
                textColorLink = a.getColorStateList(attr);
            } else if (attr == R.styleable.BBCodeView_textSize) {
                textSize = a.getDimensionPixelSize(attr, textSize);
            } else if (attr == R.styleable.BBCodeView_lineSpacingExtra) {
                mSpacingAdd = a.getDimensionPixelSize(attr, (int) mSpacingAdd);

            }
        }
        a.recycle();

        // setTextColor rejects null, so a missing attribute falls back to opaque black.
        if (textColor == null) {
            textColor = ColorStateList.valueOf(0xFF000000);
        }
        setTextColor(textColor);
        // May pass null, in which case updateTextColors leaves the paint's link color as it is.
        setLinkTextColor(textColorLink);

        setRawTextSize(textSize);
    }

    public void setTextColor(@ColorInt int color) {
        mTextColor = ColorStateList.valueOf(color);
        updateTextColors();
    }

    public void setTextColor(ColorStateList colors) {
        if (colors == null) {
            throw new NullPointerException();
        }
        mTextColor = colors;
        updateTextColors();
    }

    public final ColorStateList getTextColors() {
        return mTextColor;
    }

    @ColorInt
    public final int getCurrentTextColor() {
        return mCurTextColor;
    }

    public final void setLinkTextColor(@ColorInt int color) {
        mLinkTextColor = ColorStateList.valueOf(color);
        updateTextColors();
    }

    public final void setLinkTextColor(ColorStateList colors) {
        mLinkTextColor = colors;
        updateTextColors();
    }

    public final ColorStateList getLinkTextColors() {
        return mLinkTextColor;
    }

    /**
     * Resolves both color lists against the current drawable state and invalidates only if a
     * resolved color differs; a list with no entry for the state yields 0, which is transparent.
     */
    private void updateTextColors() {
        boolean inval = false;
        int color = mTextColor.getColorForState(getDrawableState(), 0);
        if (color != mCurTextColor) {
            mCurTextColor = color;
            inval = true;
        }
        if (mLinkTextColor != null) {
            color = mLinkTextColor.getColorForState(getDrawableState(), 0);
            if (color != mTextPaint.linkColor) {
                mTextPaint.linkColor = color;
                inval = true;
            }
        }
        if (inval) {
            invalidate();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Only stateful lists can resolve to a different color when the view is pressed, focused
        // and so on, so other lists skip the work.
        if ((mTextColor != null && mTextColor.isStateful()) || (mLinkTextColor != null && mLinkTextColor.isStateful())
                ) {
            updateTextColors();
        }
    }


    /**
     * Uses the normal line-height multiplier, the extra spacing and font padding; a negative
     * width, such as padding wider than the view, is clamped to 0.
     */
    protected void makeNewLayout(int wantWidth) {
        int hintWidth = (wantWidth < 0) ? 0 : wantWidth;
        mLayout = new StaticLayout(mTransformed, mTextPaint, hintWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, mSpacingAdd, true);
    }

    /**
     * Fallback for onDraw when the layout was dropped after measuring; it uses the current width
     * less horizontal padding.
     */
    private void assumeLayout() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        makeNewLayout(width);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        width = widthSize;

        int want = width - getPaddingLeft() - getPaddingRight();

        // Reuses the layout only when it already matches the content width, so relayout's nulling
        // forces a rebuild here.
        if (mLayout == null || mLayout.getWidth() != want) {
            makeNewLayout(want);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // The top of the line after the last one equals the layout's full height.
            int desired = mLayout.getLineTop(mLayout.getLineCount()) + getPaddingTop() + getPaddingBottom();

            height = Math.max(desired, getSuggestedMinimumHeight());

            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        mBBCodeImageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The overlay spans the whole view from its own origin; the child adds the parent's
        // padding itself when drawing.
        mBBCodeImageView.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = mCurTextColor;

        if (mLayout == null) {
            assumeLayout();
        }

        Layout layout = mLayout;

        mTextPaint.setColor(color);
        // Copies the view's state into the paint so spans drawn by the layout can read it.
        mTextPaint.drawableState = getDrawableState();

        canvas.save();
        // Layout coordinates start at the padded corner, and image spans record their bounds in
        // these translated coordinates, which is why the child adds the padding back.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        layout.draw(canvas, null, null, 0);
        canvas.restore();

        // Must follow layout.draw, because drawing is what makes each NetworkImageSpan record its
        // bounds; the child draws after this method, so moved images show in the same frame.
        mBBCodeImageView.checkBoundsChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();


        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {

            if (mLayout != null) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= getPaddingLeft();
                y -= getPaddingTop();

                // Adding the scroll offset puts the point in content coordinates.
                x += getScrollX();
                y += getScrollY();

                Layout layout = mLayout;
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = mTransformed.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    // a quick tap clicks the link, a long press on a URL triggers its long-click action
                    if (action == MotionEvent.ACTION_UP) {
                        // A press shorter than the long-press timeout counts as a click, for
                        // example 200ms against a 500ms timeout; longer presses act only on
                        // UrlSpan links.
                        if (SystemClock.uptimeMillis() - mDownTime < ViewConfiguration.getLongPressTimeout()) {
                            link[0].onClick(this);
                        } else if (link[0] instanceof BBCodeUtils.UrlSpan) {
                            ((BBCodeUtils.UrlSpan) link[0]).onLongClick(this);
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        mDownTime = SystemClock.uptimeMillis();
                    }
                    return true;
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Drops the layout and asks for a new measure and draw, where onMeasure rebuilds it because it
     * is null; the child calls this when a loaded image changes the space its span reserves.
     */
    void relayout() {
        mLayout = null;
        requestLayout();
        invalidate();
    }

    /**
     * Does nothing when the text equals the current text, so changing only the other arguments,
     * such as attachments or showImage, has no effect. Otherwise it converts the markup, gives the
     * child one holder per image span, and relays out.
     */
    public void setText(String text, HashMap<String, BBCodeUtils.Attachment> attachments, int maxSize, int scaleSize, int lineSpacingAdd,
                        int paragraphMargin, int defaultColor, int videoResId, int quoteOpenResId, int quoteCloseResId, boolean showImage,
                        BBCodeUtils.OnUrlClickListener onUrlClickListener) {
        if (!mText.equals(text)) {
            mText = text;
            mSpacingAdd = lineSpacingAdd;
            BBCodeToSpannedConverter converter = new BBCodeToSpannedConverter(getContext(), text, attachments, maxSize, scaleSize,
                    lineSpacingAdd, paragraphMargin, videoResId, quoteOpenResId, quoteCloseResId,showImage, onUrlClickListener);

            Spanned spanned = converter.convert();
            mTransformed = spanned;
            // The child pairs holders with spans by index, so it keeps this array in this order.
            mBBCodeImageView.setImages(mTransformed.getSpans(0, mTransformed.length(), NetworkImageSpan.class), defaultColor);

            relayout();
        }
    }

    /**
     * Rebuilds plain text from the displayed characters, not from the stored markup.
     */
    public String getText() {
        return BBCodeUtils.formatText(mTransformed.toString());
    }

    public float getTextSize() {
        return mTextPaint.getTextSize();
    }

    /**
     * Divides pixels by density: 45px at density 3 gives 15.
     */
    public float getScaledTextSize() {
        return mTextPaint.getTextSize() / mTextPaint.density;
    }

    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextSize(int unit, float size) {
        Context context = getContext();
        Resources resources;

        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        // Converts to pixels with the display metrics, for example 15sp at density 3 and font
        // scale 1 gives 45px.
        setRawTextSize(TypedValue.applyDimension(
                unit, size, resources.getDisplayMetrics()));
    }

    private void setRawTextSize(float size) {
        // Relayout happens only once a layout exists; before the first measure there is nothing to
        // rebuild.
        if (size != mTextPaint.getTextSize()) {
            mTextPaint.setTextSize(size);

            if (mLayout != null) {
                relayout();
            }
        }
    }

    public float getLineSpacingExtra() {
        return mSpacingAdd;
    }

    public void setLineSpacingExtra(float add) {
        if (mSpacingAdd != add) {
            mSpacingAdd = add;
            if (mLayout != null) {
                relayout();
            }
        }
    }

    /**
     * Collects link targets that look like image files, in span order; the extension match is
     * case-sensitive and must end the URL, so "a.JPG" and "a.png?x=1" are left out.
     */
    public ArrayList<String> getImageUrls() {
        BBCodeUtils.UrlSpan[] spans = mTransformed.getSpans(0, mTransformed.length(), BBCodeUtils.UrlSpan.class);
        ArrayList<String> urls = new ArrayList<>();
        for (BBCodeUtils.UrlSpan span : spans) {
            if (isImageUrl(span.getUrl())) {
                urls.add(span.getUrl());
            }
        }
        return urls;
    }

    private static boolean isImageUrl(String url) {
        return url.matches(".*\\.(png|jpg|jpeg|gif|bmp)$");
    }

    /**
     * Overlay that draws one Fresco drawable per image span. mHolders and mImageSpans are built
     * with the same length and order, so index i pairs a holder with span i in drawing, visibility
     * and invalidation.
     */
    public static class BBCodeImageView extends View {
        private static final NetworkImageSpan[] EMPTY_ARRAY = new NetworkImageSpan[0];

        private NetworkImageSpan[] mImageSpans = EMPTY_ARRAY;
        private MultiDraweeHolder<GenericDraweeHierarchy> mHolders;

        public BBCodeImageView(Context context) {
            super(context);
            init();
        }

        public BBCodeImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public BBCodeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public BBCodeImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            init();
        }

        private void init() {
            mHolders = new MultiDraweeHolder<>();
        }


        /**
         * Starts loading a span's image into its holder; registering this view as the drawable's
         * callback routes redraw requests through invalidateDrawable.
         */
        private void bindImage(DraweeHolder<GenericDraweeHierarchy> holder, final NetworkImageSpan imageSpan) {
            int index;
            final int size = mHolders.size();
            for (index = 0; index < size; ++index) {
                if (mHolders.get(index) == holder) {
                    break;
                }
            }


            String url = imageSpan.getUrl();

            holder.getTopLevelDrawable().setCallback(this);

            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            // load the server-side thumbnail first as a low-resolution preview
            if (!url.endsWith(".thumb.jpg")) {
                // For example, "x.jpg" first shows "x.jpg.thumb.jpg" until the full image arrives.
                builder.setLowResImageRequest(ImageRequest.fromUri(Uri.parse(url + ".thumb.jpg")));
            }
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setResizeOptions(new ResizeOptions(4096,4096))
                    .build();
            builder.setImageRequest(request)
                    .setAutoPlayAnimations(true)
                    .setOldController(holder.getController())
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                            // The display size is half the image's pixel size times density,
                            // rounded: a 400x300 image at density 3 becomes 600x450. The parent
                            // relays out only if the span's reserved size actually changed.
                            float density = getResources().getDisplayMetrics().density;
                            int width = (int) (imageInfo.getWidth() / 2f * density + 0.5f);
                            int height = (int) (imageInfo.getHeight() / 2f * density + 0.5f);
                            if (imageSpan.setSize(width, height)) {
                                ((BBCodeView) getParent()).relayout();
                            }
                        }
                    });
            holder.setController(builder.build());
            invalidate();
        }

        private Rect mTempRect = new Rect();

        /**
         * Shows drawables whose span bounds intersect the on-screen part of this view and hides
         * the rest; when none of the view is on screen, all are hidden. getLocalVisibleRect gives
         * the rectangle in this view's own coordinates, which is compared directly with the span
         * bounds.
         */
        private void updateImageVisibility() {
            boolean inViewport = getLocalVisibleRect(mTempRect);
            if (inViewport) {
                for (int i = 0; i < mHolders.size(); i++) {
                    DraweeHolder<GenericDraweeHierarchy> holder = mHolders.get(i);
                    NetworkImageSpan imageSpan = mImageSpans[i];
                    boolean intersect = Rect.intersects(mTempRect, imageSpan.getBounds());
                    boolean changed;
                    if (intersect) {
                        // The second argument asks the drawable to restart, for example an
                        // animation, as it becomes visible.
                        changed = holder.getTopLevelDrawable().setVisible(true, true);
                    } else {
                        changed = holder.getTopLevelDrawable().setVisible(false, false);
                    }

                }
            } else {
                for (int i = 0; i < mHolders.size(); i++) {
                    DraweeHolder<GenericDraweeHierarchy> holder = mHolders.get(i);
                    holder.getTopLevelDrawable().setVisible(false, false);
                }
            }
        }

        /**
         * Scrolling anywhere in the window can move this view on or off screen, so visibility is
         * recomputed on each scroll.
         */
        private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateImageVisibility();
            }
        };

        private void addScrollListener() {
            ViewTreeObserver observer = getViewTreeObserver();
            if (observer != null) {
                observer.addOnScrollChangedListener(mOnScrollChangedListener);
            }
        }

        private void removeScrollListener() {
            ViewTreeObserver observer = getViewTreeObserver();
            if (observer != null) {
                observer.removeOnScrollChangedListener(mOnScrollChangedListener);
            }
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            mHolders.onDetach();
            removeScrollListener();
        }

        @Override
        public void onStartTemporaryDetach() {
            super.onStartTemporaryDetach();
            mHolders.onDetach();
            removeScrollListener();
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            mHolders.onAttach();
            addScrollListener();
            updateImageVisibility();
        }

        @Override
        public void onFinishTemporaryDetach() {
            super.onFinishTemporaryDetach();
            mHolders.onAttach();
            addScrollListener();
            updateImageVisibility();
        }


        @Override
        public void invalidateDrawable(Drawable drawable) {
            if (mHolders.verifyDrawable(drawable)) {
                int index;
                for (index = 0; index < mHolders.size(); ++index) {
                    if (mHolders.get(index).getTopLevelDrawable() == drawable) {
                        break;
                    }
                }
                if (!mImageSpans[index].getBounds().isEmpty()) {
                    invalidate(mImageSpans[index].getBounds());
                }
            } else {
                super.invalidateDrawable(drawable);
            }
        }


        @Override
        protected boolean verifyDrawable(Drawable who) {
            return mHolders.verifyDrawable(who) || super.verifyDrawable(who);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (int i = 0; i < mHolders.size(); i++) {
                Rect bound = mImageSpans[i].getBounds();
                if (!bound.isEmpty()) {
                    canvas.save();
                    canvas.translate(((View) getParent()).getPaddingLeft() + bound.left, ((View) getParent()).getPaddingTop() + bound.top);
                    Drawable d = mHolders.get(i).getTopLevelDrawable();
                    d.setBounds(0, 0, bound.width(), bound.height());
                    d.draw(canvas);
                    canvas.restore();
                }
            }
        }

        /**
         * Replaces all holders. Old drawables lose their callback and scheduled frames so they can
         * no longer redraw this view, then one holder is made per span with a solid placeholder of
         * defaultColor. New drawables start hidden until updateImageVisibility finds their span on
         * screen.
         */
        void setImages(NetworkImageSpan[] imageSpans, int defaultColor) {
            //noinspection ForLoopReplaceableByForEach
            for (int i = 0; i < mHolders.size(); ++i) {
                Drawable d = mHolders.get(i).getTopLevelDrawable();
                d.setCallback(null);
                unscheduleDrawable(d);
            }
            mHolders.clear();

            mImageSpans = imageSpans;
            if (imageSpans != null) {
                for (int i = 0; i < mImageSpans.length; ++i) {
                    final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                            .setPlaceholderImage(new ColorDrawable(defaultColor))
                            .build();
                    hierarchy.getTopLevelDrawable().setVisible(false,false);
                    DraweeHolder<GenericDraweeHierarchy> holder = DraweeHolder.create(hierarchy, getContext());
                    mHolders.add(holder);
                    bindImage(holder, mImageSpans[i]);
                }
            }
            invalidate();
        }

        /**
         * Reads and clears every span's moved flag; the |= still evaluates each call, so no flag
         * is left set. Any move recomputes visibility and redraws.
         */
        void checkBoundsChanged() {
            boolean changed = false;
            for (int i = 0; i < mImageSpans.length; i++) {
                changed |= mImageSpans[i].clearBoundsChanged();
            }
            if (changed) {
                updateImageVisibility();
                invalidate();
            }
        }
    }

}
