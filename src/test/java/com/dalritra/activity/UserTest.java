/*
 * Tests the user tab for a guest, an unbound user (carol), a bound user (alice) and bob's avatar,
 * plus the level screen opened from the home tab. meTab() opens the main screen, taps the user tab
 * and returns the view of the fragment tagged userFragment. text() turns several views into one
 * ';'-joined string with '-' for any view that is not visible, so one assertion covers both what
 * is shown and what is hidden.
 */
package com.dalritra.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalritra.App;
import com.dalritra.R;
import com.duowan.bbs.login.LoginActivity;
import com.duowan.bbs.login.LoginController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Before
    public void setUp() throws Exception {
        App.standIns();
    }

    /** The me tab's page (the home tab has views of the same ids). */
    private static View meTab() throws Exception {
        MainActivity main = App.main();
        main.findViewById(R.id.main_tab_user).performClick();
        App.settle();
        return main.getSupportFragmentManager().findFragmentByTag("userFragment").getView();
    }

    private static String text(View screen, int... ids) {
        String s = "";
        for (int id : ids) {
            View v = screen.findViewById(id);
            // GONE and INVISIBLE views both become '-', and only visible views are cast to
            // TextView.
            s += (v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() : "-") + ";";
        }
        return s;
    }

    @Test
    public void aGuestIsAskedToLogInAndAnUnboundUserToBind() throws Exception {
        View me = meTab();
        // The fragment's view was inflated with the activity as its context, so this gives the
        // main screen whose started activities are checked.
        MainActivity main = (MainActivity) me.getContext();
        assertEquals("-;未登录;未登录，无法显示战绩;", text(me, R.id.user_name_txt, R.id.server_name_txt, R.id.error_txt));
        assertEquals(View.GONE, me.findViewById(R.id.user_view_pager).getVisibility());
        // A guest tapping the error text starts LoginActivity.
        me.findViewById(R.id.error_txt).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        App.login("carol", "carol-pw");
        // The tab is read again after the login, so the next assertion sees carol's state.
        me = meTab();
        main = (MainActivity) me.getContext();
        assertEquals("carol;未绑定;未绑定，无法显示战绩;", text(me, R.id.user_name_txt, R.id.server_name_txt, R.id.error_txt));
        // For an unbound user the server name is a link to the binding page, which loads a local
        // asset.
        me.findViewById(R.id.server_name_txt).performClick();
        Activity binding = App.next(main);
        assertEquals("file:///android_asset/binding.html", shadowOf((WebView) binding.findViewById(R.id.webtop_webView)).getLastLoadedUrl());
    }

    @Test
    public void aBoundUserSeesHisPlayerHisPagesAndSettings() throws Exception {
        App.login("alice", "alice-pw");
        View me = meTab();
        // For a bound user the power figure shows, and the card name and error text stay hidden.
        assertEquals("钢铁洪流;南方电信区;1650;-;-;", text(me, R.id.user_name_txt, R.id.server_name_txt, R.id.fighting_txt1,
                R.id.wzk_name_txt, R.id.error_txt));
        // Alice's zone is 0; the searched player in FindFightingTest had zone 1.
        String q = "&pn=钢铁洪流&zone=0&wotapp_device=";
        assertEquals("战绩 http://app.example/index.php?r=m/home" + q + "\n能力 http://app.example/index.php?r=m/tanksAbility" + q
                + "\n数据 http://app.example/index.php?r=m/BattleData" + q + "\n",
                FindFightingTest.pages(me, R.id.user_channel_scroll_list, R.id.user_view_pager)
                        .replaceAll("device=\\S*", "device="));
        me.findViewById(R.id.user_setting).performClick();
        // Settings is started for a result, the same request that SettingTest's open() reads.
        assertEquals(SettingActivity.class.getName(), shadowOf((Activity) me.getContext()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theLookFollowsTheUserLoggedIn() throws Exception {
        App.login("bob", "bob-pw");
        View me = meTab();
        View women = me.findViewById(R.id.iv_avatar_women);
        // Bob's player has the female avatar.
        App.until("bob's look", () -> women.getVisibility() == View.VISIBLE);
        LoginController.getInstance().logout();
        // Checked right after logout without waiting, so hiding the avatar happens during the
        // logout itself.
        assertEquals(View.GONE, women.getVisibility());
        App.login("alice", "alice-pw");
        App.until("alice's player", () -> text(me, R.id.user_name_txt).equals("钢铁洪流;"));
        // Alice's player shows no female avatar once loaded.
        assertEquals(View.GONE, women.getVisibility());
    }

    @Test
    public void myLevelShowsLevelPointsAndTasks() throws Exception {
        App.login("alice", "alice-pw");
        MainActivity main = App.main();
        main.findViewById(R.id.signin_lv_txt).performClick();
        Activity level = App.next(main);
        // Waits for two separate replies: the video task text filled in and the points info naming
        // the 20 still needed.
        App.until("the level's replies", () -> ((TextView) level.findViewById(R.id.video_renwu_txt)).getText().length() > 0
                && ((TextView) level.findViewById(R.id.jifen_info_txt)).getText().toString().contains("需要20"));
        assertEquals("钢铁洪流;等级：lv2;经验值280;已连续签到3天;LV2;LV3;今天已获得14经验值 到下一级需要20经验值;"
                        + "(未完成);4/10;(已完成);(连续签到最高每日5经验值) +0;(最高10经验值/天) +4;(最高10经验值/天) +10;",
                text(level.getWindow().getDecorView(), R.id.user_name_txt, R.id.lv_txt, R.id.jifen_txt, R.id.signin_txt, R.id.current_lv_txt, R.id.next_lv_txt,
                        R.id.jifen_info_txt, R.id.signin_renwu_txt, R.id.wenzhang_renwu_txt, R.id.video_renwu_txt,
                        R.id.meiri_signin_txt, R.id.exp_txt1, R.id.exp_txt2));
        ProgressBar bar = (ProgressBar) level.findViewById(R.id.jifen_progressbar);
        // The bar's maximum is the points needed for the next level: 280 gained plus 20 still
        // needed gives 300.
        assertEquals("280/300", bar.getProgress() + "/" + bar.getMax());
    }
}
