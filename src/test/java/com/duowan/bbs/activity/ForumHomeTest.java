package com.duowan.bbs.activity;

import static com.duowan.bbs.activity.Screen.popup;
import static com.duowan.bbs.activity.Screen.shown;
import static com.duowan.bbs.activity.Screen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritra.App;
import com.dalritra.activity.MainActivity;
import com.duowan.bbs.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForumHomeTest {

    @Before
    public void setUp() throws Exception {
        App.standIns();
    }

    /** The bbs tab of the main screen once its list shows, for a user logged in with {@code account}. */
    static MainActivity bbs(String account) throws Exception {
        App.login(account, account + "-pw");
        MainActivity main = App.main();
        main.findViewById(com.dalritra.R.id.main_tab_bbs).performClick();
        App.until("the forum's threads", () -> list(main) != null && list(main).isShown() && list(main).getChildCount() > 0);
        return main;
    }

    static RecyclerView list(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.attention_recycler_view);
    }

    static String rows(MainActivity main) throws InterruptedException {
        App.settle();
        return shown(list(main));
    }

    /** Whether {@code shown} holds {@code first}, and {@code second} after it. */
    static boolean before(String shown, String first, String second) {
        int at = shown.indexOf(first);
        return at >= 0 && at < shown.indexOf(second);
    }

    static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.attention_toolbar_title)).getText().toString();
    }

    /** The followed forum with the most prestige comes first, under the user's avatar and name. */
    @Test
    public void home() throws Exception {
        MainActivity main = bbs("alice");
        assertEquals("综合讨论", title(main));
        String rows = rows(main);
        assertTrue(rows, before(rows, "求助：怎样提高命中率", "新手上路的十条建议"));
        assertEquals("alice", ((TextView) main.findViewById(R.id.attention_username)).getText().toString());
        main.findViewById(R.id.attention_user_avatar).performClick();
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra(UserCenterActivity.UID, -1));
    }

    /** 24 h hot threads, a thread type from the content popup and a sub-forum from its popup. */
    @Test
    public void filters() throws Exception {
        MainActivity main = bbs("alice");
        View filter = main.findViewById(R.id.attention_filter);
        tap(filter, "24小时");
        String rows = rows(main);
        assertTrue(rows, before(rows, "新手上路的十条建议", "求助：怎样提高命中率"));
        tap(filter, "全部");
        tap(filter, "更多");
        assertEquals("[内容][全部][精华][推荐][求助][心得][排序][按回复时间][按发帖时间]", shown(popup()));
        tap(popup(), "求助");
        rows = rows(main);
        assertTrue(rows, rows.contains("求助：怎样提高命中率") && !rows.contains("新手上路的十条建议"));
        tap(filter, "子版块");
        tap(popup(), "攻略");
        assertTrue(rows(main).contains("攻略汇总"));
    }

    static void touch(View v, long down, int action, float dy) {
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 10, v.getHeight() / 2f + dy, 0));
    }

    /** The finger put down on {@code v} at {@code down} moves by {@code dy} every 50 ms. */
    static void moves(View v, long down, int steps, int dy) {
        for (int i = 1; i <= steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            touch(v, down, MotionEvent.ACTION_MOVE, i * dy);
        }
    }

    static void drag(View v, int steps, int dy) {
        long down = SystemClock.uptimeMillis();
        touch(v, down, MotionEvent.ACTION_DOWN, 0);
        moves(v, down, steps, dy);
        touch(v, down, MotionEvent.ACTION_UP, steps * dy);
    }

    /** Pulls {@code layout} down until it refreshes. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        drag(layout, 10, 60);
        assertTrue("not refreshing", layout.isRefreshing());
        // Robolectric runs view animations without View.onAnimationEnd, which the spinner's refresh waits for
        for (int i = 0; i < layout.getChildCount(); i++) {
            View spinner = layout.getChildAt(i);
            if (spinner instanceof ImageView) spinner.getClass().getMethod("onAnimationEnd").invoke(spinner);
        }
    }

    /** The game picker switches to the other followed forum, whose list takes another order, pages on and refreshes. */
    @Test
    public void gamePicker() throws Exception {
        MainActivity main = bbs("alice");
        main.findViewById(R.id.attention_toolbar_title).performClick();
        assertEquals("[综合讨论][新手问答]", shown(popup()));
        tap(popup(), "新手问答");
        assertEquals("新手问答", title(main));
        assertTrue(before(rows(main), "灌水 6", "第一次来报到"));
        tap(main.findViewById(R.id.attention_filter), "更多");
        tap(popup(), "按发帖时间");
        assertTrue(before(rows(main), "第一次来报到", "灌水 24"));
        RecyclerView list = list(main);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(rows(main).contains("训练日记"));
        list.smoothScrollToPosition(0);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.attention_container);
        App.settle();
        pull(refresh);
        App.until("refreshed", () -> !refresh.isRefreshing());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(!rows(main).contains("训练日记"));
    }

    /** A sustained fast upward scroll shows the back-to-top tip; tapping the current tab goes back to the top. */
    @Test
    public void backToTop() throws Exception {
        MainActivity main = bbs("alice");
        main.findViewById(R.id.attention_toolbar_title).performClick();
        tap(popup(), "新手问答");
        RecyclerView list = list(main);
        App.until("the list", () -> shown(list).contains("灌水 6"));
        list.scrollToPosition(list.getAdapter().getItemCount() - 2);
        App.settle();
        View tip = main.findViewById(R.id.attention_tips_back_to_top);
        // a flick up, caught again while the list still flies, then a slow drag up for over 3 s
        long[] grab = {0};
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView r, int dx, int dy) {
                if (grab[0] == 0 && r.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                    grab[0] = SystemClock.uptimeMillis();
                    r.post(() -> touch(r, grab[0], MotionEvent.ACTION_DOWN, 0));
                }
            }
        });
        drag(list, 10, 30);
        App.until("the list caught", () -> grab[0] != 0);
        moves(list, grab[0], 70, 10);
        assertTrue(tip.isShown());
        assertTrue(!shown(list).contains("灌水 6"));
        tap(main.findViewById(R.id.attention_filter), "全部");
        assertTrue(rows(main).contains("灌水 6"));
    }
}
