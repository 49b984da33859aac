package com.duowan.bbs.util;

import static com.duowan.bbs.activity.ForumHomeTest.shown;

import android.app.Activity;

import com.dalritra.App;
import com.duowan.bbs.activity.ThreadTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationUtilsTest {

    @Before
    public void setUp() throws Exception {
        App.standIns();
    }

    /** The screen a link of a post opens, once it shows {@code text}. */
    static void opens(Activity thread, String target, String text) throws Exception {
        ThreadTest.link(thread, target);
        Activity next = App.next(thread);
        App.until(target + " showing " + text, () -> shown(next.getWindow().getDecorView()).contains(text));
    }

    /** A post's links to a thread, a forum and a user open the app's own screens. */
    @Test
    public void links() throws Exception {
        Activity thread = ThreadTest.training();
        opens(thread, "tid=1", "分享几点心得");
        opens(thread, "forum-2-1.html", "求助：怎样提高命中率");
        opens(thread, "uid=102", "周末组队");
    }
}
