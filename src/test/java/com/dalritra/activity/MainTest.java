/*
 * Tests of MainActivity's bottom tabs, the forum tab's reaction to logins and the home tab's daily
 * sign-in. click, shown and text are package-level helpers that SettingTest imports as well. Every
 * tap goes through click, which settles the main looper so assertions see the screen after posted
 * work has run.
 */
package com.dalritra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalritra.App;
import com.dalritra.R;
import com.dalritra.api.WotApi;
import com.duowan.bbs.login.LoginController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs and the home tab's header and sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() throws Exception {
        App.standIns();
    }

    static void click(Activity screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        App.settle();
    }

    /**
     * isShown is true only when the view and all its ancestors are visible and attached, and a
     * missing id counts as hidden, so a tab whose page is not there yet reads as false.
     */
    static boolean shown(Activity screen, int id) {
        View v = screen.findViewById(id);
        return v != null && v.isShown();
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTabShowsItsPage() throws Exception {
        MainActivity main = App.main();
        assertTrue(shown(main, R.id.home_view_pager));
        // The home tab's WebView loads the information address, possibly with a query appended,
        // hence startsWith.
        assertTrue(shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl().startsWith(WotApi.INFORMATION_URL));
        click(main, R.id.main_tab_bbs);
        assertTrue(shown(main, R.id.square_recycler_view));
        assertFalse(shown(main, R.id.home_view_pager));
        click(main, R.id.main_tab_discovery);
        assertTrue(shown(main, R.id.find_fighting));
        // The discovery and user tabs each have their own back control, and both return to the
        // home pager while hiding their own page.
        click(main, R.id.discovery_back);
        assertTrue(shown(main, R.id.home_view_pager));
        assertFalse(shown(main, R.id.find_fighting));
        click(main, R.id.main_tab_user);
        assertTrue(shown(main, R.id.user_setting));
        click(main, R.id.user_back);
        assertTrue(shown(main, R.id.home_view_pager));
        assertFalse(shown(main, R.id.user_setting));
    }

    @Test
    public void theForumTabShowsAUsersForumsOnceHeLogsIn() throws Exception {
        MainActivity main = App.main();
        click(main, R.id.main_tab_bbs);
        assertTrue(shown(main, R.id.square_recycler_view));
        // The login happens while the forum tab is already shown, so its switch to the
        // followed-forums list is a reaction to the login, not to a tab tap.
        App.login("alice", "alice-pw");
        App.until("alice's forums", () -> shown(main, R.id.attention_recycler_view)
                && text(main, R.id.attention_username).equals("alice"));
    }

    /** The users change while another tab is shown; the forum tab then shows the new user's forum. */
    @Test
    public void theForumTabFollowsAChangeOfUser() throws Exception {
        App.login("alice", "alice-pw");
        MainActivity main = App.main();
        click(main, R.id.main_tab_bbs);
        App.until("alice's forum", () -> text(main, R.id.attention_toolbar_title).equals("综合讨论"));
        click(main, R.id.main_tab_home);
        // Alice is logged out and carol logged in while the home tab is shown; reopening the forum
        // tab must then show carol's forum title instead of alice's.
        LoginController.getInstance().logout();
        App.login("carol", "carol-pw");
        click(main, R.id.main_tab_bbs);
        App.until("carol's forum", () -> text(main, R.id.attention_toolbar_title).equals("视频分享"));
    }

    @Test
    public void homeSignsInOnceADay() throws Exception {
        App.login("alice", "alice-pw");
        MainActivity main = App.main();
        App.until("alice's player", () -> text(main, R.id.user_name_txt).equals("钢铁洪流"));
        // Alice's level is read before any sign-in, and the success layout starts hidden.
        assertEquals("Lv2", text(main, R.id.signin_lv_txt));
        assertFalse(shown(main, R.id.signin_success_ly));

        assertEquals("已签到4天", signIn(main));

        // A second tap on the same day produces only the refusal toast.
        click(main, R.id.signin_ly);
        App.until("the refusal", () -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A user with no player has a level and signs in as well. */
    @Test
    public void homeSignsInAUserWithNoPlayer() throws Exception {
        App.login("carol", "carol-pw");
        MainActivity main = App.main();
        App.until("carol's level", () -> text(main, R.id.signin_lv_txt).equals("Lv1"));
        assertEquals("已签到1天", signIn(main));
    }

    /** Taps the home tab's sign-in; what it shows once signed. */
    static String signIn(MainActivity main) throws InterruptedException {
        click(main, R.id.signin_ly);
        // Waits until the success layout becomes visible, then returns its text.
        App.until("the sign-in", () -> shown(main, R.id.signin_success_ly));
        return text(main, R.id.signin_success_txt);
    }
}
