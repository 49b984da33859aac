/*
 * Builds toasts from the app's own toast layout. Each shorter overload resolves resource text or
 * fills in icon 0, then hands off to the four-argument form. That form inflates the layout, sets
 * the text and the icon, and applies the duration. The toast comes back unshown, so the caller
 * must call show().
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.R;

/**
 * A toast in the app's own look, optionally with an icon above the text. An icon of 0 shows
 * none.
 */
public class AppToast {
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return makeText(context, text, 0, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getText(resId), 0, duration);
    }

    public static Toast makeText(Context context, int resId, int iconResId, int duration) {
        return makeText(context, context.getText(resId), iconResId, duration);
    }

    public static Toast makeText(Context context, CharSequence text, int iconResId, int duration) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_toast_text);
        textView.setText(text);
        // The icon goes in the top slot, above the text.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
