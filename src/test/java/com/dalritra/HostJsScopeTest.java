/*
 * Tests the bridge that a WebView page reaches as window.HostApp by handing prompt messages
 * straight to the page's WebChromeClient. Each test opens the page behind the ranking entry, sends
 * one or more calls through call, then checks what the app did: a screen it started, a dialog,
 * pull-to-refresh, the home screen's data, a counted event or a callback loaded into another page.
 * setUp resets the stub servers, the login and the event bus before every test.
 */
package com.dalritra;

import static com.dalritra.activity.WebViewTest.discoveryPage;
import static com.dalritra.activity.WebViewTest.pull;
import static com.dalritra.activity.WebViewTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalritra.activity.MainActivity;
import com.dalritra.activity.PlayerInfoActivity;
import com.dalritra.activity.WebViewActivity;
import com.duowan.bbs.login.LoginActivity;
import com.umeng.message.PushAgent;
import com.yy.hiidostatis.api.HiidoSDK;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A page's calls to window.HostApp, as the bridge's injected script sends them through prompt(). */
@RunWith(RobolectricTestRunner.class)
public class HostJsScopeTest {
    /**
     * Set by openRanking and shared by the calls and checks within one test.
     */
    private WebViewActivity page;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        App.standIns();
    }

    private void openRanking(MainActivity main) throws Exception {
        page = discoveryPage(main, R.id.ranking);
        web = webView(page);
    }

    /** HostApp.method(args...): a function argument is given as the index the script keeps it under. */
    private static void call(WebView web, String method, Object... args) throws Exception {
        // One JavaScript type per argument. A String is "string", a Boolean is "boolean", and
        // anything else, such as an Integer index, is "function". For example, ("signed", 0) gives
        // ["string","function"].
        JSONArray types = new JSONArray();
        for (Object arg : args) {
            types.put(arg instanceof String ? "string" : arg instanceof Boolean ? "boolean" : "function");
        }
        JSONObject message = new JSONObject().put("method", method).put("types", types).put("args", new JSONArray(args));
        // The confirm callback does nothing. The bridge writes its JSON answer into this result,
        // and getStringResult reads it back.
        JsPromptResult result = new JsPromptResult(r -> { });
        // onJsPrompt must return true, meaning the client took the prompt as a bridge call. The
        // default value passed is empty.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), message.toString(), "", result));
        // The whole answer is the failure message, so a code other than 200 shows what the bridge
        // replied.
        assertEquals(result.getStringResult(), 200, new JSONObject(result.getStringResult()).getInt("code"));
    }

    @Test
    public void openShowsAnotherPage() throws Exception {
        openRanking(App.main());
        // The URL, the title and then two boolean flags.
        call(web, "open", "http://wotapp.example/index.php?r=m/tankList", "坦克", true, false);
        WebViewActivity next = (WebViewActivity) App.next(page);
        App.settle();
        // The new page loads the URL with wotapp_device appended after "&", because the URL
        // already has a query. Its value is the push registration id.
        assertEquals("http://wotapp.example/index.php?r=m/tankList&wotapp_device="
                + PushAgent.getInstance(RuntimeEnvironment.getApplication()).getRegistrationId(), shadowOf(webView(next)).getLastLoadedUrl());
        assertEquals("坦克", ((TextView) next.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void openPlayerInfoShowsThePlayersProfile() throws Exception {
        openRanking(App.main());
        call(web, "openPlayerInfo", "钢铁玫瑰", "1");
        PlayerInfoActivity profile = (PlayerInfoActivity) App.next(page);
        // The fighting value 1320 comes from the stub server's data, so the test waits for that
        // load before checking the name.
        App.until("the player's fighting", () -> "1320".equals(((TextView) profile.findViewById(R.id.fighting_txt)).getText().toString()));
        assertEquals("钢铁玫瑰", ((TextView) profile.findViewById(R.id.player_name_txt)).getText().toString());
    }

    @Test
    public void loginAlertAndGoBack() throws Exception {
        openRanking(App.main());
        call(web, "login");
        // login only starts LoginActivity. It is checked here and not run.
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        call(web, "alert", "活动已结束");
        // alert shows an AlertDialog that carries the given message.
        assertEquals("活动已结束", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        call(web, "goBack");
        // goBack finishes the page itself.
        assertTrue(page.isFinishing());
    }

    @Test
    public void openBBSLeavesThePageForTheForumTab() throws Exception {
        MainActivity main = App.main();
        openRanking(main);
        call(web, "openBBS");
        // Lets the main screen handle the switch before the tab is checked.
        App.settle();
        assertTrue(page.isFinishing());
        assertTrue(main.findViewById(R.id.main_tab_bbs).isSelected());
    }

    @Test
    public void onRefreshAndOffRefreshTurnPullToRefreshOnAndOff() throws Exception {
        openRanking(App.main());
        String first = shadowOf(web).getLastLoadedUrl();
        // Makes the current history entry differ from the last loaded URL, so a pull that reloads
        // shows up as a change in getLastLoadedUrl.
        shadowOf(web).pushEntryToHistory(first + "#month");
        // Before onRefresh, the pull loads nothing.
        pull(page);
        assertEquals(first, shadowOf(web).getLastLoadedUrl());

        call(web, "onRefresh");
        pull(page);
        assertEquals(first + "#month", shadowOf(web).getLastLoadedUrl());

        // Reports the pulled load as finished. A new entry, #week, is then pushed, which a pull
        // would load if refresh were still on.
        shadowOf(web).getWebViewClient().onPageFinished(web, first + "#month");
        shadowOf(web).pushEntryToHistory(first + "#week");
        call(web, "offRefresh");
        pull(page);
        assertEquals(first + "#month", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void refreshFightingReloadsTheUsersDataOnTheHomeScreen() throws Exception {
        App.login("alice", "alice-pw");
        MainActivity main = App.main();
        // Alice's fighting value 1650 comes from the stub data. The sign-in banner starts hidden.
        App.until("alice's player", () -> "1650".equals(((TextView) main.findViewById(R.id.fighting_txt)).getText().toString()));
        assertEquals(View.GONE, main.findViewById(R.id.signin_success_ly).getVisibility());
        openRanking(main);

        // Signs alice, uid 9001, in on the server directly, as the page would. The home screen
        // learns of it only when refreshFighting makes it reload.
        HttpURLConnection signOnThePage = (HttpURLConnection) new URL("http://wotapp.example/index.php?r=api/sign").openConnection();
        signOnThePage.setRequestProperty("Cookie", "udb_uid=9001");
        assertEquals(200, signOnThePage.getResponseCode());
        call(web, "refreshFighting");
        App.until("the home screen to show the sign-in", () -> main.findViewById(R.id.signin_success_ly).getVisibility() == View.VISIBLE);
    }

    @Test
    public void reportTimesEventCountsThePagesEvent() throws Exception {
        openRanking(App.main());
        // Two calls with the same event must add up to a count of 2 in HiidoSDK's times events.
        call(web, "reportTimesEvent", WotApplication.TANKSJ_CLICK);
        call(web, "reportTimesEvent", WotApplication.TANKSJ_CLICK);
        assertEquals(Integer.valueOf(2), HiidoSDK.instance().getTimesEvents().get(WotApplication.TANKSJ_CLICK));
    }

    @Test
    public void aSignEventPostedByOnePageCallsBackAnotherThatRegisteredForIt() throws Exception {
        openRanking(App.main());
        // Registers the script's function index 0 for the event "signed".
        call(web, "registerSignEvent", "signed", 0);
        call(web, "open", "http://wotapp.example/index.php?r=m/sign", "签到", true, false);
        WebViewActivity signPage = (WebViewActivity) App.next(page);
        call(webView(signPage), "postSignEvent", "signed");
        // Posting from the second page makes the first page run its callback: index 0 with an
        // empty argument list.
        assertEquals("javascript:HostApp._callback(0,[])", shadowOf(web).getLastLoadedUrl());
    }
}
