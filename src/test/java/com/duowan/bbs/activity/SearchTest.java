/*
 * Robolectric tests for searching from the bbs tab. The search helper taps the toolbar's search
 * button, types a keyword and submits it with the keyboard's search action, then waits until the
 * result list shows that keyword. The first test opens a thread from the thread results. The
 * second switches to the user tab, follows a user and checks the toast and its icon, then checks
 * which user the profile intent asks for. It ends by checking that a recreated screen keeps only
 * the user tab visible.
 */
package com.duowan.bbs.activity;

import static com.duowan.bbs.activity.ForumHomeTest.bbs;
import static com.duowan.bbs.activity.Screen.shown;
import static com.duowan.bbs.activity.Screen.tap;
import static com.duowan.bbs.activity.Screen.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dalritra.App;
import com.dalritra.activity.MainActivity;
import com.duowan.bbs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        App.standIns();
    }

    /** The search screen from the bbs tab's toolbar, with {@code keyword} searched for in the tab shown. */
    static Activity search(MainActivity main, String keyword) throws Exception {
        main.findViewById(R.id.attention_toolbar_search).performClick();
        // App.next gives back the screen that the toolbar click just started, so the search views
        // are read from it and not from main.
        Activity search = App.next(main);
        EditText box = (EditText) search.findViewById(R.id.et_search);
        box.setText(keyword);
        // Pressing the keyboard's search action is what submits the query here; the text set on
        // the line before is only the input.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Results arrive asynchronously, so this polls until the list shows the keyword instead of
        // asserting straight away.
        App.until("results", () -> shown(search.findViewById(R.id.recycler_view)).contains(keyword));
        return search;
    }

    @Test
    public void threads() throws Exception {
        Activity search = search(bbs("alice"), "训练");
        assertTrue(shown(search.findViewById(R.id.recycler_view)).contains("来自新手问答"));
        tap(search.findViewById(R.id.recycler_view), "训练日记");
        Activity thread = App.next(search);
        App.until("the thread", () -> shown(thread.findViewById(R.id.thread_recycler_view)).contains("第1天"));
    }

    @Test
    public void usersAndFollow() throws Exception {
        MainActivity main = bbs("alice");
        main.findViewById(R.id.attention_toolbar_search).performClick();
        Activity search = App.next(main);
        // The user tab must be chosen before the query is submitted, and App.settle lets the tab
        // switch finish before the box is used.
        search.findViewById(R.id.fl_search_user_tab).performClick();
        App.settle();
        EditText box = (EditText) search.findViewById(R.id.et_search);
        box.setText("car");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // User results are read from the fragment container, not from the recycler view that the
        // thread results use.
        View results = search.findViewById(R.id.fragment_container);
        App.until("results", () -> shown(results).contains("carol"));
        tap(results, "关注");
        App.until("followed", () -> shown(results).contains("已关注"));
        assertEquals("关注成功", toast());
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text);
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 1 is
        // the icon above the toast's text.
        assertEquals(R.drawable.pic_success, shadowOf(toast.getCompoundDrawables()[1]).getCreatedFromResId());
        tap(results, "carol");
        // The default of 0 stands for a missing extra, so only an intent carrying uid 103 passes.
        assertEquals(103, shadowOf(search).getNextStartedActivity().getIntExtra(UserCenterActivity.UID, 0));
        // Recreated on the users tab, as on rotation, it shows that tab alone.
        FragmentActivity again = (FragmentActivity) App.recreated(search);
        assertEquals(2, again.getSupportFragmentManager().getFragments().size());
        for (Fragment f : again.getSupportFragmentManager().getFragments()) {
            // The fragment's class name is the failure message, and the expected value is whether
            // it is a SearchUserFragment, so that fragment must be visible and the other must be
            // hidden.
            assertEquals(f.getClass().getSimpleName(), f instanceof SearchUserFragment, f.isVisible());
        }
    }
}
