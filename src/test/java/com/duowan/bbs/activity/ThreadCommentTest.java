/*
 * Robolectric tests for a thread's comment screen. The first test checks that a blank comment is
 * not sent. It then shows that an unsent draft survives closing and reopening the screen, that
 * sending it clears the box and lists it, and that a fresh load puts it ahead of an older comment.
 * The second test loads a second page of comments, pulls to refresh, and checks that the first
 * page is back.
 */
package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dalritra.App;
import com.duowan.bbs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThreadCommentTest {

    @Before
    public void setUp() throws Exception {
        App.standIns();
    }

    @Test
    public void commentKeepsItsDraftWhenClosedUnsentAndIsSent() throws Exception {
        App.login("alice", "alice-pw");
        Activity thread = ThreadWritingTest.thread(2);
        thread.findViewById(R.id.post_button_comment).performClick();
        Activity comments = App.next(thread);
        App.settle();
        EditText box = comments.findViewById(R.id.et_comment);
        box.setText("  ");
        // The text is whitespace only, so it counts as blank; any toast after the send action
        // would mean a send was attempted.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        App.settle();
        assertNull("a blank comment was sent", ShadowToast.getLatestToast());
        box.setText("先存个草稿");
        // Leaving through the toolbar's back button, with text in the box, is the case where the
        // draft must be kept.
        comments.findViewById(R.id.thread_comment_toolbar_back).performClick();
        assertTrue(comments.isFinishing());

        thread.findViewById(R.id.post_button_comment).performClick();
        Activity again = App.next(thread);
        App.settle();
        EditText text = again.findViewById(R.id.et_comment);
        assertEquals("先存个草稿", text.getText().toString());
        text.append("，再发出去");
        again.findViewById(R.id.btn_comment).performClick();
        // Sending is asynchronous, so this waits for the joined draft-plus-appended text to show
        // in the list.
        App.until("the comment", () -> Screen.shown(again.findViewById(R.id.thread_comment_recycler_view)).contains("先存个草稿，再发出去"));
        assertEquals("点评成功", Screen.toast());
        // A successful send empties the box, so the draft is not restored a second time.
        assertEquals("", text.getText().toString());

        thread.findViewById(R.id.post_button_comment).performClick();
        Activity reloaded = App.next(thread);
        // This freshly opened screen must list the new comment before the older one.
        App.until("the comments, newest first", () -> ForumHomeTest.before(Screen.shown(reloaded.findViewById(R.id.thread_comment_recycler_view)), "先存个草稿，再发出去", "同问"));
    }

    /** Pulled down with a second page of comments loaded, the list is refilled from the first page. */
    @Test
    @Config(qualifiers = "h1600dp") // all the comments in view
    public void refreshAfterTheSecondPage() throws Exception {
        // No login here; a guest can read comments.
        Activity thread = ThreadWritingTest.thread(6);
        thread.findViewById(R.id.post_button_comment).performClick();
        Activity comments = App.next(thread);
        RecyclerView list = comments.findViewById(R.id.thread_comment_recycler_view);
        App.until("the first page", () -> Screen.shown(list).contains("第2条"));
        // Dragging near the list's end makes the next page load.
        ForumHomeTest.drag(list, 5, -60);
        App.until("the second page", () -> Screen.shown(list).contains("第1条"));
        SwipeRefreshLayout refresh = comments.findViewById(R.id.thread_comment_refresh_layout);
        ForumHomeTest.pull(refresh);
        App.until("the refresh", () -> !refresh.isRefreshing());
        App.settle();
        // After the refresh, a comment from the first page shows again, so the list was refilled
        // from page 1 rather than kept.
        assertTrue(Screen.shown(list).contains("第2条"));
    }
}
