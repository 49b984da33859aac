package com.dalritra.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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

    private static FindFightingActivity search(ActivityController<FindFightingActivity> c, String text) throws Exception {
        FindFightingActivity find = c.get();
        find.findViewById(R.id.search_btn).performClick();
        ((EditText) find.findViewById(R.id.search_txt)).setText(text);
        App.settle();
        return find;
    }

    @Test
    public void searchListsPlayersATapOpensTheProfileAndOpenedPlayersAreKept() throws Exception {
        ActivityController<FindFightingActivity> c = Robolectric.buildActivity(FindFightingActivity.class).setup();
        FindFightingActivity find = search(c, "钢铁");
        assertEquals("钢铁洪流 南方电信区;钢铁洪流 北方联通区;钢铁玫瑰 北方联通区;", rows(find));
        find.listView.performItemClick(null, 2, 2);
        Intent profile = shadowOf(find).getNextStartedActivity();
        assertEquals(PlayerInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("钢铁玫瑰 1", profile.getStringExtra("pn") + " " + profile.getIntExtra("zone", -1));
        shadowOf(find).receiveResult(profile, Activity.RESULT_CANCELED, null);
        assertEquals("钢铁玫瑰 北方联通区;", rows(find));

        ((EditText) find.findViewById(R.id.search_txt)).setText("无此人");
        App.settle();
        assertEquals("没有查询到相关记录", ((TextView) find.findViewById(R.id.clear_txt)).getText().toString());
        assertEquals("", rows(find));
        c.pause().stop().destroy();

        c = Robolectric.buildActivity(FindFightingActivity.class).setup();
        find = search(c, "");
        assertEquals("钢铁玫瑰 北方联通区;", rows(find));
        find.findViewById(R.id.clear_img).performClick();
        assertEquals("", rows(find));
        c.pause().stop().destroy();
        assertEquals("", rows(search(Robolectric.buildActivity(FindFightingActivity.class).setup(), "")));
    }
}
