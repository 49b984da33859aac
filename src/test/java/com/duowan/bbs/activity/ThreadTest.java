package com.duowan.bbs.activity;

import static com.duowan.bbs.activity.ForumHomeTest.bbs;
import static com.duowan.bbs.activity.Screen.popup;
import static com.duowan.bbs.activity.Screen.shown;
import static com.duowan.bbs.activity.Screen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalritra.App;
import com.dalritra.activity.MainActivity;
import com.duowan.bbs.R;
import com.duowan.bbs.util.bbcode.BBCodeUtils;
import com.duowan.bbs.util.bbcode.BBCodeView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a screen tall enough for a thread's posts
public class ThreadTest {

    @Before
    public void setUp() throws Exception {
        App.standIns();
    }

    static String posts(Activity thread) throws InterruptedException {
        App.settle();
        return shown(thread.findViewById(R.id.thread_recycler_view));
    }

    /** The post of {@code author} in {@code thread}. */
    static View post(Activity thread, String author) {
        RecyclerView list = (RecyclerView) thread.findViewById(R.id.thread_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.post_nickname);
            if (name != null && name.getText().toString().equals(author)) return list.getChildAt(i);
        }
        throw new AssertionError("no post of " + author);
    }

    /** Taps the link of a post in {@code thread} whose target holds {@code target}, as BBCodeView's touch handling does. */
    static void link(Activity thread, String target) throws Exception {
        for (View post : all(thread.findViewById(R.id.thread_recycler_view), BBCodeView.class)) {
            Field text = BBCodeView.class.getDeclaredField("mTransformed");
            text.setAccessible(true);
            Spanned spanned = (Spanned) text.get(post);
            for (BBCodeUtils.UrlSpan span : spanned.getSpans(0, spanned.length(), BBCodeUtils.UrlSpan.class)) {
                if (span.getUrl().contains(target)) {
                    span.onClick(post);
                    return;
                }
            }
        }
        throw new AssertionError("no link to " + target);
    }

    static List<View> all(View v, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(v)) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(all(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }

    /** The thread of two pages, found with the search of the bbs tab. */
    static Activity training() throws Exception {
        Activity search = SearchTest.search(bbs("alice"), "训练");
        tap(search.findViewById(R.id.recycler_view), "训练日记");
        Activity thread = App.next(search);
        App.until("the posts", () -> shown(thread.findViewById(R.id.thread_recycler_view)).contains("第1天"));
        return thread;
    }

    /** A thread tapped in the list of the bbs tab. */
    static Activity open(MainActivity main, String subject) throws Exception {
        App.until("the thread's row", () -> shown(main.findViewById(R.id.attention_recycler_view)).contains(subject));
        tap(main.findViewById(R.id.attention_recycler_view), subject);
        Activity thread = App.next(main);
        App.until("the posts", () -> shown(thread.findViewById(R.id.thread_recycler_view)).contains(subject));
        return thread;
    }

    /** The next page loads at the end of the list; the page picker goes to the last page. */
    @Test
    @Config(qualifiers = "h470dp")
    public void pages() throws Exception {
        Activity thread = training();
        TextView page = (TextView) thread.findViewById(R.id.tv_comment_page);
        assertEquals("1/2页", page.getText().toString());
        RecyclerView list = (RecyclerView) thread.findViewById(R.id.thread_recycler_view);
        assertTrue(!posts(thread).contains("第11天"));
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(posts(thread).contains("第11天"));
        list.smoothScrollToPosition(0);
        App.settle();
        page.performClick();
        thread.findViewById(R.id.tv_last_page).performClick();
        String posts = posts(thread);
        assertTrue(posts, posts.contains("第11天") && !posts.contains("第1天"));
    }

    /** A link to a post opens its thread at the page that holds it; the page picker confirmed unmoved stays there. */
    @Test
    public void jumpToPost() throws Exception {
        Activity thread = training();
        link(thread, "pid=18");
        Activity jumped = App.next(thread);
        App.until("the post", () -> shown(jumped.findViewById(R.id.thread_recycler_view)).contains("第11天"));
        TextView page = (TextView) jumped.findViewById(R.id.tv_comment_page);
        assertEquals("2/2页", page.getText().toString());
        page.performClick();
        jumped.findViewById(R.id.tv_confirm).performClick();
        assertEquals("2/2页", page.getText().toString());
    }

    /** Posts in order, only the author's, in reverse order, and a post's comments. */
    @Test
    public void read() throws Exception {
        Activity thread = open(bbs("alice"), "新手上路的十条建议");
        String posts = posts(thread);
        assertTrue(posts, posts.contains("分享几点心得") && ForumHomeTest.before(posts, "[bob]", "[carol]"));
        thread.findViewById(R.id.thread_toolbar_author).performClick();
        posts = posts(thread);
        assertTrue(posts, posts.contains("分享几点心得") && !posts.contains("[bob]") && !posts.contains("[carol]"));
        thread.findViewById(R.id.thread_toolbar_author).performClick();
        thread.findViewById(R.id.thread_toolbar_more).performClick();
        tap(popup(), "倒序阅读");
        posts = posts(thread);
        assertTrue(posts, posts.contains("分享几点心得") && ForumHomeTest.before(posts, "[carol]", "[bob]"));

        post(thread, "bob").findViewById(R.id.post_button_comment).performClick();
        Activity comments = App.next(thread);
        App.until("the comments", () -> shown(comments.findViewById(R.id.thread_comment_recycler_view)).contains("不客气"));
        assertTrue(shown(comments.findViewById(R.id.thread_comment_recycler_view)).contains("+1"));
    }

    /** A post's links to a thread, a forum and a user open the app's own screens. */
    @Test
    public void links() throws Exception {
        Activity thread = training();
        opens(thread, "tid=1", "分享几点心得");
        opens(thread, "forum-2-1.html", "求助：怎样提高命中率");
        opens(thread, "uid=102", "周末组队");
    }

    /** The screen a link of a post opens, once it shows {@code text}. */
    static void opens(Activity thread, String target, String text) throws Exception {
        link(thread, target);
        Activity next = App.next(thread);
        App.until(target + " showing " + text, () -> shown(next).contains(text));
    }
}
