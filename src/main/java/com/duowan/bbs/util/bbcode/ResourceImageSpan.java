package com.duowan.bbs.util.bbcode;

import android.content.Context;
import android.text.style.ImageSpan;

/**
 * Shows a drawable resource in place of its text, sitting on the baseline.
 */
class ResourceImageSpan extends ImageSpan {
    public ResourceImageSpan(Context context, int resourceId) {
        super(context, resourceId, ALIGN_BASELINE);
    }
}
