package com.duowan.bbs.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalritra.App;
import com.duowan.bbs.R;
import com.duowan.bbs.activity.FollowForumsActivity;
import com.duowan.bbs.activity.UserCenterActivity;
import com.duowan.bbs.login.LoginActivity;
import com.duowan.bbs.login.LoginController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What every forum call rests on: the message counts, a call that needs login. */
@RunWith(RobolectricTestRunner.class)
public class ApiClient2Test {

    @Before
    public void setUp() throws Exception {
        App.standIns();
        LoginController.getInstance().logout();
    }

    @Test
    public void messageCountsShowOnTheUsersSpace() throws Exception {
        App.login("alice", "alice-pw");
        // UID 0 opens the logged-in account's own page, which is where the messages count is
        // shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class).putExtra(UserCenterActivity.UID, 0);
        Activity space = App.start(UserCenterActivity.class, intent);
        // one unread notice and one unread private message
        App.until("message count", () -> "2".equals(((TextView) space.findViewById(R.id.tv_messages_count)).getText().toString()));
    }

    @Test
    public void replyThatNeedsLoginOpensTheLoginScreen() throws Exception {
        // Opened with no session, the forum call behind this list needs login, so the screen
        // starts LoginActivity instead of showing forums.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowForumsActivity.class).putExtra(FollowForumsActivity.UID, 0);
        Activity forums = App.start(FollowForumsActivity.class, intent);
        // peekNextStartedActivity leaves the intent queued; the get call below then removes that
        // same intent and compares its class name.
        App.until("login screen", () -> shadowOf(forums).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(forums).getNextStartedActivity().getComponent().getClassName());
    }
}
