/*
 * Tests WebViewActivity as opened from the discovery tab: the device id added to its address, the
 * 20-second load timeout with retry, pull-to-refresh, where links lead and sharing. discoveryPage,
 * webView and pull are public static helpers for other test classes. Robolectric's WebView shadow
 * loads nothing, so tests call the WebViewClient callbacks by hand and read the shadow's last
 * loaded address; time is moved with the main looper's idleFor or the system clock.
 */
package com.dalritra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalritra.App;
import com.dalritra.R;
import com.dalritra.api.WotApi;
import com.duowan.bbs.activity.ShareActivity;
import com.duowan.vhuya.FullscreenPlayerActivity;
import com.umeng.message.PushAgent;
import com.yy.hiidostatis.api.HiidoSDK;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private static final String ACTIVITY_URL = WotApi.ACTIVITY_URL;

    @Before
    public void setUp() throws Exception {
        App.standIns();
    }

    /** Opens the page behind the discovery tab's entry {@code entry} (ranking or activity_ly). */
    public static WebViewActivity discoveryPage(MainActivity main, int entry) throws Exception {
        main.findViewById(R.id.main_tab_discovery).performClick();
        // Settling lets the discovery page be shown before its entry is tapped.
        App.settle();
        main.findViewById(entry).performClick();
        WebViewActivity page = (WebViewActivity) App.next(main);
        App.settle();
        return page;
    }

    /**
     * Throws ClassCastException if the page has no WebView under web_view.
     */
    public static WebView webView(Activity page) {
        return page.findViewById(R.id.web_view);
    }

    /**
     * The user's finger drags the page down from its top and lets go; then the header's scroll
     * runs frame by frame (it reposts itself at once, which a bare idle of the paused looper never ends).
     */
    public static void pull(Activity page) {
        View frame = page.findViewById(R.id.ptr_frame_layout);
        // All events share one timestamp; only their positions drive the drag.
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Down at y 50, then 28 moves in 20-pixel steps from 60 to 600, a drag of 550 pixels.
        for (int y = 60; y <= 600; y += 20) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        for (int i = 0; i < 150; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void rankingFromDiscoveryCarriesTheDeviceId() throws Exception {
        String device = PushAgent.getInstance(RuntimeEnvironment.getApplication()).getRegistrationId();
        // A non-empty registration id makes the check on the appended device id meaningful.
        assertFalse(device.isEmpty());
        WebViewActivity page = discoveryPage(App.main(), R.id.ranking);
        assertEquals(WotApi.RANK_URL + "&wotapp_device=" + device,
                shadowOf(webView(page)).getLastLoadedUrl());
        // Opening the ranking records that stats event exactly once.
        assertEquals(Integer.valueOf(1), HiidoSDK.instance().getTimesEvents().get("0004"));
    }

    @Test
    public void aPageNotLoadedIn20SecondsShowsTheErrorAndRetryReloads() throws Exception {
        WebViewActivity page = discoveryPage(App.main(), R.id.activity_ly);
        WebView web = webView(page);
        // Starting the page by hand starts the timeout, since nothing really loads.
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        // After 19 seconds the error view is still hidden, and the 20th second shows it, so the
        // timeout is 20 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals(View.GONE, page.findViewById(R.id.ll_error_view).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_error_view).getVisibility());

        // The history now ends at another address, and retry reloads that current entry, not the
        // first address, showing the loading view.
        shadowOf(web).pushEntryToHistory("http://assets.dwstatic.com/elsewhere.html");
        page.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_loading_view).getVisibility());
        assertEquals("http://assets.dwstatic.com/elsewhere.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pullToRefreshReloadsTheShownPage() throws Exception {
        WebViewActivity page = discoveryPage(App.main(), R.id.activity_ly);
        WebView web = webView(page);
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        // Finishing the load first leaves the page in its loaded state before it is pulled.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        shadowOf(web).pushEntryToHistory(ACTIVITY_URL + "#rules");
        pull(page);
        // The refresh reloads the current history entry, fragment included.
        assertEquals(ACTIVITY_URL + "#rules", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linksGoToTheSystemThePlayerOrANewPage() throws Exception {
        WebViewActivity page = discoveryPage(App.main(), R.id.activity_ly);
        WebView web = webView(page);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // An .apk link is handed to the system as an ACTION_VIEW intent carrying the link
        // unchanged.
        client.shouldOverrideUrlLoading(web, "http://dl.example/box.apk");
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://dl.example/box.apk", intent.getDataString());

        // A player link opens the full-screen player with the id from the path; the query string
        // is dropped.
        client.shouldOverrideUrlLoading(web, "http://m.v.huya.com/sdkplay/4242?x=1");
        intent = shadowOf(page).getNextStartedActivity();
        assertEquals(FullscreenPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("4242", intent.getStringExtra(FullscreenPlayerActivity.EXTRA_VID));

        // Any other link opens a new WebViewActivity whose address gets the device id appended.
        client.shouldOverrideUrlLoading(web, "http://wotapp.duowan.com/index.php?r=m/home");
        WebViewActivity next = (WebViewActivity) App.next(page);
        App.settle();
        assertTrue(shadowOf(webView(next)).getLastLoadedUrl().startsWith("http://wotapp.duowan.com/index.php?r=m/home&wotapp_device="
                + PushAgent.getInstance(RuntimeEnvironment.getApplication()).getRegistrationId()));
    }

    @Test
    public void theShareButtonSharesThePage() throws Exception {
        WebViewActivity page = discoveryPage(App.main(), R.id.ranking);
        page.findViewById(R.id.iv_more).performClick();
        // peek leaves the intent queued, so App.next below can still start the share screen from
        // it.
        Intent intent = shadowOf(page).peekNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        // The shared address is the page's current address with "&toshare=1" added.
        assertEquals(webView(page).getUrl() + "&toshare=1", intent.getStringExtra("url"));
        assertTrue(App.next(page) instanceof ShareActivity);
    }
}
