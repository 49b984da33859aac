/*
 * Holds the helper types used by the BBCode converter: a clickable span that forwards taps on
 * links, images, attachments and media to a listener along with a type string, the listener
 * interfaces, the attachment record the converter looks up by id, and a text normaliser.
 */
package com.duowan.bbs.util.bbcode;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class BBCodeUtils {

    public static class UrlSpan extends ClickableSpan {
        private final String mUrl;
        private final String mType;
        private final OnUrlClickListener mOnUrlClickListener;

        public UrlSpan(String url, OnUrlClickListener onUrlClickListener) {
            this(url, null, onUrlClickListener);
        }

        public UrlSpan(String url, String type, OnUrlClickListener onUrlClickListener) {
            this.mUrl = url;
            this.mType = type;
            this.mOnUrlClickListener = onUrlClickListener;
        }

        public String getUrl() {
            return mUrl;
        }

        @Override
        public void onClick(View widget) {
            // With no listener, a tap does nothing.
            if (mOnUrlClickListener != null) {
                mOnUrlClickListener.onClick(mUrl, mType);
            }
        }

        /**
         * This is not a ClickableSpan callback. It acts only when the listener also implements
         * OnUrlClickListener2, and it passes the URL without the type.
         */
        public void onLongClick(View widget) {
            if (mOnUrlClickListener != null && mOnUrlClickListener instanceof OnUrlClickListener2) {
                ((OnUrlClickListener2) mOnUrlClickListener).onLongClick(mUrl);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets only the colour, skipping ClickableSpan's default underline, so links show in
            // link colour with no underline.
            ds.setColor(ds.linkColor);
        }
    }

    public interface OnUrlClickListener {
        void onClick(String url, String type); // type = "url", "attach", "img", "media"
    }

    public interface OnUrlClickListener2 extends OnUrlClickListener {
        void onLongClick(String url);
    }

    public static class Attachment {
        public String id;
        public String url;
        public int width;
        public int height;
    }

    /**
     * Collapses runs of ASCII spaces, ideographic spaces and U+FFFC to one space, trims the ends,
     * strips spaces around newlines, and caps newline runs at two; "a  \n\n\n b" becomes "a\n\nb".
     */
    public static String formatText(String text) {
        return text.replaceAll("[ 　\uFFFC]+", " ").replaceAll("^\\s+|\\s+$", "")
                .replaceAll(" *\n *", "\n").replaceAll("\n{3,}", "\n\n");
    }
}
