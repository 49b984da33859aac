/*
 * Tests the settings screen as alice reaches it from the user tab, using MainTest's click and text
 * helpers. setUp logs alice in and opens the user tab, and open() taps the settings entry, checks
 * it was started for result with request code 100, then starts SettingActivity itself from the
 * recorded intent, since Robolectric only records started intents. Each call of open() builds a
 * new instance, so a second call shows what the switches read back after a change. page() opens a
 * row's page and returns the address its WebView loaded.
 */
package com.dalritra.activity;

import static com.dalritra.activity.MainTest.click;
import static com.dalritra.activity.MainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ToggleButton;

import com.dalritra.App;
import com.dalritra.BuildConfig;
import com.dalritra.R;
import com.dalritra.api.WotApi;
import com.duowan.bbs.activity.AttentionActivity;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, as alice opens it from the user tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * Set fresh by setUp for each test; the settings screens are opened from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        App.standIns();
        App.login("alice", "alice-pw");
        main = App.main();
        click(main, R.id.main_tab_user);
    }

    private SettingActivity open() throws InterruptedException {
        click(main, R.id.user_setting);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        SettingActivity settings = App.start(SettingActivity.class, started.intent);
        App.settle();
        return settings;
    }

    /**
     * The WebView id is a parameter because the binding page uses webtop_webView while the other
     * pages use web_view.
     */
    private static String page(Activity from, int row, int webView) throws Exception {
        click(from, row);
        Activity page = App.next(from);
        App.settle();
        return shadowOf((WebView) page.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void theSwitchesAreStored() throws Exception {
        SettingActivity settings = open();
        ToggleButton autoUse = (ToggleButton) settings.findViewById(R.id.btn_wzk_setting);
        // Auto-use starts unchecked until alice's stored settings arrive, which check it.
        App.until("alice's settings", () -> autoUse.isChecked());
        autoUse.performClick();
        App.until("the reply", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));

        // The new instance shows auto-use off after the change, while the show switch stays on.
        SettingActivity again = open();
        assertFalse(((ToggleButton) again.findViewById(R.id.btn_wzk_setting)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.btn_wzkshow_setting)).isChecked());
    }

    @Test
    public void aRefusedSwitchGoesBack() throws Exception {
        // Logging out before opening makes any switch change be refused, and the switch returns to
        // unchecked.
        LoginController.getInstance().logout();
        ToggleButton show = (ToggleButton) open().findViewById(R.id.btn_wzkshow_setting);
        show.performClick();
        App.until("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(show.isChecked());
    }

    @Test
    public void theRowsOpenTheirPages() throws Exception {
        SettingActivity settings = open();
        assertEquals(BuildConfig.VERSION_NAME, text(settings, R.id.tv_version));
        // The binding row loads its address exactly, while the other two pages may have a query
        // appended.
        assertEquals(WotApi.BINGDING_URL, page(settings, R.id.binding_ly, R.id.webtop_webView));
        assertTrue(page(settings, R.id.mzid_ly, R.id.web_view).startsWith(WotApi.MZ_ID));
        assertTrue(page(settings, R.id.mzsm_ly, R.id.web_view).startsWith(WotApi.MZSM));

        click(settings, R.id.feedback_ly);
        // Feedback opens the forum screen, whose title names the feedback forum.
        AttentionActivity feedback = (AttentionActivity) App.next(settings);
        App.until("the feedback forum", () -> text(feedback, R.id.attention_toolbar_title).equals("意见反馈"));
    }

    @Test
    public void logOutReturnsToTheUserTab() throws Exception {
        SettingActivity settings = open();
        // Logging out ends alice's session, finishes settings with RESULT_OK for request 100, and
        // leaves the user tab showing its not-logged-in error.
        click(settings, R.id.loginout_ly);
        assertFalse(LoginStatus.getLoginUser().isLogin());
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(text(main, R.id.error_txt).startsWith("未登录"));
    }
}
