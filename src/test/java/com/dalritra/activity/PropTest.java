/*
 * Tests the props flow opened from the main screen: the props list, a card screen, the custom-name
 * screen and the rename screen, with alice logged in. save() types a name, taps save and returns
 * what the screen says, either a custom toast's text or the title of a dialog shown after the
 * server replies, which it dismisses. The test follows the props count (2 to 1) and the card's
 * remaining renames (1 to 0) and checks that the user tab's fragment shows each new name.
 */
package com.dalritra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalritra.App;
import com.dalritra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PropTest {

    @Before
    public void setUp() throws Exception {
        App.standIns();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Looks up through the decor view, so the search covers the whole window.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * The expected text doubles as the label given to App.until.
     */
    private static void waitFor(Activity screen, int id, String shown) throws Exception {
        App.until(shown, () -> text(screen, id).equals(shown));
    }

    /** Types a name, saves it and answers what the screen then says (a toast, or the dialog after the server's reply). */
    private static String save(Activity screen, String name) throws Exception {
        ((EditText) screen.findViewById(R.id.edit_text)).setText(name);
        // Remembers the newest dialog before tapping, so the wait below can tell a new dialog from
        // an old one by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.save_txt).performClick();
        // A toast with a custom view is the screen's own refusal; reset() clears it so the next
        // save does not read the same toast again.
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null) {
            String toast = text(ShadowToast.getLatestToast().getView(), R.id.tv_toast_text);
            ShadowToast.reset();
            return toast;
        }
        App.until("the reply to " + name, () -> ShadowDialog.getLatestDialog() != before);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String said = text(dialog.getWindow().getDecorView(), R.id.title_dialog);
        // OK dismisses the dialog; settling lets the screens finish before the caller checks them.
        dialog.findViewById(R.id.ok_txt).performClick();
        App.settle();
        return said;
    }

    @Test
    public void aCardSetsACustomNameAndARenameUsesOneUp() throws Exception {
        App.login("alice", "alice-pw");
        MainActivity main = App.main();
        // The user tab is visited first so the fragment tagged userFragment exists and its view
        // can be watched later while another tab is shown.
        main.findViewById(R.id.main_tab_user).performClick();
        main.findViewById(R.id.main_tab_discovery).performClick();
        App.settle();
        View me = main.getSupportFragmentManager().findFragmentByTag("userFragment").getView();
        main.findViewById(R.id.custom_fighting_ly).performClick();
        Activity props = App.next(main);
        waitFor(props, R.id.wzk_txt, "伪装卡");
        // The props count starts at 2.
        assertEquals("2", text(props, R.id.num_txt));

        props.findViewById(R.id.wzk_ly).performClick();
        Activity card = App.next(props);
        waitFor(card, R.id.shenyu_txt, "剩余1次");
        card.findViewById(R.id.prop_btn).performClick();
        Activity custom = App.next(card);
        // Latin letters are refused, five characters exceed the four-character limit, and a
        // two-character Chinese name is accepted.
        assertEquals("请填写中文", save(custom, "abc"));
        assertEquals("自定义的名字不能超过4个字符", save(custom, "钢铁洪流坦"));
        assertEquals("自定义成功", save(custom, "钢铁"));
        // A successful custom name finishes both the custom-name screen and the card screen.
        assertTrue(custom.isFinishing() && card.isFinishing());
        waitFor(props, R.id.wzk_txt, "钢铁");
        assertEquals("1", text(props, R.id.num_txt));
        // The user tab shows the name followed by the remaining count in brackets.
        App.until("the me tab's name", () -> text(me, R.id.wzk_name_txt).equals("钢铁(剩余1)"));

        props.findViewById(R.id.wzk_ly).performClick();
        card = App.next(props);
        waitFor(card, R.id.shenyu_txt, "剩余1次");
        card.findViewById(R.id.update_wzk_ly).performClick();
        Activity rename = App.next(card);
        // A digit in the name is refused just like Latin letters.
        assertEquals("请填写中文", save(rename, "坦克1"));
        assertEquals("修改成功", save(rename, "坦克"));
        assertTrue(rename.isFinishing());
        // The rename leaves the card screen open and brings its remaining count from 1 to 0.
        waitFor(card, R.id.shenyu_txt, "剩余0次");
        App.until("the me tab's new name", () -> text(me, R.id.wzk_name_txt).equals("坦克(剩余1)"));
        card.findViewById(R.id.update_wzk_ly).performClick();
        // With no renames left the rename tap is refused by a toast and opens no screen.
        assertEquals("当前次数为0，不可以修改", text(ShadowToast.getLatestToast().getView(), R.id.tv_toast_text));
    }
}
