/*
 * Copies a string to the system clipboard, using the legacy text clipboard below Honeycomb and the
 * ClipData-based clipboard from Honeycomb on.
 */
package com.duowan.bbs.util;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

public class ClipboardUtil {
    public static void copyToClipboard(Context context, String thread) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(thread);
        } else {
            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The label "thread" only describes the clip; the copied text is always the argument.
            ClipData clipData = ClipData.newPlainText("thread", thread);
            clipboardManager.setPrimaryClip(clipData);
        }
    }
}
