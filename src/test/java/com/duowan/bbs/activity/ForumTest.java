/*
 * Tests forum pages: how a guest reaches them from the square, following, the daily sign-in, the
 * sign-in calendar and recommended forums for a user who follows none. `fromSquare` taps a forum's
 * name in the guest's square and waits for the forum screen's list. `bubble` finds the selection
 * part of a recommended forum's bubble. Checks read the screens' texts through `Screen.shown` and
 * the popups through `Screen.popup`.
 */
package com.duowan.bbs.activity;

import static com.duowan.bbs.activity.ForumHomeTest.bbs;
import static com.duowan.bbs.activity.Screen.popup;
import static com.duowan.bbs.activity.Screen.shown;
import static com.duowan.bbs.activity.Screen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalritra.App;
import com.dalritra.activity.MainActivity;
import com.duowan.bbs.R;
import com.duowan.bbs.bean.URLs;
import com.duowan.bbs.login.LoginActivity;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test. Tests start as a guest unless they log in.
        App.standIns();
    }

    /** A guest's bbs tab is the square; a forum tapped there opens on its own screen. */
    static Activity fromSquare(String forum) throws Exception {
        MainActivity main = App.main();
        main.findViewById(com.dalritra.R.id.main_tab_bbs).performClick();
        // Waits until the square lists the forum, since it loads after the tab switch.
        App.until("the square", () -> shown(main.findViewById(com.dalritra.R.id.main_container)).contains(forum));
        tap(main.findViewById(com.dalritra.R.id.main_container), forum);
        // The tap starts a separate forum screen, which becomes the test's screen.
        Activity forumScreen = App.next(main);
        // The forum is ready once its thread list shows any text.
        App.until("the forum", () -> shown(forumScreen.findViewById(R.id.attention_recycler_view)).length() > 0);
        return forumScreen;
    }

    @Test
    public void guestOpensForumFromSquare() throws Exception {
        Activity forum = fromSquare("意见反馈");
        assertTrue(forum instanceof AttentionActivity);
        assertEquals("意见反馈", ((TextView) forum.findViewById(R.id.attention_toolbar_title)).getText().toString());
        // The feedback forum lists this thread.
        assertTrue(shown(forum.findViewById(R.id.attention_recycler_view)).contains("建议增加夜间模式"));
    }

    /** A forum of sub-forums only opens its main board, under that board's banner. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco decodes with the real BitmapFactory
    public void subforumOnlyOpensItsMainBoard() throws Exception {
        // This forum has sub-forums, and the test expects to land in its main board.
        Activity forum = fromSquare("坦克百科");
        App.until("the main board", () -> shown(forum.findViewById(R.id.attention_recycler_view)).contains("攻略汇总"));
        forum.findViewById(R.id.attention_header_image).onVisibilityAggregated(true); // Robolectric's windows stay GONE, which keeps Fresco from loading
        // The banner counts as loaded once Fresco holds its bitmap in memory.
        App.until("the banner", () -> Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse("http://att.bbs.forum.example/forum/banner/6.png")));
    }

    /** Following asks a guest to log in first; afterwards the forum is among the user's own. */
    @Test
    public void follow() throws Exception {
        Activity forum = fromSquare("视频分享");
        forum.findViewById(R.id.attention_header_attention).performClick();
        // A guest's follow tap must start the login screen. The loop polls until that intent
        // appears.
        App.until("the login screen", () -> {
            android.content.Intent next = shadowOf(forum).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
        // After logging in, the same forum screen is tapped again, now as alice.
        App.login("alice", "alice-pw");
        forum.findViewById(R.id.attention_header_attention).performClick();
        // The level bar appears in the header only for a followed forum, so its visibility marks
        // success.
        App.until("followed", () -> forum.findViewById(R.id.attention_header_level).getVisibility() == View.VISIBLE);
        MainActivity main = bbs("alice");
        main.findViewById(R.id.attention_toolbar_title).performClick();
        // The newly followed forum joins the game picker after alice's two earlier ones.
        assertEquals("[综合讨论][新手问答][视频分享]", shown(popup()));
    }

    /** The daily sign-in marks the forum signed and moves its level bar on. */
    @Test
    public void signIn() throws Exception {
        MainActivity main = bbs("alice");
        ProgressBar level = (ProgressBar) main.findViewById(R.id.attention_header_level_progress_bar);
        // Alice's level bar in her first forum starts at 37.
        assertEquals(37, level.getProgress());
        main.findViewById(R.id.attention_header_sign).performClick();
        App.until("signed", () -> "已签到".equals(((TextView) main.findViewById(R.id.attention_header_sign_text)).getText().toString()));
        // Lets the sign-in's remaining updates run before the bar is read.
        App.settle();
        // Signing in raises the bar from 37 to 50.
        assertEquals(50, level.getProgress());
        main.findViewById(R.id.attention_toolbar_title).performClick();
        // The game picker marks the forum as signed in its row.
        assertEquals(View.VISIBLE, popup().findViewById(R.id.attention_popup_game_table_cell_sign_status).getVisibility());
    }

    @Test
    public void signCalendar() throws Exception {
        MainActivity main = bbs("alice");
        main.findViewById(R.id.attention_header_calendar).performClick();
        Activity page = App.next(main);
        // The calendar opens as a web page at the fixed sign-in calendar address.
        assertEquals(URLs.SIGN_CALENDAR, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("签到日历", ((TextView) page.findViewById(R.id.web_toolbar_title)).getText().toString());
    }

    /** A user who follows no forum picks some from the recommended ones and gets the first one's threads. */
    @Test
    public void recommend() throws Exception {
        // erin follows no forum, so her bbs tab shows recommended forums instead of a thread list.
        App.login("erin", "erin-pw");
        MainActivity main = App.main();
        main.findViewById(com.dalritra.R.id.main_tab_bbs).performClick();
        View page = main.findViewById(com.dalritra.R.id.main_container);
        App.until("the recommended forums", () -> shown(page).contains("视频分享"));
        // Selects two recommended forums by their bubbles before following them together.
        bubble(page, "新手问答").performClick();
        bubble(page, "视频分享").performClick();
        tap(page, "关注");
        App.until("the first followed forum", () -> shown(page).contains("第一次来报到"));
        // The first forum picked, not the second, becomes the shown forum.
        assertEquals("新手问答", ((TextView) main.findViewById(R.id.attention_toolbar_title)).getText().toString());
        main.findViewById(R.id.attention_toolbar_title).performClick();
        assertEquals("[新手问答][视频分享]", shown(popup()));
    }

    static View bubble(View page, String forum) {
        // Looks only among the bubbles in `fl_forums`, so texts elsewhere on the page cannot
        // match.
        View forums = page.findViewById(R.id.fl_forums);
        for (int i = 0; i < ((android.view.ViewGroup) forums).getChildCount(); i++) {
            View bubble = ((android.view.ViewGroup) forums).getChildAt(i);
            // A bubble matches when everything it shows is exactly the forum's name; a bubble
            // showing only "视频分享" reads "[视频分享]". The part returned is the one that toggles the
            // selection.
            if (shown(bubble).equals("[" + forum + "]")) return bubble.findViewById(R.id.fl_selection);
        }
        // Fails the test when no bubble shows that forum.
        throw new AssertionError("no bubble " + forum);
    }
}
