/*
 * Checks how a Umeng custom push message acts on the main screen. For a guest it shows no badge.
 * For a logged-in user it shows the hot badge and saves its visibility in preferences. A second
 * test checks that logging in binds the app's device id to the user on the stub server.
 */
package com.dalritra;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dalritra.activity.MainActivity;
import com.dalritra.stubs.WotServer;
import com.duowan.bbs.AppPreferencesHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Umeng's custom push message raises the hot badge on the main screen's discovery tab; its
 * registration id is bound to the user logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Before
    public void setUp() throws Exception {
        App.standIns();
    }

    /**
     * Delivers an empty UMessage, then lets the main looper run its handling.
     */
    private static void push() throws InterruptedException {
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliverCustomMessage(new UMessage());
        App.settle();
    }

    @Test
    public void aCustomPushRaisesAndSavesTheBadgeForALoggedInUserOnly() throws Exception {
        MainActivity main = App.main();
        push();
        assertEquals(View.GONE, main.hotTxt.getVisibility());
        // The default is GONE, so this also passes when nothing was saved.
        assertEquals(View.GONE, AppPreferencesHelper.loadIntegerPreferenceByKey(WotApplication.IS_HOT_TXT, View.GONE));

        App.login("alice", "alice-pw");
        // Opens the discovery tab so that the badge inside main_container exists to be checked.
        main.findViewById(R.id.main_tab_discovery).performClick();
        App.settle();
        push();
        assertEquals(View.VISIBLE, main.hotTxt.getVisibility());
        assertEquals(View.VISIBLE, AppPreferencesHelper.loadIntegerPreferenceByKey(WotApplication.IS_HOT_TXT, View.GONE));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_container).findViewById(R.id.hot_txt).getVisibility());
    }

    @Test
    public void theRegistrationIdIsBoundToTheUserLoggedIn() throws Exception {
        App.main();
        App.login("alice", "alice-pw");
        // Waits until WotServer records the app's wotapp_device for alice's uid, 9001.
        App.until("alice's device", () -> WotApplication.wotapp_device.equals(WotServer.device(9001)));
    }
}
