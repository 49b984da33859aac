package com.duowan.bbs.activity;

import static com.duowan.bbs.activity.Views.open;
import static com.duowan.bbs.activity.Views.ownPage;
import static com.duowan.bbs.activity.Views.popup;
import static com.duowan.bbs.activity.Views.resId;
import static com.duowan.bbs.activity.Views.row;
import static com.duowan.bbs.activity.Views.shows;
import static com.duowan.bbs.activity.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritra.App;
import com.duowan.bbs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A user's page, own and another's, and the lists it opens. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    @Before
    public void setUp() throws Exception {
        App.standIns();
        // Every test acts as this account; a page started for uid 0 is its own page, as the last
        // assertions of the long-press test rely on.
        App.login("alice", "alice-pw");
    }

    /**
     * Reads a TextView's text by id. If that id is not a TextView on the screen, the cast throws.
     */
    private static String shown(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Starts UserCenterActivity for uid and waits until the nickname is filled, because the
     * profile loads after start. A fresh page rereads the counts from the server, so it shows a
     * change the open page may not.
     */
    private static Activity page(Activity from, int uid) throws InterruptedException {
        Activity page = App.start(UserCenterActivity.class, new Intent(from, UserCenterActivity.class).putExtra(UserCenterActivity.UID, uid));
        App.until("profile " + uid, () -> !shown(page, R.id.tv_nickname).isEmpty());
        return page;
    }

    @Test
    public void ownPageShowsTheProfileAndOpensItsLists() throws Exception {
        Activity page = ownPage();
        assertEquals("每天进步一点点", shown(page, R.id.tv_signature));
        assertEquals(R.drawable.ico_female, resId(((ImageView) page.findViewById(R.id.iv_gender)).getDrawable()));
        assertEquals("1", shown(page, R.id.tv_fans_count));
        assertEquals("综合讨论\n新手问答", shown(page, R.id.tv_my_forum));
        shows(open(page, R.id.rl_my_fans), "bob");
        shows(open(page, R.id.rl_my_followers), "bob");
        Activity forums = open(page, R.id.rl_my_forums);
        shows(forums, "综合讨论");
        shows(forums, "新手问答");
        Activity threads = open(page, R.id.rl_my_posts);
        shows(threads, "新手上路的十条建议");
        // The replies tab is a click on its frame; after it, the list shows the account's replies
        // instead of its threads.
        threads.findViewById(R.id.fl_replies_tab).performClick();
        shows(threads, "回复：瞄准弱点，耐心一点。");
        // Recreated on the replies tab, as on rotation, it shows that tab alone.
        Activity again = App.recreated(threads);
        shows(again, "回复：瞄准弱点，耐心一点。");
        assertFalse(text(again).contains("新手上路的十条建议"));
        shows(open(page, R.id.rl_my_collections), "求助：怎样提高命中率");
        // The signature row opens the profile editor rather than a list, so only the started
        // screen's class is checked.
        assertEquals(EditUserInfoActivity.class, open(page, R.id.rl_signature).getClass());
    }

    @Test
    public void anotherUsersPageFollowsAndUnfollows() throws Exception {
        Activity following = open(ownPage(), R.id.rl_my_followers);
        shows(following, "bob");
        // row climbs from the name's TextView to the nearest clickable or long-clickable ancestor,
        // so the click lands on the list item and not on the label.
        row(following, "bob").performClick();
        Activity bob = App.next(following);
        shows(bob, "周末组队");
        assertEquals(R.drawable.ico_male, resId(((ImageView) bob.findViewById(R.id.iv_gender)).getDrawable()));
        // The own account follows this user, so the button starts in its unfollow state and the
        // first click below unfollows.
        assertEquals("取消关注", shown(bob, R.id.btn_follow));

        bob.findViewById(R.id.btn_follow).performClick();
        App.until("unfollowed", () -> shown(bob, R.id.btn_follow).equals("关注"));
        // The latest toast uses a custom view: a TextView whose compound drawables run left, top,
        // right, bottom, so index 1 is the icon above the text.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals("已取消关注", toast.getText().toString());
        assertEquals(R.drawable.pic_success, resId(toast.getCompoundDrawables()[1]));
        // The following list, still alive behind this page, drops the row without being reopened.
        assertFalse(text(following).contains("bob"));
        // A new page for the same uid is fetched, so the fan count comes from the server: 1 before
        // the click, 0 after.
        assertEquals("0", shown(page(bob, 102), R.id.tv_fans_count));

        bob.findViewById(R.id.btn_follow).performClick();
        App.until("followed", () -> shown(bob, R.id.btn_follow).equals("取消关注"));
        // Following again brings the fresh count back to 1.
        assertEquals("1", shown(page(bob, 102), R.id.tv_fans_count));

        Activity threads = open(bob, R.id.rl_my_posts);
        shows(threads, "TA的帖子");
        shows(threads, "建议增加夜间模式");
        shows(open(bob, R.id.rl_my_forums), "综合讨论");
    }

    @Test
    public void longPressRemovesFromOwnLists() throws Exception {
        Activity page = ownPage();
        Activity following = open(page, R.id.rl_my_followers);
        shows(following, "bob");
        // Each long press opens a popup, and popup taps its tv_text action. The removals reach the
        // server asynchronously, so all three lists are awaited together below.
        row(following, "bob").performLongClick();
        popup(R.id.tv_text);
        Activity forums = open(page, R.id.rl_my_forums);
        shows(forums, "新手问答");
        row(forums, "新手问答").performLongClick();
        popup(R.id.tv_text);
        Activity favourites = open(page, R.id.rl_my_collections);
        shows(favourites, "求助：怎样提高命中率");
        row(favourites, "求助：怎样提高命中率").performLongClick();
        popup(R.id.tv_text);
        App.until("removed", () -> !text(following).contains("bob") && !text(forums).contains("新手问答")
                && !text(favourites).contains("求助"));

        // A new own page (uid 0) shows the server's counts after the three removals: no follows,
        // one forum left, no favourites.
        Activity again = page(page, 0);
        assertEquals("0", shown(again, R.id.tv_followers_count));
        assertEquals("综合讨论", shown(again, R.id.tv_my_forum));
        assertEquals("0", shown(again, R.id.tv_collections_count));
    }

    @Test
    public void forumSettingsOpenASubScreenAndCheckForUpdates() throws Exception {
        Activity settings = App.start(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        assertEquals(SettingBrowsingActivity.class, open(settings, R.id.rl_browsing_setting).getClass());
        Activity features = open(settings, R.id.rl_features);
        App.until("the cache size", () -> shown(features, R.id.tv_cache_size).endsWith("B"));
        ((TextView) features.findViewById(R.id.tv_cache_size)).setText("");
        features.findViewById(R.id.rl_clear_cache).performClick();
        App.until("the cache size after clearing", () -> shown(features, R.id.tv_cache_size).endsWith("B"));
        assertFalse(shown(features, R.id.tv_cache_size).startsWith("-"));
        settings.findViewById(R.id.rl_version_info).performClick();
        // The update check answers with a toast, so the wait lasts until the latest toast carries
        // the up-to-date text.
        App.until("the update check", () -> ShadowToast.getLatestToast() != null
                && "当前已是最新版本".equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
    }
}
