package com.duowan.bbs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.dalritra.App;
import com.dalritra.WotApplication;
import com.dalritra.activity.MainActivity;
import com.dalritra.stubs.ForumServer;
import com.duowan.bbs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the main screen, its error and activation paths, and a session the forum forgets. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        App.standIns();
        // the statics outlive a test: start each one logged out
        LoginController.getInstance().logout();
        // The cached own info is cleared as well, so no screen shows a profile left over from an
        // earlier test's session.
        WotApplication.myInfoVar = null;
    }

    /**
     * Finds the home fragment by its tag; its name label shows the guest text until a login fills
     * it.
     */
    private static String homeName(MainActivity main) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("homeFragment");
        return ((TextView) home.getView().findViewById(R.id.user_name_txt)).getText().toString();
    }

    /** The main screen's home sends a guest to the login screen, which logs in with what the user types. */
    private static LoginActivity loginFromHome(MainActivity main, String account, String password) throws Exception {
        main.findViewById(R.id.signin_ly).performClick();
        LoginActivity login = (LoginActivity) App.next(main);
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Each call removes one queued entry, so looping until null empties the queue and a later
        // peek sees only what this login starts.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // what an earlier test's screens started for a result is not this login's
        }
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginAnswersAsTheUserOnForumAndGameBox() throws Exception {
        MainActivity main = App.main();
        assertEquals("未登录", homeName(main));
        LoginActivity login = loginFromHome(main, "alice", "alice-pw");
        // A successful login finishes its screen; waiting for that makes sure LoginStatus is set
        // before it is read.
        App.until("login", () -> login.isFinishing());
        assertEquals("alice", LoginStatus.getLoginUser().getUserName());
        // the game box knows the session: home shows alice's bound player
        App.until("alice's player", () -> homeName(main).equals("钢铁洪流"));
        // the forum knows it: the bbs tab opens on the forum alice follows most
        main.findViewById(R.id.main_tab_bbs).performClick();
        App.until("alice's forum", () -> "综合讨论".equals(((TextView) main.findViewById(R.id.attention_toolbar_title)).getText().toString()));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() throws Exception {
        LoginActivity login = loginFromHome(App.main(), "alice", "nope");
        // The error comes back as a toast. The checks after it show the screen stayed open, the
        // button was re-enabled and no session was kept.
        App.until("the error", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertFalse(LoginStatus.getLoginUser().isLogin());
    }

    @Test
    public void accountWithoutForumUserIsActivated() throws Exception {
        LoginActivity login = loginFromHome(App.main(), "dave", "dave-pw");
        // Activation is started for a result; peeking leaves it queued, so App.next can still
        // build that screen.
        App.until("activation", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        // The starting intent is kept, because Robolectric's receiveResult matches a result to the
        // intent that requested it.
        Intent started = shadowOf(login).peekNextStartedActivityForResult().intent;
        ActivateUserActivity activate = (ActivateUserActivity) App.next(login);
        ((EditText) activate.findViewById(R.id.et_nickname)).setText("戴夫");
        activate.findViewById(R.id.tv_gender).performClick();
        // The gender picker is the latest popup window, and its male option is tapped directly.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_male).performClick();
        activate.findViewById(R.id.btn_submit).performClick();
        App.until("activation done", () -> activate.isFinishing());
        // Robolectric does not pass results between activities by itself, so the activation's
        // result intent is delivered to login by hand. On RESULT_OK the login finishes as the new
        // forum user.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, shadowOf(activate).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals("戴夫", LoginStatus.getLoginUser().getUserName());
        assertTrue(LoginStatus.getLoginUser().isLogin());
    }

    @Test
    public void sessionTheForumForgotLogsOutEverywhere() throws Exception {
        App.login("alice", "alice-pw");
        MainActivity main = App.main();
        App.until("alice's player", () -> homeName(main).equals("钢铁洪流"));
        main.findViewById(R.id.main_tab_user).performClick();
        App.settle();
        ForumServer.reset();
        // Bringing the main screen up again is how the app gets to find out the session is gone;
        // the logout then arrives asynchronously.
        App.main();
        App.until("logout", () -> !LoginStatus.getLoginUser().isLogin());
        App.settle();
        assertEquals("未登录", homeName(main));
        Fragment user = main.getSupportFragmentManager().findFragmentByTag("userFragment");
        assertEquals("未登录", ((TextView) user.getView().findViewById(R.id.server_name_txt)).getText().toString());
        main.findViewById(R.id.main_tab_bbs).performClick();
        App.settle();
        // Logged out, the bbs tab shows the square fragment rather than a followed forum's page.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("squareFragment").isVisible());
    }
}
