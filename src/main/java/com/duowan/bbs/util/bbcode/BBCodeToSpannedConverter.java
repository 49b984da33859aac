/*
 * Converts BBCode forum text into an Android Spanned for display. convert() scans the source for
 * bracketed tags. Text between tags goes to onText, which collapses whitespace and turns line
 * breaks into paragraph breaks, and each tag goes to onStartTag or onEndTag. Opening tags for
 * content such as links, images and quotes leave a zero-length marker span at the builder's end;
 * the matching closing tag finds the latest marker of that kind, takes the text written since it,
 * and then replaces or styles that text. Layout tags only insert breaks, and formatting tags such
 * as bold or color are dropped; because one builder is reused, a second convert() call would
 * append the whole post again.
 */
package com.duowan.bbs.util.bbcode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.DrawableMarginSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineHeightSpan;
import android.text.style.RelativeSizeSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/* package */class BBCodeToSpannedConverter {

    /**
     * Default square sizes in dp, turned into pixels by dp2px, used when a smiley, image or
     * attachment has no usable width or height.
     */
    private static final int IMG_DEFAULT_SIZE = 48;
    private static final int SMILE_DEFAULT_SIZE = 16;
    private static final int ATTACH_DEFAULT_SIZE = 48;

    private final Context mContext;

    private final String mSource;
    private SpannableStringBuilder mBuilder;
    /**
     * Attachments keyed by the id written between [attach] tags; handleAttach looks up the text it
     * collected there.
     */
    private final HashMap<String, BBCodeUtils.Attachment> mAttachMap;

    private final int mMaxSize;
    private final int mScaleSize;
    private final int mLineSpacingAdd;
    private final int mParagraphMargin;
    private final int mVideoResId;
    private int mQuoteOpenResId;
    private int mQuoteCloseResId;

    private boolean mShowImage;
    private final BBCodeUtils.OnUrlClickListener mOnUrlClickListener;

    /**
     * Display density, read once so that dp2px can scale dp values.
     */
    private final float mDensity;

    /**
     * Matches '[' then one or more characters that are neither bracket, then ']', so "[]" is never
     * a tag, and in "[[b]" only "[b]" matches.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    public BBCodeToSpannedConverter(Context context, String source, HashMap<String, BBCodeUtils.Attachment> attachMap,
                                    int maxSize, int scaleSize, int lineSpacingAdd, int paragraphMargin, int videoResId,
                                    int quoteOpenResId, int quoteCloseResId, boolean showImage,
                                    BBCodeUtils.OnUrlClickListener onUrlClickListener) {
        mContext = context;
        mSource = source;
        mAttachMap = attachMap;

        mMaxSize = maxSize;
        mScaleSize = scaleSize;
        mLineSpacingAdd = lineSpacingAdd;
        mParagraphMargin = paragraphMargin;
        mVideoResId = videoResId;
        mQuoteOpenResId = quoteOpenResId;
        mQuoteCloseResId = quoteCloseResId;

        mShowImage = showImage;
        mOnUrlClickListener = onUrlClickListener;

        mDensity = context.getResources().getDisplayMetrics().density;

        mBuilder = new SpannableStringBuilder();
    }

    /**
     * Builds the styled text and returns the builder itself rather than a copy.
     */
    public Spanned convert() {

        // top level line height span
        mBuilder.setSpan(new LineHeightSpan() {
            // The span is set while the builder is still empty, but it is inclusive at both ends,
            // so it stretches over everything appended later and covers the whole output.
            @Override
            public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v,
                                     Paint.FontMetricsInt fm) {
                // Only a line made of a lone '\n' is resized, which is the blank line that onText
                // and handleP put between paragraphs. Its height becomes descent minus ascent,
                // which is mParagraphMargin - 2*mLineSpacingAdd - descent; for example, 30 - 8 - 6
                // gives 16.
                if (start + 1 == end && text.charAt(start) == '\n') {
                    fm.ascent = -mParagraphMargin + 2 * mLineSpacingAdd + 2 * fm.descent;
                    fm.top = fm.ascent;
                    fm.bottom = fm.descent;
                }
            }
        }, 0, mBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        int pos = 0;

        Matcher matcher = TAG_PATTERN.matcher(mSource);
        // For each tag, the text before it is flushed first so that output order follows the
        // source. A '/' right after '[' marks a closing tag, and pos then skips past the tag.
        while (matcher.find()) {
            if (pos < matcher.start()) {
                onText(pos, matcher.start());
            }

            if (matcher.group().charAt(1) == '/') {
                onEndTag(matcher.start(), matcher.end());
            } else {
                onStartTag(matcher.start(), matcher.end());
            }

            pos = matcher.end();
        }
        // Text after the last tag, or the whole source when it has no tags.
        if (pos < mSource.length()) {
            onText(pos, mSource.length());
        }

        // Paragraph breaks leave trailing newlines, so they are trimmed and the text does not end
        // in empty lines; "abc\n\n" becomes "abc".
        while (mBuilder.length() > 0 && mBuilder.charAt(mBuilder.length() - 1) == '\n') {
            mBuilder.delete(mBuilder.length() - 1, mBuilder.length());
        }

        return mBuilder;
    }

    /**
     * Appends source[start, end) while normalising whitespace, using pred, the last character
     * written (or '\n' when the output is empty), to decide what to drop. '\r' is skipped. A
     * newline becomes "\n\n" unless a newline was just written, so runs of blank lines collapse. A
     * space is kept only after a character that is neither a space nor a newline, so spaces at a
     * paragraph start vanish and runs shrink to one; "a \r\n\n  b" gives "a \n\nb".
     */
    private void onText(int start, int end) {
        int len = mBuilder.length();
        char pred = len == 0 ? '\n' : mBuilder.charAt(len - 1);

        for (int i = start; i < end; i++) {
            char ch = mSource.charAt(i);
            if (ch == '\r') {
                // ignore this char
            } else if (ch == '\n') {
                // new paragraph
                if (pred != '\n') {
                    mBuilder.append("\n\n");
                    pred = ch;
                }
            } else if (Character.isSpaceChar(ch)) {
                // append one space
                if (pred != '\n' && pred != ' ') {
                    // The original space character is kept, not a plain ' ', but pred records ' '
                    // so that the next space of any kind is dropped.
                    mBuilder.append(ch);
                    pred = ' ';
                }
            } else {
                // append char
                mBuilder.append(ch);
                pred = ch;
            }
        }
    }

    /**
     * Dispatches an opening tag found at source[start, end). isStartTag needs ']' or '=' right
     * after the name, so "[b]" does not catch "[backcolor]", while the startsWith checks such as
     * "[url=" accept any rest. Content tags push a marker for their closing handler, layout tags
     * only force a paragraph break, and unrecognised tags are written out as literal text.
     */
    private void onStartTag(int start, int end) {
        if (isStartTag("font", start) || isStartTag("size", start) || isStartTag("b", start) || isStartTag("i", start) ||
                isStartTag("u", start) || isStartTag("color", start) || isStartTag("backcolor", start)) {
            // ignore this tag
        } else if (mSource.startsWith("[url]", start)) {
            start(new Url());
        } else if (mSource.startsWith("[url=", start)) {
            // "[url=abc]" yields the href "abc", which is the text between '=' and the closing
            // ']'.
            start(new Url(mSource.substring(start + 5, end - 1)));
        } else if (isStartTag("hr", start)) {
            handleP();
        } else if (isStartTag("table", start)) {
            handleP();
        } else if (isStartTag("tr", start)) {
            handleP();
        } else if (isStartTag("td", start)) {
            handleP();
        } else if (isStartTag("p", start)) {
            handleP();
        } else if (isStartTag("align", start)) {
            handleP();
        } else if (isStartTag("float", start)) {
            handleP();
        } else if  (mSource.startsWith("[list=", start)) {
            handleP();
        } else if (mSource.startsWith("[list]", start)) {
            handleP();
        } else if (mSource.startsWith("[*]", start)) {
            // List items start on a new line but, unlike paragraphs, get no blank line before
            // them.
            handleNewLine();
        } else if (isStartTag("smile", start)) {
            start(new Smile());
        } else if (isStartTag("attach", start)) {
            // Attachments, audio, media, quotes, warnings and notices each start on their own
            // paragraph.
            handleP();
            start(new Attach());
        } else if (mSource.startsWith("[img]", start)) {
            start(new Img());
        } else if (mSource.startsWith("[img=", start)) {
            // [img=100,100]
            String[] params = mSource.substring(start + 5, end - 1).split(",");
            if (params.length == 2) {
                try {
                    int width = Integer.valueOf(params[0]);
                    int height = Integer.valueOf(params[1]);
                    start(new Img(width, height));
                } catch (NumberFormatException e) {
                    start(new Img());
                }
            } else {
                start(new Img());
            }
        } else if (isStartTag("audio", start)) {
            handleP();
            start(new Audio());
        } else if (isStartTag("media", start)) {
            handleP();
            start(new Media());
        } else if (isStartTag("lol", start)) {
            // ignore this tag
        } else if (isStartTag("code", start)) {
            handleP();
        } else if (isStartTag("free", start)) {
            handleP();
        } else if (isStartTag("quote", start)) {
            handleP();
            start(new Quote());
        } else if (isStartTag("catalog", start)) {
            // ignore this tag
        } else if (isStartTag("warning", start)) {
            handleP();
            start(new Warning());
        } else if (isStartTag("notice", start)) {
            handleP();
            start(new Notice());
        } else {
            // An unknown tag keeps its brackets and goes through the same whitespace handling as
            // ordinary text.
            onText(start, end);
        }
    }

    /**
     * Mirrors onStartTag for closing tags, which must match exactly and are case-sensitive;
     * anything else is kept as literal text. [/attach], [/audio], [/media] and [/quote] also add a
     * paragraph break after their content, while [/warning] and [/notice] rely on handleBlock for
     * the gap that follows.
     */
    private void onEndTag(int start, int end) {
        if (mSource.startsWith("[/font]", start) || mSource.startsWith("[/size]", start) ||
                mSource.startsWith("[/b]", start) || mSource.startsWith("[/i]", start) ||
                mSource.startsWith("[/u]", start) || mSource.startsWith("[/color]", start) ||
                mSource.startsWith("[/backcolor]", start)) {
            // ignore this tag
        } else if (mSource.startsWith("[/url]", start)) {
            handleUrl();
        } else if (mSource.startsWith("[/table]", start)) {
            handleP();
        } else if (mSource.startsWith("[/tr]", start)) {
            handleP();
        } else if (mSource.startsWith("[/td]", start)) {
            handleP();
        } else if (mSource.startsWith("[/p]", start)) {
            handleP();
        } else if (mSource.startsWith("[/align]", start)) {
            handleP();
        } else if (mSource.startsWith("[/float]", start)) {
            handleP();
        } else if (mSource.startsWith("[/list]", start)) {
            handleP();
        } else if (mSource.startsWith("[/smile]", start)) {
            handleSmile();
        } else if (mSource.startsWith("[/attach]", start)) {
            handleAttach();
            handleP();
        } else if (mSource.startsWith("[/img]", start)) {
            handleImg();
        } else if (mSource.startsWith("[/audio]", start)) {
            handleAudio();
            handleP();
        } else if (mSource.startsWith("[/media]", start)) {
            handleMedia();
            handleP();
        } else if (mSource.startsWith("[/lol]", start)) {
            // ignore this tag
        } else if (mSource.startsWith("[/code]", start)) {
            handleP();
        } else if (mSource.startsWith("[/free]", start)) {
            handleP();
        } else if (mSource.startsWith("[/quote]", start)) {
            handleQuote();
            handleP();
        } else if (mSource.startsWith("[/catalog]", start)) {
            // ignore this tag
        } else if (mSource.startsWith("[/warning]", start)) {
            handleWarning();
        } else if (mSource.startsWith("[/notice]", start)) {
            handleNotice();
        } else {
            onText(start, end);
        }
    }

    /**
     * 开始标签都不带属性(用"="则是带属性)
     */
    private boolean isStartTag(String tag, int start) {
        // The length check makes sure the character after the name exists before it is read; tag
        // "hr" at index 0 of "[hr]" needs 4 characters and finds ']' at index 3. The leading '['
        // is not checked because every TAG_PATTERN match begins with it.
        return mSource.length() - start >= tag.length() + 2 && mSource.startsWith(tag, start + 1)
                && (mSource.charAt(tag.length() + start + 1) == ']' || mSource.charAt(tag.length() + start + 1) == '=');
    }

    /**
     * Returns null when no marker of that kind is open, so nested tags of one kind close innermost
     * first.
     */
    private Object getLast(Class kind) {
        /*
         * This knows that the last returned object from getSpans()
         * will be the most recently added.
         */
        Object[] objs = mBuilder.getSpans(0, mBuilder.length(), kind);

        if (objs.length == 0) {
            return null;
        } else {
            return objs[objs.length - 1];
        }
    }

    /**
     * Adds a zero-length SPAN_MARK_MARK marker at the current end; its start stays at the tag
     * position while content is appended after it, and the handle methods read that start back as
     * where.
     */
    private void start(Object mark) {
        int len = mBuilder.length();
        mBuilder.setSpan(mark, len, len, Spanned.SPAN_MARK_MARK);
    }

    /**
     * Appends the raw source range and colours it red.
     */
    private void handleUnknown(int start, int end) {
        int len = mBuilder.length();

        mBuilder.append(mSource, start, end);
        mBuilder.setSpan(new ForegroundColorSpan(Color.RED), len, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Makes the output end in a blank line so that the next content starts a new paragraph. "x"
     * gets "\n\n" and "x\n" gets one more '\n'. "x\n\n" and an empty builder are left alone, so no
     * break leads the text and back-to-back layout tags do not stack blank lines.
     */
    private void handleP() {
        int len = mBuilder.length();

        if (len >= 1 && mBuilder.charAt(len - 1) == '\n') {
            if (len >= 2 && mBuilder.charAt(len - 2) == '\n') {

            } else {
                mBuilder.append('\n');
            }
        } else if (len != 0) {
            mBuilder.append("\n\n");
        }
    }

    /**
     * Adds a single '\n' only when the output is non-empty and does not already end in one.
     */
    private void handleNewLine() {
        int len = mBuilder.length();

        if (len >= 1 && mBuilder.charAt(len - 1) == '\n') {

        } else if (len != 0) {
            mBuilder.append("\n");
        }
    }

    /**
     * A missing marker (where == -1) or empty content (where == len) leaves nothing linked. A bare
     * [url]abc[/url] uses the visible text "abc" as the target, and [url=x] uses x.
     */
    private void handleUrl() {
        int len = mBuilder.length();

        Object obj = getLast(Url.class);
        int where = mBuilder.getSpanStart(obj);
        // The marker is removed before the check, so a later [/url] cannot pair with it again.
        mBuilder.removeSpan(obj);

        if (where != -1 && where != len) {
            String url = ((Url) obj).href;

            if (url == null) {
                url = mBuilder.subSequence(where, len).toString();
            }

            mBuilder.setSpan(new BBCodeUtils.UrlSpan(url, "url", mOnUrlClickListener), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Treats the tag content as the smiley's image URL, swaps it for a single U+FFFC placeholder,
     * and draws a 16dp square network image over it.
     */
    private void handleSmile() {
        int len = mBuilder.length();

        Object obj = getLast(Smile.class);
        int where = mBuilder.getSpanStart(obj);
        mBuilder.removeSpan(obj);

        if (where != -1 && where != len) {
            String url = mBuilder.subSequence(where, len).toString();

            mBuilder.replace(where, len, "\uFFFC"); // OBJECT REPLACEMENT CHARACTER
            // After the replace the builder ends at where + 1, so len must be recomputed for the
            // span range.
            len = mBuilder.length();

            int size = dp2px(SMILE_DEFAULT_SIZE);
            mBuilder.setSpan(new NetworkImageSpan(url, mMaxSize, mScaleSize, size, size, true), where, len,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The content is an attachment id. Unknown ids, attachments whose URL lacks an image
     * extension, and all attachments when images are hidden are deleted from the output; otherwise
     * the id becomes a centred, clickable network image.
     */
    private void handleAttach() {
        int len = mBuilder.length();

        Object obj = getLast(Attach.class);
        int where = mBuilder.getSpanStart(obj);
        mBuilder.removeSpan(obj);

        if (where != -1 && where != len) {
            // 图片id
            String id = mBuilder.subSequence(where, len).toString();
            BBCodeUtils.Attachment attach = mAttachMap.get(id);

            if (attach == null  || !isImageUrl(attach.url)) {
                mBuilder.delete(where, len);
            } else {
                // 查看是否让显示图片
                if (!mShowImage) {
                    mBuilder.delete(where, len);
                } else {
                    mBuilder.replace(where, len, "\uFFFC"); // OBJECT REPLACEMENT CHARACTER
                    len = mBuilder.length();

                    if (attach.width == 0 || attach.height == 0) {
                        int size = dp2px(ATTACH_DEFAULT_SIZE);
                        mBuilder.setSpan(new NetworkImageSpan(attach.url , mMaxSize, mScaleSize, size, size,
                                true), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // Stored sizes are halved before dp conversion; a 400x300 attachment at
                        // density 2 gives dp2px(200) = 400 by dp2px(150) = 300 pixels.
                        mBuilder.setSpan(new NetworkImageSpan(attach.url, mMaxSize, mScaleSize,
                                dp2px(attach.width / 2f), dp2px(attach.height / 2f), false), where, len,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    mBuilder.setSpan(new BBCodeUtils.UrlSpan(attach.url, "attach", mOnUrlClickListener), where, len,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // AlignmentSpan works per paragraph, and the breaks around [attach] put the
                    // placeholder in its own paragraph, so only the placeholder is centred.
                    mBuilder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), where, len,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Follows the same flow as attachments, but the URL is the tag content itself and the size
     * comes from [img=w,h], with a zero size falling back to the 48dp default. No extension check
     * is made here.
     */
    private void handleImg() {
        int len = mBuilder.length();

        Object obj = getLast(Img.class);
        int where = mBuilder.getSpanStart(obj);
        mBuilder.removeSpan(obj);

        if (where != -1 && where != len) {
            if (!mShowImage) {
                mBuilder.delete(where, len);
            } else {
                String url = mBuilder.subSequence(where, len).toString();

                mBuilder.replace(where, len, "\uFFFC"); // OBJECT REPLACEMENT CHARACTER
                len = mBuilder.length();

                Img img = (Img)obj;
                int defaultSize = dp2px(IMG_DEFAULT_SIZE);
                if (img.width == 0 || img.height == 0) {
                    mBuilder.setSpan(new NetworkImageSpan(url, mMaxSize, mScaleSize,
                            defaultSize, defaultSize, true), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    mBuilder.setSpan(new NetworkImageSpan(url, mMaxSize, mScaleSize,
                            dp2px(img.width / 2f), dp2px(img.height / 2f), false), where, len,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                mBuilder.setSpan(new BBCodeUtils.UrlSpan(url, "img", mOnUrlClickListener), where, len,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Audio content is dropped, and only the paragraph breaks around it remain.
     */
    private void handleAudio() {
        int len = mBuilder.length();

        Object obj = getLast(Audio.class);
        int where = mBuilder.getSpanStart(obj);
        mBuilder.removeSpan(obj);

        if (where != -1 && where != len) {
            mBuilder.delete(where, len);
        }
    }

    /**
     * The content is a clip URL, shown as the video icon resource, centred and clickable with type
     * "media".
     */
    private void handleMedia() {
        int len = mBuilder.length();

        Object obj = getLast(Media.class);
        int where = mBuilder.getSpanStart(obj);
        mBuilder.removeSpan(obj);

        if (where != -1 && where != len) {
            String url = mBuilder.subSequence(where, len).toString();

            mBuilder.replace(where, len, "\uFFFC"); // OBJECT REPLACEMENT CHARACTER
            len = mBuilder.length();

            mBuilder.setSpan(new ResourceImageSpan(mContext, mVideoResId), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilder.setSpan(new BBCodeUtils.UrlSpan(url, "media", mOnUrlClickListener), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), where, len,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Unlike the other handlers, this keeps the quoted text and appends a closing-quote image
     * after it. The whole range, including that image, turns grey and gets the opening-quote
     * drawable as a leading margin with a 4dp gap.
     */
    private void handleQuote() {
        int len = mBuilder.length();

        Object obj = getLast(Quote.class);
        int where = mBuilder.getSpanStart(obj);
        mBuilder.removeSpan(obj);

        if (where != -1 && where != len) {
            int start = mBuilder.length();
            mBuilder.append("\uFFFC"); // OBJECT REPLACEMENT CHARACTER
            len = mBuilder.length();

            mBuilder.setSpan(new ImageSpan(mContext, mQuoteCloseResId, DynamicDrawableSpan.ALIGN_BASELINE), start, len,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            mBuilder.setSpan(new ForegroundColorSpan(0xFF666666), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilder.setSpan(new DrawableMarginSpan(mContext.getResources().getDrawable(mQuoteOpenResId),
                    dp2px(4)), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Styles a warning or notice body as a tinted, padded block. handleNewLine runs first so the
     * body ends in '\n'; the range [where, len) therefore includes that newline, and the body's
     * last line ends exactly at the span end.
     */
    private void handleBlock(Class clazz, int textColor, int backgroundColor, final float relativeSize, final int padding) {
        handleNewLine();

        int len = mBuilder.length();

        Object obj = getLast(clazz);
        int where = mBuilder.getSpanStart(obj);
        mBuilder.removeSpan(obj);

        if (where != -1 && where != len) {
            mBuilder.setSpan(new ForegroundColorSpan(textColor), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置相对大小
            mBuilder.setSpan(new RelativeSizeSpan(relativeSize), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置 ColorLineBackgroundSpan
            mBuilder.setSpan(new ColorLineBackgroundSpan(backgroundColor), where, len,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置 LeadingMarginSpan
            mBuilder.setSpan(new LeadingMarginSpan.Standard(padding), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            mBuilder.setSpan(new LineHeightSpan() {
                @Override
                public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v,
                        Paint.FontMetricsInt fm) {
                    if (start + 1 == end && text.charAt(start) == '\n') { // 空行
                        // Blank lines inside the block get a gap scaled by relativeSize to match
                        // the shrunken text, and descent is zeroed so only the ascent sets that
                        // gap.
                        fm.ascent = (int) (-mParagraphMargin * relativeSize + 2 * mLineSpacingAdd + fm.descent);
                        fm.descent = 0; // 空行段落间距
                        fm.top = fm.ascent;
                        fm.bottom = fm.descent;
                    }

                    // spanstartv equals v only on the span's first line, which gets padding added
                    // above it.
                    if (spanstartv == v) { // 第一行行高修正
                        fm.ascent -= padding;
                        fm.top = fm.ascent;
                    }

                    // The line ending at this span's own end is the last one; its descent becomes
                    // the bottom padding, reduced by mLineSpacingAdd unless the block ends the
                    // text.
                    if (end == mBuilder.getSpanEnd(this)) { // 段落最后一行行高修正
                        fm.descent = padding;
                        if (end < text.length()) {
                            fm.descent -= mLineSpacingAdd;
                        }
                        fm.bottom = fm.descent;
                    }
                }
            }, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Appends a separator line of fixed height after the block, which keeps a paragraph
            // gap before whatever follows.
            mBuilder.append('\n');

            mBuilder.setSpan(new LineHeightSpan() {
                @Override
                public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v,
                        Paint.FontMetricsInt fm) {
                    // 段落间距
                    fm.ascent = -mParagraphMargin + mLineSpacingAdd;
                    fm.descent = 0;
                    fm.top = fm.ascent;
                    fm.bottom = fm.descent;
                }
            }, len, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Warnings and notices share handleBlock and differ only in text and background colour; both
     * use 0.75 relative text size and 10dp padding.
     */
    private void handleWarning() {
        handleBlock(Warning.class, 0xFFEA648E, 0xFFFFF0F5, 0.75f, dp2px(10));
    }

    private void handleNotice() {
        handleBlock(Notice.class, 0xFFFFA200, 0xFFFFF6DF, 0.75f, dp2px(10));
    }

    private boolean isImageUrl(String url) {
        // String.matches must match the whole URL, so the extension has to end it; matching is
        // case-sensitive, so ".PNG" or a trailing query string fails.
        return url != null &&  url.matches(".*\\.(png|jpg|jpeg|gif|bmp)$");
    }

    private int dp2px(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; 10dp at
        // density 2.75 is 27.5, which gives 28.
        return (int)(dp * mDensity + 0.5f);
    }

    /**
     * The empty classes here and below serve only as span types, letting getLast find the open tag
     * of each kind.
     */
    private static class Smile {

    }

    /**
     * href is null for a bare [url], which tells handleUrl to use the link text as the target.
     */
    private static class Url {
        public final String href;

        public Url() {
            this.href = null;
        }

        public Url(String href) {
            this.href = href;
        }
    }

    /**
     * Width and height come from [img=w,h]; 0 means no size was given.
     */
    private static class Img {
        public final int width;
        public final int height;

        public Img() {
            this.width = 0;
            this.height = 0;
        }

        public Img(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private static class Attach {

    }

    private static class Audio {

    }

    private static class Media {

    }

    private static class Quote {

    }

    private static class Warning {

    }

    private static class Notice {

    }
}
