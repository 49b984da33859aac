/*
 * Checks that the login screen's register and forgot-password links open WebActivity with the
 * expected address and a toolbar title from a string resource. assertShows takes whatever activity
 * the login screen started last, so each click must be followed by its check before the next
 * click.
 */
package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalritra.App;
import com.duowan.bbs.R;
import com.duowan.bbs.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The forum's links to web pages open them in WebActivity, under the link's title. (Inside this app
 * isDalriTra() hides the sign calendar's entries and the forum's news and video tabs.)
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    @Before
    public void setUp() throws Exception {
        App.standIns();
    }

    /**
     * The address is read from the shadow WebView's last loaded URL, so nothing is fetched. The
     * title is compared with the resource string, not with a literal.
     */
    private static void assertShows(Activity from, String url, int title) throws Exception {
        WebActivity web = (WebActivity) App.next(from);
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(web.getString(title), ((TextView) web.findViewById(R.id.web_toolbar_title)).getText().toString());
    }

    @Test
    public void registerAndForgotPasswordFromTheLoginScreen() throws Exception {
        LoginActivity login = App.start(LoginActivity.class, LoginActivity.getLoginIntent(RuntimeEnvironment.getApplication()));
        login.findViewById(R.id.tv_register).performClick();
        assertShows(login, "https://zc.yy.com/reg/wap/reg4Wap.do?appid=5031&mode=wap&action=2", R.string.register);
        login.findViewById(R.id.tv_forget_password).performClick();
        assertShows(login, "https://aq.yy.com/p/pwd/fgt/m/index.do", R.string.forget_password);
    }
}
