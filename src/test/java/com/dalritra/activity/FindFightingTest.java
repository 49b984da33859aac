/*
 * Robolectric tests of the player search screen and the profile it opens, each test starting from
 * App.standIns(). search() taps the search button, types a query and waits for rows, rows()
 * renders the list adapter into "name server;" text, and pages() taps every channel tab of a
 * screen and reports the address its pager page loaded. UserTest also calls pages(). The first
 * test shows that an opened player is listed again with an empty query, even in a new activity
 * instance, until the clear icon is tapped.
 */
package com.dalritra.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalritra.App;
import com.dalritra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FindFightingTest {

    @Before
    public void setUp() throws Exception {
        App.standIns();
    }

    /**
     * Builds every row through adapter.getView with a null convertView, so each row is freshly
     * inflated; two rows give "A S1;B S2;", and no adapter or no rows give "".
     */
    private static String rows(FindFightingActivity find) {
        StringBuilder s = new StringBuilder();
        ListAdapter adapter = find.listView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, find.listView);
            s.append(((TextView) row.findViewById(R.id.name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.server)).getText()).append(';');
        }
        return s.toString();
    }

    /** Each tab of a channel strip, tapped, with the address that the pager's page then loads. */
    static String pages(View screen, int tabs, int pager) throws Exception {
        StringBuilder s = new StringBuilder();
        // The strip is looked up inside the tabs view by the fixed id live_channel_scrollList, so
        // any screen passed in must nest its tab items there.
        ViewGroup strip = (ViewGroup) screen.findViewById(tabs).findViewById(R.id.live_channel_scrollList);
        ViewPager pages = (ViewPager) screen.findViewById(pager);
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).performClick();
            // Settling after the click lets the pager switch pages before the page's WebView is
            // read.
            App.settle();
            // Asks the pager's adapter for the page at the tapped tab's position, so tab i is
            // paired with page i.
            Fragment page = (Fragment) pages.getAdapter().instantiateItem(pages, i);
            s.append(((TextView) strip.getChildAt(i).findViewById(R.id.channel_text)).getText()).append(' ')
                    .append(shadowOf((WebView) page.getView().findViewById(R.id.web_view)).getLastLoadedUrl()).append('\n');
        }
        return s.toString();
    }

    private static FindFightingActivity search(ActivityController<FindFightingActivity> c, String text) throws Exception {
        FindFightingActivity find = c.get();
        find.findViewById(R.id.search_btn).performClick();
        ((EditText) find.findViewById(R.id.search_txt)).setText(text);
        // With an empty query the condition holds at once, so the rows read next are whatever the
        // screen shows on opening, such as kept players.
        App.until("the search of " + text, () -> text.isEmpty() || find.listView.getAdapter().getCount() > 0);
        return find;
    }

    @Test
    public void searchListsPlayersATapOpensTheProfileAndOpenedPlayersAreKept() throws Exception {
        ActivityController<FindFightingActivity> c = Robolectric.buildActivity(FindFightingActivity.class).setup();
        FindFightingActivity find = search(c, "钢铁");
        // Three matches, in the order the screen lists them.
        assertEquals("钢铁洪流 南方电信区;钢铁洪流 北方联通区;钢铁玫瑰 北方联通区;", rows(find));
        // Position 2 is the third row; its intent carries pn and zone extras, and zone 1 belongs
        // to the northern server shown for that row.
        find.listView.performItemClick(null, 2, 2);
        Intent profile = shadowOf(find).getNextStartedActivity();
        assertEquals(PlayerInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("钢铁玫瑰 1", profile.getStringExtra("pn") + " " + profile.getIntExtra("zone", -1));
        // Once the profile returns, even cancelled, the list shows only opened players instead of
        // the search results.
        shadowOf(find).receiveResult(profile, Activity.RESULT_CANCELED, null);
        assertEquals("钢铁玫瑰 北方联通区;", rows(find));

        ((EditText) find.findViewById(R.id.search_txt)).setText("无此人");
        // An effectively final copy, because the lambda cannot capture find, which is reassigned
        // below.
        FindFightingActivity shown = find;
        App.until("no match", () -> ((TextView) shown.findViewById(R.id.clear_txt)).getText().toString().equals("没有查询到相关记录"));
        assertEquals("", rows(find));
        c.pause().stop().destroy();

        // A fresh instance with an empty query still lists the player opened earlier, so the kept
        // list outlives the destroyed activity.
        c = Robolectric.buildActivity(FindFightingActivity.class).setup();
        find = search(c, "");
        assertEquals("钢铁玫瑰 北方联通区;", rows(find));
        find.findViewById(R.id.clear_img).performClick();
        assertEquals("", rows(find));
        c.pause().stop().destroy();
        // A third instance lists nothing, so the clear tap also emptied what a new instance reads.
        assertEquals("", rows(search(Robolectric.buildActivity(FindFightingActivity.class).setup(), "")));
    }

    @Test
    public void profileShowsThePlayerAndHisPages() throws Exception {
        ActivityController<FindFightingActivity> c = Robolectric.buildActivity(FindFightingActivity.class).setup();
        FindFightingActivity find = search(c, "玫瑰");
        find.listView.performItemClick(null, 0, 0);
        Activity profile = App.next(find);
        App.settle();
        String header = "";
        // Joins the five header texts with ';' in this order, matching the expected string below.
        for (int id : new int[]{R.id.title_txt, R.id.player_name_txt, R.id.server_name_txt, R.id.fighting_txt, R.id.wzk_name_txt}) {
            header += ((TextView) profile.findViewById(id)).getText() + ";";
        }
        assertEquals("钢铁玫瑰;钢铁玫瑰;北方联通区;1320;战神(剩余0);", header);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_avatar_women).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.player_avatar).getVisibility());
        // The device part varies between runs, so replaceAll cuts everything after "device=" up to
        // the newline before comparing.
        String q = "&pn=钢铁玫瑰&zone=1&wotapp_device=";
        assertEquals("战绩 http://stats.example/index.php?r=m/home" + q + "\n能力 http://stats.example/index.php?r=m/tanksAbility" + q
                + "\n数据 http://stats.example/index.php?r=m/BattleData" + q + "\n",
                pages(profile.getWindow().getDecorView(), R.id.player_channel_scroll_list, R.id.player_view_pager).replaceAll("device=\\S*", "device="));
    }
}
