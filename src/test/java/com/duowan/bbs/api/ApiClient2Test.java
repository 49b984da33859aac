package com.duowan.bbs.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalritra.App;
import com.dalritra.stubs.ForumServer;
import com.duowan.bbs.R;
import com.duowan.bbs.activity.FollowForumsActivity;
import com.duowan.bbs.activity.UserCenterActivity;
import com.duowan.bbs.event.AttentionEvent;
import com.duowan.bbs.event.ForumIndexEvent;
import com.duowan.bbs.event.GetAttentionListEvent;
import com.duowan.bbs.login.LoginActivity;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What every forum call rests on: the form hash, the message counts, a lost session, a call that needs login. */
@RunWith(RobolectricTestRunner.class)
public class ApiClient2Test {
    private AttentionEvent attention;
    private GetAttentionListEvent list;
    private ForumIndexEvent index;

    @Before
    public void setUp() throws Exception {
        App.standIns();
        LoginController.getInstance().logout();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(AttentionEvent event) {
        attention = event;
    }

    public void onEvent(GetAttentionListEvent event) {
        list = event;
    }

    public void onEvent(ForumIndexEvent event) {
        index = event;
    }

    @Test
    public void formHashOfAReplyGoesWithTheNextPost() throws Exception {
        // the guest's hash is stored; logging in brings a reply with alice's
        App.login("alice", "alice-pw");
        ApiClient2.attentionForums(new int[] {4});
        App.until("follow", () -> attention != null);
        assertTrue(attention.isSuccess());
        ApiClient2.getAttentionList(0);
        App.until("forum 4 among the followed", () -> list != null && list.isSuccess() && list.rsp.Variables.forumlist.stream().anyMatch(f -> f.fid == 4));
    }

    @Test
    public void messageCountsShowOnTheUsersSpace() throws Exception {
        App.login("alice", "alice-pw");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class).putExtra(UserCenterActivity.UID, 0);
        Activity space = App.start(UserCenterActivity.class, intent);
        // one unread notice and one unread private message
        App.until("message count", () -> "2".equals(((TextView) space.findViewById(R.id.tv_messages_count)).getText().toString()));
    }

    @Test
    public void replyWithoutTheUserLogsOut() throws Exception {
        App.login("alice", "alice-pw");
        ForumServer.reset();
        ApiClient2.getForumIndex2(false);
        App.until("forum index", () -> index != null);
        assertFalse(LoginStatus.getLoginUser().isLogin());
    }

    @Test
    public void replyThatNeedsLoginOpensTheLoginScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowForumsActivity.class).putExtra(FollowForumsActivity.UID, 0);
        Activity forums = App.start(FollowForumsActivity.class, intent);
        App.until("login screen", () -> shadowOf(forums).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(forums).getNextStartedActivity().getComponent().getClassName());
    }
}
