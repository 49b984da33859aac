/*
 * Tests system notices, where a friend request is accepted through a link in the notice, and the
 * blacklist screen reached from a chat's details. Results show as toasts, read through the app's
 * toast view.
 */
package com.duowan.bbs.activity;

import static com.duowan.bbs.activity.Views.open;
import static com.duowan.bbs.activity.Views.ownPage;
import static com.duowan.bbs.activity.Views.row;
import static com.duowan.bbs.activity.Views.shows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.widget.TextView;

import com.dalritra.App;
import com.duowan.bbs.R;
import com.duowan.bbs.util.bbcode.BBCodeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** System notices with accepting a friend; the blacklist, which the forum has no API for. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    @Before
    public void setUp() throws Exception {
        App.standIns();
        App.login("alice", "alice-pw");
    }

    /**
     * Reads the latest toast's text from its view, which this test expects to be a `TextView`.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void systemNoticeAcceptsAFriend() throws Exception {
        Activity list = open(ownPage(), R.id.rl_my_messages);
        shows(list, "系统消息");
        row(list, "系统消息").performClick();
        Activity notices = App.next(list);
        shows(notices, "carol 请求加您为好友 批准申请");
        TextView note = (TextView) row(notices, "carol 请求加您为好友 批准申请");
        // Index 1 takes the notice's second link, the one that approves the request.
        BBCodeUtils.UrlSpan accept = ((Spanned) note.getText()).getSpans(0, note.length(), BBCodeUtils.UrlSpan.class)[1];
        accept.onClick(note);
        App.until("accepted", () -> ShadowToast.getLatestToast() != null);
        assertEquals("你们已成为好友", toast());
        // Approving again is answered with the already-friends toast.
        accept.onClick(note);
        App.until("refused", () -> toast().equals("你们已经是好友了"));
    }

    @Test
    public void blacklistShowsPlaceholderRows() throws Exception {
        Activity list = open(ownPage(), R.id.rl_my_messages);
        shows(list, "bob");
        row(list, "bob").performClick();
        Activity detail = open(App.next(list), R.id.iv_detail);
        // The blacklist screen lists its placeholder rows, headed by "我是昵称1".
        shows(open(detail, R.id.rl_shield_message), "我是昵称1");
    }
}
