package com.duowan.bbs.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalritra.App;
import com.dalritra.activity.MainActivity;
import com.duowan.bbs.R;

import org.robolectric.RuntimeEnvironment;

/** How the user and message screens' tests reach a screen, read it and tap on it. */
final class Views {
    private Views() {
    }

    /** The own page, as the forum tab's avatar opens it. */
    static Activity ownPage() throws Exception {
        MainActivity main = App.main();
        main.findViewById(R.id.main_tab_bbs).performClick();
        App.settle();
        main.findViewById(R.id.attention_user_avatar).performClick();
        Activity page = App.next(main);
        shows(page, "alice");
        return page;
    }

    /** Taps view {@code id} and starts the screen that opens. */
    static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return App.next(from);
    }

    /** The texts the screen shows, one shown TextView a line (trimmed). */
    static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText().toString().trim()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Waits until the screen shows {@code text} on a line of its own. */
    static void shows(Activity activity, String text) throws InterruptedException {
        try {
            App.until(text, () -> ("\n" + text(activity)).contains("\n" + text + "\n"));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in\n" + text(activity));
        }
    }

    /** The row (the nearest tappable view) that shows {@code text}. */
    static View row(Activity activity, String text) {
        View row = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no " + text, row);
        while (!row.hasOnClickListeners() && !row.isLongClickable()) row = (View) row.getParent();
        return row;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps view {@code id} of the popup shown last. */
    static void popup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
