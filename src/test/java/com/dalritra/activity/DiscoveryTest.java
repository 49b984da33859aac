/*
 * Tests the main screen's discovery tab. Its entries start FindFightingActivity or WebViewActivity
 * with the expected url extra. The custom-fighting entry sends a guest to login, but for a
 * logged-in user it opens MyPropActivity and clears the hot badge, both on screen and in
 * preferences.
 */
package com.dalritra.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dalritra.App;
import com.dalritra.R;
import com.dalritra.WotApplication;
import com.dalritra.api.WotApi;
import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    @Before
    public void setUp() throws Exception {
        App.standIns();
    }

    /**
     * Clicks the entry and describes the started intent as its short class name and url extra.
     * With no extra, concatenation gives "null", for example ".activity.FindFightingActivity
     * null".
     */
    private static String opened(MainActivity main, int entry) {
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent.getComponent().getShortClassName() + " " + intent.getStringExtra("url");
    }

    @Test
    public void entriesOpenTheSearchAndThePages() throws Exception {
        MainActivity main = App.main();
        main.findViewById(R.id.main_tab_discovery).performClick();
        App.settle();
        assertEquals(".activity.FindFightingActivity null", opened(main, R.id.find_fighting));
        assertEquals(".activity.WebViewActivity " + WotApi.RANK_URL, opened(main, R.id.ranking));
        assertEquals(".activity.WebViewActivity " + WotApi.ACTIVITY_URL, opened(main, R.id.activity_ly));
    }

    @Test
    public void customNameAsksAGuestToLogInAndClearsTheBadgeForAUser() throws Exception {
        // Set before the main screen opens, so it starts with the badge raised.
        WotApplication.setHotTxtVisibility(View.VISIBLE);
        MainActivity main = App.main();
        main.findViewById(R.id.main_tab_discovery).performClick();
        App.settle();
        // The badge exists twice: the hotTxt field and hot_txt inside main_container. Both must
        // clear.
        View[] badges = {main.hotTxt, main.findViewById(R.id.main_container).findViewById(R.id.hot_txt)};
        assertEquals(View.VISIBLE, badges[1].getVisibility());
        main.findViewById(R.id.custom_fighting_ly).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A guest's tap leaves the badge raised.
        assertEquals(View.VISIBLE, main.hotTxt.getVisibility());

        App.login("alice", "alice-pw");
        main.findViewById(R.id.custom_fighting_ly).performClick();
        assertEquals(MyPropActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, badges[0].getVisibility());
        assertEquals(View.GONE, badges[1].getVisibility());
        // The default here is VISIBLE, so only a saved GONE passes.
        assertEquals(View.GONE, AppPreferencesHelper.loadIntegerPreferenceByKey(WotApplication.IS_HOT_TXT, View.VISIBLE));
    }
}
