/*
 * An EditText that shows attachment thumbnails inline: each image is one object replacement
 * character covered by a ThumbImageSpan whose drawable comes from a Fresco DraweeHolder. All
 * holders sit in mHolders, which follows the view's attach and detach callbacks, and their
 * drawables call back into invalidateDrawable so loaded images get redrawn. setText turns
 * "[attach]id[/attach]" markers into thumbnails through an id-to-URL map and formatText turns
 * thumbnails back into markers through a URL-to-id map. insertImage and removeImage edit single
 * thumbnails at the cursor or by URL.
 */
package com.duowan.bbs.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.duowan.bbs.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.MultiDraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageEditText extends EditText {

    private static final String TAG = ImageEditText.class.getSimpleName();
    private static final int THUMB_SIZE = 48;
    private static final int THUMB_MARGIN = 4;
    private static final String START_TAG = "[attach]";
    private static final String END_TAG = "[/attach]";
    /**
     * Group 1 holds a digits-only id, so "[attach]12[/attach]" yields "12"; markers with any other
     * id never match and stay plain text.
     */
    private static final Pattern PATTERN = Pattern.compile("\\[attach\\](\\d+)\\[/attach\\]");

    /**
     * Pixel sizes worked out in init from the dp constants.
     */
    private int mThumbSize;
    private int mThumbMargin;
    /**
     * One holder per thumbnail made by createImage; entries leave through releaseHolder or the
     * clear at the start of setText.
     */
    private MultiDraweeHolder<GenericDraweeHierarchy> mHolders = new MultiDraweeHolder<GenericDraweeHierarchy>();

    public ImageEditText(Context context) {
        super(context);
        init();
    }

    public ImageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to px with rounding: at density 2 the size is 48 * 2 + 0.5 truncated to 96
        // px and the margin is 8 px.
        mThumbSize = (int)(THUMB_SIZE * density + 0.5f);
        mThumbMargin = (int)(THUMB_MARGIN * density + 0.5f);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The holders detach on full and temporary detach and reattach on the matching calls, so
        // their attached state mirrors the view's.
        mHolders.onDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        mHolders.onDetach();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHolders.onAttach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mHolders.onAttach();
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Only drawables owned by a holder take this branch; the loop stops at the first span
        // using that drawable and invalidate then redraws the view, while any other drawable goes
        // to the EditText.
        if (mHolders.verifyDrawable(drawable)) {
            Editable editable = getText();
            ThumbImageSpan spans[] = editable.getSpans(0, length(), ThumbImageSpan.class);
            for (ThumbImageSpan span : spans) {
                if (span.getDrawable() == drawable) {
                    // Re-set the span so the text layout refreshes it.
                    int spanStart = editable.getSpanStart(span);
                    int spanEnd = editable.getSpanEnd(span);
                    int spanFlags = editable.getSpanFlags(span);
                    editable.setSpan(span, spanStart, spanEnd, spanFlags);
                    break;
                }
            }
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepts holder drawables as well as the EditText's own, so thumbnails may schedule and
        // invalidate through this view.
        return mHolders.verifyDrawable(who) || super.verifyDrawable(who);
    }

    /**
     * Draws a fixed-size picture in place of the one character it covers; the URL is kept so
     * removeImage and formatText can match spans by it.
     */
    public static class ThumbImageSpan extends ReplacementSpan {

        private final String mUrl;
        private final Drawable mDrawable;
        private final int mWidth;
        private final int mHeight;
        private final int mMargin;

        public ThumbImageSpan(String url, Drawable d, int width, int height, int margin) {
            mUrl = url;
            mDrawable = d;
            mWidth = width;
            mHeight = height;
            mMargin = margin;
        }

        public String getUrl() {
            return mUrl;
        }

        public Drawable getDrawable() {
            return mDrawable;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Widens the line metrics so the line fits the picture above the baseline plus a
            // margin above and below; with a 96 px size and an 8 px margin, ascent is -104,
            // descent is 8 and the returned width is 96 + 16 = 112.
            if (fm != null) {
                fm.ascent = - mHeight - mMargin;
                fm.descent = mMargin;

                fm.top = fm.ascent;
                fm.bottom = fm.descent;
            }
            return mWidth + mMargin * 2;
        }

        @Override
        public void draw(
                Canvas canvas,
                CharSequence text,
                int start,
                int end,
                float x,
                int top,
                int y,
                int bottom,
                Paint paint) {
            Drawable d = getDrawable();
            // Puts the picture's bottom on the baseline y and shifts it right by the margin; save
            // and restore keep the translation from reaching later drawing.
            d.setBounds(0, 0, mWidth, mHeight);
            int transX = (int) (mMargin + x);
            int transY = y - mHeight;
            canvas.save();
            canvas.translate(transX, transY);
            d.draw(canvas);
            canvas.restore();
        }
    }

    private void bindImage(DraweeHolder<GenericDraweeHierarchy> holder, String uri) {
        // With this view as callback, the drawable's invalidations arrive in invalidateDrawable;
        // the resize options ask for a thumb-sized decode, and setOldController lets the builder
        // reuse the holder's previous controller.
        holder.getTopLevelDrawable().setCallback(this);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setResizeOptions(new ResizeOptions(mThumbSize, mThumbSize))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(holder.getController())
                .build();
        holder.setController(controller);
    }

    private SpannableString createImage(String url) {
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setPlaceholderImage(new ColorDrawable(getResources().getColor(R.color.image_placeholder)))
                .build();
        DraweeHolder<GenericDraweeHierarchy> holder = DraweeHolder.create(hierarchy, getContext());
        mHolders.add(holder);
        bindImage(holder, url);
        // The span covers exactly the one object replacement character and is exclusive on both
        // ends, so text typed beside it does not join it.
        SpannableString target = new SpannableString("\ufffc");
        ThumbImageSpan span = new ThumbImageSpan(url, holder.getTopLevelDrawable(), mThumbSize, mThumbSize, mThumbMargin);
        target.setSpan(span, 0, target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return target;
    }

    public void insertImage(String url) {
        // A selection start or end of -1 means there is no cursor, and then nothing is inserted.
        // min and max handle a backwards selection: a selection from 7 to 3 replaces 3 to 7 and
        // puts the cursor at 4.
        int selectionStart = Selection.getSelectionStart(getText());
        int selectionEnd = Selection.getSelectionEnd(getText());
        if (selectionStart != -1 && selectionEnd != -1) {
            int start = Math.min(selectionStart, selectionEnd);
            int end = Math.max(selectionStart, selectionEnd);
            SpannableString target = createImage(url);
            getText().replace(start, end, target);
            Selection.setSelection(getText(), start + target.length());
        }
    }

    public void removeImage(String url) {
        Editable editable = getText();
        ThumbImageSpan[] spans = editable.getSpans(0, getText().length(), ThumbImageSpan.class);
        // Every span with a matching URL is removed, so an image inserted twice disappears from
        // both places, and each removal frees one holder.
        for (ThumbImageSpan span : spans) {
            if (span.getUrl().equals(url)) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                editable.replace(spanStart, spanEnd, "");
                releaseHolder(span.getDrawable());
            }
        }
    }

    private void releaseHolder(Drawable drawable) {
        // Stops at the first holder whose top-level drawable matches, since each drawable comes
        // from its own holder in createImage.
        for (int i = 0; i < mHolders.size(); i++) {
            if (mHolders.get(i).getTopLevelDrawable() == drawable) {
                mHolders.remove(i);
                return;
            }
        }
    }

    public void setText(String message, HashMap<String, String> aidToUrl) {
        // Drops the holders of the previous content before new ones are made.
        mHolders.clear();
        SpannableStringBuilder target = new SpannableStringBuilder();
        Matcher matcher = PATTERN.matcher(message);
        int start = 0;
        // Text between markers is copied unchanged: "a[attach]12[/attach]b" with "12" mapped
        // becomes "a", a thumbnail, then "b", while an id with no URL or an empty one keeps its
        // marker text.
        while (matcher.find()) {
            if (matcher.start() > start) {
                target.append(message.substring(start, matcher.start()));
            }
            String aid = matcher.group(1);
            String url = aidToUrl.get(aid);
            if (!TextUtils.isEmpty(url)) {
                target.append(createImage(url));
            } else {
                target.append(message.substring(matcher.start(), matcher.end()));
            }
            start = matcher.end();
        }
        if (start < message.length()) {
            target.append(message.substring(start));
        }
        // Hands the built spans to the EditText's CharSequence setText.
        setText(target);
    }

    public String formatText(HashMap<String, String> urlToAid) {
        // Works on a copy so the shown text keeps its thumbnails; span positions are read afresh
        // each pass because each replacement shifts the spans after it. A thumbnail whose URL maps
        // to "12" becomes "[attach]12[/attach]", and one whose URL has no id is deleted.
        SpannableStringBuilder target = new SpannableStringBuilder(getText());
        ThumbImageSpan[] spans = target.getSpans(0, target.length(), ThumbImageSpan.class);
        for (ThumbImageSpan span : spans) {
            String aid = urlToAid.get(span.getUrl());
            int start = target.getSpanStart(span);
            int end = target.getSpanEnd(span);
            if (aid != null) {
                target.replace(start, end, START_TAG + aid + END_TAG);
            } else {
                target.delete(start, end);
            }
        }
        return target.toString();
    }
}
