/*
 * Robolectric tests for writing to a thread. The thread helper starts ThreadActivity with a thread
 * id and waits until its content view is visible. One test replies with two pictures and an
 * @-mention and checks that the reply shows on the last page and that the two uploads are
 * different files. Another likes, favourites, reports and copies a post and checks each one's
 * feedback. A third checks that every write action taken as a guest starts LoginActivity,
 * including replying, commenting and composing.
 */
package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalritra.App;
import com.dalritra.stubs.ForumServer;
import com.duowan.bbs.R;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.login.LoginActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThreadWritingTest {

    @Before
    public void setUp() throws Exception {
        App.standIns();
    }

    static Activity thread(int tid) throws Exception {
        Activity thread = App.start(ThreadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ThreadActivity.class).putExtra("com.duowan.bbs.TID", tid));
        // The thread loads asynchronously, so its content view turning visible is taken as the
        // sign that it is ready.
        App.until("thread " + tid, () -> thread.findViewById(R.id.thread_content).getVisibility() == View.VISIBLE);
        return thread;
    }

    @Test
    public void replyWithPicturesAndFriendShowsOnTheLastPage() throws Exception {
        App.login("alice", "alice-pw");
        Activity thread = thread(2);
        thread.findViewById(R.id.fl_menu).performClick();
        App.settle();
        thread.findViewById(R.id.tv_comment_pic).performClick();
        thread.findViewById(R.id.iv_add_pic).performClick();
        // The picker never runs here: its intent is taken and answered straight away with a
        // prepared list under "selected_pic".
        Intent pick = shadowOf(thread).getNextStartedActivity();
        ArrayList<ImageItem> pics = new ArrayList<>();
        // Both pictures have the same file name in different folders; the check at the end of this
        // test relies on that.
        pics.add(new ImageItem(Screen.picture("DCIM/r.png"), false));
        pics.add(new ImageItem(Screen.picture("Pictures/r.png"), false));
        shadowOf(thread).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selected_pic", pics));

        thread.findViewById(R.id.tv_comment_at).performClick();
        // Peeking keeps the friend picker's intent so its result can be handed back to the thread
        // below.
        Intent pickFriend = shadowOf(thread).peekNextStartedActivity();
        Activity friends = App.next(thread);
        App.until("the friends", () -> Screen.find(friends.findViewById(R.id.recycler_view), "bob") != null);
        Screen.tap(friends.findViewById(R.id.recycler_view), "bob");
        shadowOf(thread).receiveResult(pickFriend, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
        EditText text = thread.findViewById(R.id.et_comment);
        text.append("看这张图");
        // Picking bob puts the mention and a space ahead of the appended text.
        assertEquals("@bob 看这张图", text.getText().toString());
        thread.findViewById(R.id.btn_comment).performClick();
        RecyclerView posts = thread.findViewById(R.id.thread_recycler_view);
        App.until("the reply", () -> {
            // The reply lands at the end of the list and only laid-out rows are shown, so each
            // poll scrolls to the last item first.
            posts.scrollToPosition(posts.getAdapter().getItemCount() - 1);
            return Screen.shown(posts).contains("[alice][3 刚刚][@bob 看这张图[http://att.bbs.forum.example/forum/2.png.thumb.jpg, http://att.bbs.forum.example/forum/3.png.thumb.jpg]]");
        });
        assertEquals("回复成功", Screen.toast());
        // Attachments 2 and 3 are the reply's two pictures; identical bytes would mean one file
        // went up twice.
        assertFalse("two pictures of one name went up as one", Arrays.equals(attachment(2), attachment(3)));
    }

    static byte[] attachment(int aid) throws Exception {
        try (InputStream in = new URL("http://att.bbs.forum.example/forum/" + aid + ".png").openStream()) {
            // readAllBytes reads the stream to its end, and the try block closes the stream.
            return in.readAllBytes();
        }
    }

    @Test
    public void likeFavouriteReportAndCopyEachShowTheirReply() throws Exception {
        App.login("alice", "alice-pw");
        Activity thread = thread(3);
        thread.findViewById(R.id.post_likes).performClick();
        App.until("the like", () -> thread.findViewById(R.id.post_likes).isSelected()
                && ((TextView) thread.findViewById(R.id.post_likes)).getText().toString().equals("1"));

        thread.findViewById(R.id.thread_toolbar_collect).performClick();
        App.until("the favourite", () -> thread.findViewById(R.id.thread_toolbar_collect).isSelected());
        assertEquals("收藏成功", Screen.toast());

        thread.findViewById(R.id.post_button_more).performClick();
        Screen.popup().findViewById(R.id.report).performClick();
        App.settle();
        // The report dialog is a fragment found by its tag, so its views are reached through
        // getView.
        ReportPopupMenu report = (ReportPopupMenu) ((android.support.v4.app.FragmentActivity) thread).getSupportFragmentManager().findFragmentByTag("report_dialog");
        ((EditText) report.getView().findViewById(R.id.et_report)).setText("到处发链接");
        report.getView().findViewById(R.id.btn_report).performClick();
        App.until("the report", () -> "举报成功".equals(Screen.toast()));
        // The test sets only the text, so the reason field holds the dialog's own default choice.
        assertEquals("[{\"tid\":3,\"rid\":6,\"uid\":101,\"rtype\":\"post\",\"reason\":\"广告\",\"text\":\"到处发链接\"}]", ForumServer.reports());

        thread.findViewById(R.id.post_content).performLongClick();
        View copy = Screen.popup();
        Screen.tap(copy, "复制");
        assertEquals("已复制", Screen.toast());
        ClipboardManager clipboard = (ClipboardManager) thread.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("大家好，我是新人。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    static void assertLogin(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call checks the start made
        // by the click just before it.
        assertEquals(LoginActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGuestIsSentToLogin() throws Exception {
        // Without a login the user is a guest, so every write action below must lead to
        // LoginActivity.
        Activity thread = thread(2);
        thread.findViewById(R.id.post_likes).performClick();
        assertLogin(thread);
        thread.findViewById(R.id.thread_toolbar_collect).performClick();
        assertLogin(thread);
        ((EditText) thread.findViewById(R.id.et_comment)).setText("我来回复");
        thread.findViewById(R.id.btn_comment).performClick();
        assertLogin(thread);

        thread.findViewById(R.id.post_button_comment).performClick();
        Activity comments = App.next(thread);
        App.settle();
        ((EditText) comments.findViewById(R.id.et_comment)).setText("我来点评");
        comments.findViewById(R.id.btn_comment).performClick();
        assertLogin(comments);

        Activity compose = ComposeThreadTest.compose(2);
        ((EditText) compose.findViewById(R.id.et_thread_title)).setText("游客的主题");
        ((EditText) compose.findViewById(R.id.et_thread_content)).setText("游客的正文");
        compose.findViewById(R.id.tv_compose).performClick();
        assertLogin(compose);
    }
}
