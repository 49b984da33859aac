/*
 * Sends a thread and the ranking page out through ShareActivity to the WeChat, Weibo, QQ and Qzone
 * SDKs and to the clipboard. Each test checks what the SDK entry point received and that the
 * screen closes with a toast. For the WeChat and Weibo channels the test then runs the activity
 * the SDK started, whose answer finishes the share screen. shareThread and page reach the share
 * screen through the app's own menus.
 */
package duowan.com.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dalritra.App;
import com.dalritra.activity.MainActivity;
import com.dalritra.api.WotApi;
import com.dalritra.wxapi.WXEntryActivity;
import com.duowan.bbs.R;
import com.duowan.bbs.activity.ShareActivity;
import com.duowan.bbs.activity.ThreadActivity;
import com.duowan.bbs.bean.URLs;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import duowan.com.sharesdk.wbapi.WBEntryActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A thread or a page goes out through the share screen; the answer closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String THREAD = "新手上路的十条建议";
    /**
     * THREAD_URL filled with id 1, the thread that shareThread opens.
     */
    private static final String THREAD_LINK = String.format(URLs.THREAD_URL, 1);
    /**
     * Page links are checked by prefix: the ranking URL followed by an ampersand, because the
     * share appends more parameters.
     */
    private static final String RANKING = WotApi.RANK_URL + "&";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        App.standIns();
        main = App.main();
    }

    /** The share screen of thread 1, opened from the thread's menu. */
    private Activity shareThread() throws Exception {
        ThreadActivity.start(main, 1);
        Activity thread = App.next(main);
        // Waits until the thread content shows before using its menu.
        App.until("thread", () -> thread.findViewById(R.id.thread_content).getVisibility() == View.VISIBLE);
        thread.findViewById(R.id.thread_toolbar_more).performClick();
        // The more button opens a popup menu, and its share item starts ShareActivity, which
        // App.next then builds.
        shadowOf(thread.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.thread_popup_menu_share).performClick();
        return App.next(thread);
    }

    /** The ranking page, opened from the discovery tab, after a tap on its share button. */
    private Activity page() throws Exception {
        main.findViewById(R.id.main_tab_discovery).performClick();
        App.settle();
        main.findViewById(R.id.ranking).performClick();
        Activity page = App.next(main);
        page.findViewById(R.id.iv_more).performClick();
        return page;
    }

    /**
     * A share counts as done only when the toast shows and the screen is finishing.
     */
    private static void closedWith(Activity share, String toast) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void threadToWeChatFriendsAndPageToMoments() throws Exception {
        Activity share = shareThread();
        share.findViewById(R.id.wechat).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(THREAD, req.message.title);
        assertEquals("老司机教学，学学他们的经验！", req.message.description);
        assertEquals(THREAD_LINK, req.message.mediaObject.webpageUrl);
        // Running the activity that the WeChat call started delivers its answer, which closes the
        // share screen.
        assertTrue(App.next(share) instanceof WXEntryActivity);
        closedWith(share, "分享成功");

        share = App.next(page());
        share.findViewById(R.id.pengyouquan).performClick();
        req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("排行榜", req.message.title);
        assertTrue(req.message.mediaObject.webpageUrl.startsWith(RANKING));
        // The share flag is appended at the very end of the page link.
        assertTrue(req.message.mediaObject.webpageUrl.endsWith("&toshare=1"));
        App.next(share);
        closedWith(share, "分享成功");
    }

    @Test
    public void weiboSignsInThenPosts() throws Exception {
        // Built with setup on a controller, so the test can later deliver a new intent to the same
        // screen.
        ActivityController<ShareActivity> screen = Robolectric.buildActivity(ShareActivity.class, shadowOf(page()).getNextStartedActivity()).setup();
        Activity share = screen.get();
        share.findViewById(R.id.weibo).performClick();
        // The Weibo tap first stores an access token, and it must be valid by the time the post is
        // sent.
        assertTrue(AccessTokenKeeper.readAccessToken(share).isSessionValid());
        WeiboMultiMessage post = WeiboShareSDK.getLastRequest().multiMessage;
        assertEquals("排行榜", post.textObject.text);
        assertEquals("排行榜", post.mediaObject.title);
        assertEquals("老司机教学，学学他们的经验！", post.mediaObject.description);
        assertTrue(post.textObject.actionUrl.startsWith(RANKING));
        assertEquals(post.textObject.actionUrl, post.mediaObject.actionUrl);
        // The intent the screen started for Weibo is handed back to it as a new intent. The
        // WBEntryActivity it then starts closes the screen.
        screen.newIntent(shadowOf(share).getNextStartedActivity());
        assertTrue(App.next(share) instanceof WBEntryActivity);
        closedWith(share, "分享成功");
    }

    @Test
    public void threadToQQAndPageToQzone() throws Exception {
        Activity share = shareThread();
        share.findViewById(R.id.qq).performClick();
        // Settling runs the posted work before the last QQ share is read.
        App.settle();
        Bundle sent = Tencent.getLastShare();
        assertEquals(THREAD, sent.getString("title"));
        assertEquals(THREAD_LINK, sent.getString("targetUrl"));
        assertEquals("老司机教学，学学他们的经验！", sent.getString("summary"));
        assertTrue(sent.getString("imageUrl").endsWith(".png"));
        assertEquals(1, sent.getInt("req_type"));
        closedWith(share, "分享成功");

        share = App.next(page());
        share.findViewById(R.id.qzone).performClick();
        App.settle();
        sent = Tencent.getLastShare();
        assertEquals("排行榜", sent.getString("title"));
        assertTrue(sent.getString("targetUrl").startsWith(RANKING));
        // Qzone takes a list of image URLs rather than a single one, and the page share puts
        // exactly one in it.
        ArrayList<String> images = sent.getStringArrayList("imageUrl");
        assertEquals(1, images.size());
        closedWith(share, "分享成功");
    }

    @Test
    public void copyLink() throws Exception {
        Activity share = shareThread();
        share.findViewById(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item holds the thread link as text.
        assertEquals(THREAD_LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        closedWith(share, share.getString(R.string.copy_success));
    }
}
