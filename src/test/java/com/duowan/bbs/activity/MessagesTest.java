/*
 * Tests private messages as alice: the message list opens a chat, and sending appears both in the
 * chat and in a freshly opened list. The chat's details lead on to the other user's page. Screens
 * are reached through the shared `Views` helpers `ownPage`, `open`, `row` and `shows`.
 */
package com.duowan.bbs.activity;

import static com.duowan.bbs.activity.Views.open;
import static com.duowan.bbs.activity.Views.ownPage;
import static com.duowan.bbs.activity.Views.row;
import static com.duowan.bbs.activity.Views.shows;

import android.app.Activity;
import android.widget.EditText;

import com.dalritra.App;
import com.duowan.bbs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Private messages: the list, a chat with sending, the chat's details. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void setUp() throws Exception {
        App.standIns();
        App.login("alice", "alice-pw");
    }

    @Test
    public void listOpensAChatThatSends() throws Exception {
        Activity page = ownPage();
        Activity list = open(page, R.id.rl_my_messages);
        shows(list, "晚上八点");
        row(list, "bob").performClick();
        Activity chat = App.next(list);
        shows(chat, "周末一起组队吗？");
        ((EditText) chat.findViewById(R.id.et_chat)).setText("八点见");
        chat.findViewById(R.id.btn_send).performClick();
        shows(chat, "八点见");

        // A freshly opened list shows the last message sent as the conversation's latest.
        shows(open(page, R.id.rl_my_messages), "八点见");

        ((EditText) chat.findViewById(R.id.et_chat)).setText("到了<b>叫我</b>");
        chat.findViewById(R.id.btn_send).performClick();
        App.settle();
        // Reopens the chat from the first list so the message is read back from a new screen.
        row(list, "bob").performClick();
        shows(App.next(list), "到了<b>叫我</b>");
        shows(open(page, R.id.rl_my_messages), "到了<b>叫我</b>");
    }

    @Test
    public void chatDetailsOpenTheTalkersPage() throws Exception {
        // Reaches bob's page through the following list rather than through messages.
        Activity following = open(ownPage(), R.id.rl_my_followers);
        shows(following, "bob");
        row(following, "bob").performClick();
        Activity bob = App.next(following);
        shows(bob, "周末组队");
        Activity chat = open(bob, R.id.ll_send_msg);
        shows(chat, "晚上八点");
        // The chat's detail button opens the conversation's details, whose user row leads to bob's
        // page.
        Activity detail = open(chat, R.id.iv_detail);
        shows(detail, "bob");
        shows(open(detail, R.id.rl_user), "周末组队");
    }
}
