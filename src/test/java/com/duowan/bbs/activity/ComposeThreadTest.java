/*
 * Drives the forum's compose screen end to end: one test writes a new thread with pictures and a
 * thread type, and one edits an existing post. Each test logs in, opens screens through the
 * helpers `forum` and `compose` at the bottom, types, taps and feeds picker results by hand. It
 * then waits with `App.until` for what the next screen shows. The `Screen` helpers read the views
 * back as bracketed text. The new thread's picture is checked twice: the scaled file the app wrote
 * must match, byte for byte, what the picture's address serves.
 */
package com.duowan.bbs.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalritra.App;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.comm.ImageItem;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComposeThreadTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from the same prepared app.
        App.standIns();
    }

    /** The feedback forum (2174) requires a thread type: a thread with a type and pictures is published and shown. */
    @Test
    public void newThreadWithTypeAndPicturesIsPublishedAndReadable() throws Exception {
        App.login("alice", "alice-pw");
        // Forum 2174 is the one whose compose screen the first test expects to demand a thread
        // type.
        Activity compose = compose(2174);
        ((EditText) compose.findViewById(R.id.et_thread_title)).setText("我的新主题");
        ((EditText) compose.findViewById(R.id.et_thread_content)).setText("正文内容");
        // Opens the picture panel, which must be shown before its add button can be tapped.
        compose.findViewById(R.id.fl_pic).performClick();
        App.settle();
        compose.findViewById(R.id.iv_add_pic).performClick();
        // Takes the picker's intent off the queue, so it can be answered below with
        // `receiveResult`.
        Intent pick = shadowOf(compose).getNextStartedActivity();
        assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<ImageItem> pics = new ArrayList<>();
        pics.add(new ImageItem(Screen.picture("a.png"), false));
        pics.add(new ImageItem(Screen.picture("b.png"), true));
        // Hands back two pictures, just as the picker would, under the `selected_pic` extra the
        // compose screen reads.
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selected_pic", pics));
        App.settle();
        ViewGroup row = compose.findViewById(R.id.ll_pic_container);
        row.getChildAt(0).findViewById(R.id.iv_pic).performClick();
        row.getChildAt(1).findViewById(R.id.iv_pic).performClick();
        // Deleting the second of the two pictures leaves one, so the badge reads "1".
        row.getChildAt(1).findViewById(R.id.iv_delete_pic).performClick();
        assertEquals("1", ((TextView) compose.findViewById(R.id.tv_badge)).getText().toString());

        // Publishing without a thread type is refused with a toast asking for one.
        compose.findViewById(R.id.tv_compose).performClick();
        assertEquals("请选择主题分类", Screen.toast());
        compose.findViewById(R.id.tv_select_type).performClick();
        App.settle();
        View wheel = compose.findViewById(R.id.wheel_view);
        // Scrolls the type wheel down by a third of its height. The released touch below makes it
        // settle on an entry, which the assertion expects to be "建议".
        wheel.scrollTo(0, wheel.getHeight() / 3);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        App.settle();
        compose.findViewById(R.id.tv_complete).performClick();
        assertEquals("建议", ((TextView) compose.findViewById(R.id.tv_select_type)).getText().toString());
        compose.findViewById(R.id.tv_compose).performClick();
        // Publishing succeeds once the compose screen starts another activity, the new thread.
        App.until("the new thread", () -> shadowOf(compose).peekNextStartedActivity() != null);
        Activity thread = App.next(compose);
        String picture = "http://att.bbs.forum.example/forum/2.png.thumb.jpg";
        // `Screen.shown` brackets each text. The body view appends its image-URL list inside its
        // own brackets, so the title and a body with one picture read "[title][body[url]]".
        App.until("the thread", () -> Screen.shown(thread).contains("[我的新主题][正文内容[" + picture + "]]"));
        File[] sent = new File(AppContext.getInstance().getThumbPath()).listFiles((dir, name) -> name.startsWith("ratio")); // FileUtils' scaled copy
        // Only one picture survived the delete, so exactly one scaled copy was sent.
        assertEquals(1, sent.length);
        try (InputStream shown = new URL(picture).openStream()) {
            // The bytes the thread's picture address serves must equal the scaled file, so the
            // upload was not altered.
            assertArrayEquals(Files.readAllBytes(sent[0].toPath()), shown.readAllBytes());
        }
        // Opening the forum afresh checks that the new thread is listed there too.
        Activity forum = forum(2174);
        App.until("the new thread in its forum", () -> Screen.shown(forum).contains("我的新主题"));
    }

    @Test
    public void ownPostIsEditedAndShownChanged() throws Exception {
        App.login("alice", "alice-pw");
        // Opens thread 1, whose first post belongs to alice, so the post's "more" popup offers
        // editing.
        Activity thread = ThreadWritingTest.thread(1);
        thread.findViewById(R.id.post_button_more).performClick();
        Screen.popup().findViewById(R.id.edit).performClick();
        // Peeks rather than takes the intent, so it can be used at the end to deliver the compose
        // screen's result back.
        Intent edit = shadowOf(thread).peekNextStartedActivity();
        Activity compose = App.next(thread);
        EditText title = compose.findViewById(R.id.et_thread_title);
        // The post loads after the screen opens, so the test waits until the title field fills in.
        App.until("the post", () -> title.length() > 0);
        assertEquals("新手上路的十条建议", title.getText().toString());
        // The post being edited carries one picture.
        assertEquals("1", ((TextView) compose.findViewById(R.id.tv_badge)).getText().toString());
        title.setText("新手上路的十一条建议");
        ((EditText) compose.findViewById(R.id.et_thread_content)).setText("改过的正文");
        compose.findViewById(R.id.fl_pic).performClick();
        App.settle();
        // Removes that one picture, so the edited post ends with an empty picture list, "[]".
        compose.findViewById(R.id.iv_delete_pic).performClick();
        compose.findViewById(R.id.tv_compose).performClick();
        App.until("the edit", compose::isFinishing);
        // Passes the finished compose screen's result code and intent back to the thread, the way
        // the platform does when an activity it started for a result finishes.
        shadowOf(thread).receiveResult(edit, shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());
        App.until("the edited post", () -> Screen.shown(thread).contains("新手上路的十一条建议][改过的正文[]]"));
    }

    /** The forum's page, as its entries (the feedback entry, a forum of the square) open it. */
    static Activity forum(int fid) throws Exception {
        // Opens the forum screen directly with the forum id under the `com.duowan.bbs.FID` extra.
        Activity forum = App.start(AttentionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AttentionActivity.class).putExtra("com.duowan.bbs.FID", fid));
        // The toolbar title fills in only once the forum has loaded.
        App.until("the forum", () -> ((TextView) forum.findViewById(R.id.attention_toolbar_title)).length() > 0);
        return forum;
    }

    /** The compose screen, from the forum's compose button. */
    static Activity compose(int fid) throws Exception {
        // Goes through the forum page, so the compose screen gets whatever that page's compose
        // button passes it.
        Activity forum = forum(fid);
        forum.findViewById(R.id.attention_compose).performClick();
        Activity compose = App.next(forum);
        // Lets the compose screen finish its start-up work before the test types into it.
        App.settle();
        return compose;
    }
}
